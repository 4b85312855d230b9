/*
 * Runs the screen where the user picks outcomes for a list of events and places a bet on them.
 * TotoTask loads the events; setListAdapter and setTotoResponse are the entry points that fill in
 * the adapter and the drawing data. Each checkbox tap flips one of the 1, X or 2 flags on the
 * event stored in the view's tag. prepareFields then enables the bet button and recomputes the
 * minimum stake. On a bet tap the sum is checked against that minimum, the selections become
 * TotoBet codes, and PlaceTotoTask sends them, after a login dialog if the user is not authorized.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.TotoEventsAdapter;
import com.meldalor.dialog.AuthorizationDialog;
import com.meldalor.model.MinBet;
import com.meldalor.model.TotoBet;
import com.meldalor.model.TotoResponse;
import com.meldalor.task.PlaceTotoTask;
import com.meldalor.task.TotoTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.MoneyValueFilter;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class TotoActivity extends MeldalorActivity {
    private ListView listView;
    /**
     * Stays null until setListAdapter runs. getBets and setRandomToto check for null;
     * prepareFields is reached only from checkboxes inside the list or after setRandomToto's own
     * check.
     */
    private ListAdapter listAdapter;
    private Button betButton;
    private EditText sumField;
    /**
     * Volatile, so a value stored through setTotoResponse from any thread is visible when
     * onBetButtonClick reads the drawing number on the UI thread.
     */
    private volatile TotoResponse totoResponse;
    /**
     * Seeded with the current time; used only by setRandomToto.
     */
    private Random generator = new Random(System.currentTimeMillis());
    /**
     * Recomputed by prepareFields. It is 0 until the first selection changes, so until then
     * checkSum rejects only a zero sum.
     */
    private double minSum;
    /**
     * Prints at most two decimals and drops trailing zeros: 12.5 gives "12.5" and 10.0 gives "10".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toto);

        listView = (ListView) findViewById(android.R.id.list);

        // The footer holding the sum field is added before any adapter is set, so it appears as
        // the list's last row.
        View view = getLayoutInflater().inflate(R.layout.toto_event_list_footer, null);
        listView.addFooterView(view);
        sumField = (EditText) view.findViewById(R.id.toto_sum_field);
        MoneyValueFilter.addFilter(sumField);

        betButton = (Button) findViewById(R.id.toto_bet_btn);
        // Stays disabled until prepareFields finds that the adapter reports every event selected.
        betButton.setEnabled(false);

        TotoTask task = new TotoTask(this);
        task.execute();
    }

    /**
     * The tag holds the event this checkbox belongs to; flipping its flag and calling
     * prepareFields keeps the button state and the minimum sum in step with the selection.
     */
    public void onCheckbox1Click(View view) {
        TotoResponse.TotoEvent event = (TotoResponse.TotoEvent) view.getTag();
        event.setSelected1(! event.isSelected1());
        prepareFields();
    }

    public void onCheckboxXClick(View view) {
        TotoResponse.TotoEvent event = (TotoResponse.TotoEvent) view.getTag();
        event.setSelectedX(! event.isSelectedX());
        prepareFields();
    }

    public void onCheckbox2Click(View view) {
        TotoResponse.TotoEvent event = (TotoResponse.TotoEvent) view.getTag();
        event.setSelected2(! event.isSelected2());
        prepareFields();
    }

    /**
     * Runs only if the sum passes checkSum, which shows its own error dialog otherwise; an empty
     * bet list does nothing at all.
     */
    public void onBetButtonClick(View view) {
        double sum = getSum();
        boolean isBetOk = checkSum(sum);
        if (isBetOk) {
            Authorization auth = Authorization.getInstance();
            List<TotoBet> bets = getBets();
            if (bets != null && bets.size() > 0) {
                int number = getTotoResponse().getNumber();
                if (! auth.isAuthorized()) {
                    // The dialog captures the drawing number, sum and bets, so the same bet is
                    // placed once login succeeds.
                    TotoAuthDialog dialog = new TotoAuthDialog(this, number, sum, bets);
                    dialog.show();
                } else {
                    PlaceTotoTask task = new PlaceTotoTask(this, auth.getClientCode(), auth.getPassword(), number, sum, bets);
                    task.execute();
                }
            }
        }
    }

    /**
     * An empty field yields 0, which checkSum rejects. Any other text goes to Double.parseDouble,
     * which throws on text it cannot parse.
     */
    private double getSum() {
        String sumStr = sumField.getText().toString();
        double result = 0D;
        if (! sumStr.equals("")) {
            result = Double.parseDouble(sumStr);
        }
        return result;
    }

    private boolean checkSum(double sum) {
        boolean res = true;
        // Example: with minSum 20, a sum of 15 shows the error with "20" filled in. Zero is
        // rejected even when minSum is 0.
        if (sum == 0D || sum < minSum) {
            String fmt = getString(R.string.bet_sum_error_min_text);
            ErrorDialogUtil.showError(this, getString(R.string.toto_bet_error),
                    String.format(fmt, decimalFormat.format(minSum)), false);
            res = false;
        }
        return res;
    }

    /**
     * Each selected event becomes one TotoBet whose code joins its ticked outcomes in the order 1,
     * X, 2. Ticking 1 and 2 gives "12", and ticking all three gives "1X2". Without an adapter the
     * result is an empty immutable list.
     */
    private List<TotoBet> getBets() {
        List<TotoBet> list;
        TotoEventsAdapter adapter = (TotoEventsAdapter) listAdapter;
        if (adapter != null) {
            List<TotoResponse.TotoEvent> events = adapter.getEvents();
            list = new LinkedList<TotoBet>();
            for (TotoResponse.TotoEvent event : events) {
                if (event.isSelected()) {
                    StringBuilder betBuilder = new StringBuilder();
                    if (event.isSelected1()) {
                        betBuilder.append("1");
                    }
                    if (event.isSelectedX()) {
                        betBuilder.append("X");
                    }
                    if (event.isSelected2()) {
                        betBuilder.append("2");
                    }
                    list.add(new TotoBet(event.getNumber(), betBuilder.toString()));
                }
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    private void prepareFields() {
        TotoEventsAdapter adapter = (TotoEventsAdapter) listAdapter;
        // The adapter decides the enabled state, and the minimum is scaled by its count of
        // selected variants.
        betButton.setEnabled(adapter.isAllSelected());
        minSum = getMinSum(adapter.getSelectedVariants());
        String fmt = getString(R.string.toto_bet_sum_label);
        sumField.setHint(String.format(fmt, decimalFormat.format(minSum)));
    }

    /**
     * The variant count times the per-variant minimum, raised to the overall minimum if it is
     * lower. Example: 4 variants at 5 give 20; with getMinToto at 50 the result is 50. With no
     * MinBet the result is 0.
     */
    private double getMinSum(int selectedCount) {
        Authorization authorization = Authorization.getInstance();
        MinBet minBet = authorization.getMinBet();
        double result;
        if (minBet == null) {
            result = 0D;
        } else {
            result = selectedCount * minBet.getMinVariant();
            if (result < minBet.getMinToto()) {
                result = minBet.getMinToto();
            }
        }
        return result;
    }

    public TotoResponse getTotoResponse() {
        return totoResponse;
    }

    public void setTotoResponse(TotoResponse totoResponse) {
        this.totoResponse = totoResponse;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuUtil handles the shared menu; super runs only when MenuUtil returns false.
        boolean result = MenuUtil.menuItemClicked(this, item);
        if (! result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void onRandomTotoClick(View view) {
        setRandomToto();
    }

    /**
     * Gives each event exactly one outcome, each of the three equally likely. notifyDataSetChanged
     * redraws the checkboxes, and prepareFields updates the button and the minimum.
     */
    private void setRandomToto() {
        TotoEventsAdapter adapter = (TotoEventsAdapter) listAdapter;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                TotoResponse.TotoEvent event = adapter.getItem(i);
                int choice = generator.nextInt(3);
                switch (choice) {
                    case 0:
                        event.setSelected1(true);
                        event.setSelectedX(false);
                        event.setSelected2(false);
                        break;
                    case 1:
                        event.setSelected1(false);
                        event.setSelectedX(true);
                        event.setSelected2(false);
                        break;
                    case 2:
                        event.setSelected1(false);
                        event.setSelectedX(false);
                        event.setSelected2(true);
                        break;
                    default:
                        break;
                }
            }
            adapter.notifyDataSetChanged();
            prepareFields();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meldalor_menu, menu);
        return true;
    }

    /**
     * getBets, prepareFields and setRandomToto cast this adapter to TotoEventsAdapter, so only
     * that type may be passed.
     */
    public void setListAdapter(ListAdapter adapter) {
        this.listAdapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * A login dialog that places the bet captured at click time once login succeeds.
     */
    public static class TotoAuthDialog extends AuthorizationDialog {
        private final int drawingNumber;
        private final double sum;
        private final List<TotoBet> bets;

        public TotoAuthDialog(Activity context, int drawingNumber, double sum, List<TotoBet> bets) {
            super(context);
            this.drawingNumber = drawingNumber;
            this.sum = sum;
            this.bets = bets;
        }

        @Override
        public void onLogin() {
            // Credentials are read only after login, so the stored client code and password come
            // from the login that just happened.
            Authorization auth = Authorization.getInstance();
            PlaceTotoTask task = new PlaceTotoTask(context, auth.getClientCode(), auth.getPassword(), drawingNumber, sum, bets);
            task.execute();
            dismiss();
        }
    }
}
