/*
 * Checks the verification code the user typed against the phone number stored in AppContext. On a
 * 200 response it saves the code in AppContext.NewPasswdEntity, shows a brief notice, then after
 * one second opens SetNewPwdActivity and closes itself. Codes 400, 403 and 406 each show their own
 * toast, any other code shows nothing, and a failed request shows a message that hides itself
 * after one second.
 */
package com.brinorel.sanguoball.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.NodeActivity;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.httphandler.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class InputCodeActivity extends NodeActivity implements View.OnClickListener {

	private TextView tt_title = null;

	private EditText ed_input = null;

	private Button send = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_code);
		initView();
		clickOnView();
	}

	private void initView() {
		ed_input = ed(R.id.codeinput);
		send = btn(R.id.btn_confir);
		tt_title = (TextView) v(R.id.tt).findViewById(R.id.tt_title);
		tt_title.setText("输入验证码");
	}

	private void clickOnView() {
		send.setOnClickListener(this);
	}

	private void sendConfirm() {
		String url = "http://service.app.example:8001/account/authcode/verify";
		// Final so the success callback can save exactly the code that was sent.
		final String code = ed_input.getText().toString().trim();
		JSONObject jo = new JSONObject();
		try {
			Log.i("", "====ph " + AppContext.regist_phone);
			Log.i("", "====code ");
			jo.put("mobile", AppContext.regist_phone);
			jo.put("authcode", code);
			httpHandler.doPOST(url, jo, new HttpHandler.aCallback() {

				@Override
				public void succes(JSONObject obj) {
					try {
						if (obj.getString("respCode").equals("200")) {
							showRefreshingView("验证通过");
							// The code is kept for the new-password screen that opens next.
							AppContext.NewPasswdEntity.authCode = code;
							// The one-second delay leaves the notice visible before the screen
							// changes; the Handler posts to the thread that runs this callback.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									hideRefreshingView();
									Intent intent = new Intent(InputCodeActivity.this, SetNewPwdActivity.class);
									startActivity(intent);
									finish();
								}
							}, 1000);
						} else if (obj.getString("respCode").equals("400")) {
							toast_s("手机号无效");
						} else if (obj.getString("respCode").equals("403")) {
							toast_s("验证失败");
						} else if (obj.getString("respCode").equals("406")) {
							toast_s("验证码失效");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("", "===ac1 ");
					}
				}

				@Override
				public void fail(JSONObject obj) {
					// Unlike the toasts above, this message is dismissed automatically after 1000
					// ms.
					showRefreshingView("验证码错误", 1000);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("", "====yz catch");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confir:
			sendConfirm();
			break;
		}
	}
}
