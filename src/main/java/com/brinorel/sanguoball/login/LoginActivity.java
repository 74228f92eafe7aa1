/*
 * Serves as the entry screen, with buttons for password login, registration, third-party login and
 * password recovery; the last three each start their own activity. Password login hands the two
 * text fields and this activity's Handler to a new FansLogin. The Handler reacts to the CONNTOK
 * message that FansLogin posts: it stores the returned userID in AppContext and appConfig, marks
 * that the first login is done, opens MainActivity and finishes. A second back press within 3000
 * ms closes the screen.
 */
package com.brinorel.sanguoball.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.NodeActivity;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.main.MainActivity;
import com.brinorel.sanguoball.register.RegisterActivity;
import com.brinorel.sanguoball.thirdpartylogin.ThirdpartyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NodeActivity implements View.OnClickListener {

	// 顶部logo
	private LinearLayout ll =null;
	
	// 登陆
	private Button btn_login = null;
	// 注册
	private Button btn_register = null;
	// 第三方登陆
	private Button btn_thirt_login = null;
	//忘记密码
	private Button btn_finpwd =null;
	// 帐号
	private EditText edt_acount = null;
	// 密码
	private EditText edt_pwd = null;
	private String acount = "";
	private String pwd = "";
	/**
	 * These codes must match the values FansLogin uses (0x001 and 0x002), because the messages
	 * this Handler receives come from there.
	 */
	private static final int CONNTOK = 0x001;
	private static final int GETPROF = 0x002;

	/*
	 * 启动Activity 最开始加载
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		// 初始化
		initView();
		// 绑定事件
		clickOnView();
		
		
		
		
	}

	/*
	 * 初始化
	 */
	private void initView() {
		btn_login = btn(R.id.btn_login);
		btn_register = btn(R.id.btn_register);
		btn_thirt_login = btn(R.id.btn_thirtlogin);
		btn_finpwd = btn(R.id.btn_finpwd);
		edt_acount = ed(R.id.edt_phonenumber);
		edt_pwd = ed(R.id.edt_pwd);
		ll = (LinearLayout) v(R.id.ll_texlogo);
	}

	/*
	 * 绑定事件
	 */
	private void clickOnView() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_thirt_login.setOnClickListener(this);
		btn_finpwd.setOnClickListener(this);
		
	}

	/*
	 * 登陆验证
	 */
	private void login() {
		String url ="http://backend.example:8001";
		// A new FansLogin is built on every press, which also replaces FansLogin's static base URL
		// and HttpHandler.
		FansLogin fansLogin = new FansLogin(this,url,handler,
				edt_acount, edt_pwd);
		fansLogin.login();
	}

	/**
	 * 注册
	 */
	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 忘记密码
	 */
	private void findPassWord(){
		Intent intent = new Intent(this, FindpwdActivity.class);
		startActivity(intent);
	}

	/**
	 * 第三方登录
	 */
	private void loginByThirtParty() {
		Intent intent = new Intent(this, ThirdpartyActivity.class);
		startActivity(intent);
	}

	
	/**
	 * 多次点击退出
	 */
	@Override
	public void onBackPressed() {
		// The first press records the time and shows a hint. A second press less than 3000 ms
		// later finishes the activity, and a slower one just restarts the window.
		if (System.currentTimeMillis() - lastBackPressedTime < 3000)
			finish();
		else {
			lastBackPressedTime = System.currentTimeMillis();
			toast_s(getString(R.string.exit_tip));
		}
	}

	/*
	 * 按钮监听事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_login:

			login();
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.btn_thirtlogin:
			loginByThirtParty();
			break;
		case R.id.btn_finpwd:
			findPassWord();
			break;
		default:
			break;
		}

	}

	/*
	 * http处理Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			/**
			 * 登陆
			 */
			case CONNTOK:
				JSONObject resp = (JSONObject) msg.obj;
				try {
					Log.i("", "====resp "+resp.toString());
					AppContext.userId=resp.getString("userID");
					AppContext.appConfig.setFirstLogin(false);
					AppContext.appConfig.setUserId(resp.getString("userID"));
					intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	
	

}
