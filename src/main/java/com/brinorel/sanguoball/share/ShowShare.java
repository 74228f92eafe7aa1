/*
 * Each show() call builds a fresh ACTION_SEND text intent from the fields set once in the
 * constructor. The title goes in as subject and title, and the content and link go in as two lines
 * of text. The icon resource is attached as an android.resource URI in the clip data, and the
 * intent is opened through the system chooser with the title as its heading.
 */
package com.brinorel.sanguoball.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

/**
 * 用系统分享面板分享标题、内容和链接，图标作为预览图
 */
public class ShowShare {
	private final Activity activity;
	private final int icon;
	private final String content;
	private final String title;
	private final String targetUrl;

	public ShowShare(Activity activity, int icon, String content, String title, String targetUrl) {
		this.activity = activity;
		this.icon = icon;
		this.content = content;
		this.title = title;
		this.targetUrl = targetUrl;
	}

	public void show() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TITLE, title);
		send.putExtra(Intent.EXTRA_TEXT, content + "\n" + targetUrl);
		// The URI addresses the resource by its numeric id under the app's own package, a form the
		// android.resource scheme accepts.
		Uri iconUri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
				.authority(activity.getPackageName()).appendPath(String.valueOf(icon)).build();
		send.setClipData(ClipData.newRawUri(null, iconUri));
		// Grants the chosen target read access to the icon URI, since the grant covers URIs in the
		// intent's clip data.
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(send, title));
	}
}
