/*
 * Opens the img_uri stream in onCreate, decodes it once and shows it, then waits for the OK tap.
 * onClick crops the decoded bitmap and writes the file at quality 90 to a new time-named path from
 * ImageUtils. The activity finishes without setting a result if the image cannot be read. It sets
 * RESULT_OK only after the file has been written.
 */
package com.brinorel.sanguoball;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brinorel.sanguoball.utils.ImageUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪头像：显示img_uri的图片，确定后取居中的正方形存为JPEG，路径以img_path返回
 */
public class ImageCropActivity extends Activity implements View.OnClickListener {

	/**
	 * Decoded once at full resolution in onCreate and reused by every onClick.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_img_crop);
		Uri uri = Uri.parse(getIntent().getStringExtra("img_uri"));
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This catches a failed open as well as an undecodable stream, because decodeStream
		// returns null for data it cannot read. Finishing here keeps onClick from using a null
		// bitmap.
		if (bitmap == null) {
			finish();
			return;
		}
		((ImageView) findViewById(R.id.ImageView_image)).setImageBitmap(bitmap);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Worked example: a 400x300 image gives side 300 and offsets (50, 0), so the middle
		// 300x300 is kept.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		String path = ImageUtils.getImgPathForCurrentTime(this);
		try (FileOutputStream out = new FileOutputStream(path)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the activity stays open with no result, so the user can tap
			// again.
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("img_path", path));
		finish();
	}
}
