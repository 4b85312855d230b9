/*
 * Shows a single bet coupon. onCreate inflates the bet_coupon layout, looks up the list and the
 * text views for sums, times and system, then starts a BetCouponTask with this activity and the
 * "marker" string from the launching intent. The getters hand those views to callers such as that
 * task. The options menu is meldalor_menu, and clicks go to MenuUtil first, falling back to the
 * framework when it declines.
 */
package com.meldalor.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.task.BetCouponTask;
import com.meldalor.util.MenuUtil;

public class BetCouponActivity extends MeldalorActivity {
	
	private TextView sumText;
	private TextView winSumText;
	private TextView calcTimeText;
	private TextView regTimeText;
	private TextView systemText;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.bet_coupon);
		listView = (ListView) findViewById(android.R.id.list);

		sumText = (TextView) findViewById(R.id.bet_coupon_sum);
		winSumText = (TextView) findViewById(R.id.bet_coupon_win_sum);
		calcTimeText = (TextView) findViewById(R.id.bet_coupon_calc_time);
		regTimeText = (TextView) findViewById(R.id.bet_coupon_reg_time);
		systemText  = (TextView) findViewById(R.id.bet_coupon_system);

		
		// getStringExtra returns null when the extra is missing, and that null is passed to the
		// task unchanged.
		String marker = getIntent().getStringExtra("marker");
		
		// The task is created only after every view field is set, so getters called through the
		// activity it receives return the views, not null.
		BetCouponTask task = new BetCouponTask(this, marker);
		task.execute();
	}
	
	public TextView getSumText() {
		return sumText;
	}

	public TextView getWinSumText() {
		return winSumText;
	}

	public TextView getCalcTimeText() {
		return calcTimeText;
	}

	public TextView getRegTimeText() {
		return regTimeText;
	}
	
	public TextView getSystemText() {
		return systemText;
	}

	public ListView getListView() {
		return listView;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.meldalor_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = MenuUtil.menuItemClicked(this, item);
		if(!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
