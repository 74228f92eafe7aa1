/*
 * Registration screen that collects a nickname, birth date, sex and cropped portrait, then
 * registers the phone number held in AppContext. Tapping the title's right button calls regist,
 * which posts the name and the MD5 of the password passed in the intent. On a 200 response it
 * stores the user id, uploads any cropped portrait on a worker thread, posts the profile, saves
 * login settings and opens MainActivity. Camera, gallery, crop, birth and sex pickers all report
 * back through onActivityResult, keyed by request code.
 */
package com.brinorel.sanguoball.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.ImageCropActivity;
import com.brinorel.sanguoball.NodeActivity;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.httphandler.HttpHandler;
import com.brinorel.sanguoball.main.MainActivity;
import com.brinorel.sanguoball.utils.ImageUtils;
import com.brinorel.sanguoball.utils.LogMgr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.nodegap.plugin.pa.httpclientsyn.media.portrait.UploadPortraitClient;

public class EditMyInfoActivity extends NodeActivity implements View.OnClickListener {

	private String headUrl;
	// 裁剪后的头像，注册得到userId后上传
	private String headPath;
	private TextView tv_tt, tv_right, tx_sex, tx_birth;
	private RelativeLayout rl_headedit, rl_sex, rl_birth;
	private ImageView tou;
	/**
	 * newPwd comes from the intent extra and is hashed in regist, so registration needs that extra
	 * to be present.
	 */
	private String year, month, day,newPwd;

	/**
	 * Set just before the camera starts so that request code 1 can find the photo the camera wrote
	 * there.
	 */
	private File tempFile;
	private EditText ed_nickName;
	private static final int ULPHOTO = 0x00;
	/**
	 * Created on the UI thread with the activity, so upload results posted from the worker thread
	 * can show a toast; only the result "200" shows one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ULPHOTO:
				String re = (String) msg.obj;
				if (re.equals("200")) {
					toast_s("头像上传成功");
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eidt_my_info);

		if (getIntent().hasExtra("img_head")) {
			headUrl = getIntent().getStringExtra("img_head");
		}
		if (getIntent().hasExtra("newPwd")) {
			newPwd = getIntent().getStringExtra("newPwd");
		}
		initView();
		setTitle();
		clickOnView();
		setHeadImg();
	}

	// 上传用户信息
	private void postMyProf() {
		String url = "http://service.app.example:8001/v3/account/profilemodify";
		JSONObject root = new JSONObject();
		JSONObject userProfile = new JSONObject();
		try {
			root.put("userProfile", userProfile);
			userProfile.put("userId", AppContext.userId);
			userProfile.put("userName", AppContext.regist_phone);
			userProfile.put("nickName", ed_nickName.getText().toString().trim());
			// The birth parts are joined with no separator, so year "1990", month "05" and day
			// "07" become "19900507"; an empty string is sent if no birth date was picked.
			userProfile.put("birth", year == null ? "" : year + month + day);
			userProfile.put("yearsLengthBeFans", "");
			userProfile.put("city", "北京");
			userProfile.put("cityCode", 8);
			userProfile.put("signature", "");
			// 性别返回码，1表示女，2表示男，0表示未知
			String sexLabel = tx_sex.getText().toString().trim();
			String sex;
			if (sexLabel.equals("男")) {
				sex = "2";
			} else if (sexLabel.equals("女")) {
				sex = "1";
			} else {
				sex = "0";
			}
			userProfile.put("sex", sex);
			httpHandler.doPOST(url, root, new HttpHandler.aCallback() {

				@Override
				public void succes(JSONObject obj) {
					toast_s("用户资料上传成功");
				}

				@Override
				public void fail(JSONObject obj) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void regist() {

		String nickname = ed_nickName.getText().toString().trim();

		// The password goes to the server only as its MD5 hash.
		String password = HttpHandler.encryptToMD5(newPwd);
		
		String url = "http://service.app.example:8001/account/register";
		JSONObject jo = new JSONObject();
		try {
			jo.put("userName", AppContext.regist_phone);
			jo.put("nickname", nickname);
			jo.put("cryptPasswd", password);
			httpHandler.doPOST(url, jo, new HttpHandler.aCallback() {

				@Override
				public void succes(JSONObject obj) {
					try {
						// Only a 200 response continues; any other code leaves the user on this
						// screen with no message.
						if (obj.getString("respCode").equals("200")) {
							AppContext.userId = obj.getString("userID");//赋值userID
							// The portrait cannot be uploaded before this point because the upload
							// sends the userId assigned on the line above; the same holds for
							// postMyProf.
							if (headPath != null) {
								upLoadPhoto(headPath);
							}
							toast_s("注册成功");
							postMyProf();
							// Saves the new user id and clears the first-login flag, so the app
							// can treat this user as registered on later starts.
							AppContext.appConfig.setFirstLogin(false);
							AppContext.appConfig.setUserId(AppContext.userId);
							Intent intent = new Intent(EditMyInfoActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void fail(JSONObject obj) {
					toast_s("注册失败");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setHeadImg() {
		// Loads the portrait only when the intent supplied a non-empty image address.
		if (headUrl!=null&&!headUrl.equals("")) {
			AppContext.bmpManager.loadBitmap(headUrl, tou);
		}
	}

	private void clickOnView() {
		rl_birth.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_headedit.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	public void setTitle() {
		tv_tt.setText("填写个人资料");
		tv_right.setText("完成");
	}

	public void initView() {
		View v = findViewById(R.id.tt);
		tv_tt = (TextView) v.findViewById(R.id.tt_title);
		tv_right = (TextView) v.findViewById(R.id.tt_right);
		tou = (ImageView) findViewById(R.id.hh);
		rl_headedit = (RelativeLayout) findViewById(R.id.rl_headedit);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_birth = (RelativeLayout) findViewById(R.id.rl_birth);
		ed_nickName = (EditText) findViewById(R.id.tx_nk);

		tx_sex = (TextView) findViewById(R.id.tx_sex);
		tx_birth = (TextView) findViewById(R.id.tx_birth);

	}

	private void selectBirth() {
		Intent intent = new Intent(EditMyInfoActivity.this, BirthActivity.class);
		startActivityForResult(intent, 101);
	}

	private void selectSex() {
		Intent intent = new Intent(EditMyInfoActivity.this, SetSexActivity.class);
		startActivityForResult(intent, 102);
	}

	/**
	 * 上传头像dialog
	 */
	private void changephoto() {
		new AlertDialog.Builder(this).setTitle("头像设置").setPositiveButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The camera writes a full-size image to this path through EXTRA_OUTPUT, and
				// request code 1 later passes that file on to cropping.
				tempFile = new File(ImageUtils.getImgPathForCurrentTime(getApplicationContext()));
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri mUri = Uri.fromFile(tempFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
				try {
					cameraIntent.putExtra("return-data", true);
					startActivityForResult(cameraIntent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).setNegativeButton("相册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 2 receives the chosen image's URI in data.getData().
				startActivityForResult(intent, 2);
			}
		}).show();
	}

	/**
	 * 裁剪照片
	 * 
	 * @param uri
	 * @param outputY
	 */

	private void startPhotoZoom(Uri uri, int outputY) {
		Intent intent = new Intent();
		// 设置要启动的activity
		intent.setClass(this, ImageCropActivity.class);
		String uriString = uri.toString();
		intent.putExtra("img_uri", uriString);
		// Request code 99 receives the cropped image's file path in the "img_path" extra.
		startActivityForResult(intent, 99);
	}

	/**
	 * 显示裁剪后的头像，注册成功后上传
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {

		String imgPath = picdata.getStringExtra("img_path");

		if (!TextUtils.isEmpty(imgPath)) {
			Bitmap photo = BitmapFactory.decodeFile(imgPath);
			// A decoded image wider than 200 pixels is scaled to 100×100 for display; the file at
			// imgPath stays unchanged and is what gets uploaded.
			if(photo.getWidth()>200){
				photo = Bitmap.createScaledBitmap(photo, 100, 100, true);
			}
			
			tou.setImageBitmap(photo);
			
			// Keeps the path rather than uploading now, because no userId exists until
			// registration succeeds.
			headPath = imgPath;
		}
	}

	public void upLoadPhoto(final String imgPath) {
		
		final UploadPortraitClient portraitHandler = new UploadPortraitClient();
		File file = new File(imgPath);
		try {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
			// The buffer size is taken from the file length, so the file is read fully into memory
			// on the calling thread before the network thread starts.
			final byte[] imageBytes = new byte[(int) file.length()];
			is.read(imageBytes);
			is.close();
			// The upload runs off the UI thread, and its result code goes back through handler as
			// a ULPHOTO message.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String resultCode =  portraitHandler.uploadPortrait("http://service.app.example:8001/account/portraitupdate", AppContext.userId, imageBytes);

					Message msg = Message.obtain();
					msg.what = ULPHOTO;
					msg.obj = resultCode;
					handler.sendMessage(msg);
				}
			});
			// 启动请求
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 camera, 2 gallery, 99 crop, 101 birth picker, 102 sex picker.
		switch (requestCode) {
		case 1:// 如果是启动相机requestCode=1
			if (resultCode == RESULT_OK && tempFile != null) {
				LogMgr.i("take photo succ |" + tempFile);
				startPhotoZoom(Uri.fromFile(tempFile), 400);
			}
			break;
		case 2:
			if (data != null) {
				startPhotoZoom(data.getData(), 400);
			}
			break;
		case 99:
			if (data != null) {
				setPicToView(data);
			}
			break;
		case 101:
			// The birth and sex pickers signal success by returning a result code equal to their
			// request code, not RESULT_OK.
			if (101 == resultCode) {

				day = data.getStringExtra("day");
				month = data.getStringExtra("month");
				year = data.getStringExtra("year");
				tx_birth.setText(year + "/" + month + "/" + day);
			}
			break;
		case 102:
			if (102 == resultCode) {
				String sex = data.getStringExtra("sex");
				// The returned label is shown as is, and postMyProf later maps it to a numeric
				// code.
				tx_sex.setText(sex);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_headedit:
			changephoto();
			break;
		case R.id.rl_birth:
			selectBirth();
			break;
		case R.id.rl_sex:
			selectSex();
			break;
		case R.id.tt_right:
			regist();
			break;
		}
	}

}
