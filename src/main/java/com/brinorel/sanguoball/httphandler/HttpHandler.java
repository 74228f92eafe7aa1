/*
 * Wraps AQuery for JSON-over-HTTP calls and supplies an MD5 hex helper. doPOST sends an object's
 * string form as a UTF-8 request body, and doGET appends paired name/value arrays as a query
 * string. Both send the request through the AjaxCallback built by getcallback, which parses the
 * response and routes it to the caller's aCallback. cacheOut replays a stored JSON file through
 * the same succes path, using the file name that urlFileName derives from the URL and the query
 * values.
 */
package com.brinorel.sanguoball.httphandler;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brinorel.sanguoball.utils.Q;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HttpHandler {
	public String path = "/zuiqiumiaj" + "/jsoncache/";
	public Context context;
	public static HttpHandler httpHandler;
	public HttpHandler(Context context) {
		super();
		this.context = context;

	}

	/**
	 * The whole body is params.toString() wrapped in a StringEntity and placed under AQuery's
	 * "%entity" key, so the server receives it as-is rather than as form fields. If the encoding
	 * step throws, the entity stays null.
	 */
	public void doPOST(String url, Object params, aCallback call) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("%entity", entity);
		AQuery aq = new AQuery(context);
		aq.ajax(url, param, String.class, getcallback(url, call, null));
	}

	public void doGET(String url, String[] getparam, Object[] value,
			aCallback call) {
		// Both arrays must be non-null and the same length. Otherwise the URL is sent unchanged,
		// with no query string. Example: names {"userID"} and values {"42"} turn ".../profile"
		// into ".../profile?userID=42".
		if (!(getparam == null || value == null) && getparam.length == value.length) {
			url += "?";
			for (int i = 0; i < getparam.length; i++) {
				if (i != 0) {
					url += "&";
				}
				url = url + getparam[i] + "=" + value[i].toString();
			}
			 Log.w("DT", url);
		}
		 Log.w("GET", url);
		AQuery aq = new AQuery(context);
		aq.ajax(url, String.class, getcallback(url, call, value));
	}

	@SuppressWarnings("rawtypes")
	public void cacheOut(String url, Object[] value, aCallback call) {
		try {
			Q.makeDir(path);
			String s = Q.readFileSdcard(path + urlFileName(url, value));
			if (s.length() != 0) {
				JSONObject j = new JSONObject(s);
				call.succes(j);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any response that fails to parse as a JSON object, including a null body, leaves json null,
	 * and the caller's fail then receives null. The request times out after 10000 ms.
	 */
	AjaxCallback<String> getcallback(final String url, final aCallback call,
			final Object[] value) {
		AjaxCallback<String> cb = new AjaxCallback<String>() {
			@SuppressWarnings("rawtypes")
			@Override
			public void callback(String url, String response, AjaxStatus status) {
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (json != null) {
					call.succes(json);
				}else{
					call.fail(json);
				}
			}
		};
		cb.url(url).timeout(10000);
		return cb;
	}

	/**
	 * The name is "jsoncache" plus the last and second-to-last URL path segments, in that order,
	 * plus every value in sequence. Example: ".../v3/account/profile" with {"42"} gives
	 * "jsoncacheprofileaccount42".
	 */
	public String urlFileName(String url, Object[] value) {
		String[] path = url.split("/");
		String filename = "jsoncache";
		if (path.length >= 2)
			filename += path[path.length - 1] + path[path.length - 2];
		else {
			filename += path[path.length - 1];
		}
		if (value != null) {
			for (int i = 0; i < value.length; i++) {
				filename += value[i];
			}
			return filename;
		} else
			return filename;
	}

	public interface aCallback {
		public abstract void succes(JSONObject obj);
		public abstract void fail(JSONObject obj);

	}

	/**
	 * The digest bytes go through byte2hex, which returns uppercase hex, and the result is then
	 * lowercased. A 16-byte MD5 therefore becomes 32 lowercase hex characters.
	 */
	public static String encryptToMD5(String info) {
		byte[] digesta = null;
		try {
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.update(info.getBytes());
			digesta = alga.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return byte2hex(digesta).toLowerCase();
	}

	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops a negative byte from sign-extending. For example, -1 becomes
			// "ff", and 0x0A becomes "a", which the next step pads to "0a".
			stmp = Integer.toHexString(b[n] & 0XFF);
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}
}
