/*
 * Shows a paged list of balance-history entries that the user can filter by entry type and by date
 * range. Each load is a BalanceHistoryTask built with this activity, the current range, the
 * bets-only flag and a page number. The list adapter, the empty view and the more button are
 * reached through public methods, so they can be updated from outside this class. The type, from
 * and to fields are static, so the last chosen filter is shared by every instance and reused when
 * the screen opens again, while page belongs to each instance. Changing the type or the start of
 * the range goes back to page 1, and the footer button asks for the next page.
 */
package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.HistoryAdapter;
import com.meldalor.dialog.HistorySetDateDialog;
import com.meldalor.model.HistoryItem;
import com.meldalor.model.HistoryType;
import com.meldalor.task.BalanceHistoryTask;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.MultiDirectionSlidingDrawer;

import java.text.ParseException;
import java.util.HashMap;

public class HistoryActivity extends MeldalorActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Intent extra key under which onItemClick passes the tapped entry's marker to the coupon or
	 * ticket screen.
	 */
	public static final String MARKER = "marker";

	private volatile ListAdapter listAdapter;
	
	private volatile ListView listView;
	
	private View emptyView;
	
	private volatile Button moreButton;
	
	/**
	 * Last page requested, where 1 is the first page; onMoreClick pre-increments it, and
	 * switchType and setFrom reset it to 1.
	 */
	private volatile int page = 1;
	
	private MultiDirectionSlidingDrawer drawer;
	
	private RadioGroup radioGroup;
	
	private View setTypeView;
	
	private volatile HistorySetDateDialog dateDialog;
	
	/**
	 * Read once in onCreate from the "only_bets" extra, false when absent, and passed to every
	 * task and to the date dialog.
	 */
	private boolean onlyBets;
	
	/**
	 * Null until set through setFrom or setTo; onMoreClick sends a range only when both ends are
	 * non-null.
	 */
	private static volatile String from = null;

	private static volatile String to = null;
	
	private static volatile HistoryType type = HistoryType.ALL;
	
	/**
	 * Maps each type radio button id to its filter; onCheckedChanged ignores ids that are not
	 * listed here.
	 */
	private static final HashMap<Integer, HistoryType> resType = new HashMap<Integer, HistoryType>(6);
	
	static {
		resType.put(R.id.type_all, HistoryType.ALL);
		resType.put(R.id.type_stakes, HistoryType.STAKES);
		resType.put(R.id.type_deposit, HistoryType.DEPOSIT);
		resType.put(R.id.type_payments, HistoryType.PAYMENTS);
		resType.put(R.id.type_games, HistoryType.GAMES);
		resType.put(R.id.type_other, HistoryType.OTHER);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.history_layout);
	    
	    emptyView = findViewById(android.R.id.empty);
	    
	    onlyBets = getIntent().getBooleanExtra("only_bets", false);
		
	    setTypeView = findViewById(R.id.set_type_layout);
		
	    Button setDateBtn = (Button) findViewById(R.id.set_date_btn);
	    setDateBtn.setOnClickListener(new OnSetDateClickListener());
	    
	    listView = (ListView) findViewById(android.R.id.list);
	    listView.setOnItemClickListener(this);
	    
	    // The footer holds the more button and is added as a list footer, so it scrolls in after
	    // the last entry.
	    View footerView = getLayoutInflater().inflate(R.layout.history_footer, null);
	    listView.addFooterView(footerView);
	    
	    moreButton = (Button) footerView.findViewById(R.id.history_more);
	    
	    drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
	    
	    radioGroup = (RadioGroup) findViewById(R.id.radio_group);
	    radioGroup.setOnCheckedChangeListener(this);
	    	    
	    // Tapping the button that is already checked changes no selection, so onCheckedChanged
	    // does not run; this listener closes the drawer in that case instead.
	    View.OnClickListener radioBtnClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == radioGroup.getCheckedRadioButtonId()) {
					drawer.animateClose();
				}
			}
		};

	    // Only RadioButton children get the listener; other views in the group are skipped.
	    int chCount = radioGroup.getChildCount();
	    for (int i = 0; i < chCount; i++) {
	    	View child = radioGroup.getChildAt(i);
	    	if (child instanceof RadioButton) {
	    		child.setOnClickListener(radioBtnClicked);
	    	}
	    }
	    
	    // Bets-only mode hides the type selector and always loads stakes, on every page and date
	    // range too. The static type is left unchanged for the normal mode.
	    if (onlyBets) {
	    	setTypeView.setVisibility(View.GONE);
			drawer.setVisibility(View.GONE);
			BalanceHistoryTask task = new BalanceHistoryTask(this, from, to, onlyBets, 1, true);
			task.setType(HistoryType.STAKES);
			task.execute();
	    }	    
	    else {
	    	// Restores the saved type on the radio group before the first load, so the checked
	    	// button matches the static type.
	    	radioGroup.check(type.getResId());
	    	// Normal mode loads page 1 of the saved type and range; the last flag is true here and
	    	// false in onMoreClick.
	    	BalanceHistoryTask task = new BalanceHistoryTask(this, from, to, onlyBets, 1, true);
	    	task.setType(type);
	    	task.execute();
	    }
	}
	
	/**
	 * Applies a new type filter. It does nothing when the type equals the current one; otherwise
	 * it stores the type, resets paging to 1, closes the drawer if it is open and reloads page 1
	 * with the current range.
	 */
	private void switchType(HistoryType newType) {
		if (type != newType) {
			type = newType;
			page = 1;
			if (drawer.isOpened()) {
				drawer.animateClose();
			}
			BalanceHistoryTask task = new BalanceHistoryTask(this, from, to, onlyBets, 1, true);
			task.setType(type);
			task.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The adapter given to setListAdapter is read as a HistoryAdapter so the tapped entry can
		// be looked up by its position.
		HistoryAdapter adapter = (HistoryAdapter) listAdapter;
		HistoryItem item = adapter.getItem(position);
		// bet types open the coupon, toto types open the ticket
		if (item.getType() == 1 || item.getType() == 2 || item.getType() == 3 || item.getType() == 4) {
			Intent intent = new Intent(this, BetCouponActivity.class);
			intent.putExtra(MARKER, item.getMarker());
			startActivity(intent);		
		}
		else if (item.getType() == 101 || item.getType() == 102 || item.getType() == 103) {
			Intent intent = new Intent(this, TotoTicketActivity.class);
			intent.putExtra(MARKER, item.getMarker());
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Returns null for ids missing from resType, and in that case the change is ignored.
		HistoryType ht = resType.get(checkedId);
		if (ht != null) {
			switchType(ht);
		}
	}
	
	private class OnSetDateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showDateDialog();
		}
	}
	
	public void showDateDialog() {
		try {
			// In bets-only mode the dialog gets STAKES instead of the static type, matching what
			// the list loads in that mode.
			dateDialog = new HistorySetDateDialog(this, onlyBets, from, to, onlyBets ? HistoryType.STAKES : type);
		}
		catch (ParseException exc) {
			// A ParseException from building the dialog is not handled here; it is rethrown
			// unchecked and propagates out of the click callback.
			throw new RuntimeException(exc);
		}
		dateDialog.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared menu handler gets the first chance, and the framework default runs only when
		// it reports the item as unhandled.
		boolean result = MenuUtil.menuItemClicked(this, item);
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.meldalor_menu, menu);
	    return true;
	}
	
	/**
	 * Worked: with page at 1, the first tap requests page 2 and leaves page at 2, and the next tap
	 * requests page 3.
	 */
	public void onMoreClick(View view) {
		BalanceHistoryTask task;
		// A range is sent only when both ends are set; otherwise the constructor without dates is
		// used.
		if (from != null && to != null) {
			task = new BalanceHistoryTask(this, from, to, onlyBets, ++page, false);
		}
		else {
			task = new BalanceHistoryTask(this, onlyBets, ++page, false);
		}
		// Bets-only mode pages stakes, as its first page did.
		task.setType(onlyBets ? HistoryType.STAKES : type);
		task.execute();
	}
	
	public void onSetTypeClick(View view) {
		drawer.animateToggle();
	}
	
	public void setFrom(String from) {
		// A new range is paged from its first page; a dialog closed without one keeps the paging.
		page = 1;
		HistoryActivity.from = from;
	}
	
	public void setTo(String to) {
		// Unlike setFrom, this leaves page unchanged.
		HistoryActivity.to = to;
	}
	
	public void hideMoreButton() {
		moreButton.setVisibility(View.GONE);
	}
	
	public void showMoreButton() {
		moreButton.setVisibility(View.VISIBLE);
	}
	
	public ListAdapter getListAdapter() {
		return listAdapter;
	}
	
	public void setListAdapter(ListAdapter listAdapter) {
		// Keeps the adapter for the position lookup in onItemClick and shows it in the list.
		this.listAdapter = listAdapter;
		this.listView.setAdapter(listAdapter);
	}
	
	public void showEmptyView() {
		// Swaps the list for the empty placeholder; hideEmptyView reverses the swap.
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}
	
	public void hideEmptyView() {
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}
	
}
