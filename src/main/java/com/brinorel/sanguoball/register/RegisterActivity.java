/*
 * Collects a phone number, checks it against the server, then requests an auth code for it and
 * hands over to InputCodeActivity. The send button starts disabled, and the text watcher disables
 * it again before every edit. Only checkAccountValid's success callback with respCode "200"
 * enables it, so a code can only be requested for a number that has just been verified. After the
 * send request succeeds, the trimmed number is kept in AppContext.regist_phone for the next
 * screen. onCreate also sets AppContext.isRegistering, which SetNewPwdActivity reads to choose
 * between the registration flow and the password-reset flow.
 */
package com.brinorel.sanguoball.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends NodeActivity implements View.OnClickListener{

	private Button btn_send = null;
	private CheckBox  btn_cb = null;
	private EditText  edt_phonenumber = null;
	private ImageView tt_left = null;
	private TextView  tt_title = null;
	private TextView  txt_agreement = null;
	private static final String ACTIVITY_TITLE = "手机号";

	/**
	 * Static, so its value is shared by every instance of this activity. It is set true only when
	 * the verify response has respCode "200"; every other outcome sets it false.
	 */
	private static boolean accountCheckValid = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
		clickOnView();
		
		AppContext.isRegistering = true;
	}
	
	  	private void initView() {

	  	btn_send       = btn(R.id.btn_send_confir);
	  	edt_phonenumber= ed(R.id.numinput);
	  	txt_agreement  = t(R.id.txt_agreement);	
		View view = v(R.id.tt);
		tt_left  = (ImageView) view.findViewById(R.id.tt_left);
		tt_title = (TextView) view.findViewById(R.id.tt_title);
		
		btn_cb = (CheckBox) findViewById(R.id.btn_cb);
		
		
		// The HTML is rendered as a styled anchor, and LinkMovementMethod makes that link respond
		// to taps.
		String source = "<b><font color=#15A93B> <a href='http://www.agreement.example'>《互联网用户管理协议》</a></font></b>";
		txt_agreement.setText(Html.fromHtml(source));
		txt_agreement.setMovementMethod(LinkMovementMethod.getInstance());
		
		tt_title.setText(ACTIVITY_TITLE);
		
		// Attached after the views are bound, because the watcher reads and changes btn_send.
		edt_phonenumber.addTextChangedListener(mPhoneNumberWatcher);
	}
	
	/**
	 * Posts the untrimmed text as "mobile". A respCode other than "200" is routed into fail(),
	 * which re-enables the button so the user can try again.
	 */
	private void sendNumber() {

		String phoneNumber = edt_phonenumber.getText().toString();
		String url = "http://api.example:8001/account/authcode/send";
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobile", phoneNumber);
			httpHandler.doPOST(url, jo,  new HttpHandler.aCallback(){
				@Override
					public void succes(JSONObject obj) {
					if (!"200".equals(obj.optString("respCode"))) {
						fail(obj);
						return;
					}
					Log.i("register","====手机验证成功");

					btn_send.setText("获取成功");
					btn_send.setEnabled(true);
					
					// Stored trimmed, although the value posted in the request was untrimmed.
					AppContext.regist_phone = edt_phonenumber.getText().toString().trim();
					
					Log.i("","===regi ph "+AppContext.regist_phone);
					Intent intent = new Intent(RegisterActivity.this,InputCodeActivity.class);
					startActivity(intent);
					// Finishing here keeps the back button from returning to this screen after the
					// code has been sent.
					finish();
				}

				@Override
					public void fail(JSONObject obj) {
					Log.i("","====手机验证失败"+String.valueOf(obj));
					toast_s("获取失败,请重新获取");
					btn_send.setEnabled(true);
				}                
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The button begins disabled and non-focusable until a number passes checkAccountValid.
	 */
	private void clickOnView() {
		btn_send.setOnClickListener(this);
		btn_send.setFocusable(false);
		btn_send.setEnabled(false);
	}

	/**
	 * Verification runs only when the length is exactly 11. Typing the 11th digit sends one
	 * request, while 10 or 12 characters leave the button disabled.
	 */
	TextWatcher mPhoneNumberWatcher = new TextWatcher() {  
        private CharSequence temp;  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
        	temp = s;
        }  
  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        	btn_send.setFocusable(false);
    		btn_send.setEnabled(false);        	
        }  
  
        @Override  
        public void afterTextChanged(Editable s) {          
        	// temp holds the text captured in onTextChanged, which runs before afterTextChanged
        	// for the same edit.
        	if(temp.length()==11){
        		checkAccountValid(edt_phonenumber.getText().toString());
        	}else{
        		btn_send.setFocusable(false);
        		btn_send.setEnabled(false);
        	}
               
        }  
    };  

	/**
	 *  检测用户是否有效
	 * @param account
	 */
    protected void checkAccountValid(String account){
		String url = "http://api.example:8001/account/verify";
		String[] paramNames = {"userName"};
		Object[] paramValues = {account};
		try{
			httpHandler.doGET(url, paramNames, paramValues, new HttpHandler.aCallback(){
				@Override
					public void succes(JSONObject obj) {
					try {
						// If respCode is absent, getString throws JSONException. The catch below
						// treats that case as an invalid number.
						if(obj.getString("respCode").equals("200")){
							Log.e("register","====号码检测有效");
							accountCheckValid = true;
							btn_send.setFocusable(true);
				    		btn_send.setEnabled(true);
						}else{
							accountCheckValid = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						accountCheckValid = false;
					} 

					// This one block handles both a non-200 response and a parse exception.
					if(accountCheckValid == false) {
						Log.e("register","====号码检测无效");
						edt_phonenumber.setFocusable(true);
						btn_send.setFocusable(false);
			    		btn_send.setEnabled(false);
						toast_s("此号码已注册，请重新输入！");
					}
				}

				@Override
					public void fail(JSONObject obj) { 
					Log.e("register","====号码检测无效");
					accountCheckValid = false;
					edt_phonenumber.setFocusable(true);
					btn_send.setFocusable(false);
		    		btn_send.setEnabled(false);
					toast_s("此号码已注册，请重新输入！");
				}  

			});
		}catch (Exception e){
			Log.e("register","exception ====号码检测无效" +e.toString());
			accountCheckValid = false;
			edt_phonenumber.setFocusable(true);
			btn_send.setFocusable(false);
    		btn_send.setEnabled(false);
			toast_s("此号码已注册，请重新输入！");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_confir:	
			// The button stays disabled until a sendNumber callback re-enables it, so repeated
			// taps cannot queue duplicate requests.
			btn_send.setText("正在获取...");
			btn_send.setEnabled(false);
			sendNumber();
			break;

		default:
			break;
		}
	}
}
