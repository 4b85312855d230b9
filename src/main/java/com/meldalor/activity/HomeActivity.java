/*
 * Runs the home screen: a grid of navigation entries, a status line with the current profile, the
 * cart size and the signed-in user, and a restrictions panel that slides down over the screen.
 * refreshFields fills the status views from the app-wide profile and from the Cart and
 * Authorization singletons on every resume, so changes made on other screens show when the user
 * returns. While the restrictions panel is open, most navigation handlers spend the first tap on
 * closing it through hideRestrictionsIfShown and navigate only on the next tap. An accelerometer
 * listener, registered while the screen is in the foreground, plays a shake animation on the icon
 * grid.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.dialog.AuthorizationDialog;
import com.meldalor.model.AuthResponse;
import com.meldalor.model.LineType;
import com.meldalor.task.MeldalorProfileTask;
import com.meldalor.task.PopularQuotesGetTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.Cart;
import com.meldalor.util.CartUtil;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.ShakeAnimation;
import com.meldalor.util.ShakeEventListener;
import com.meldalor.util.settings.Profile;

public class HomeActivity extends MeldalorActivity {
	
	/**
	 * Boolean intent extra; onNewIntent opens the restrictions panel when it is true.
	 */
	public static final String SHOW_RESTRICTIONS_FLAG = "show-restrictions";

	private TextView currentProfileText;
	
	private TextView cartItemsCount;
	
	private TextView usernameView;
	
	private View restrictionsBtnView;
	
	private View restrictionsContent;
	
	private LinearLayout restrictionsList;
	
	/**
	 * Tracks whether the restrictions panel is open; each path that shows or hides the panel
	 * updates this flag together with the panel's visibility.
	 */
	private boolean restrictionsShown = false;
	
	/**
	 * Последний просмотренный тип линии (live или full).
	 */
	private static volatile LineType lastLineType = LineType.FULL;
	
	private View iconsTableLayout;
	
	/**
	 * Reports shakes detected from the accelerometer to the OnShakeListener set in onCreate.
	 */
	private ShakeEventListener mSensorListener; 
	
	private SensorManager mSensorManager;
	
	private Animation shakeAnimation;
	
	private Animation showRestrictionsAnimation;
	
	private Animation hideRestrictionsAnimation;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // crittercism
        Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
        
        setContentView(R.layout.home);
       
        currentProfileText = (TextView) findViewById(R.id.current_profile_text);
        cartItemsCount = (TextView) findViewById(R.id.cart_items_count);
        usernameView = (TextView) findViewById(R.id.username);
        restrictionsBtnView = findViewById(R.id.restrictions_btn_view);
        restrictionsContent = findViewById(R.id.restrictions_content);
        restrictionsList = (LinearLayout) findViewById(R.id.restrictions_list);
        iconsTableLayout = findViewById(R.id.icons_table_layout);
        
        shakeAnimation = new ShakeAnimation();
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        // Moves the panel from one full height of itself above its place down into place over 200
        // ms, speeding up as it goes.
        showRestrictionsAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        showRestrictionsAnimation.setDuration(200);
        showRestrictionsAnimation.setInterpolator(interpolator);
        
        // The reverse move, from its place up by its own height over 200 ms.
        hideRestrictionsAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        hideRestrictionsAnimation.setDuration(200);
        hideRestrictionsAnimation.setInterpolator(interpolator);
        
        mSensorListener = new ShakeEventListener();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Sensor setup is skipped when no sensor service is returned; onResume and onPause make
        // the same check.
        if (mSensorManager != null) {
	        mSensorManager.registerListener(mSensorListener,
	                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	                SensorManager.SENSOR_DELAY_UI);
	        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
	          public void onShake() {
	        	  // Each detected shake plays the shake animation on the icon grid.
	        	  iconsTableLayout.startAnimation(shakeAnimation);
	          }
	        });
        }
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The status views are refilled on every resume, not only at creation, so they reflect
		// changes made on other screens.
		refreshFields();
		if (mSensorManager != null) {
			// Registers the listener again after onPause removed it, so shakes are detected only
			// while the screen is in the foreground.
			mSensorManager.registerListener(mSensorListener,
			        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			        SensorManager.SENSOR_DELAY_UI);
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		if (mSensorManager != null) {
			// Stops accelerometer updates while the screen is not in the foreground.
			mSensorManager.unregisterListener(mSensorListener);
	    }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean showRestrictions = intent.getBooleanExtra(SHOW_RESTRICTIONS_FLAG, false);
		if (showRestrictions) {
			// Opened without the slide animation, unlike showRestrictions.
			restrictionsContent.setVisibility(View.VISIBLE);
			restrictionsShown = true;
		}
	}
	
	public void onRestrictionsContentClick(View view) {
		hideRestrictions();
	}
	
	private void refreshFields() {
		Profile profile = MeldalorApp.getCurrentProfile();
		// A default profile's name is mapped to a string resource and resolved through getString,
		// while a custom profile shows its name as entered; both get a leading space.
		if (profile.isDefault()) {
			currentProfileText.setText(String.format(" %s", getString(Profile.getProfileNameRef(profile.getName()))));
		}
		else {
			currentProfileText.setText(String.format(" %s", profile.getName()));
		}
		
		Cart cart = Cart.getInstance();
		// The badge shows the number of bets and is hidden for a null or empty bet list.
		if (cart.getBets() != null && cart.getBets().size() > 0) {
			cartItemsCount.setText(Integer.toString(cart.getBets().size()));
			cartItemsCount.setVisibility(View.VISIBLE);
		}
		else {
			cartItemsCount.setVisibility(View.GONE);
		}
		
		Authorization authorization = Authorization.getInstance();
		if (authorization.isAuthorized()) {
			// Worked: a first name "Ann" and a last name "Lee" give "Ann Lee"; a null first name
			// gives " Lee" with a leading space; two nulls give an empty name.
			StringBuilder username = new StringBuilder();
			if (authorization.getFirstName() != null) {
				username.append(authorization.getFirstName());
			}
			if (authorization.getLastName() != null) {
				username.append(" ").append(authorization.getLastName());
			}
			usernameView.setText(username.toString());
			usernameView.setVisibility(View.VISIBLE);
			if (authorization.getRestrictions() != null && authorization.getRestrictions().size() > 0) {
				restrictionsBtnView.setVisibility(View.VISIBLE);
				// The list is cleared before it is refilled, because this runs on every resume and
				// would otherwise add the same rows again.
				restrictionsList.removeAllViews();
				for (AuthResponse.Restriction restriction : authorization.getRestrictions()) {
					View restrictionView = createRestrictionView(restriction);
					restrictionsList.addView(restrictionView);
				}
			}
			else {
				restrictionsBtnView.setVisibility(View.GONE);
			}
		}
		else {
			// Signed-out users see neither a name nor the restrictions button.
			usernameView.setVisibility(View.GONE);
			restrictionsBtnView.setVisibility(View.GONE);
		}
	}
	
	public void onScreenClick(View view) {
		hideRestrictionsIfShown();
	}
	
	/**
	 * Lets a tap close the open restrictions panel instead of doing its usual action. It returns
	 * true when it closed the panel and false when the panel was already closed.
	 */
	public boolean hideRestrictionsIfShown() {
		if (restrictionsShown) {
			hideRestrictions();
			return true;
		}
		return false;
	}
	
	/**
	 * Inflates one row for the restrictions list, showing only the restriction's name.
	 */
	private View createRestrictionView(AuthResponse.Restriction restriction) {
		View view = getLayoutInflater().inflate(R.layout.restriction_item, null);
		TextView nameView = (TextView) view.findViewById(R.id.restriction_name);
		nameView.setText(restriction.getName());
		return view;
	}

	public void onLinesClick(View view) {
		if (!hideRestrictionsIfShown()) {
			Intent intent = new Intent(view.getContext(), SportKindsActivity.class);
			// The line type goes under the "line-type" key, and onLiveClick sends LIVE the same
			// way.
			intent.putExtra("line-type", LineType.FULL);
			startActivity(intent);
		}
	}

	public void onLiveClick(View view) {
		if (!hideRestrictionsIfShown()) {
			Intent intent = new Intent(view.getContext(), SportKindsActivity.class);
			intent.putExtra("line-type", LineType.LIVE);
			startActivity(intent);
		}
	}

	public void onTotoClick(View view) {
		if (!hideRestrictionsIfShown()) {
			Intent intent = new Intent(view.getContext(), TotoActivity.class);
			startActivity(intent);
		}
	}

	public void onCartClick(View view) {
		if (!hideRestrictionsIfShown()) {
			CartUtil.goToCart(this);
		}
	}
	
	public void onAccountClick(View view) {
		if (!hideRestrictionsIfShown()) {
			// Signed-out users get the login dialog, whose onLogin loads the profile; signed-in
			// users get the profile loaded straight away.
			if (!Authorization.getInstance().isAuthorized()) {
				AccountDialog dialog = new AccountDialog(HomeActivity.this);
				dialog.show();
			}
			else {
				MeldalorProfileTask task = new MeldalorProfileTask(HomeActivity.this);
				task.execute();
			}
		}
	}

	/**
	 * Opens statistics directly, without first closing an open restrictions panel.
	 */
	public void onStatisticsClick(View view) {
		Intent intent = new Intent(HomeActivity.this, StatisticsSportKindActivity.class);
		startActivity(intent);
	}

	public void onResultsClick(View view) {
		Intent intent = new Intent(HomeActivity.this, ResultsActivity.class);
		startActivity(intent);
	}

	public void onLiveSoonClick(View view) {
		Intent intent = new Intent(HomeActivity.this, LiveSoonActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Starts the popular-quotes request without checking the restrictions panel.
	 */
	public void onTopClick(View view) {
		PopularQuotesGetTask task = new PopularQuotesGetTask(HomeActivity.this);
		task.execute();
	}
	
	/**
	 * Toggles the restrictions panel, using the slide animations in both directions.
	 */
	public void onRestrictionsClick(View view) {
		if (restrictionsShown) {
			hideRestrictions();
		}
		else {
			showRestrictions();
		}
	}
	
	private void showRestrictions() {
		restrictionsContent.setVisibility(View.VISIBLE);
		restrictionsContent.startAnimation(showRestrictionsAnimation);
		restrictionsShown = true;
	}
	
	private void hideRestrictions() {
		restrictionsContent.setVisibility(View.GONE);
		restrictionsContent.startAnimation(hideRestrictionsAnimation);
		restrictionsShown = false;
	}
	
	public void onChangeProfileClick(View view) {
		if (!hideRestrictionsIfShown()) {
			Intent i = new Intent(this, ProfileActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Stores the last viewed line type in the static field that all instances share.
	 */
	public static void setLastLineType(LineType lineType) {
		HomeActivity.lastLineType = lineType;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main_menu, menu);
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
	
	/**
	 * Login dialog opened from onAccountClick; after a login it starts the profile request with
	 * the dialog's inherited context and then closes itself.
	 */
	public static class AccountDialog extends AuthorizationDialog {
		public AccountDialog(Activity context) {
			super(context);
		}
		
		@Override
		public void onLogin() {
			MeldalorProfileTask task = new MeldalorProfileTask(context);
			task.execute();
			dismiss();
		}
	}
	
}
