/*
 * Three wheels pick a year, a month and a day. onCreate fills them with NumberAdapter ranges, and
 * onClick turns the chosen positions back into values. Wheel positions are zero-based: the year is
 * firstYear plus its position, the month position is used directly as Calendar's zero-based month,
 * and the day position gets one added. The day is then clamped to the chosen month's length before
 * the result is returned.
 */
package com.brinorel.sanguoball.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brinorel.sanguoball.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 选择出生日期，以resultCode 101返回year、month、day，月和日为两位数
 */
public class BirthActivity extends Activity implements View.OnClickListener {

	/**
	 * The year wheel holds YEARS + 1 entries, from this year minus 100 up to this year.
	 */
	private static final int YEARS = 100;
	private static final int DEFAULT_AGE = 20;

	private WheelView wl_year, wl_month, wl_day;
	private int firstYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_birth);
		wl_year = (WheelView) findViewById(R.id.year);
		wl_month = (WheelView) findViewById(R.id.month);
		wl_day = (WheelView) findViewById(R.id.day);
		firstYear = Calendar.getInstance().get(Calendar.YEAR) - YEARS;
		wl_year.setViewAdapter(new NumberAdapter(this, firstYear, YEARS + 1, "%d"));
		// Position 80 holds firstYear + 80, the year twenty years back, so the wheel opens on an
		// age of 20.
		wl_year.setCurrentItem(YEARS - DEFAULT_AGE);
		wl_month.setViewAdapter(new NumberAdapter(this, 1, 12, "%02d"));
		wl_day.setViewAdapter(new NumberAdapter(this, 1, 31, "%02d"));
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int year = firstYear + wl_year.getCurrentItem();
		int month = wl_month.getCurrentItem();
		Calendar firstDay = Calendar.getInstance();
		// clear() drops the current time fields, so getActualMaximum sees only the year, the month
		// and day 1.
		firstDay.clear();
		firstDay.set(year, month, 1);
		// 超出当月天数时取当月最后一天
		int day = Math.min(wl_day.getCurrentItem() + 1, firstDay.getActualMaximum(Calendar.DAY_OF_MONTH));
		Intent intent = new Intent();
		intent.putExtra("year", String.valueOf(year));
		// The month is returned one-based and zero-padded, so month position 0 becomes "01".
		intent.putExtra("month", String.format("%02d", month + 1));
		intent.putExtra("day", String.format("%02d", day));
		setResult(101, intent);
		finish();
	}

	/**
	 * Maps wheel position i to first + i in the given format, with count entries. Each row is the
	 * pschool_layout item, with its text shown in p_name.
	 */
	private class NumberAdapter extends AbstractWheelTextAdapter {
		private final int first, count;
		private final String format;

		protected NumberAdapter(Context context, int first, int count, String format) {
			super(context, R.layout.pschool_layout, NO_RESOURCE);
			setItemTextResource(R.id.p_name);
			this.first = first;
			this.count = count;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return count;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.format(format, first + index);
		}
	}
}
