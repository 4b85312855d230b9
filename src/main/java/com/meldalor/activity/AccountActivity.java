/*
 * Fills three text views in onCreate from the profile response it receives, then waits for clicks.
 * Each payment click handler passes a dialog id to the managed-dialog API (showDialog), and
 * onCreateDialog turns that id into a dialog, using operator and limit data looked up in the same
 * response by operator id. The other handlers start the history, subscription and ticket screens,
 * or clear the authorization and go back to HomeActivity. Every lookup reads the response field,
 * so onCreate must have set it before any dialog is created.
 */
package com.meldalor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.dialog.ChangePasswordDialog;
import com.meldalor.dialog.ChronopayDialog;
import com.meldalor.dialog.QiwiDialog;
import com.meldalor.model.MeldalorProfileResponse;
import com.meldalor.model.PaymentOperator;
import com.meldalor.model.PaymentOperatorLimit;
import com.meldalor.util.Authorization;
import com.meldalor.util.MenuUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows name, balance and client code from the MeldalorProfileResponse passed in the
 * "profile-response" extra, and opens the payment and password dialogs.
 */
public class AccountActivity extends MeldalorActivity {
    /**
     * Ids compared against PaymentOperator.getId() and PaymentOperatorLimit.getId() in the
     * response, which picks the operator and limit handed to each dialog.
     */
    public static final int QIWI_OPERATOR_ID = 0;
    public static final int MEGAFON_OPERATOR_ID = 3;
    public static final int MTS_OPERATOR_ID = 4;
    public static final int BEELINE_OPERATOR_ID = 2;

    /**
     * Limit id shared by CHRONOPAY_DIALOG and YANDEX_DIALOG; it is looked up per currency through
     * getMultipleCurrenciesLimitById.
     */
    public static final int CHRONOPAY_ID = -1;

    /**
     * Dialog ids go to showDialog and come back to the switch in onCreateDialog, so each one must
     * be distinct.
     */
    public static final int QIWI_DIALOG = 322;
    public static final int MEGAFON_DIALOG = 323;
    public static final int MTS_DIALOG = 324;
    public static final int BEELINE_DIALOG = 325;
    public static final int CHRONOPAY_DIALOG = 321;
    public final static int CHANGE_PASSWORD_DIALOG = 233;

    public final static int YANDEX_DIALOG = 326;


    /**
     * Set once in onCreate from the "profile-response" extra. Without that extra, onCreate throws
     * a NullPointerException on the first getter call.
     */
    private MeldalorProfileResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);

        Intent intent = getIntent();
        response = (MeldalorProfileResponse) intent.getSerializableExtra("profile-response");

        //Bind view of first name + last name
        TextView name = (TextView) findViewById(R.id.account_name_view);

        StringBuilder sb = new StringBuilder();

        // An empty first name is left out so the text does not start with a space: first "A", last
        // "B" gives "A B", while first "" gives "B". A null first name throws here.
        if(!response.getFirstName().equals(""))
            sb.append(response.getFirstName()).append(" ");

        sb.append(response.getLastName());
        name.setText(sb.toString());

        //Bind balance
        TextView balance = (TextView) findViewById(R.id.account_balance);
        // Joined with one space: a balance that prints as 100 with currency "X" gives "100 X".
        balance.setText(response.getBalance() + " " + response.getCurrency());

        //Bind client code
        TextView clientCode = (TextView) findViewById(R.id.account_client_code);
        clientCode.setText(Long.toString(response.getClientCode()));
    }

    public void onLogoffClicked(View view) {
        logoff();
    }

    public void logoff() {
        // The authorization is cleared before navigating. FLAG_ACTIVITY_CLEAR_TOP finishes the
        // activities above an existing HomeActivity, so Back does not lead to this screen again.
        Authorization.getInstance().clearAuth();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onBalanceHistoryClicked(View view) {
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // "only_bets" false asks HistoryActivity for the full balance history, and the bet handler
        // below passes true. With the reorder flag, a HistoryActivity already in the task is
        // brought forward instead of being created again.
        intent.putExtra("only_bets", false);
        startActivity(intent);
    }

    public void onBetHistoryClicked(View view) {
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("only_bets", true);
        startActivity(intent);
    }

    public void onInfoSubscriptionClicked(View view) {
        Intent intent = new Intent(this, InfoSubscriptionActivity.class);
        startActivity(intent);
    }

    public void onTicketsClicked(View view) {
        Intent intent = new Intent(this, TicketsActivity.class);
        startActivity(intent);
    }

    public void onRechargeWithQiwiClicked(View view) {
        showDialog(QIWI_DIALOG);
    }
    
    public void onChangePasswordClick(View view) {
    	showDialog(CHANGE_PASSWORD_DIALOG);
    }

        
    /**
     * Linear search that returns the first operator with the id, or null if none matches. The
     * operator list is iterated without a null check, so the response must carry one.
     */
    public PaymentOperator getSingleOperatorById(int id) {
    	for(PaymentOperator operator : response.getOperators()) {
    		if(operator.getId() == id) {
    			return operator;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Works like getSingleOperatorById, but it also returns null when the response has no limit
     * list.
     */
    public PaymentOperatorLimit getSingleLimitById(int id) {
    	if(response.getLimits() != null) {
	    	for(PaymentOperatorLimit limit : response.getLimits()) {
	    		if(limit.getId() == id) {
	    			return limit;
	    		}
	    	}
    	}
    	
    	return null;
    }
    
    /**
     * Keys the limits for one id by currency. If two limits share a currency, the later one
     * replaces the earlier. The result is empty, never null, when nothing matches.
     */
    public Map<String, PaymentOperatorLimit> getMultipleCurrenciesLimitById(int id) {
    	Map<String, PaymentOperatorLimit> limits = new HashMap<String, PaymentOperatorLimit>();
    	
    	if(response.getLimits() != null) {
	    	for(PaymentOperatorLimit limit : response.getLimits()) {
	    		if(limit.getId() == id) {
	    			limits.put(limit.getCurrency(), limit);
	    		}
	    	}
    	}
    	
    	return limits;
    }
    
    
    @Override
	@SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
    	// The framework calls this only the first time an id is shown and reuses the dialog after
    	// that, so the dialog keeps the response data it was built with. An id that is not in the
    	// switch yields null.
    	Dialog dialog = null;

        switch (id) {
            case CHRONOPAY_DIALOG: {
                dialog = new ChronopayDialog(this, getMultipleCurrenciesLimitById(CHRONOPAY_ID), null);
                break;
            }

        	case QIWI_DIALOG: {
                // Four operator cases share QiwiDialog and differ only by operator id. A missing
                // operator or limit is passed in as null.
                dialog = new QiwiDialog(this, getSingleOperatorById(QIWI_OPERATOR_ID), getSingleLimitById(QIWI_OPERATOR_ID));
                break;
            }

            case MEGAFON_DIALOG: {
                dialog = new QiwiDialog(this, getSingleOperatorById(MEGAFON_OPERATOR_ID), getSingleLimitById(MEGAFON_OPERATOR_ID));
                break;
            }

            case MTS_DIALOG: {
                dialog = new QiwiDialog(this, getSingleOperatorById(MTS_OPERATOR_ID), getSingleLimitById(MTS_OPERATOR_ID));
                break;
            }

            case BEELINE_DIALOG: {
                dialog = new QiwiDialog(this, getSingleOperatorById(BEELINE_OPERATOR_ID), getSingleLimitById(BEELINE_OPERATOR_ID));
                break;
            }
            
            case YANDEX_DIALOG: {
                // Reuses ChronopayDialog and the CHRONOPAY_ID limits. The third argument names the
                // payment system here, while the card case passes null.
                dialog = new ChronopayDialog(this, getMultipleCurrenciesLimitById(CHRONOPAY_ID), YANDEX_PAYMENT_SYSTEM);
                break;
            }
            
            case CHANGE_PASSWORD_DIALOG: {
            	dialog = new ChangePasswordDialog(this);
            	break;
            }
        }

        return dialog;
    }

    @Deprecated
    public static class BeelinePaymentDialog extends Dialog {
        public BeelinePaymentDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.beeline_payment);
            setTitle(R.string.info_window_title);
        }
    }

    private static final String YANDEX_PAYMENT_SYSTEM = "yandex";

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuHandled;
		// MenuUtil gets the item first, and super only runs when MenuUtil returns false.
		menuHandled = MenuUtil.menuItemClicked(this, item);
		if(menuHandled == false) menuHandled = super.onOptionsItemSelected(item);
		return menuHandled;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.meldalor_menu, menu);
		return true;
	}
    
    
    /**
     * Each click handler only chooses a dialog id; the dialog is built in onCreateDialog.
     */
    public void onCardClick(View view) {
        showDialog(CHRONOPAY_DIALOG);
    }
    
    public void onQiwiClick(View view) {
        showDialog(QIWI_DIALOG);
    }
    
    public void onMegafonClick(View view) {
        showDialog(MEGAFON_DIALOG);
    }

    public void onMtsClick(View view) {
        showDialog(MTS_DIALOG);
    }

    public void onBeelineClick(View view) {
        showDialog(BEELINE_DIALOG);
    }

    public void onYandexClick(View view) {
        showDialog(YANDEX_DIALOG);
    }
}
