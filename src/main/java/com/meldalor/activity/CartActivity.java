/*
 * Shows the shared cart of bets in a list and drives the actions on it: checking the cart, placing
 * one bet, an express bet or a system bet, and removing bets. The list adapter, the factor display
 * and the express and system buttons all read the same Cart singleton list. After the list
 * changes, the code refreshes the adapter, calls updateSumFactor and calls switchBetButtons. When
 * the user is not authorized, an authorization dialog subclass runs first and its onLogin opens
 * the next step. Changes reported by the server arrive through outdatedListener, which edits or
 * removes bets in place.
 */
package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.BetsAdapter;
import com.meldalor.dialog.AuthorizationDialog;
import com.meldalor.dialog.ExpressBetSumDialog;
import com.meldalor.dialog.PlaceBetAuthDialog;
import com.meldalor.dialog.SimpleBetSumDialog;
import com.meldalor.dialog.SystemBetDialog;
import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.Error;
import com.meldalor.model.Error.Change;
import com.meldalor.model.Quote;
import com.meldalor.task.CheckBetTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.BetDialogUtil;
import com.meldalor.util.BetsUtil;
import com.meldalor.util.Cart;
import com.meldalor.util.CartUtil;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.OnEventsOutdatedListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CartActivity extends MeldalorActivity {

    /**
     * Longest formatted factor, in characters, that still goes into sumFactorField; longer strings
     * go into sumFactorLongField.
     */
    public static final int MAX_FACTOR_LENGTH = 10;

    /**
     * The pattern "#.##" keeps at most two fraction digits and drops trailing zeros, so 2.50 shows
     * as "2.5" and 3.00 as "3"; the decimal separator follows the default locale.
     */
    private static final DecimalFormat factorFormat = new DecimalFormat("#.##");

    private volatile ListView listView;
    private volatile Button doExpressBtn;
    private volatile Button doSystemBtn;
    private volatile TextView sumFactorField;
    private volatile TextView sumFactorLongField;
    /**
     * Combined factor of the cart, recomputed by updateSumFactor through CartUtil.getSumFactor. It
     * keeps its last value when the cart is empty, and its string form is passed to
     * ExpressBetSumDialog.
     */
    private volatile BigDecimal factor = new BigDecimal("1.0");

    private BetsAdapter adapter;

    /**
     * Applies server-reported changes to the cart. For each change it scans the bet list for the
     * first bet whose event id matches, using the parent id when the bet's own id is not positive.
     * The scan stops at that bet, which also keeps the index valid after a removal. The list, the
     * factor and the buttons are then refreshed once for the whole batch.
     */
    private final OnEventsOutdatedListener outdatedListener = new OnEventsOutdatedListener() {
        @Override
        public void updateEvents(final List<Change> changes) {

            List<Bet> bets = Cart.getInstance().getBets();
            for (Change change : changes) {
                int eventId = change.getEventId();
                for (int i = 0; i < bets.size(); i++) {
                    Bet bet = bets.get(i);
                    int otherEventId;
                    if (bet.getEvent().getId() > 0) {
                        otherEventId = bet.getEvent().getId();
                    }
                    else {
                        otherEventId = bet.getEvent().getParentId();
                    }
                    if (eventId == otherEventId) {
                        // A changed quote is edited in place; only the fields whose flag is set are
                        // copied.
                        if (change.getType() == Error.QUOTE_CHANGED) {
                            Quote quote = bet.getQuote();
                            if (change.isQuoteChanged()) {
                                quote.setValue(change.getValue());
                                quote.setQuote(change.getQuote());
                            }
                            if (change.isParamChanged()) {
                                quote.setParam(change.getParam());
                                quote.setCartEventName(change.getCartEventName());
                                quote.setCartQuoteName(change.getCartQuoteName());
                            }
                            // если событие в книге дополнительно, то квота здесь может быть только одна, прерываем дальнейший поиск
                        }
                        else if (change.getType() == Error.EVENT_FINISHED) {
                            // The adapter shows this same list, so it sees the removal after
                            // notifyDataSetChanged below.
                            bets.remove(i);
                        }
                        break;
                    }
                }
            }
            ((BetsAdapter)listView.getAdapter()).notifyDataSetChanged();
            updateSumFactor();
            switchBetButtons();
        }
    };


    /**
     * When not logged in, a login dialog comes first and the check runs after the login. When
     * logged in, CheckBetTask gets the dialog and the outdated listener.
     */
    public void onCheckCartClicked(View view) {
        // проверить возможность составной ставки (по "Проверить")
        Authorization auth = Authorization.getInstance();
        BetsRequestBody requestBody = Cart.getInstance().getBetsRequestBody();
        CheckBetAuthDialog dialog = new CheckBetAuthDialog(this, requestBody, outdatedListener);
        if (!auth.isAuthorized()) {
            // CheckBetAuthDialog.onLogin reports a passed check, so the login runs the check itself
            new AuthorizationDialog(this) {
                @Override
                public void onLogin() {
                    dismiss();
                    // The repeated call reads the authorization state again, so after a successful
                    // login it takes the task branch instead of showing another login dialog.
                    onCheckCartClicked(view);
                }
            }.show();
        }
        else {
            // Only this branch uses the CheckBetAuthDialog built above; it is handed to the task
            // together with the credentials read from Authorization.
            CheckBetTask task = new CheckBetTask(this, dialog, requestBody, auth.getClientCode(), auth.getPassword(), false, true);
            task.setOutdatedListener(outdatedListener);
            task.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        listView = (ListView)findViewById(android.R.id.list);

        sumFactorField = (TextView)findViewById(R.id.cart_sum_factor);
        sumFactorLongField = (TextView)findViewById(R.id.cart_sum_factor_long);
        // Only the factor fields are touched here, so this may run before the buttons are looked
        // up.
        updateSumFactor();

        adapter = new BetsAdapter(this, Cart.getInstance().getBets());
        listView.setAdapter(adapter);

        doExpressBtn = (Button)findViewById(R.id.do_express_btn);
        doSystemBtn = (Button)findViewById(R.id.do_system_btn);

        // Must follow the button lookups above, because switchBetButtons calls setEnabled on both
        // buttons.
        switchBetButtons();

        // A long press on a row opens cart_context_menu; the row position indexes the Cart bet
        // list directly.
        registerForContextMenu(listView);
    }

    /**
     * Recomputes conflict flags with BetsUtil.setConflicted and then sets the buttons. Any
     * conflicted bet disables both. Otherwise express needs at least two bets, and system needs
     * from three up to Cart.CART_SYSTEM_BET_MAX. For example, two conflict-free bets enable
     * express only, and three enable both if the maximum allows it.
     */
    private void switchBetButtons() {
        List<Bet> bets = Cart.getInstance().getBets();
        BetsUtil.setConflicted(bets);
        // проверяем, есть ли в корзине конфликтные события
        boolean hasConflicted = false;
        for (Bet bet : bets) {
            if (bet.isConflicted()) {
                hasConflicted = true;
                break;
            }
        }

        if (!hasConflicted && bets.size() > 1) {
            doExpressBtn.setEnabled(true);
            if (bets.size() > 2 && bets.size() <= Cart.CART_SYSTEM_BET_MAX) {
                doSystemBtn.setEnabled(true);
            }
            else {
                doSystemBtn.setEnabled(false);
            }
        }
        else {
            doExpressBtn.setEnabled(false);
            doSystemBtn.setEnabled(false);
        }
    }

    /**
     * Uses the same size thresholds as switchBetButtons but skips the conflict check, so with two
     * or more bets it enables express even when bets conflict.
     */
    public void disableBetButtons() {
        int size = Cart.getInstance().getBets().size();
        if (size > 1) {
            doExpressBtn.setEnabled(true);
            if (size > 2 && size <= Cart.CART_SYSTEM_BET_MAX) {
                doSystemBtn.setEnabled(true);
            }
            else {
                doSystemBtn.setEnabled(false);
            }
        }
        else {
            doExpressBtn.setEnabled(false);
            doSystemBtn.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuUtil handles its menu items; any item it declines falls back to the default
        // handling.
        boolean result = MenuUtil.menuItemClicked(this, item);
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * An empty cart replaces this screen with CartEmpty; FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities above an existing CartEmpty instead of stacking another one.
     */
    public void processEmptyCart() {
        List<Bet> data = Cart.getInstance().getBets();
        if (data.size() == 0) {
            finish();
            Intent intent = new Intent(this, CartEmpty.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cart_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row index, and it matches the index in Cart's list because the
        // adapter was built on that list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.cart_place_bet: {
                Bet bet = getBet(info.position);
                if (bet != null) {
                    placeOneBet(bet);
                }
                break;
            }
            case R.id.cart_remove_item:
                removeFromCart(info.position);
                // processEmptyCart may finish the activity, but the following updates still run;
                // with an empty cart they hide the factor fields and disable both buttons.
                processEmptyCart();
                updateSumFactor();
                switchBetButtons();
                break;
            case R.id.cart_remove_all:
                // clearCart always leaves the cart empty, so its processEmptyCart call finishes
                // this screen and no factor or button update follows.
                clearCart();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * A bad position, or any other failure, is logged and ignored, and the list and adapter stay
     * as they were.
     */
    private void removeFromCart(int position) {
        try {
            Cart.getInstance().getBets().remove(position);
            adapter.notifyDataSetChanged();
        }
        catch (Throwable t) {
            Log.e(toString(), t.toString(), t);
        }
    }

    /**
     * Returns null instead of throwing when the position is outside the list, so callers must
     * check for null.
     */
    private Bet getBet(int position) {
        Bet result = null;
        try {
            result = Cart.getInstance().getBets().get(position);
        }
        catch (Throwable t) {
            Log.e(toString(), t.toString(), t);
        }
        return result;
    }

    public void clearCart() {
        Cart.getInstance().getBets().clear();
        adapter.notifyDataSetChanged();
        processEmptyCart();
    }

    /**
     * Wraps the single bet in a one-element request body, so the dialogs handle this bet alone
     * rather than the whole cart. Without authorization, PlaceBetAuthDialog runs the login first.
     * Otherwise SimpleBetSumDialog asks for the stake, with the minimum single stake from
     * Authorization.
     */
    private void placeOneBet(final Bet bet) {
        final Authorization auth = Authorization.getInstance();
        ArrayList<BetsRequestBody.BetWrapper> bList = new ArrayList<BetsRequestBody.BetWrapper>(1);
        BetsRequestBody.BetWrapper b = new BetsRequestBody.BetWrapper(bet);
        bList.add(b);
        BetsRequestBody requestBody = new BetsRequestBody(bList);

        if (!auth.isAuthorized()) {
            PlaceBetAuthDialog authDialog = new PlaceBetAuthDialog(this, requestBody);
            authDialog.setOutdatedListener(outdatedListener);
            authDialog.show();
        }
        else {
            SimpleBetSumDialog sumDialog = new SimpleBetSumDialog(this, requestBody, true, auth.getMinBet().getMinSingle());
            sumDialog.setOutdatedListener(outdatedListener);
            sumDialog.show();
        }
    }

    /**
     * Picks the field for the formatted factor by its length. For example, "12345678.9" has ten
     * characters and goes to sumFactorField, while "123456789.12" has twelve and goes to
     * sumFactorLongField. An empty cart hides both fields.
     */
    public void updateSumFactor() {
        Cart cart = Cart.getInstance();
        if (cart.getBets().size() > 0) {
            factor = CartUtil.getSumFactor(cart.getBets());

            String factorStr = factorFormat.format(factor);
            if (factorStr.length() > MAX_FACTOR_LENGTH) {
                sumFactorLongField.setText(factorStr);
                sumFactorLongField.setVisibility(View.VISIBLE);
                sumFactorField.setVisibility(View.GONE);
            }
            else {
                sumFactorField.setText(factorStr);
                sumFactorField.setVisibility(View.VISIBLE);
                sumFactorLongField.setVisibility(View.GONE);
            }
        }
        else {
            sumFactorField.setVisibility(View.GONE);
            sumFactorLongField.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches end in ExpressBetSumDialog with the minimum express stake and the current
     * factor. Without authorization it is opened from CompositeBetAuthDialog.onLogin.
     */
    public void onExpressButtonClick(View view) {
        // сделать экспресс
        Authorization auth = Authorization.getInstance();
        BetsRequestBody requestBody = Cart.getInstance().getBetsRequestBody();
        if (!auth.isAuthorized()) {
            CompositeBetAuthDialog authDialog = new CompositeBetAuthDialog(this, requestBody, true, outdatedListener);
            authDialog.show();
        }
        else {
            ExpressBetSumDialog sumDialog = new ExpressBetSumDialog(this, requestBody, auth.getClientCode(), auth.getPassword(), true, auth.getMinBet().getMinExpress(), outdatedListener, factor.toString());
            sumDialog.setOutdatedListener(outdatedListener);
            sumDialog.show();
        }
    }

    public BigDecimal getFactor() {
        return factor;
    }

    /**
     * Both paths end in SystemBetDialog sized by the number of cart bets. Without authorization,
     * SystemBetAuthDialog opens it from its onLogin.
     */
    public void onSystemButtonClick(View view) {
        // сделать системную ставку
        Authorization auth = Authorization.getInstance();
        if (!auth.isAuthorized()) {
            SystemBetAuthDialog dialog = new SystemBetAuthDialog(this, Cart.getInstance().getBetsRequestBody(), outdatedListener);
            if (!this.isFinishing()) {
                dialog.show();
            }
        }
        else {
            SystemBetDialog dialog = new SystemBetDialog(this, Cart.getInstance().getBets().size(), outdatedListener);
            dialog.show();
        }
    }

    /**
     * Used by onCheckCartClicked as the dialog handed to CheckBetTask. Its onLogin only dismisses
     * itself and shows the cart_ok_coupon toast, and it opens no express stake dialog as its
     * parent does. A failing dismiss is logged, and the toast is still shown.
     */
    public static class CheckBetAuthDialog extends CompositeBetAuthDialog {
        public CheckBetAuthDialog(CartActivity context, BetsRequestBody requestBody, OnEventsOutdatedListener outdatedListener) {
            super(context, requestBody, true, outdatedListener);
        }

        @Override
        public void onLogin() {
            try {
                dismiss();
            }
            catch (Throwable t) {
                Log.e(this.toString(), t.toString(), t);
            }

            String message = getContext().getString(R.string.cart_ok_coupon);
            BetDialogUtil.showToast(getContext(), message);
        }
    }

    /**
     * After login, opens SystemBetDialog for the current cart size instead of the express stake
     * dialog, reusing the listener kept by the parent class.
     */
    public static class SystemBetAuthDialog extends CompositeBetAuthDialog {
        public SystemBetAuthDialog(CartActivity context, BetsRequestBody requestBody, OnEventsOutdatedListener outdatedListener) {
            super(context, requestBody, false, outdatedListener);
        }

        @Override
        public void onLogin() {
            dismiss();
            SystemBetDialog dialog = new SystemBetDialog(context, Cart.getInstance().getBets().size(), getOutdatedListener());
            dialog.show();
        }
    }

    /**
     * Login dialog whose onLogin goes on to ExpressBetSumDialog. That dialog gets credentials read
     * from Authorization at login time and the activity's current factor. Any exception while
     * building or showing it is logged rather than thrown.
     */
    public static class CompositeBetAuthDialog extends AuthorizationDialog {

        /**
         * Protected so that subclasses can open their follow-up dialogs on the same activity.
         */
        protected final CartActivity context;
        private final BetsRequestBody requestBody;
        private OnEventsOutdatedListener outdatedListener;

        public CompositeBetAuthDialog(CartActivity context, BetsRequestBody requestBody, boolean doLogin, OnEventsOutdatedListener outdatedListener) {
            super(context);
            this.context = context;
            this.requestBody = requestBody;
            this.outdatedListener = outdatedListener;
        }

        @Override
        public void onLogin() {
            Authorization auth = Authorization.getInstance();
            try {
                ExpressBetSumDialog dialog = new ExpressBetSumDialog(context, requestBody, auth.getClientCode(), auth.getPassword(), true, auth.getMinBet().getMinExpress(), outdatedListener, context.getFactor().toString());
                // Dismiss and show happen only while the activity is not finishing; otherwise this
                // dialog is left as it is.
                if (!context.isFinishing()) {
                    dismiss();
                    dialog.show();
                }
            }
            catch (Throwable t) {
                Log.e(this.toString(), t.toString(), t);
            }
        }

        public OnEventsOutdatedListener getOutdatedListener() {
            return outdatedListener;
        }
    }

    /**
     * Returns the BetsAdapter set on the list in onCreate.
     */
    public ListAdapter getListAdapter() {
        return listView.getAdapter();
    }
}
