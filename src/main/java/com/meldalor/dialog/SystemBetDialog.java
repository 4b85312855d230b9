/*
 * Shows a dialog where the user enters a system-bet stake and picks a system size for a cart of
 * betsCount bets. onCreate sets up the sum field, the error field and a list of size choices, then
 * passes them, the dialog itself and the outdated-events listener to SystemBetAdapter, which
 * builds the rows. The sum field gets a money input filter and a hint with the minimum system
 * stake from Authorization. It is prefilled only when an initial sum above zero was passed.
 */
package com.meldalor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.CartActivity;
import com.meldalor.adapter.SystemBetAdapter;
import com.meldalor.util.Authorization;
import com.meldalor.util.MoneyValueFilter;
import com.meldalor.util.OnEventsOutdatedListener;
import com.meldalor.util.SystemBetChoice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SystemBetDialog extends Dialog {

    private final CartActivity context;
    private volatile EditText sumField;
    private volatile TextView errorField;
    private final int betsCount;
    private ListView listView;
    private final OnEventsOutdatedListener outdatedListener;
    /**
     * Zero unless the four-argument constructor set it; zero or a negative value leaves the sum
     * field empty.
     */
    private double initialSum;

    public SystemBetDialog(CartActivity context, int betsCount, OnEventsOutdatedListener outdatedListener) {
        super(context);
        this.context = context;
        this.betsCount = betsCount;
        this.outdatedListener = outdatedListener;
    }

    public SystemBetDialog(CartActivity context, int betsCount, OnEventsOutdatedListener outdatedListener, double initialSum) {
        this(context, betsCount, outdatedListener);
        this.initialSum = initialSum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_bet_dialog);
        // Keeps the soft keyboard shown while the dialog is open, so the stake can be typed at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setTitle(context.getString(R.string.bet_system_title));

        sumField = (EditText) findViewById(R.id.bet_system_sum_field);
        MoneyValueFilter.addFilter(sumField);

        double min = Authorization.getInstance().getMinBet().getMinSystem();
        sumField.setHint(String.format(context.getString(R.string.bet_sum_label), min));

        if (initialSum > 0) {
            // Converting through Double.toString keeps the short decimal text, so 150.5 shows as
            // "150.5" and 100.0 as "100.0".
            sumField.setText(new BigDecimal(Double.toString(initialSum)).toString());
            // Puts the cursor after the prefilled text, so typing continues from the end.
            sumField.setSelection(sumField.getText().toString().length());
        }

        errorField = (TextView) findViewById(R.id.bet_system_error_field);

        listView = (ListView) findViewById(R.id.bet_system_list);
        // one choice per system size from 2/N up to (N-1)/N
        List<SystemBetChoice> choices = new ArrayList<SystemBetChoice>(betsCount - 2);
        // For betsCount 4 the loop runs with i = 1 and 2 and yields "2/4" and "3/4"; for 3 it
        // yields only "2/3"; for 2 it yields none. betsCount must be at least 2, since a negative
        // initial capacity makes the ArrayList constructor throw.
        for (int i = 1; i < betsCount - 1; i++) {
            String name = String.format("%d/%d", i + 1, betsCount);
            SystemBetChoice choice = new SystemBetChoice(name, i + 1);
            choices.add(choice);
        }
        // The adapter shares the same sum and error views, this dialog and the listener.
        listView.setAdapter(new SystemBetAdapter(context, choices, sumField, errorField, this, outdatedListener));
    }

}
