/*
 * Each call wraps the target view in a new AQuery and hands it the URL.
 */
package com.brinorel.sanguoball.utils;

import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * 网络图片加载，缓存由AQuery管理
 */
public class BitmapManager {

	public void loadBitmap(String url, ImageView imageView) {
		new AQuery(imageView).image(url);
	}
}
