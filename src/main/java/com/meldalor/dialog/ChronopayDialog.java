/*
 * Takes a payment amount and currency and starts a ChronopayPaymentTask with them, the payment
 * system name and the current Authorization credentials. Choosing a currency in the spinner looks
 * up its PaymentOperatorLimit in the given map, stores both and shows the allowed range as the
 * amount hint. The pay button checks the amount against that limit before sending; otherwise it
 * shows an error dialog naming the range.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldalor.R;
import com.meldalor.model.ChronopayPaymentRequest;
import com.meldalor.model.PaymentOperatorLimit;
import com.meldalor.task.ChronopayPaymentTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.MoneyValueFilter;

import java.text.DecimalFormat;
import java.util.Map;

public class ChronopayDialog extends Dialog {

	private Button rechargeBtn;
	private EditText sumEdit;
	private Spinner currencySpinner;

	private final Activity context;
	
	/**
	 * Keyed by the currency strings of R.array.currencies as shown in the spinner; a currency
	 * missing from the map leaves limit null.
	 */
	private Map<String, PaymentOperatorLimit> limitsByCurrencies;
	private String currency;
	private PaymentOperatorLimit limit;
	/**
	 * Prints limits with at most two decimals and no trailing zeros, e.g. 100.0 as "100" and 10.5
	 * as "10.5".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	
	private String paymentSystem;
	
	public ChronopayDialog(Activity context, Map<String, PaymentOperatorLimit> limitsByCurrencies, String paymentSystem) {
		super(context);
		this.context = context;
		this.limitsByCurrencies = limitsByCurrencies;
		this.paymentSystem = paymentSystem;
	}
	
	private void updateLimits() {
		if (limit != null) {
			sumEdit.setHint(String.format(context.getString(R.string.payment_amount_hint), 
					df.format(limit.getMinAmount()), df.format(limit.getMaxAmount())));
		} else {
			sumEdit.setHint("");
		}	
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Opens the keyboard with the dialog so the amount can be typed at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		setContentView(R.layout.chronopay_dialog);
		
		sumEdit = (EditText) findViewById(R.id.chronopay_amount);
		MoneyValueFilter.addFilter(sumEdit);

		rechargeBtn = (Button) findViewById(R.id.pay_button);
		rechargeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				double amount = 0;

				try {
					// Text that does not parse leaves amount at 0, which is rejected when there is
					// no limit.
					amount = Double.parseDouble(sumEdit.getText()
							.toString());
				} catch (Throwable t) {
				}
				
				boolean isCorrectValue = false;

				if (limit == null) {
					isCorrectValue = amount > 0; // TODO Зачем это? 
				} else if (amount >= limit.getMinAmount() && amount <= limit.getMaxAmount()) {
					isCorrectValue = true;
				}
				
				if (isCorrectValue) {

					ChronopayPaymentRequest request = new ChronopayPaymentRequest();
					request.setAmount(amount);
					
					Authorization.AuthRequest auth = Authorization.getInstance().getAuth();
					request.setAuth(auth);
					 
					request.setCurrency(currency);
					request.setPaymentSystem(paymentSystem);
					
					ChronopayPaymentTask task = new ChronopayPaymentTask(
							context, request);
					task.execute();
					
					try {
						// The dialog closes right after the task starts; a failure to dismiss is
						// only logged.
						dismiss();
					} catch (Throwable t) {
						Log.e(toString(), t.toString(), t);
					}

				} else {

					// Without a limit for the chosen currency, the message shows these fixed
					// bounds instead.
					String minAmount = "0";
					String maxAmount = "100000";
					
					if (limit != null) {
						minAmount = df.format(limit.getMinAmount());
						maxAmount = df.format(limit.getMaxAmount());
					}
					
					String errorText = String.format(context
							.getString(R.string.payment_sum_error), minAmount, maxAmount);
					
					ErrorDialogUtil.showError(context, context.getString(R.string.error_title), errorText, false);
				}
			}
		});
		
		currencySpinner = (Spinner) findViewById(R.id.payment_currency);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, R.array.currencies,
				android.R.layout.simple_spinner_item);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(adapter);
		currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// currency is set only here, so the request carries null until a selection has
				// been reported.
				currency = parent.getItemAtPosition(pos).toString();
				limit = limitsByCurrencies.get(currency);	
				updateLimits();						
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});		
	}
}
