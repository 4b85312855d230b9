/*
 * Drives a list screen whose content depends on a line type chosen from a slide-in panel of radio
 * buttons. onCreate inflates the layout, looks up the views and builds every animation; a button
 * click goes through switchLine, which records the type, relabels the open-lines button and, only
 * when the type changed, stops updates and calls the subclass's refreshList. Periodic updates post
 * the getUpdateTask() Runnable on a Handler after updatePeriod while a progress view slides in
 * over the same time; stopUpdate cancels both and any running task. onPause stops updates, and
 * onResume restarts them except right after onCreate. A toggled search field filters the list when
 * its adapter is Filterable.
 */
package com.meldalor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.model.LineType;
import com.meldalor.task.BaseTask;
import com.meldalor.util.LinesClickable;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.settings.Profile;

/**
 * Base functionality for concrete line activity.
 * To use this activity you must implement refreshList method.
 *
 */
public abstract class BaseLineActivity extends MeldalorActivity
		implements Updatable, LinesClickable, Animation.AnimationListener {
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread, so posted update runnables run on the UI thread.
	 */
	private final Handler updateHandler = new Handler();
	
	protected ListView listView;
	private EditText filterField;
	private Animation hideLabelAnimation;
	private Animation showLabelAnimation;
	private Animation showLinesAnimation;
	private Animation hideLinesAnimation;
	private Animation updateProgressAnimation;

	private View emptyListView;
	private TextView appNameLabel;
	private View radioGroup;
	protected Button openLinesButton;
	private View updateProgressView;
	
	/**
	 * Milliseconds, used both as the postDelayed delay and as the progress animation duration;
	 * while it is 0 the update posts at once and the animation has no length.
	 */
	private volatile long updatePeriod;
	/**
	 * True only between onCreate and the next onPause, so the onResume that directly follows
	 * creation does not call startUpdate, while every later resume does.
	 */
	private volatile boolean isAlreadyCreated = false;
	/**
	 * Current type, read by populateLinesButton, the options menu and startUpdate; switching on it
	 * while it is still null throws NullPointerException.
	 */
	protected LineType lineType;
	
	/**
	 * Set by subclasses; stopUpdate cancels it unless it is already cancelled.
	 */
	protected BaseTask<?> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.line_main);
		
		filterField = (EditText) findViewById(R.id.search_box);
		// Hidden until onSearchRequested toggles it on.
		filterField.setVisibility(View.GONE);
		// onSearchRequested calls requestFocus, which lands here and opens the soft keyboard;
		// losing focus closes it again.
		filterField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View view, boolean hasFocus) {
				InputMethodManager imm =
						(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(hasFocus) {
					imm.showSoftInput(filterField, InputMethodManager.SHOW_IMPLICIT);
					
				} else {
					imm.hideSoftInputFromWindow(filterField.getWindowToken(), 0);
				}
			}
		});
		
		filterField.addTextChangedListener(new FilterTextWatcher());
		
		listView = (ListView) findViewById(android.R.id.list);
		emptyListView = findViewById(R.id.list_empty);
		appNameLabel = (TextView) findViewById(R.id.app_name_label);
		radioGroup = findViewById(R.id.radio_group);
		openLinesButton = (Button) findViewById(R.id.open_lines_btn);
		updateProgressView = findViewById(R.id.update_progress);
		
		// Must follow the findViewById calls, because prepareListViewAnimation sets the layout
		// animation on listView.
		initAnimations();
		
		isAlreadyCreated = true;
	}
	
	/**
	 * Each row fades in over 50 ms while sliding down from one row height above; the set lasts 100
	 * ms, so a delay of 0.5 starts each row 50 ms after the previous one, e.g. the third row at
	 * 100 ms.
	 */
	private void prepareListViewAnimation() {

		AnimationSet set = new AnimationSet(true);
		
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,             
                                Animation.RELATIVE_TO_SELF, 0.0f,             
                                Animation.RELATIVE_TO_SELF, -1.0f,             
                                Animation.RELATIVE_TO_SELF, 0.0f);            
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller =
		                new LayoutAnimationController(set, 0.5f);
		listView.setLayoutAnimation(controller);
	}
	
	/**
	 * The radio group slides in from one own-width to the right and back out over 200 ms;
	 * fillAfter keeps the end position, and only the hide animation reports to this activity,
	 * whose onAnimationEnd then sets the group GONE.
	 */
	private void initAnimations() {
		AccelerateInterpolator interpolator = new AccelerateInterpolator();
		
		showLinesAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		showLinesAnimation.setDuration(200);
		showLinesAnimation.setInterpolator(interpolator);
		showLinesAnimation.setFillAfter(true);
		
		hideLinesAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		hideLinesAnimation.setDuration(200);
		hideLinesAnimation.setInterpolator(interpolator);
		hideLinesAnimation.setFillAfter(true);
		hideLinesAnimation.setAnimationListener(this);
		
		prepareLabelAnimations();
		
		prepareListViewAnimation();
		
		prepareUpdateProgressAnimation();
	}
	
	/**
	 * The label moves opposite to the radio group, leaving to the left while the group enters and
	 * returning as it leaves, so the two swap places.
	 */
	private void prepareLabelAnimations() {
		AccelerateInterpolator interpolator = new AccelerateInterpolator();
		
		showLabelAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		showLabelAnimation.setDuration(200);
		showLabelAnimation.setInterpolator(interpolator);
		showLabelAnimation.setFillAfter(true);
		
		hideLabelAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		hideLabelAnimation.setDuration(200);
		hideLabelAnimation.setInterpolator(interpolator);
		hideLabelAnimation.setFillAfter(true);
	}
	
	/**
	 * No duration is set here; startUpdateTask sets it to the update period each time, so the view
	 * finishes arriving when the update fires.
	 */
	private void prepareUpdateProgressAnimation() {
		updateProgressAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	}
	
	private void hideLines() {
		radioGroup.startAnimation(hideLinesAnimation);
		appNameLabel.startAnimation(showLabelAnimation);
		// Runs before switchLine calls setLineType, so it labels the button with the type held at
		// that moment.
		populateLinesButton();
	}

	private void showLines() {
		// onAnimationEnd left the group GONE after the last hide, so it has to be made visible
		// before animating in.
		radioGroup.setVisibility(View.VISIBLE);
		radioGroup.startAnimation(showLinesAnimation);
		appNameLabel.startAnimation(hideLabelAnimation);
	}
	
	private void populateLinesButton() {
		// The switch has no default, so any other value leaves the button text unchanged.
		switch (lineType) {
		case FULL:
			openLinesButton.setText(R.string.full_line_label); break;
		case HOT:
			openLinesButton.setText(R.string.hot_line_label);break;
		case LIVE:
			openLinesButton.setText(R.string.live_line_label);break;
		}
	}
	
	public void setLineType(LineType lineType) {
		this.lineType = lineType;
		// Stores the type in the activity's own intent under "line-type".
		getIntent().putExtra("line-type", lineType);
		HomeActivity.setLastLineType(lineType);
		populateLinesButton();
	}
	
	protected void selectLineType(LineType lineType) {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		// Only FULL and LIVE have radio buttons here; HOT or any other type throws
		// IllegalStateException.
		switch (lineType) {
		case FULL:
			radioGroup.check(R.id.full_line_button);
			break;
		case LIVE:
			radioGroup.check(R.id.live_line_button);
			break;
		default:
			throw new IllegalStateException("Unknown line type");
		}
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display; items inflated without a group have group id 0, so this
		// drops the previous menu before inflating the one for the current type: meldalor_menu for
		// LIVE, line_menu otherwise.
		menu.removeGroup(0);
		MenuInflater inflater = getMenuInflater();
		if(lineType == LineType.LIVE)
		{
			inflater.inflate(R.menu.meldalor_menu, menu);
		}
		else
		{
			inflater.inflate(R.menu.line_menu, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuUtil gets the first chance at the item; the framework handles it only when MenuUtil
		// returns false.
		boolean result = MenuUtil.menuItemClicked(this, item);
		if(!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Subclasses reload the list for the given type; refresh calls this only after stopUpdate.
	 */
	protected abstract void refreshList(LineType lineType);

	protected LineType getLineType() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		int id = radioGroup.getCheckedRadioButtonId();
		
		LineType type;
		
		// getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the default
		// case and throws, as does any unknown id.
		switch (id) {
		case R.id.full_line_button:
			type = LineType.FULL;
			break;
		case R.id.live_line_button:
			type = LineType.LIVE;
			break;
		default:
			throw new IllegalStateException("Unknown line type button");
		}
		
		return type;
	}

	@Override
	public boolean onSearchRequested() {
		int visibility = filterField.getVisibility();
		if(visibility != View.VISIBLE) {
			filterField.setVisibility(View.VISIBLE);
			filterField.requestFocus();
		} else {
			filterField.setVisibility(View.GONE);
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		// A single back press first clears and hides the filter, then still reaches super so the
		// usual back behaviour follows; held-key repeats skip this branch.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackButtonPressed();
			super.onKeyDown(keyCode, event);
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			result = onSearchRequested();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	private void onBackButtonPressed(){
		int visibility = filterField.getVisibility();
		if(visibility == View.VISIBLE) {
			// Clearing the text fires FilterTextWatcher with empty text, which resets the
			// adapter's filter before the field disappears.
			filterField.setText("");
			filterField.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * Switches to the given line type and refreshes
	 * line data if the type has changed.
	 * 
	 * @param lineType line type
	 */
	private void switchLine(LineType lineType) {
		// Must be computed before setLineType overwrites the field; choosing FULL while already on
		// FULL closes the panel without refreshing.
		boolean changed = this.lineType != lineType;
		hideLines();
		
		setLineType(lineType);
		
		if(changed) {
			refresh(lineType);
		}
	}

	/**
	 * Invoked when user clicks full line button.
	 * 
	 * @param view view
	 */
	public void onFullLineButtonClicked(View view) {
		switchLine(LineType.FULL);
	}

	/**
	 * Invoked when user clicks hot line button.
	 * 
	 * @param view view
	 */
	public void onHotLineButtonClicked(View view) {
		switchLine(LineType.HOT);
	}

	/**
	 * Invoked when user clicks live line button.
	 * 
	 * @param view view
	 */
	public void onLiveLineButtonClicked(View view) {
		switchLine(LineType.LIVE);
	}
	
	/**
	 * Invoked when user clicks open lines button.
	 * 
	 * @param view view
	 * 
	 */
	public void onShowLinesClick(View view) {
		showLines();
	}
	
	private void refresh(LineType lineType) {
		// Cancels the running task and any pending update first, so neither runs for the old type
		// after the list is reloaded.
		stopUpdate();
		refreshList(lineType);
	}
	
	/**
	 * Shows empty list view.
	 * 
	 */
	public void showEmptyListView() {
		listView.setVisibility(View.GONE);
		emptyListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides empty list view. 
	 *
	 */
	public void hideEmptyListView() {
		emptyListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * @return list adapter
	 */
	public ListAdapter getListAdapter() {
		return listView.getAdapter();
	}

	/**
	 * Sets new adapter.
	 * 
	 * @param adapter adapter
	 */
	public void setListAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * @return list view
	 */
	public ListView getListView() {
		return listView;
	}

	/**
	 * Starts update task.
	 * 
	 */
	public void startUpdate() {
		Profile profile = MeldalorApp.getCurrentProfile();
		// With the live-only setting, updates start only on LIVE; without it, they start for every
		// type.
		if(profile.isAutoUpdateOnlyLive()) {
			if(lineType == LineType.LIVE) {
				startUpdateTask();
			}
		} else {
			startUpdateTask();
		}
	}
	
	private void startUpdateTask() {

		// Posts a single delayed run; with a period of 30000 the progress view slides in over 30 s
		// while the update waits the same 30 s.
		updateHandler.postDelayed(getUpdateTask(), getUpdatePeriod());
		updateProgressAnimation.setDuration(getUpdatePeriod());
		updateProgressView.setVisibility(View.VISIBLE);
		updateProgressView.startAnimation(updateProgressAnimation);
	}
	
	/**
	 * Stops update task.
	 * 
	 */
	public void stopUpdate() {

		if (task != null) {
			// A failure while cancelling is only logged, so the handler and progress cleanup below
			// still runs.
			try {

				if (!task.isCancelled()) {
					task.cancel(true);
				}

			} catch (Throwable t) {
				Log.e(toString(), t.toString(), t);
			}
		}

		updateHandler.removeMessages(0);
		// removeCallbacks drops only posts of the same Runnable object that getUpdateTask()
		// returns now.
		updateHandler.removeCallbacks(getUpdateTask());
		updateProgressView.clearAnimation();
		updateProgressView.setVisibility(View.GONE);
 
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopUpdate();
		// Clearing the flag lets the next onResume restart updates.
		isAlreadyCreated = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isAlreadyCreated) {
			startUpdate();
		}
	}

	public long getUpdatePeriod() {
		return updatePeriod;
	}

	public void setUpdatePeriod(long updatePeriod) {
		this.updatePeriod = updatePeriod;
	}
	
	
	
	/**
	 * Only onTextChanged acts; when the adapter is null or not Filterable, instanceof fails and
	 * the text is ignored.
	 */
	private class FilterTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			ListAdapter adapter = BaseLineActivity.this.listView.getAdapter();
			if(adapter instanceof Filterable) {
				Filterable fAdapter = (Filterable) adapter;
				fAdapter.getFilter().filter(s);
			}
			
		
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void afterTextChanged(Editable s) {
			
		}

		
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only hideLinesAnimation uses this listener; fillAfter merely keeps the group drawn
		// off-screen, so it is made GONE here to stop it taking space or clicks.
		radioGroup.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
