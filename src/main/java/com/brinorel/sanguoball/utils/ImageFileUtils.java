/*
 * Re-encodes an image file as a smaller JPEG. It first decodes only the bounds and picks a
 * power-of-two sample size, then decodes the image at that size and compresses it. delFile removes
 * a file by path.
 */
package com.brinorel.sanguoball.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {
	private static final int MAX_SIDE = 1024;
	private static final int QUALITY = 80;

	/**
	 * 把图片缩小到最长边不超过1024，以JPEG写入dest
	 *
	 * @return 压缩后的文件，读不出图片或写入失败时为null
	 */
	public static File compressFile(String src, String dest) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longest side divided by it is at most 1024. For
		// 3000x2000: 3000, then 1500, then 750, so the sample size is 4. If the bounds are
		// unreadable they are -1, the loop never runs and the decode below returns null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			return null;
		}
		File file = new File(dest);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	public static void delFile(String path) {
		// The boolean from delete() is not checked, so a missing file gives no signal.
		new File(path).delete();
	}
}
