/*
 * Offers two actions for one chosen bet: placing it right away or adding it to the shared cart.
 * Placing wraps the bet alone in a BetsRequestBody. It then opens a sum dialog with the minimum
 * single stake when Authorization reports a logged-in user, or a PlaceBetAuthDialog otherwise.
 * Adding compares the cart's size with Cart.CART_BET_MAX, appends a new Bet built from the stored
 * parts and briefly shows the new count in a custom toast. The dialog closes after either action.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalor.R;
import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.model.Quote;
import com.meldalor.model.Subcategory;
import com.meldalor.util.Authorization;
import com.meldalor.util.Cart;

import java.util.ArrayList;

public class BetChoiceDialog extends Dialog {
	
	private final Activity context;
	private final Bet bet;
	private final LineType lineType;
	private final Quote quote;
	private final Event event;
	/**
	 * The bet's parts are taken apart in the constructor so the cart button can build a fresh Bet
	 * from them.
	 */
	private final Subcategory subcategory;

	public BetChoiceDialog(Activity context, Bet bet) {
		super(context);
		this.context = context;
		this.bet = bet;
		this.lineType = bet.getLineType();
		this.quote = bet.getQuote();
		this.event = bet.getEvent();
		this.subcategory = bet.getSubcategory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bet_choice_dialog);
		
		Button oneBtn = (Button) findViewById(R.id.bet_choice_one_btn);
		oneBtn.setOnClickListener(new OnOneButtonClickListener());
		
		Button cartBtn = (Button) findViewById(R.id.bet_choice_cart_btn);
		cartBtn.setOnClickListener(new OnCartButtonClickListener());
		
		TextView quoteNameField = (TextView) findViewById(R.id.bet_choice_quote_name_text);
		String name = quote.getCartQuoteName();
		
		// For subcategories of type 1 the quote's parameter is appended in parentheses, e.g. name
		// "Total" with param 2.5 becomes "Total(2.5)".
		if (subcategory != null && subcategory.getType() == 1 && quote.getParam() != null) {
			StringBuilder sb = new StringBuilder(name);
			sb.append("(").append(quote.getParam()).append(")");
			name = sb.toString();
		}
		
		quoteNameField.setText(name);
		
		TextView quoteValueField = (TextView) findViewById(R.id.bet_choice_quote_value_text);
		quoteValueField.setText(quote.getQuote());
	}
	
	/**
	 * Shown instead of adding once the cart holds the maximum; its OK button only closes it.
	 */
	private void showCartMaxDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.error_title);
		builder.setMessage(R.string.cart_bet_max_errors);
		builder.setPositiveButton(android.R.string.ok, 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private class OnOneButtonClickListener implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			// This dialog closes first so the follow-up dialog replaces it on screen.
			dismiss();
			
			Authorization auth = Authorization.getInstance();
			
			ArrayList<BetsRequestBody.BetWrapper> bList = new ArrayList<BetsRequestBody.BetWrapper>(1);
			BetsRequestBody.BetWrapper wrapper = new BetsRequestBody.BetWrapper(bet);
			bList.add(wrapper);
			
			BetsRequestBody betsWrapper = new BetsRequestBody(bList);
			
			PlaceBetAuthDialog authDialog = new PlaceBetAuthDialog(context, betsWrapper);
			if (auth.isAuthorized()) {
				SumDialog sumDialog = new SimpleBetSumDialog(context, betsWrapper, 
						true, auth.getMinBet().getMinSingle());
				sumDialog.show();
			} else {
				try {
					authDialog.show();
				} catch (Throwable t) {
					Log.e(toString(), t.toString(), t);
				}
			}
		}
		
	}
	
	private class OnCartButtonClickListener implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			Cart cart = Cart.getInstance();
			
			// A full cart is left unchanged and only the limit message appears.
			if (cart.getBets().size() == Cart.CART_BET_MAX) {
				showCartMaxDialog();
			} else {
				cart.getBets().add(new Bet(event, quote, lineType, subcategory));
				
				// показываем в оповещении количество ставок в корзине
				View stickerView = context.getLayoutInflater().inflate(
						 R.layout.sticker_cart, null);
				TextView valueView = (TextView)stickerView.findViewById(R.id.sticker_cart_value);
				// The count is read after the add, so with two bets already in the cart the toast
				// shows 3.
				valueView.setText(Integer.toString(cart.getBets().size()));
				Toast toast = new Toast(context);
			    toast.setView(stickerView);
			    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
			    toast.setDuration(Toast.LENGTH_SHORT);
			    toast.show();
			}
			
			// Runs in both branches, so the choice dialog closes whether or not the bet was added.
			dismiss();
		}
		
	}
	
}
