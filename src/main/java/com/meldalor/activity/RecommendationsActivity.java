/*
 * Shows the recommended events that come back with a placed bet, lets the user bet on them, and
 * refreshes them on a timer. onCreate reads a PlaceBetResponse from the intent, reports the placed
 * bet, fills an expandable list, and schedules a refresh after the response's update interval.
 * Refreshes go through one Handler that posts a single, lazily built UpdateTask, which starts a
 * RecommendedRefreshTask over the current events. onPause removes pending posts and cancels the
 * running task, and onResume restarts the refresh at once. A quote click becomes a Bet that is
 * either placed immediately with the fast-bet sum or opened in a choice dialog.
 */
package com.meldalor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.RecommendedEventsAdapter;
import com.meldalor.database.ProfileDBAdapter;
import com.meldalor.dialog.BetChoiceDialog;
import com.meldalor.dialog.FastBetAuthDialog;
import com.meldalor.dialog.FastBetDialog;
import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.PlaceBetResponse;
import com.meldalor.model.Quote;
import com.meldalor.model.RecommendedEvent;
import com.meldalor.task.BaseTask;
import com.meldalor.task.PlaceBetTask;
import com.meldalor.task.RecommendedRefreshTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.BetDialogUtil;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.settings.Profile;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecommendationsActivity extends MeldalorActivity implements Updatable {

	public static final String PLACE_BET_RESPONSE_KEY = "place-bet-response";

	/**
	 * Formats with at most two decimals and drops trailing zeros, e.g. 12.5 gives "12.5" and 10.0
	 * gives "10".
	 */
	private final DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	public static final int FAST_BET_DIALOG = 23;
	private final Handler updateHandler = new Handler();

	private ProfileDBAdapter dbProfileHelper;

	private RecommendedEventsAdapter adapter;

	private ExpandableListView listView;
	private long updateInterval;
	private PlaceBetResponse placeBetResponse;

	private View fastBetLayout;

	private TextView fastBetText;
	private UpdateTask updateActivityTask;

	private volatile View updateProgressBar;
	/**
	 * Holds the latest refresh task so onPause can cancel it.
	 */
	private volatile BaseTask<?> task;
	private Animation updateProgressAnimation;
	/**
	 * Set true at the end of onCreate and false in onPause. onResume uses it to skip a second
	 * start right after creation, since onCreate has already scheduled the first refresh.
	 */
	private volatile boolean isAlreadyCreated = false;
	private Profile profile;

	private volatile List<RecommendedEvent> events;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A failed open is rethrown unchecked, so the activity fails to start instead of running
		// without its profile database.
		if (dbProfileHelper == null) {
			dbProfileHelper = new ProfileDBAdapter(this);
			try {
				dbProfileHelper.open();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		setContentView(R.layout.recommendations);

		updateProgressBar = findViewById(R.id.update_progress);
		placeBetResponse = (PlaceBetResponse) getIntent().getSerializableExtra(PLACE_BET_RESPONSE_KEY);
		// The screen cannot be built without the response, because it supplies the events, the
		// update period and the bet result.
		if (placeBetResponse == null) {
			throw new IllegalStateException("No placeBetResponse in intent extra");
		}
		events = placeBetResponse.getRecommendedEvents();
		profile = MeldalorApp.getCurrentProfile();
		// With stake confirmation on, the result appears in a dialog; otherwise the coupon id,
		// balance and currency are shown in a toast.
		if (profile.isConfirmStake()) {
			BetDialogUtil.showResultDialog(this, placeBetResponse, null);
		} else {
			String message = String.format(getString(R.string.bet_done_text),
					placeBetResponse.getCouponId(),
					placeBetResponse.getBalance(),
					placeBetResponse.getCurrency());
			BetDialogUtil.showToast(this, message);
		}
		listView = (ExpandableListView) findViewById(android.R.id.list);
		adapter = new RecommendedEventsAdapter(this, events);
		listView.setAdapter(adapter);
		// Expands every group so all quotes are visible at first. The loop counts the same list
		// that was given to the adapter.
		for (int i = 0; i < placeBetResponse.getRecommendedEvents().size(); i++) {
			listView.expandGroup(i);
		}
		listView.invalidate();
		fastBetLayout = findViewById(R.id.fast_bet_layout);
		fastBetText = (TextView) findViewById(R.id.fast_bet_text);
		populateFastBet();
		// Must run before startUpdate, which reads this period for both the delay and the
		// animation duration.
		setUpdatePeriod(placeBetResponse.getUpdate());
		initAnimations();
		isAlreadyCreated = true;
		startUpdate();
	}

	private void initAnimations() {
		// Slides the bar on the x axis from one own width left of its place to its place.
		// fillAfter keeps it at the end position when the animation finishes.
		updateProgressAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		updateProgressAnimation.setFillAfter(true);
	}

	private void populateFastBet() {
		// The layout is marked selected whenever fast bet is effectively off: either the amount is
		// zero or less, or a positive amount is set but disabled.
		if (profile.getFastBet() > 0) {
			fastBetText.setText(df.format(profile.getFastBet()));
			if (!profile.isFastBetEnabled()) {
				fastBetLayout.setSelected(true);
			} else {
				fastBetLayout.setSelected(false);
			}
		} else {
			fastBetLayout.setSelected(true);
			fastBetText.setText(R.string.fast_bet_off);
		}
	}

	public void onExpandClick(View view) {
		// The clicked view's tag holds the group's holder. The flag, the icon and the list's group
		// state are switched together so they stay in step.
		RecommendedEventsAdapter.EventViewHolder vh = (RecommendedEventsAdapter.EventViewHolder) view.getTag();
		if (vh.expanded) {
			vh.expanded = false;
			vh.expandIcon.setImageResource(R.drawable.cut_02);
			listView.collapseGroup(vh.position);
		} else {
			vh.expanded = true;
			vh.expandIcon.setImageResource(R.drawable.cut_01);
			listView.expandGroup(vh.position);
		}
	}

    public void onQuoteButtonClick(View view) {
        Quote quote = (Quote) view.getTag(R.id.quote_tag);
        RecommendedEvent event = (RecommendedEvent) view.getTag(R.id.event_tag);
        onBetClicked(quote, event);
    }

	public void onFastBetClick(View v) {
		showDialog(FAST_BET_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case FAST_BET_DIALOG:
			// After the dialog handles a click, the label is refreshed from the possibly changed
			// profile and the profile is saved to the database.
			dialog = new FastBetDialog(this, profile) {
				@Override
				public void onClick(View view) {
					super.onClick(view);
					populateFastBet();
					dbProfileHelper.updateProfile(profile.getRowId(), profile);
				}
			};
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	public RecommendedEventsAdapter getAdapter() {
		return adapter;
	}

	public ExpandableListView getListView() {
		return listView;
	}

    public void onBetClicked(Quote quote, RecommendedEvent event) {
        Bet bet = new Bet();
        bet.setQuote(quote);
        bet.setEvent(event);
        bet.setLineType(event.getLineType());
        // Marks the bet as coming from this recommendations screen.
        bet.setRecommended(true);
        if (profile.isFastBetEnabled()) {
            // Fast bet sends a request containing only this one bet, for the profile's fast-bet
            // amount.
            ArrayList<BetsRequestBody.BetWrapper> bList = new ArrayList<BetsRequestBody.BetWrapper>(1);
            BetsRequestBody.BetWrapper b = new BetsRequestBody.BetWrapper(bet);
            bList.add(b);
            BetsRequestBody requestBody = new BetsRequestBody(bList);
            Authorization authorization = Authorization.getInstance();
            double sum = profile.getFastBet();
            // Stored credentials let the bet be placed directly. Without them, an auth dialog
            // collects them and carries the same request and sum.
            if (authorization.isAuthorized()) {
                PlaceBetTask task = new PlaceBetTask(this, requestBody, authorization.getClientCode(), authorization.getPassword(), sum, true);
                task.execute();
            } else {
                FastBetAuthDialog authDialog = new FastBetAuthDialog(this, requestBody, sum);
                try {
                    // No dialog is shown while the activity is finishing. Any failure to show it
                    // is logged and does not crash the screen.
                    if (!isFinishing()) {
                        authDialog.show();
                    }
                } catch (Throwable throwable) {
                    Log.e(toString(), throwable.toString(), throwable);
                }
            }
        } else {
            BetChoiceDialog dialog = new BetChoiceDialog(this, bet);
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

	public void onEventClick(View view) {
		RecommendedEvent event = (RecommendedEvent) view.getTag();
		// A non-numeric event number throws NumberFormatException here.
		int number = Integer.parseInt(event.number);
		Intent intent = new Intent(this, QuotesActivity.class);
		intent.putExtra("event_number", number);
		intent.putExtra("event-recommended", true);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dbProfileHelper != null) {
			dbProfileHelper.close();
			// Nulled so a repeated destroy does not close the adapter twice.
			dbProfileHelper = null;
		}
	}

	@Override
	public void startUpdate() {
		startUpdate(getUpdatePeriod(), true);
	}

	private void startUpdate(long period, boolean animated) {
		startUpdateTask(period, animated);
	}

	private void startUpdateTask(long period, boolean animated) {
		// Posts the task to run once after the given delay. The animation always lasts the full
		// update period, even when the delay is 0 from onResume. That call passes animated=false,
		// so the bar is only made visible.
		updateHandler.postDelayed(getUpdateTask(), period);
		updateProgressAnimation.setDuration(getUpdatePeriod());
		updateProgressBar.setVisibility(View.VISIBLE);
		if (animated) {
			updateProgressBar.startAnimation(updateProgressAnimation);
		}
	}

	public List<RecommendedEvent> getEvents() {
		return events;
	}

	public void setEvents(List<RecommendedEvent> events) {
		this.events = events;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.meldalor_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = MenuUtil.menuItemClicked(this, item);
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void stopUpdate() {
		// Removal works because getUpdateTask returns the same cached Runnable instance that was
		// posted.
		updateHandler.removeMessages(0);
		updateHandler.removeCallbacks(getUpdateTask());
		updateProgressBar.setVisibility(View.GONE);
		updateProgressBar.clearAnimation();
	}

	@Override
	public Runnable getUpdateTask() {
		// Created once and then reused, so that posting and removing refer to the same object.
		if (updateActivityTask == null) {
			updateActivityTask = new UpdateTask();
		}
		return updateActivityTask;
	}

	@Override
	public long getUpdatePeriod() {
		return updateInterval;
	}

	@Override
	public void setUpdatePeriod(long value) {
		updateInterval = value;
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopUpdate();
		if (task != null && !task.isCancelled()) {
			// Passing true allows the running refresh thread to be interrupted.
			task.cancel(true); 
		}
		isAlreadyCreated = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause, refresh starts immediately rather than after the full update period.
		if (!isAlreadyCreated) {
			startUpdate(0, false);
		}
	}

	private class UpdateTask implements Runnable {

		@Override
		public void run() {
			// Each run builds a fresh refresh task over the events list as it is at that moment,
			// and stores it in the shared field so it can be cancelled.
			task = new RecommendedRefreshTask(RecommendationsActivity.this, events);
			task.execute();
		}

	}

}
