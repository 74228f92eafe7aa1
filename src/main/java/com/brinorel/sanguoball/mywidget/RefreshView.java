/*
 * A tip overlay that inflates its own layout, shows a message and hides itself when its background
 * is tapped or after a delay. The isShown flag makes repeated show or dismiss calls do nothing
 * until the state flips. A timed show schedules dismiss through a Handler, so the later dismiss
 * runs on the thread that called show.
 */
package com.brinorel.sanguoball.mywidget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinorel.sanguoball.R;

public class RefreshView extends RelativeLayout {

	private TextView message;

	private RelativeLayout refreshBackgroundRl;

	/**
	 * Guards show and dismiss so that a second show keeps the first message and a second dismiss
	 * does not restart the fade-out.
	 */
	private boolean isShown = false;

	private Animation fadein;

	private Animation fadeout;

	public RefreshView(Context context) {
		super(context);

		loadView(context);
	}

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadView(context);
	}

	private void loadView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout directly to this view, so later lookups search the inflated
		// tree through v.
		View v = inflater.inflate(R.layout.view_refresh, this, true);
		refreshBackgroundRl = (RelativeLayout)v.findViewById(R.id.rl_refresh_bg);
		// Tapping the background layer dismisses the tip, so a tip shown without a time can still
		// be closed.
		refreshBackgroundRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The text view is searched for inside the tip container rather than across the whole
		// layout.
		message = (TextView) v.findViewById(R.id.ll_tip).findViewById(R.id.txt_tips);
		initializeAnimation();
	}

	private void initializeAnimation() {
		fadein = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		fadeout = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
	}

	public void show(String msg) {
		if (!isShown) {
			message.setText(msg);
			this.isShown = true;
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing if a tip is already visible, so no second timer is scheduled and the open tip
	 * keeps its message; time is in milliseconds.
	 */
	public void show(String msg,int time) {
		if (!isShown) {
			message.setText(msg);
			this.isShown = true;
			setVisibility(View.VISIBLE);
			dismiss(time);
		}
	}

	public void dismiss() {
		if (isShown) {
			this.isShown = false;
			this.setVisibility(View.GONE);
			clearAnimation();
			startAnimation(fadeout);
		}
	}
	
	public void dismiss(int time) {
		// A Handler created with no looper argument posts to the calling thread's looper, so this
		// must be called from a thread that has one.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}

		}, time);
	}
}
