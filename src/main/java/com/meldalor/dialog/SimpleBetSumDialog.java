/*
 * Stake entry for a single bet request. It hands the request's first bet and that bet's quote to
 * SumDialog, with the title shown, and optionally prefills the field with a starting sum. When a
 * sum is accepted it places the bet through PlaceBetTask using the stored client code and
 * password. Pressing check starts a MaxBetTask for the same request.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.meldalor.model.BetsRequestBody;
import com.meldalor.task.MaxBetTask;
import com.meldalor.task.PlaceBetTask;
import com.meldalor.util.Authorization;

import java.math.BigDecimal;

public class SimpleBetSumDialog extends SumDialog {

	private final BetsRequestBody requestBody;
	private final Activity context;
	
	private double initialSum;
	
	/**
	 * The request must hold at least one bet; get(0) throws on an empty list before the dialog
	 * exists.
	 */
	public SimpleBetSumDialog(Activity context, BetsRequestBody requestBody, boolean checkMin, double min) {
		super(
				context, 
				requestBody.getBets().get(0).getBet(), 
				requestBody.getBets().get(0).getQuote(), 
				checkMin, 
				min, 
				true
		);
		this.context = context;
		this.requestBody = requestBody;
	}
	
	public SimpleBetSumDialog(Activity context, BetsRequestBody requestBody, boolean checkMin, double min, double initialSum) {
		this(context, requestBody, checkMin, min);
		this.initialSum = initialSum;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the four-argument constructor initialSum stays 0, so the field starts empty.
		if (initialSum > 0) {
			sumField.setText((new BigDecimal(Double.toString(initialSum))).toString());
			// Moves the cursor to the end of the prefilled text so typing continues from there.
			sumField.setSelection(sumField.getText().toString().length());
		}
	}
	
	@Override
	protected void onSumEntered(double sum) {
		Authorization authorization = Authorization.getInstance();
		
		PlaceBetTask task = new PlaceBetTask(
				context,
				requestBody,
				authorization.getClientCode(),
				authorization.getPassword(),
				sum,
				false
		);
		// Passes on whatever listener was set through setOutdatedListener, which may be null.
		task.setOutdatedListener(outdatedListener);
		task.execute();
	}

	@Override
	protected void onCheckBetClicked() {
		new MaxBetTask(context, this, requestBody).execute();
	}

}
