/*
 * Drives account login and profile loading against a server base URL that is kept in a static
 * field. login checks the two text fields, then POSTs the user name and the MD5-hashed password.
 * On a "200" reply it posts CONNTOK to the caller's Handler, obtains a UserConfig and chains into
 * fillprof. fillprof GETs the profile, posts GETPROF and stores the profile in that UserConfig.
 * The constructor also sets the static url and httpHandler that checkThirdPartyLogin relies on, so
 * at least one instance must be created before that static method is called.
 */
package com.brinorel.sanguoball.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.brinorel.sanguoball.acount.UserConfig;
import com.brinorel.sanguoball.httphandler.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 登录
 * 
 *
 */
public class FansLogin {

	private static String url = "";
	private String loginName;
	private String loginPwd;
	public static  String userId="";
	private JSONObject jo;
	private UserConfig user_Config;
	private Context context;
	Handler handler;
	EditText userName,passWord;

	static HttpHandler httpHandler;
	private static final int CONNTOK = 0x001;
	private static final int GETPROF = 0x002;

	/**
	 * 
	 * @param context
	 * @param url serve url
	 * @param userName edittext username
	 * @param passWord edittext password
	 */
	public FansLogin(Context context, String url, Handler handler,
			EditText userName, EditText passWord) {
		super();
		this.context = context;
		this.userName = userName;
		this.passWord = passWord;
		this.handler = handler;
		// This is a static assignment, so every construction overwrites the base URL and the
		// HttpHandler shared by all instances and by checkThirdPartyLogin.
		FansLogin.url=url;
		httpHandler = new HttpHandler(context);
	}

	public void login() {
		loginName = userName.getText().toString().trim();
		loginPwd = passWord.getText().toString().trim();
		jo = new JSONObject();
		// The checks run in order, and only the first failing one shows a toast and moves focus.
		// Both values are trimmed, and a password of exactly 6 characters passes, while "abcde" is
		// rejected.
		if (loginName.equals("")) {
			Toast.makeText(context, "账号不能为空", Toast.LENGTH_LONG).show();
			setfocus(userName);
		} else if (loginPwd.equals("")) {
			Toast.makeText(context, "密码 不能为空", Toast.LENGTH_LONG).show();
			setfocus(passWord);
		} 
		else if(loginPwd.length()<6)
			{  Toast.makeText(context, "密码长度须大于六位，请重新输入", Toast.LENGTH_LONG).show();
			setfocus(passWord);
			}
		
		else {
			try {

				/**
				 * 请求参数json格式，用StringEntity 请求
				 */

				jo.put("userName", loginName);
				jo.put("cryptPasswd", HttpHandler.encryptToMD5(loginPwd));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String murl = url+"/account" + "/login";
			httpHandler.doPOST(murl, jo, new HttpHandler.aCallback() {
				@Override
				public void succes(JSONObject obj) {
					try {
						if (obj.getString("respCode").equals("200")) {

							// CONNTOK goes to the handler before userId is assigned, so the
							// receiver has to read "userID" from the message's JSON itself.
							Message message = Message.obtain();
							message.what = CONNTOK;
							message.obj = obj;
							handler.sendMessage(message);
							userId = obj.getString("userID");
							// user_Config must be set before fillprof runs, because fillprof's
							// success callback writes the profile into it.
							user_Config = UserConfig.Instance(context, userId);
							fillprof(userId);
						} else {
							// Any respCode other than "200" is treated as a failure. A missing
							// respCode key throws instead, and that produces the generic retry
							// toast.
							fail(obj);
						}

					} catch (Exception e) {
						Toast.makeText(context, "登陆失败，请重试",
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void fail(JSONObject obj) {
					Toast.makeText(context, "登陆失败，可能是用户名密码错误，请重试",
							Toast.LENGTH_LONG).show();
				}

			});
		}
	}

	public void fillprof(String Id) {

		String murl = url+"/v3/account" + "/profile";
		String[] names = { "userID" };
		Object[] values = { Id };

		httpHandler.doGET(murl, names, values, new HttpHandler.aCallback() {

			@Override
			public void succes(JSONObject obj) {
				try {

					if (obj.getString("respCode").equals("200")) {
						Message message = Message.obtain();
						message.what = GETPROF;
						message.obj = obj;
						handler.sendMessage(message);
						user_Config.setUserProf(obj);

					} else if (obj.getString("respCode").equals("400")) {
						Log.i("fans", "数据无效");
					} else if (obj.getString("respCode").equals("402")) {
						Log.i("fans", "账户不存在");
					}
				} catch (Exception e) {
					fail(obj);
				}
			}

			@Override
			public void fail(JSONObject obj) {
				Toast.makeText(context, "个人信息获取失败",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	public interface GetCheckResult {
		public abstract void getResult(boolean arg);
	}

	/**
	 * 第三方应用登录状态检测
	 */
	public static boolean checkThirdPartyLogin(String openID,
			int thirdPartyType, final GetCheckResult getCheckResult) {
		String murl = url +"/thirdparty" + "/check";
		String[] names = { "openID", "thirdPartyType" };
		Object[] values = { openID, thirdPartyType };
		httpHandler.doGET(murl, names, values, new HttpHandler.aCallback() {

			@Override
			public void succes(JSONObject obj) {
				try {
					if (obj.getString("loginStatus").equals("0")) {
						getCheckResult.getResult(true);
					} else {
						getCheckResult.getResult(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					getCheckResult.getResult(false);
				}
			}

			@Override
			public void fail(JSONObject obj) {
				getCheckResult.getResult(false);
			}

		});
		return false;
	}

	/**
	 * The view is made focusable, including in touch mode, before requestFocus, because Android
	 * ignores requestFocus on a view that cannot take focus.
	 */
	public void setfocus(EditText passwde) {
		passwde.setFocusable(true);
		passwde.setFocusableInTouchMode(true);
		passwde.requestFocus();

	}

	

}
