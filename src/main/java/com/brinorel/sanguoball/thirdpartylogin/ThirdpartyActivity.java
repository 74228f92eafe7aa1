/*
 * Shows three platform icons; a tap passes the matching type constant to login. login signs in on
 * that platform for an openID and asks FansLogin whether it is bound to an account. The answer
 * goes to MainActivity through its static fields, and this screen just finishes. FansLogin is
 * constructed in onCreate, which runs before any tap can reach login.
 */
package com.brinorel.sanguoball.thirdpartylogin;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brinorel.sanguoball.NodeActivity;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.login.FansLogin;
import com.brinorel.sanguoball.main.MainActivity;

import signin.PlatformSignIn;

/**
 * 第三方登录：QQ、微信、新浪微博
 */
public class ThirdpartyActivity extends NodeActivity implements View.OnClickListener {

	/**
	 * Each value is passed to the platform sign-in and reused as thirdPartyType in the check and
	 * in the bind query string.
	 */
	public static final int TYPE_QQ = 1;
	public static final int TYPE_WX = 2;
	public static final int TYPE_SINA = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thirtparty);
		v(R.id.img_qq).setOnClickListener(this);
		v(R.id.img_wx).setOnClickListener(this);
		v(R.id.img_sina).setOnClickListener(this);
		// 设置检测用的服务器地址
		new FansLogin(this, "http://backend.example:8001", null, null, null);
	}

	/**
	 * 在平台登录得到openID，再检测它是否已绑定账号；未绑定时由主页打开绑定页
	 */
	private void login(final int thirdPartyType) {
		final String openID = PlatformSignIn.signIn(this, thirdPartyType);
		FansLogin.checkThirdPartyLogin(openID, thirdPartyType, new FansLogin.GetCheckResult() {
			@Override
			public void getResult(boolean bound) {
				// For an unbound openID "abc" from QQ, the query string becomes
				// ?openID=abc&thirdPartyType=1.
				if (!bound) {
					MainActivity.mIsNeedBindAccount = true;
					MainActivity.mBindQueryString = "?openID=" + openID + "&thirdPartyType=" + thirdPartyType;
				}
				// Finishes whether or not the openID is bound.
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_qq:
			login(TYPE_QQ);
			break;
		case R.id.img_wx:
			login(TYPE_WX);
			break;
		case R.id.img_sina:
			login(TYPE_SINA);
			break;
		default:
			break;
		}
	}
}
