/*
 * Displays one event's quotes as an expandable list of subcategories below a header row of six
 * quote buttons, and turns taps on quotes into bets. onCreate takes either a full Event and
 * LineType or only an event number from the intent, then starts a QuotesTask that is handed this
 * activity. The public setters update the header texts, scores, live timer, TV link and list
 * adapter, and they rely on onCreate having found the views. Every bet tap goes through
 * onBetClicked, which either places a fast bet directly or opens BetChoiceDialog. Two Handlers
 * drive repeating work: updateHandler runs UpdateTask after the update period, and timerHandler
 * ticks the live timer each second. onPause stops both and cancels the running task, and onResume
 * shifts the timer by the time spent away and refreshes at once.
 */
package com.meldalor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.SimpleSubcategoryListAdapter;
import com.meldalor.database.ProfileDBAdapter;
import com.meldalor.database.SubscriptionDBAdapter;
import com.meldalor.dialog.BetChoiceDialog;
import com.meldalor.dialog.FastBetAuthDialog;
import com.meldalor.dialog.FastBetDialog;
import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.model.LiveTimer;
import com.meldalor.model.Quote;
import com.meldalor.model.Subcategory;
import com.meldalor.task.BaseTask;
import com.meldalor.task.PlaceBetTask;
import com.meldalor.task.QuotesTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.settings.Profile;
import com.meldalor.util.subscription.SubscriptionUtil;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class QuotesActivity extends MeldalorActivity implements Updatable,
		View.OnLongClickListener {

	/**
	 * Intent extra holding the event number, read only when no full event and line type are
	 * passed; -1 counts as missing.
	 */
	public final static String EVENT_NUMBER_KEY = "event_number";

	/**
	 * Formats the fast-bet amount with at most two decimals and no trailing zeros, e.g. 12.5 shows
	 * as "12.5" and 100.0 as "100".
	 */
	private final DecimalFormat df = new DecimalFormat("#.##");

	private UpdateTask updateActivityTask;
	/**
	 * Most recently started QuotesTask; each refresh replaces it, so onPause cancels only the
	 * latest one.
	 */
	private volatile BaseTask<?> task;

	/**
	 * Managed dialog id shared by showDialog and onCreateDialog.
	 */
	public final static int FAST_BET_DIALOG = 23;

	private Profile profile;

	/**
	 * Filled from the intent or later through setEvent and setLineType, which keep only the first
	 * non-null value.
	 */
	public volatile Event event;
	public volatile LineType lineType;

	/**
	 * True from onCreate to the next onPause; onResume uses it to avoid repeating work that
	 * onCreate already started.
	 */
	private volatile boolean isAlreadyCreated = false;

	private volatile ExpandableListView listView;

	private volatile TextView nameField;
	private volatile TextView sportField;
	private volatile TextView datetimeField;
	private volatile TextView team1Field;
	private volatile TextView team2Field;

	private volatile TextView team1ScoreField;
	private volatile TextView team2ScoreField;

	private Button button1;
	private Button buttonX;
	private Button button2;
	private Button button1X;
	private Button button12;
	private Button buttonX2;

	private volatile TextView commentField;

	private volatile View updateProgressBar;

	private Animation updateProgressAnimation;

	/**
	 * Delay in milliseconds before the next UpdateTask run, also used as the progress animation
	 * length; it is 0 until setUpdatePeriod is called.
	 */
	private volatile long updatePeriod;

	private volatile TextView timerText;
	private volatile View timerSeparator;
	private volatile UpdateTimerTask updateTimerTask;

	/**
	 * Separate handlers, so stopTimer and stopUpdate each clear only their own pending runnables.
	 */
	private final Handler timerHandler = new Handler();
	private final Handler updateHandler = new Handler();

	private View fastBetLayout;

	private TextView fastBetText;
	private SubscriptionDBAdapter dbSubscriptionHelper;
	private ProfileDBAdapter dbProfileHelper;
	private View subscribeIndicatorView;
	private View subscribeView;
	private Animation showSubscribeIndicatorAnimation;
	private Animation hideSubscribeIndicatorAnimation;
	/**
	 * Current subscription state, toggled by onSubscribeClick and overwritten by
	 * refreshSubscription.
	 */
	private boolean subscribed;
	/**
	 * elapsedRealtime at the last onPause, which continueTimer uses to measure how long the screen
	 * was away.
	 */
	private long pauseTime;
	/**
	 * The same instance is ticked by UpdateTimerTask and shifted by continueTimer.
	 */
	private volatile LiveTimer timer;
	private View tvLayout;
	/**
	 * Id passed to the video screen; it stays 0 until enableTv is called.
	 */
	private int tv;

	/**
	 * Copied into every Bet that onBetClicked builds.
	 */
	private boolean eventRecommended = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapters are opened here and closed in onDestroy; a failure to open aborts creation
		// with an unchecked exception.
		if (dbSubscriptionHelper == null) {
			dbSubscriptionHelper = new SubscriptionDBAdapter(this);
			try {
				dbSubscriptionHelper.open();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		if (dbProfileHelper == null) {
			dbProfileHelper = new ProfileDBAdapter(this);
			try {
				dbProfileHelper.open();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		Intent intent = getIntent();

		boolean byEvent = false;
		int eventNumber = -1;

		this.event = (Event) intent.getSerializableExtra("line-event");
		this.lineType = (LineType) intent.getSerializableExtra("line-type");

		// Either a full event is passed, or only its number and the event is loaded later
		if ((event != null) && (lineType != null)) {
			byEvent = true;
		} else {

			byEvent = false;

			// -1 doubles as the missing value, so an intent with neither a full event nor a number
			// is rejected.
			eventNumber = intent.getIntExtra(EVENT_NUMBER_KEY, -1);

			if (eventNumber == -1) {
				throw new IllegalStateException("Not enough data in intent");
			}
		}

		eventRecommended = intent.getBooleanExtra("event-recommended", false);

		// Optional quote, passed only to the first QuotesTask.
		Quote quote = (Quote) intent.getSerializableExtra("quote");

		setContentView(R.layout.quotes);

		subscribeIndicatorView = findViewById(R.id.subscribe_indicator);
		subscribeView = findViewById(R.id.subscribe_layout);

		tvLayout = findViewById(R.id.tv_layout);

		// populateEventValues reads event, so it runs only when the event came with the intent; on
		// the number path event is still null at this point.
		if (byEvent) {
			populateEventValues();
		}

		listView = (ExpandableListView) findViewById(android.R.id.list);
		listView.setOnChildClickListener(new OnQuoteClickListener());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				return onSubcategoryListItemLongClick(parent, view, position,
						id);
			}

		});

		LayoutInflater inflater = getLayoutInflater();
		// The buttons sit in a list header, so flat list positions are offset by one; the
		// long-click handler converts positions with getExpandableListPosition instead of using
		// them directly.
		View buttons = inflater.inflate(R.layout.quotes_buttons, null);
		initQuoteButtons(buttons);
		listView.addHeaderView(buttons);

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The icon's tag holds the group's Subcategory. The expanded flag and icon are
				// toggled on that model, and returning false leaves the actual expand or collapse
				// to the list.
				ImageView icon = (ImageView) v
						.findViewById(R.id.group_expand_icon);

				Subcategory group = (Subcategory) icon.getTag();

				if (group.isExpanded() == true) {
					icon.setImageResource(R.drawable.cut_02);
					group.setExpanded(false);
				} else {
					icon.setImageResource(R.drawable.cut_01);
					group.setExpanded(true);
				}

				return false;
			}
		});

		updateProgressBar = findViewById(R.id.update_progress);

		initAnimations();

		fastBetLayout = findViewById(R.id.fast_bet_layout);
		fastBetText = (TextView) findViewById(R.id.fast_bet_text);

		// Must be read before populateFastBet, which uses it.
		this.profile = MeldalorApp.getCurrentProfile();

		populateFastBet();

		nameField = (TextView) findViewById(R.id.quotes_name);
		sportField = (TextView) findViewById(R.id.quotes_sport_name);
		datetimeField = (TextView) findViewById(R.id.quotes_datetime);

		team1Field = (TextView) findViewById(R.id.quotes_team1);
		team2Field = (TextView) findViewById(R.id.quotes_team2);

		// Score fields are used only for live events; on the number path setLineType looks them up
		// once the type is known.
		if (lineType == LineType.LIVE) {
			team1ScoreField = (TextView) findViewById(R.id.quotes_score_1);
			team2ScoreField = (TextView) findViewById(R.id.quotes_score_2);
		}

		commentField = (TextView) findViewById(R.id.quotes_comment);

		isAlreadyCreated = true;

		if (byEvent) {
			task = new QuotesTask(this, lineType, event, false, quote);
			task.execute();

			// Only the full-event path hands the event back to the caller as the result.
			Intent data = new Intent();
			data.putExtra("line-event", event);
			setResult(RESULT_OK, data);
		} else {
			task = new QuotesTask(this, eventNumber);
			task.execute();
		}
	}

	public void setLineType(LineType lineType) {
		// Only the first non-null type is kept, but the score fields are looked up again on every
		// call that finds a live type.
		if ((this.lineType == null) && (lineType != null)) {
			this.lineType = lineType;
		}

		if (this.lineType == LineType.LIVE) {
			team1ScoreField = (TextView) findViewById(R.id.quotes_score_1);
			team2ScoreField = (TextView) findViewById(R.id.quotes_score_2);
		}
	}

	public void populateEventValues() {
		populateSubscribedIndicator();
		populateSubscribeView();
		populateDateIcon();
		populateSportKindIcon();
	}

	public void setEvent(Event event) {
		// Same first-value-wins rule as setLineType; any later event is ignored.
		if (this.event == null && event != null) {
			this.event = event;
		}
	}

	private void populateSubscribedIndicator() {
		// Needs event to be set; this method can show the indicator but never hides it.
		this.subscribed = event.isChecked();
		if (subscribed) {
			subscribeIndicatorView.setVisibility(View.VISIBLE);
		}
	}

	private void populateSportKindIcon() {
	}

	private void populateDateIcon() {
		ImageView dateIcon = (ImageView) findViewById(R.id.date_icon);
		if (lineType == LineType.LIVE) {
			dateIcon.setImageResource(R.drawable.ind_clock);
		} else {
			dateIcon.setImageResource(R.drawable.ind_calend);
		}
	}

	private void populateSubscribeView() {
		if (lineType == LineType.LIVE) {
			subscribeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A long tap on a list quote opens BetChoiceDialog, because withFastBet is false. It is taken
	 * only while fast bet is on, since otherwise a short tap already reaches that dialog. Group
	 * rows are not Quote items, so they fall through, and returning false lets the list handle the
	 * press normally.
	 */
	private boolean onSubcategoryListItemLongClick(AdapterView<?> parent,
			View view, final int position, long id) {

		boolean result = false;

		if (!profile.isFastBetEnabled()) {
			return result;
		}

		Object item = parent.getItemAtPosition(position);

		if (item instanceof Quote) {
			Quote quote = (Quote) item;
			// position counts the header row, so it is converted to a packed group/child position
			// to find the owning Subcategory.
			long packedPosition = ((ExpandableListView) parent)
					.getExpandableListPosition(position);
			int groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPosition);
			SimpleSubcategoryListAdapter adapter = (SimpleSubcategoryListAdapter) ((ExpandableListView) parent)
					.getExpandableListAdapter();

			Subcategory subcategory = (Subcategory) adapter
					.getGroup(groupPosition);

			onBetClicked(false, quote, event, subcategory);
			result = true;
		}

		return result;
	}

	/**
	 * Each button uses the activity as its long-click listener; onLongClick reads the Quote from
	 * the button's tag.
	 */
	private void initQuoteButtons(View buttons) {
		button1 = ((Button) buttons.findViewById(R.id.quotes_button_1));
		button1.setOnLongClickListener(this);
		buttonX = ((Button) buttons.findViewById(R.id.quotes_button_x));
		buttonX.setOnLongClickListener(this);
		button2 = ((Button) buttons.findViewById(R.id.quotes_button_2));
		button2.setOnLongClickListener(this);
		button1X = ((Button) buttons.findViewById(R.id.quotes_button_1x));
		button1X.setOnLongClickListener(this);
		button12 = ((Button) buttons.findViewById(R.id.quotes_button_12));
		button12.setOnLongClickListener(this);
		buttonX2 = ((Button) buttons.findViewById(R.id.quotes_button_x2));
		buttonX2.setOnLongClickListener(this);
	}

	/**
	 * The selected state marks fast bet as off. It is set when the amount is 0 or less, or when
	 * the profile disables fast bet. In the disabled case a positive amount is still shown.
	 */
	private void populateFastBet() {
		if (profile.getFastBet() > 0) {
			fastBetText.setText(this.df.format(profile.getFastBet()));

			if (profile.isFastBetEnabled() == true) {
				fastBetLayout.setSelected(false);
			} else {
				fastBetLayout.setSelected(true);
			}
		} else {
			fastBetLayout.setSelected(true);
			fastBetText.setText(R.string.fast_bet_off);
		}
	}

	/**
	 * The progress bar slides in from one own width to the left, with its duration set per update.
	 * The indicator animations take 200 ms each: show moves the view down from one own height
	 * above, and hide moves it up by one height. fillAfter keeps each end position.
	 */
	private void initAnimations() {
		updateProgressAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		updateProgressAnimation.setFillAfter(true);

		showSubscribeIndicatorAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
				0f);
		showSubscribeIndicatorAnimation.setDuration(200);
		showSubscribeIndicatorAnimation.setFillAfter(true);

		hideSubscribeIndicatorAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1f);
		hideSubscribeIndicatorAnimation.setDuration(200);
		hideSubscribeIndicatorAnimation.setFillAfter(true);
	}

	public void onSubscribeClick(View v) {
		// Made visible first so the hide animation can play; afterwards fillAfter keeps the view
		// shifted while it stays VISIBLE.
		subscribeIndicatorView.setVisibility(View.VISIBLE);
		subscribed = !subscribed;
		event.setChecked(subscribed);

		// Subscribing stores the whole event, while unsubscribing needs only its id.
		if (subscribed) {
			SubscriptionUtil.subscribe(this, dbSubscriptionHelper, event);
			subscribeIndicatorView.startAnimation(showSubscribeIndicatorAnimation);

		} else {
			SubscriptionUtil.unsubscribe(this, dbSubscriptionHelper,
					event.getId());
			subscribeIndicatorView.startAnimation(hideSubscribeIndicatorAnimation);

		}
	}

	/**
	 * Long press on a header button: like the list long press, it is taken only with fast bet on
	 * and opens the choice dialog, with no subcategory.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean result = false;

		if (profile.isFastBetEnabled()) {
			Quote quote = (Quote) v.getTag();

			onBetClicked(false, quote, event, null);

			result = true;
		}

		return result;
	}

	/**
	 * Entry point for every bet tap. A fast bet needs both the profile switch and withFastBet. It
	 * sends the bet as the only item of a request, for the profile's fast-bet sum, either directly
	 * with the stored credentials or through FastBetAuthDialog when not authorized. Any other case
	 * opens BetChoiceDialog for the bet.
	 */
	public void onBetClicked(boolean withFastBet, Quote quote, Event event,
			Subcategory subcategory) {

		Bet bet = new Bet();
		bet.setQuote(quote);
		bet.setEvent(event);
		bet.setSubcategory(subcategory);
		bet.setLineType(lineType);
		bet.setRecommended(eventRecommended);

		if (profile.isFastBetEnabled() && (withFastBet == true)) {
			ArrayList<BetsRequestBody.BetWrapper> bList = new ArrayList<BetsRequestBody.BetWrapper>(
					1);

			BetsRequestBody.BetWrapper b = new BetsRequestBody.BetWrapper(bet);
			bList.add(b);

			BetsRequestBody requestBody = new BetsRequestBody(bList);

			Authorization authorization = Authorization.getInstance();
			double sum = profile.getFastBet();

			if (authorization.isAuthorized()) {
				PlaceBetTask task = new PlaceBetTask(
						QuotesActivity.this,
						requestBody,
						authorization.getClientCode(),
						authorization.getPassword(),
						sum,
						true);
				task.execute();
			} else {
				FastBetAuthDialog authDialog = new FastBetAuthDialog(this,
						requestBody, sum);
				// Showing a dialog on a finishing activity can fail, so showing is skipped then,
				// and any other error is logged instead of crashing the screen.
				try {
					if (!isFinishing()) {
						authDialog.show();
					}
				} catch (Throwable e) {
					Log.e(this.toString(), e.toString(), e);
				}
			}
		} else {
			BetChoiceDialog dialog = new BetChoiceDialog(this, bet);
			if (!isFinishing()) {
				dialog.show();
			}
		}
	}

	public void onFastBetClick(View v) {
		// Uses the managed-dialog API, so onCreateDialog builds the dialog only on its first show
		// and later shows reuse it.
		showDialog(FAST_BET_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case FAST_BET_DIALOG:
			// After the base dialog handles the click, the fast-bet label is redrawn from profile
			// and profile is written back to its database row.
			dialog = new FastBetDialog(this, profile) {
				@Override
				public void onClick(View v) {
					super.onClick(v);

					QuotesActivity.this.populateFastBet();

					QuotesActivity.this.dbProfileHelper.updateProfile(
							QuotesActivity.this.profile.getRowId(),
							QuotesActivity.this.profile);
				}
			};
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.meldalor_menu, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops both handlers and cancels the running task so nothing updates the screen while
		// paused; the flag reset tells onResume that this is a return.
		stopTimer();
		stopUpdate();

		// elapsedRealtime keeps counting during deep sleep, so the measured gap covers the whole
		// time away.
		pauseTime = SystemClock.elapsedRealtime();

		if (task != null && !task.isCancelled()) {
			this.task.cancel(true);
		}

		isAlreadyCreated = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isAlreadyCreated) {
			continueTimer();
			// Without an event the load by number was cancelled in onPause before it set one; that
			// closes the screen, and there is nothing to refresh.
			if (event != null) {
				// Refreshes at once, with zero delay and no progress animation.
				startUpdate(0, false);
			}
		}

	}

	/**
	 * Advances a running timer by the whole seconds spent paused, e.g. 65,400 ms away gives
	 * delta(65) and drops the 400 ms. Ticking then resumes one second later.
	 */
	private void continueTimer() {
		if (timer != null && timer.getState() != LiveTimer.State.STOPPED) {
			long delta = SystemClock.elapsedRealtime() - pauseTime;

			long deltaSecs = delta / 1000;

			timer.delta(deltaSecs);
		}

		timerHandler.postDelayed(updateTimerTask, 1000);
	}
	
	public void startTimer(LiveTimer timer) {
		// A null timer, or one equal to the current timer, is ignored, so repeated refreshes with
		// the same timer do not restart the ticking.
		if (timer != null && !timer.equals(this.timer)) {
			// The old ticks are removed first so the previous runnable does not keep ticking
			// beside the new one.
			stopTimer();
			
			this.timer = timer;
			
			timerText = (TextView) findViewById(R.id.live_timer);
			timerText.setVisibility(View.VISIBLE);

			timerSeparator = findViewById(R.id.timer_separator);
			timerSeparator.setVisibility(View.VISIBLE);
			
			// A stopped timer is shown once as text and gets no tick runnable.
			if (timer.getState() == LiveTimer.State.STOPPED) {
				timerText.setText(timer.toString());
			} else {
				updateTimerTask = new UpdateTimerTask(timer);
				timerHandler.post(updateTimerTask);
			}
		}
	}

	public void stopTimer() {
		timerHandler.removeCallbacks(updateTimerTask);
		// Runnables posted with post or postDelayed travel as messages with what 0, so this also
		// drops any pending tick, not just the current updateTimerTask.
		timerHandler.removeMessages(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are offered to MenuUtil first; only unhandled ones go to the default
		// handling.
		boolean result = MenuUtil.menuItemClicked(this, item);

		if (result == false) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public ExpandableListAdapter getExpandableListAdapter() {
		return listView.getExpandableListAdapter();
	}

	public void setExpandableListAdapter(ExpandableListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public ExpandableListView getExpandableListView() {
		return listView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; auto-repeat events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackButtonPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBackButtonPressed() {
		finish();
	}

	public void onQuoteButtonClick(View v) {
		Quote quote = (Quote) v.getTag();
		// Short-tap path: tries a fast bet, with no subcategory.
		onBetClicked(true, quote, event, null);
	}

	public void onTeamClick(View v) {
		// Team fields act as buttons only when setTeam1Quote or setTeam2Quote gave them a quote;
		// the tap opens BetChoiceDialog.
		if (v.getTag() != null) {
			Quote quote = (Quote) v.getTag();
			onBetClicked(false, quote, event, null);
		}
	}

	public void setName(String name) {
		// Expects a non-null name; an empty one hides the field.
		if (name.equals("")) {
			nameField.setVisibility(View.GONE);
		} else {
			nameField.setVisibility(View.VISIBLE);
			nameField.setText(name);
		}
	}

	public void setSport(String name) {
		if (name == null || name.equals("")) {
			sportField.setVisibility(View.GONE);
		} else {
			sportField.setVisibility(View.VISIBLE);
			sportField.setText(name);
		}
	}

	public void setDatetime(String datetime) {
		datetimeField.setText(datetime);
	}

	public void setTeam1Text(String team1) {
		team1Field.setText(team1);
	}

	public void setTeam2Text(String team2) {
		team2Field.setText(team2);
	}

	public void setTeam1Quote(Quote quote) {
		// The tag carries the quote for onTeamClick; a missing or blocked quote makes the field
		// unclickable.
		team1Field.setTag(quote);

		if (quote != null) {
			team1Field.setClickable(!quote.isBlocked());
		} else {
			team1Field.setClickable(false);
		}
	}

	public void setTeam2Quote(Quote quote) {
		team2Field.setTag(quote);

		if (quote != null) {
			team2Field.setClickable(!quote.isBlocked());
		} else {
			team2Field.setClickable(false);
		}
	}

	public void setComment(String comment) {
		if (comment != null && !comment.equals("")) {
			commentField.setText(comment);
			commentField.setVisibility(View.VISIBLE);
		} else {
			commentField.setVisibility(View.GONE);
		}
	}

	/**
	 * Usable only once the score fields were looked up for a live event. An unchanged score turns
	 * white again, so a highlight lasts one refresh: "1" then "2" shows the changed colour, and
	 * "2" again returns to white.
	 */
	public void setTeam1Score(String score) {
		String oldText = "";

		if (team1ScoreField.getText() != null) {
			oldText = team1ScoreField.getText().toString();
		}

		if (oldText.equals(score)) {
			team1ScoreField.setTextColor(Color.WHITE);
		} else {
			team1ScoreField.setText(score);

			// Highlight only a change, not the first value
			if (oldText.equals("")) {
				team1ScoreField.setTextColor(Color.WHITE);
			} else {
				team1ScoreField.setTextColor(getResources().getColor(
						R.color.score_changed));
			}
		}
	}

	/**
	 * Follows the same rules as setTeam1Score, for the second team.
	 */
	public void setTeam2Score(String score) {
		String oldText = "";

		if (team2ScoreField.getText() != null) {
			oldText = team2ScoreField.getText().toString();
		}

		if (oldText.equals(score)) {
			team2ScoreField.setTextColor(Color.WHITE);
		} else {
			team2ScoreField.setText(score);

			if (oldText.equals("")) {
				team2ScoreField.setTextColor(Color.WHITE);
			} else {
				team2ScoreField.setTextColor(getResources().getColor(
						R.color.score_changed));
			}
		}
	}

	@Override
	public void startUpdate() {
		// Schedules the next refresh after the full update period and plays the progress
		// animation.
		startUpdate(getUpdatePeriod(), true);
	}

	private void startUpdate(long updatePeriod, boolean startAnimation) {
		// Reads the current profile on each call rather than the field. When auto-update is
		// limited to live events, other events are not scheduled here.
		Profile profile = MeldalorApp.getCurrentProfile();

		if (profile.isAutoUpdateOnlyLive()) {
			if (lineType == LineType.LIVE) {
				startUpdateTask(updatePeriod, startAnimation);
			}
		} else {
			startUpdateTask(updatePeriod, startAnimation);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dbSubscriptionHelper != null) {
			dbSubscriptionHelper.close();
			dbSubscriptionHelper = null;
		}

		if (dbProfileHelper != null) {
			dbProfileHelper.close();
			dbProfileHelper = null;
		}
	}

	private void startUpdateTask(long updatePeriod, boolean startAnimation) {
		// Posts one UpdateTask. The animation always spans the full period, so the bar finishes as
		// the wait ends. With the zero delay from onResume, the bar is shown without animating.
		updateHandler.postDelayed(getUpdateTask(), updatePeriod);
		updateProgressAnimation.setDuration(getUpdatePeriod());

		updateProgressBar.setVisibility(View.VISIBLE);

		if (startAnimation) {
			updateProgressBar.startAnimation(updateProgressAnimation);
		}
	}

	@Override
	public void stopUpdate() {
		// Clears pending refreshes the same way stopTimer clears ticks, then hides the bar and
		// drops its animation.
		this.updateHandler.removeMessages(0);
		this.updateHandler.removeCallbacks(getUpdateTask());

		updateProgressBar.setVisibility(View.GONE);
		updateProgressBar.clearAnimation();
	}

	@Override
	public Runnable getUpdateTask() {
		// Returning one shared instance lets removeCallbacks find the runnable that
		// startUpdateTask posted.
		if (updateActivityTask == null) {
			updateActivityTask = new UpdateTask();
		}
		return updateActivityTask;
	}

	@Override
	public long getUpdatePeriod() {
		return updatePeriod;
	}

	@Override
	public void setUpdatePeriod(long updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The subscription screen returns a list of events under "line-event". Only the entry with
		// this event's id is applied, and with no match the state is left as it is.
		if (resultCode == RESULT_OK && requestCode == MenuUtil.SUBSCRIPTION_ACTIVITY_CODE) {
			ArrayList<Event> events = (ArrayList<Event>) data
					.getSerializableExtra("line-event");

			for (Event e : events) {
				if (e.getId() == event.getId()) {
					refreshSubscription(e.isChecked());
					break;
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sets visibility directly, without animation, to mirror a change made on another screen.
	 */
	private void refreshSubscription(boolean subscribed) {
		this.subscribed = subscribed;
		event.setChecked(subscribed);

		if (subscribed) {
			subscribeIndicatorView.setVisibility(View.VISIBLE);

		} else {
			subscribeIndicatorView.setVisibility(View.GONE);
		}
	}
	
	public void onTvClick(View v) {
		// Opens the video screen with the tv id stored by enableTv.
		Intent intent = new Intent(this, VideoTestActivity.class);
		intent.putExtra("extra.event_tv_id", tv);
		startActivity(intent);
	}
	
	public void enableTv(int tv) {
		this.tv = tv;
		tvLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Short tap on a list quote: tries a fast bet with the quote's group as subcategory, and
	 * consumes the click.
	 */
	private class OnQuoteClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			SimpleSubcategoryListAdapter adapter = (SimpleSubcategoryListAdapter) parent
					.getExpandableListAdapter();

			Subcategory subcategory = (Subcategory) adapter
					.getGroup(groupPosition);

			Quote quote = (Quote) adapter.getChild(groupPosition,
					childPosition);

			onBetClicked(true, quote, event, subcategory);

			return true;
		}

	}

	/**
	 * Each run starts a fresh QuotesTask with the true flag and stores it in task so onPause can
	 * cancel it. It does not repost itself, so another run needs a new call to startUpdate.
	 */
	private class UpdateTask implements Runnable {
		@Override
		public void run() {
			task = new QuotesTask(QuotesActivity.this, lineType, event, true);
			task.execute();
		}
	}

	// Ticks the live match timer once a second, forward or backward
	private class UpdateTimerTask implements Runnable {
		private final LiveTimer timer;

		public UpdateTimerTask(LiveTimer timer) {
			this.timer = timer;
		}

		@Override
		public void run() {
			// Reposted before the update so the tick continues each second until stopTimer removes
			// it.
			timerHandler.postDelayed(this, 1000);

			// Forward counting rolls over at 60, e.g. 12:59 becomes 13:00; backward counting
			// borrows a minute, e.g. 5:00 becomes 4:59.
			if (timer.getState() == LiveTimer.State.FORWARD) {
				long newSeconds = timer.getSeconds() + 1;

				if (newSeconds == 60) {
					timer.setSeconds(0);
					timer.setMinutes(timer.getMinutes() + 1);
				} else {
					timer.setSeconds(newSeconds);
				}
			} else {
				long newSeconds = timer.getSeconds() - 1;

				if (newSeconds < 0) {
					timer.setSeconds(59);
					timer.setMinutes(timer.getMinutes() - 1);
				} else {
					timer.setSeconds(newSeconds);
				}
			}

			timerText.setText(timer.toString());

			// A countdown stops at 0:00, and its ticks are not resumed after a pause. A forward timer
			// moving up from 0:00 never lands on it.
			if (timer.getMinutes() == 0 && timer.getSeconds() == 0) {
				stopTimer();
				updateTimerTask = null;
			}
		}
	}
	
}
