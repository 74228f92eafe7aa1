/*
 * Shows a wheel of the two entries in sexs with the first one preselected. When OK is pressed, the
 * activity returns the text of the current row as the "sex" extra with result code 102 and closes.
 * SexAdapter supplies each row by putting an array entry into the p_name text view of the
 * pschool_layout item layout.
 */
package com.brinorel.sanguoball.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.brinorel.sanguoball.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SetSexActivity extends Activity implements View.OnClickListener{

	private Button commit;
	private String[] sexs = {"男","女"};
	private WheelView wl_sex;
	private SexAdapter sexAdapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_sex);
		initView();
		fill();
		commit.setOnClickListener(this);
	}
	

	
	private void initView() {
		commit  = (Button) findViewById(R.id.ok_btn);
		wl_sex  = (WheelView) findViewById(R.id.wl_sex);
	}
	
	private void fill(){
		sexAdapter = new SexAdapter(this, sexs);
		wl_sex.setViewAdapter(sexAdapter);
		// Index 0 is the default, so the first entry is returned if the user never scrolls.
		wl_sex.setCurrentItem(0);
	}
	
	private void getResult(){
		
		// The text is read through the adapter, so the result always matches the row shown on the
		// wheel.
		String sex = sexAdapter.getItemText(wl_sex.getCurrentItem()).toString();		
		
		Intent intent = new Intent();
		intent.putExtra("sex", sex);

		// The launching activity receives result code 102 together with this intent.
		setResult(102,intent);

		finish();
		
	}
	
	@Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.ok_btn:
			getResult();
			break;
		default:
			break;
		}
    }
	
	private class SexAdapter extends AbstractWheelTextAdapter{
		private String[] str;
		protected SexAdapter(Context context,String[] str) {
			// NO_RESOURCE is passed as the item text resource, and the p_name id is set separately
			// on the next line.
			super(context, R.layout.pschool_layout, NO_RESOURCE);
			setItemTextResource(R.id.p_name);
			this.str = str;
		}
		
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}
		
		@Override
		public int getItemsCount() {
			// The row count comes from the array length, so sexs gives a wheel of exactly two
			// rows.
			return str.length;
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return str[index];
		}
	}
}
