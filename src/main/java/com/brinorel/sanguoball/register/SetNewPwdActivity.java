/*
 * Takes a new password of at least 6 trimmed characters, then acts on it after a 1-second delay.
 * When AppContext.isRegistering is set, the delay leads to EditMyInfoActivity with the password
 * attached. Otherwise the phone number and auth code from AppContext.NewPasswdEntity are posted
 * together with an MD5 hash of the password. On respCode "200", the activity opens LoginActivity.
 */
package com.brinorel.sanguoball.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.NodeActivity;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.httphandler.HttpHandler;
import com.brinorel.sanguoball.login.LoginActivity;

import org.json.JSONObject;

public class SetNewPwdActivity extends NodeActivity implements View.OnClickListener {


	private TextView tt_title = null;
	private EditText edt_pwd = null;

	private Button commit = null;
	private static final String ACTIVITY_TITLE = "设置新密码";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_new_pwd);
		initView();
		clickOnView();
	}

	private void initView(){
		edt_pwd = ed(R.id.edt_newpwd);
		commit  = btn(R.id.btn_commit);
		tt_title = (TextView) v(R.id.tt).findViewById(R.id.tt_title);
		tt_title.setText(ACTIVITY_TITLE);
	}

	private void clickOnView() {
		commit.setOnClickListener(this);
	}

	private void settingNewPwd() {

		// The value is trimmed before the length check, so "  abc12 " becomes "abc12" (5
		// characters) and is rejected.
		final String pwd = edt_pwd.getText().toString().trim();
		if(pwd.length() < 6) {
			toast_s("密码不能少于6位");
		} else {

			// Created on the UI thread, so the delayed Runnable also runs there and can update
			// views and start activities.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() { 
					hideRefreshingView();
					if(AppContext.isRegistering){
						Intent intent = new Intent(SetNewPwdActivity.this,EditMyInfoActivity.class);
						// On the registration path the plain password travels as the "newPwd"
						// extra, and this activity is not finished.
						intent.putExtra("newPwd", pwd);
						startActivity(intent);
					} else {
						// Written into the shared entity first, so the arguments read on the next
						// line include it.
						AppContext.NewPasswdEntity.pwd = pwd;
						processNewPasswd(AppContext.NewPasswdEntity.phoneNumber, 
								AppContext.NewPasswdEntity.authCode, 
								AppContext.NewPasswdEntity.pwd);
					}
				} 
			},1000); 
		}
	}


	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.btn_commit:
			settingNewPwd();
			break;
		default:
			break;
		}
	}

	private void processNewPasswd(String phoneNumber, String authCode, String pwd){
		String url = "http://api.example:8001/v3/account/passwdmodify";
		JSONObject jo = new JSONObject();
		// The plain password is hashed with HttpHandler.encryptToMD5, and only the hash goes into
		// the body.
		String newPwd = HttpHandler.encryptToMD5(pwd);
		try {
			jo.put("userId", AppContext.userId);
			jo.put("mobile", phoneNumber);
			jo.put("authcode", authCode);
			jo.put("newPasswd", newPwd);

			httpHandler.doPOST(url, jo,  new HttpHandler.aCallback(){
				@Override
					public void succes(JSONObject obj) {

					// A missing respCode throws here and produces the same failure toast as a
					// non-200 code.
					try {
						if(obj.getString("respCode").equals("200")){

							showRefreshingView("新密码设置成功");
							Intent intent = new Intent(SetNewPwdActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}else{
							toast_s("密码修改失败！");
						}
					} catch (Exception e) {
						toast_s("密码修改失败！");
					} 
				}

				@Override
					public void fail(JSONObject obj) {
					toast_s("密码修改失败！");
				}
			});
		} catch (Exception e) {}
	}
}
