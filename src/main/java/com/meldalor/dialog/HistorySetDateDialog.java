/*
 * Lets the user pick a from/to date range for the history screen and starts loading it. The
 * constructor parses optional existing dates, and onCreate presets both pickers from them. The
 * inner click listener validates the range and writes the chosen dates back to the HistoryActivity
 * as dd.MM.yyyy strings. It then dismisses the dialog and runs a BalanceHistoryTask with the
 * range, the onlyBets flag and the stored type.
 */
package com.meldalor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.HistoryActivity;
import com.meldalor.model.HistoryType;
import com.meldalor.task.BalanceHistoryTask;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HistorySetDateDialog extends Dialog {

	/**
	 * Same layout as the strings onClick builds: day 5 of month 3 becomes "05.03." followed by the
	 * four-digit year.
	 */
	private DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	
	private HistoryActivity context;
	
	private TextView errorText;
	private DatePicker fromPicker;
	private DatePicker toPicker;
	private Date from;
	private Date to;
	private boolean onlyBets;
	private HistoryType type;

	/**
	 * Both dates are parsed only when both are given; a single date is ignored. A badly formed
	 * string throws ParseException to the caller, so no dialog is built.
	 */
	public HistorySetDateDialog(HistoryActivity context, boolean onlyBets, String from, String to, HistoryType type) throws ParseException {
		super(context);
		this.context = context;
		this.onlyBets = onlyBets;
		if (from != null && to != null) {
			this.from = df.parse(from);
			this.to = df.parse(to);
		}
		this.type = type;
		// A window feature must be requested before content is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_set_date_dialog);
		errorText = (TextView)findViewById(R.id.error_text);
		fromPicker = (DatePicker)findViewById(R.id.history_set_from);
		toPicker = (DatePicker)findViewById(R.id.history_set_to);
		// if dates are already entered - set them
		if (from != null && to != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(from);
			// Calendar.MONTH and DatePicker both count months from 0, so values pass straight
			// through. The null listener means no change callbacks.
			fromPicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			cal.setTime(to);
			toPicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		}
		Button button = (Button)findViewById(R.id.history_set_show);
		button.setOnClickListener(new OnDateSetClickListener(this, onlyBets));
	}
	
	private void updateError(String message) {
		message = context.getString(R.string.history_set_date_dialog_error) + " " + message;
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(message);
	}
	
	private class OnDateSetClickListener implements View.OnClickListener {

		private Dialog dialog;
		private boolean onlyBets;

		public OnDateSetClickListener(Dialog dialog, boolean onlyBets) {
			this.dialog = dialog;
			this.onlyBets = onlyBets;
		}
		
		/**
		 * Returns null for an acceptable range, otherwise the message to show. Each date is taken
		 * at the start of its picked day, so only whole days are compared.
		 */
		private String checkDates(DatePicker from, DatePicker to) {
			String error = null;
			Calendar cf = new GregorianCalendar(from.getYear(), from.getMonth(), from.getDayOfMonth());
			Calendar ct = new GregorianCalendar(to.getYear(), to.getMonth(), to.getDayOfMonth());
			// 'to' less than 'from'
			if (cf.getTimeInMillis() > ct.getTimeInMillis()) {
				error = context.getString(R.string.history_set_date_dialog_error_reverse_dates);
			// date interval larger than 15 days
			} else if (ct.getTimeInMillis() - cf.getTimeInMillis() > 15 * 24 * 60 * 60 * 1000) {
				error = context.getString(R.string.history_set_date_dialog_error_over_max);
			} 
			return error;
		}
		@Override
		public void onClick(View v) {
			// This local df shadows the dialog's date format. It pads day and month to two digits,
			// and the month gets +1 because picker months start at 0.
			DecimalFormat df = new DecimalFormat("00");
			String error = checkDates(fromPicker, toPicker);
			if (error != null) {
				updateError(error);
			} else {
				String to = df.format(toPicker.getDayOfMonth()) + "." + df.format(toPicker.getMonth() + 1) + "." + toPicker.getYear();
				String from = df.format(fromPicker.getDayOfMonth()) + "." + df.format(fromPicker.getMonth() + 1) + "." + fromPicker.getYear();
				// The activity receives the new range before the task starts, so it holds the
				// dates that are being loaded.
				context.setFrom(from);
				context.setTo(to);
				dialog.dismiss();
				BalanceHistoryTask task = new BalanceHistoryTask(context, from, to, onlyBets, 1, true);
				task.setType(type);
				task.execute();
			}
		}
	}
}
