/*
 * Shared options-menu handling for the app's activities. menuItemClicked maps a menu id to
 * navigation, a refresh, an event-number dialog or a call on the current activity. It returns
 * whether it consumed the item. The dialog opens QuotesActivity with the entered number in the
 * "event_number" extra.
 */
package com.meldalor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.meldalor.R;
import com.meldalor.activity.BaseEntityActivity;
import com.meldalor.activity.CartActivity;
import com.meldalor.activity.HomeActivity;
import com.meldalor.activity.QuotesActivity;
import com.meldalor.activity.SubscriptionActivity;

public class MenuUtil {
	
	/**
	 * Request code passed to startActivityForResult for SubscriptionActivity, so the calling
	 * activity can recognise that result.
	 */
	public static final int SUBSCRIPTION_ACTIVITY_CODE = 1818;
	
	public static boolean menuItemClicked(final Activity context, MenuItem item) {
		// Defaults to consumed. Only the default branch, which menu_clear_cart also reaches, sets
		// it to false.
		boolean stop = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh(context);
			break;
		case R.id.menu_event_number:
			showEventNumberDialog(context);
			break;
		case R.id.menu_go_home:
			goHome(context);
			break;
		case R.id.menu_go_cart:
			goCart(context);
			break;
		case R.id.menu_go_subscription:
			goSubscription(context);
			break;
		case R.id.menu_time_filter:
			// On an activity that is not a BaseEntityActivity, the item does nothing but is still
			// reported as consumed.
			if (context instanceof BaseEntityActivity) {
				((BaseEntityActivity) context).showTimeFilterDialog();
			}
			break;
		case R.id.menu_clear_cart:
			if (context instanceof CartActivity) {
				((CartActivity) context).clearCart();
			}
			// falls through: clearing the cart reports the item as not consumed
		default:
			stop = false;
			break;
		}
		
		return stop;
	}
	
	private static void showEventNumberDialog(final Activity context) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(R.string.menu_event_number_title);

		View view = View.inflate(context, R.layout.event_number_dialog, null);

		alert.setView(view);

		final EditText editText = (EditText) view.findViewById(R.id.event_number);

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.dismiss();
		  }
		});

		final AlertDialog dialog = alert.create();

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), 
			new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			String text = editText.getText().toString().trim();
			// The input is trimmed first, so " 42 " gives 42. The text watcher below keeps this
			// button disabled while the trimmed text is empty.
			int eventNumber = Integer.parseInt(text);
			Intent intent = new Intent(context, QuotesActivity.class);
			intent.putExtra("event_number", eventNumber);
			context.startActivity(intent);
		  	
		  }
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
		 if (hasFocus) {
			 // Forces the soft keyboard open when the field gains focus.
			 dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		 }
		}
		});
		
		dialog.show();
		
		// getButton is read only after show(), since the dialog's buttons do not exist before it
		// is shown.
		final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		
		button.setEnabled(false);
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (text.length() > 0) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
			}
			
		});
	}
	
	public static void goHome(Activity context) {
		Intent intent = new Intent(context, HomeActivity.class);
		// CLEAR_TOP returns to an existing HomeActivity and finishes the activities above it,
		// instead of stacking a new one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	private static void goSubscription(Activity context) {
		// Does nothing when already in SubscriptionActivity. SINGLE_TOP keeps a second copy off
		// the top of the stack.
		if (!(context instanceof SubscriptionActivity)) {
			Intent subsIntent = new Intent(context, SubscriptionActivity.class);
			subsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivityForResult(subsIntent, SUBSCRIPTION_ACTIVITY_CODE);
		}
	}
	
	private static void goCart(Activity context) {
		CartUtil.goToCart(context);
	}
	
	private static void refresh(Activity context) {
		// Restarts the current activity with its own intent and then finishes this instance, so it
		// reloads with the same extras.
		Intent intent = context.getIntent();
		context.startActivity(intent);
		context.finish();
	}
}
