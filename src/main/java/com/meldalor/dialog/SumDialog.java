/*
 * Base stake entry dialog for one bet. It shows the quote name and value, recomputes the possible
 * win as quote times the entered sum while typing, and validates the sum before handing it to a
 * subclass. The constructor parses the quote into factor and, when logged in, raises min so the
 * stake can meet the minimum win. The do-bet button accepts only a positive sum, and also at least
 * min when checkMin is set; it then calls onSumEntered, hides the keyboard and dismisses.
 * Check-bet defers to onCheckBetClicked, and onCheckBetRecieved fills in a returned maximum.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Bet;
import com.meldalor.model.CheckBetResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.MoneyValueFilter;
import com.meldalor.util.OnEventsOutdatedListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class SumDialog extends Dialog {
	private final Bet bet;
	private final double factor;
	private final boolean checkMin;
	private double min;
	private final boolean showTitle;
	private TextView errorField;
	protected Button doBetBtn;
	protected Button checkBetBtn;
	protected EditText sumField;
	private TextView sumWinValue;
	protected final Activity context;
	protected OnEventsOutdatedListener outdatedListener;
	/**
	 * Static, so it is shared by every SumDialog. The fraction-digit limit set while typing
	 * carries over to later dialogs.
	 */
	private static final DecimalFormat df = new DecimalFormat("#.##");

	public SumDialog(Activity context, Bet bet, String quoteValue, boolean checkMin, double min, boolean showTitle) {
		super(context);
		this.context = context;
		this.bet = bet;
		this.checkMin = checkMin;
		this.min = min;
		this.showTitle = showTitle;
		// An unparseable quote leaves factor at 0. Then min is not raised and the win value never
		// updates.
		double quote = 0;
		try {
			quote = Double.parseDouble(quoteValue);
		} catch (Exception e) {
		}
		this.factor = quote;

		initMin();
	}
	
	/**
	 * Rounds to two decimals, half up: 3.336 becomes 333.6, rounds to 334, and gives 3.34.
	 */
	public static double round2(double x) {
		return Math.round(x * 100) / 100d;
	}
	
	private void initMin() {
		Authorization authorization = Authorization.getInstance();
		if (authorization.isAuthorized()) {
			double minWin = authorization.getMinBet().getMinWin();
			// Quotes of 1 or less are skipped to avoid dividing by zero or a negative number.
			// Example: minWin 10, factor 1.5 gives 10 / 0.5 = 20, so min becomes at least 20.00.
			if (factor - 1 > 0) {
				double minSum = minWin / (factor - 1);
				min = Math.max(min, round2(minSum));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sum_dialog);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		if (showTitle && bet != null) {
			View titleView = findViewById(R.id.sum_dialog_title);
			titleView.setVisibility(View.VISIBLE);
			TextView quoteNameField = (TextView) titleView.findViewById(R.id.bet_quote_name_text);
			String name = bet.getQuote().getCartQuoteName();
			// For a subcategory of type 1 with a param, the param is appended in brackets, e.g.
			// "Total" with "2.5" gives "Total(2.5)".
			if (bet.getSubcategory() != null && bet.getSubcategory().getType() == 1) {
				if (bet.getQuote().getParam() != null) {
					StringBuilder sb = new StringBuilder(name);
					sb.append("(").append(bet.getQuote().getParam()).append(")");
					name = sb.toString();
				}
			}
			quoteNameField.setText(name);
			if (bet.getQuote().getQuote() != null) {
				TextView quoteValueField = (TextView) titleView.findViewById(R.id.bet_quote_value_text);
				quoteValueField.setText(bet.getQuote().getQuote());
			}
		}

		errorField = (TextView) findViewById(R.id.sum_error_label);
		checkBetBtn = (Button) findViewById(R.id.sum_check_bet_btn);
		checkBetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckBetClicked();
			}
		});

		sumField = (EditText) findViewById(R.id.sum_edit_field);
		MoneyValueFilter.addFilter(sumField);
		sumField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			/**
			 * Calculate possible win value for the entered sum
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				double sum;
				try {
					String val = s.toString().trim();
					// An empty field or a lone "." while typing counts as 0 instead of failing to
					// parse.
					if (val.equals("") || val.equals(".")) {
						sum = 0;
					} else {
						sum = Double.parseDouble(s.toString());
					}
				} catch (Throwable t) {
					sum = 0;
				}
				double value = factor * sum;
				// When the product is 0 or less, the win text keeps its previous value.
				if (value > 0) {
					int fracSize = Authorization.getInstance().getFracSize();
					df.setMaximumFractionDigits(fracSize);
					sumWinValue.setText(df.format(value));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sumWinValue = (TextView) findViewById(R.id.sum_win_value);
		if (checkMin) {
			String frmt = context.getString(R.string.bet_sum_label);
			// The hint uses min after initMin has possibly raised it, so it matches the bound
			// checked on submit.
			sumField.setHint(String.format(frmt, min));
		} else {
			sumField.setHint(context.getString(R.string.bet_system_sum_label));
		}
		doBetBtn = (Button) findViewById(R.id.sum_do_bet_btn);
		doBetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Four paths lead to updateSumError: an empty field, unparseable text, a sum of 0
				// or less, and, with checkMin, a sum below min.
				String sumStr = sumField.getText().toString();
				if (sumStr.equals("")) {
					updateSumError();
					return;
				}
				double sum;
				try {
					sum = Double.parseDouble(sumStr);
				} catch (Throwable t) {
					updateSumError();
					return;
				}
				if (sum > 0) {
					if (checkMin) {
						if (sum >= min) {
							// onSumEntered runs before dismiss, so the subclass starts its work
							// while the dialog is still showing.
							sumEntered(sum);
							dismiss();
						} else {
							updateSumError();
						}
					} else {
						sumEntered(sum);
						dismiss();
					}
				} else {
					updateSumError();
				}
			}

			private void updateSumError() {
				errorField.setVisibility(View.VISIBLE);
				if (checkMin) {
					errorField.setText(String.format(context.getString(R.string.bet_sum_error_min_text), min));
				} else {
					errorField.setText(context.getString(R.string.bet_sum_error_text));
				}
			}
		});
	}
	
	private void sumEntered(double sum) {
		onSumEntered(sum);
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard using the sum field's window token, since that field had the input
	    // focus.
	    mgr.hideSoftInputFromWindow(sumField.getWindowToken(), 0);
	}

	protected abstract void onCheckBetClicked();

	protected abstract void onSumEntered(double sum);

	public void onCheckBetRecieved(CheckBetResponse response) {
		// A maximum of 0 or less leaves the field untouched; setting text also refreshes the win
		// value. The field takes only a '.', so the point does not follow the locale.
		if (response.getMaxSum() > 0) {
			sumField.setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(response.getMaxSum()));
		}
	}
	
	/**
	 * Only the value stored at the time a subclass starts its task is used, so the listener should
	 * be set before the sum is entered.
	 */
	public void setOutdatedListener(OnEventsOutdatedListener outdatedListener) {
		this.outdatedListener = outdatedListener;
	}
	
}
