/*
 * Shows bet feedback to the user. One helper shows a short centered toast built from a custom
 * layout. The others show an information dialog after a bet or toto ticket has been placed. Both
 * public result-dialog overloads format a localized message from their response and delegate to
 * the private overload. That overload adds an OK button and shows the dialog only while the
 * activity is not finishing.
 */
package com.meldalor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalor.R;
import com.meldalor.model.PlaceBetResponse;
import com.meldalor.model.PlaceTotoResponse;

public class BetDialogUtil {

	/**
	 * Any failure while inflating or showing the toast is caught and logged, so the caller never
	 * sees an exception from here.
	 */
	public static void showToast(Context c, String msg) {
		try {
			LayoutInflater inflater = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.sticker_bet, null);
			TextView text = (TextView) layout.findViewById(R.id.sticker_text);
			text.setText(msg);

			Toast toast = new Toast(c);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} catch (Throwable t) {
			Log.e(BetDialogUtil.class.getName(), t.getMessage());
		}
	}

	public static void showResultDialog(Activity activity, PlaceBetResponse betResponse,
			DialogInterface.OnClickListener onPositiveClick) {
		// The format resource receives coupon id, balance and currency in that order. Its
		// placeholders must keep that order.
		final String message = String.format(activity.getString(R.string.place_bet_done_text),
				betResponse.getCouponId(), betResponse.getBalance(),
				betResponse.getCurrency());
		showResultDialog(activity, message, onPositiveClick);
	}

	public static void showResultDialog(Activity activity, PlaceTotoResponse response,
			DialogInterface.OnClickListener onPositiveClick) {
		final String message = String.format(activity.getString(R.string.place_toto_done_text), response.getNumber());
		showResultDialog(activity, message, onPositiveClick);
	}

	private static void showResultDialog(Activity activity, String message,
			DialogInterface.OnClickListener onPositiveClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.info_window_title);
		builder.setMessage(message);
		// With no listener supplied, the OK button only dismisses the dialog.
		DialogInterface.OnClickListener click = onPositiveClick;
		if (click == null) {
			click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		builder.setPositiveButton(R.string.ok_btn, click);
		try {
			// Showing a dialog for a finishing activity can raise a window-token error, so that
			// case is skipped. Any other failure is caught and logged.
			if (!activity.isFinishing()) {
				builder.show();
			}
		} catch (Throwable t) {
			Log.e(BetDialogUtil.class.getName(), t.getMessage());
		}
	}
}
