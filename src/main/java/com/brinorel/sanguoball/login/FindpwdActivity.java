/*
 * Collects a phone number to start password recovery. The send button is enabled only while the
 * field holds exactly 11 characters. A click disables the button and POSTs the number to the
 * auth-code endpoint. On respCode "200" the trimmed number is saved in AppContext.regist_phone and
 * AppContext.NewPasswdEntity.phoneNumber, then InputCodeActivity opens and this screen finishes.
 * Any other reply, or a response that is not JSON, shows a toast and re-enables the button.
 */
package com.brinorel.sanguoball.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.NodeActivity;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.httphandler.HttpHandler;
import com.brinorel.sanguoball.register.InputCodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FindpwdActivity extends NodeActivity implements
		View.OnClickListener {

	private Button btn_send = null;
	private EditText edt_phonenumber = null;
	private TextView txt_agreement=null;

	private CheckBox btn_cb = null;
	private static final String ACTIVITY_TITLE = "修改密码";
	/* 头标题 */
	private TextView tt_title = null;
	private ImageView tt_left = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findpwd);
		initView();
		clickOnView();
		// AppContext.isRegistering is reset to false every time this screen is created.
		AppContext.isRegistering = false;
	}

	private void initView() {
		btn_send = btn(R.id.btn_send_confir);
		edt_phonenumber = ed(R.id.numinput);
		View v = v(R.id.tt);
		 tt_left = (ImageView) v.findViewById(R.id.tt_left);
		tt_title = (TextView) v.findViewById(R.id.tt_title);
		tt_title.setText(ACTIVITY_TITLE);
		edt_phonenumber.addTextChangedListener(mPhoneNumberWatcher);
	}

	private void sendNumber() {
        String phoneNumber = edt_phonenumber.getText().toString();
        String url = "http://backend.example:8001"+"/account"
                + "/authcode/send";
        JSONObject jo = new JSONObject();
        try {
            /**
             * 请求参数json格式，用StringEntity 请求
             */
            jo.put("mobile", phoneNumber);
            httpHandler.doPOST(url, jo, new HttpHandler.aCallback() {
                @Override
                public void succes(JSONObject obj) {
                	// Any respCode other than "200", including a missing one (optString returns
                	// ""), is sent to the failure branch.
                	if (!"200".equals(obj.optString("respCode"))) {
                		fail(obj);
                		return;
                	}
                	 Log.i("register", "====手机验证成功");
     	     	    btn_send.setText("获取成功");
    	     	   btn_send.setEnabled(true);
    	     	   // The saved number is trimmed, while the number sent to the server was taken
    	     	   // untrimmed from the field.
    	     	   AppContext.regist_phone  = edt_phonenumber.getText().toString().trim();
    	     	   Log.i("", "===regi ph "+AppContext.regist_phone);
    	     	AppContext.NewPasswdEntity.phoneNumber =AppContext.regist_phone;
    	     	Intent intent = new Intent(FindpwdActivity.this,InputCodeActivity.class);
					startActivity(intent);
					finish();
                }

				@Override
				public void fail(JSONObject obj) {
					Log.i("", "====手机验证失败"+String.valueOf(obj));
					toast_s("获取失败,请重新获取");
					btn_send.setEnabled(true);
				}
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	private void clickOnView() {
		btn_send.setOnClickListener(this);
		btn_send.setFocusable(false);
		// The button starts disabled and stays that way until the text watcher sees exactly 11
		// characters.
		btn_send.setEnabled(false);
	}

	TextWatcher mPhoneNumberWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Android calls onTextChanged before afterTextChanged, so temp already holds the
			// current text when afterTextChanged reads it.
			temp = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The button is disabled at the start of every edit, so only the 11-character check in
			// afterTextChanged can enable it again.
			btn_send.setFocusable(false);
			btn_send.setEnabled(false);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The check counts characters, not digits. For example, 10 or 12 characters keep the
			// button disabled.
			if (temp.length() == 11) {
				btn_send.setFocusable(true);
				btn_send.setEnabled(true);
			} 
			else {
				btn_send.setFocusable(false);
				btn_send.setEnabled(false);

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_confir:
			// Disabling the button here blocks repeat sends while the request is in flight. Only
			// the failure path enables it again.
			btn_send.setText("正在获取...");
			btn_send.setEnabled(false);
			sendNumber();
			break;

		default:
			break;
		}

	}

}
