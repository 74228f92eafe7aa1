/*
 * Returns a .jpg path named from the current time in the app's external pictures directory, which
 * mkdirs creates first so that the file can be opened.
 */
package com.brinorel.sanguoball.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageUtils {

	/**
	 * 以当前时间命名的图片路径，目录不存在时创建
	 */
	public static String getImgPathForCurrentTime(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, TimeUtil.getTimeWithNoSymbol(System.currentTimeMillis()) + ".jpg").getPath();
	}
}
