/*
 * Sum entry dialog for a combined bet from CartActivity, built on SumDialog. An entered sum starts
 * a PlaceCompositeBetTask with the stored request, credentials, outdated-events listener and sum
 * factor. The check button starts a MaxBetTask with this dialog. The second constructor can
 * prefill the sum field.
 */
package com.meldalor.dialog;

import android.os.Bundle;

import com.meldalor.activity.CartActivity;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.task.MaxBetTask;
import com.meldalor.task.PlaceCompositeBetTask;
import com.meldalor.util.OnEventsOutdatedListener;

import java.math.BigDecimal;

public class ExpressBetSumDialog extends SumDialog {
	
	private final CartActivity context;
	private final BetsRequestBody requestBody;
	private final long login;
	private final String password;
	private final OnEventsOutdatedListener outdatedListener;
	private final String sumFactor;
	/**
	 * Stays 0 with the first constructor, so no text is prefilled.
	 */
	private double initialSum;
	
	public ExpressBetSumDialog(CartActivity context, 
			BetsRequestBody requestBody, long clientCode, String password, 
			boolean checkMinSum, double minSum, OnEventsOutdatedListener outdatedListener,
			String sumFactor) 
	{
		// sumFactor goes to SumDialog and is also kept here for the bet task.
		super(context, null, sumFactor, checkMinSum, minSum, false);
		this.context = context;
		this.requestBody = requestBody;
		this.login = clientCode;
		this.password = password;
		this.outdatedListener = outdatedListener;		
		this.sumFactor = sumFactor;
	}

	public ExpressBetSumDialog(CartActivity context, 
			BetsRequestBody requestBody, long clientCode, String password, 
			boolean checkMinSum, double minSum, OnEventsOutdatedListener outdatedListener,
			String sumFactor, double initialSum) 
	{
		this(context, requestBody, clientCode, password, checkMinSum, minSum, outdatedListener, sumFactor);
		this.initialSum = initialSum;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(initialSum > 0) {
			// The text comes from a BigDecimal built from the double's decimal string, e.g. 250.5
			// gives "250.5", and the cursor is then placed after it.
			sumField.setText(new BigDecimal(Double.toString(initialSum)).toString());
			sumField.setSelection(sumField.getText().toString().length());
		}
	}
	
	@Override
	protected void onSumEntered(double sum) {
		PlaceCompositeBetTask task = new PlaceCompositeBetTask(
				context, requestBody, login, password, sum, 0, true, outdatedListener, sumFactor); 
		task.execute();
	}

	@Override
	protected void onCheckBetClicked() {
		new MaxBetTask(context, this, requestBody).execute();
	}
	
}
