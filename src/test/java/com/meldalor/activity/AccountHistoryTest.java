/*
 * Checks the account's history screen against the stub server, whose State the tests both read and
 * change. Bets go through PlaceBetTask, deposits go through QiwiPaymentTask with each resulting
 * invoice then paid in State, and other operations are added straight to State. HistoryActivity is
 * then opened from the account screen to follow its pages, its type filter, its date dialog and
 * the tap through to a bet's coupon. Going by the counts asserted, each page holds 20 items. The
 * tasks and page loads finish asynchronously, hence the waits before each check.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.AccountTestSupport;
import com.meldalor.R;
import com.meldalor.dialog.HistorySetDateDialog;
import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.Event;
import com.meldalor.model.HistoryItem;
import com.meldalor.model.HistoryType;
import com.meldalor.model.LineType;
import com.meldalor.model.PaymentRequest;
import com.meldalor.model.Quote;
import com.meldalor.stub.State;
import com.meldalor.task.PlaceBetTask;
import com.meldalor.task.QiwiPaymentTask;
import com.meldalor.util.Authorization;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;

public class AccountHistoryTest extends AccountTestSupport {

    /**
     * HistoryActivity keeps its period and type in static fields, so a filter chosen in one test
     * would still be set when the next test opens the screen; clearing them starts each test from
     * the whole history.
     */
    @Before
    public void wholeHistory() throws Exception {
        setStatic("from", null);
        setStatic("to", null);
        setStatic("type", HistoryType.ALL);
    }

    @Test
    public void historyShowsWhatTheAccountDidFilteredDatedPagedAndOpensTheCoupon() throws Exception {
        AccountActivity account = openAccount("1234567", "secret");
        State state = server.state();
        // The bet is made before the 20 deposits, so it is the oldest operation and lands alone on
        // the second page.
        String marker = placeBet(account);
        for (int i = 0; i < 20; i++) {
            // Paying the invoice at index bills, the list size before this top-up, pays the one
            // this top-up created; the wait makes sure it exists first. Amounts run from 10 to 29.
            int bills = state.invoices.size();
            topUp(account, 10 + i);
            waitFor(() -> state.invoices.size() > bills);
            state.payInvoice(state.invoices.get(bills).id);
        }

        account.findViewById(R.id.account_balance_history).performClick();
        HistoryActivity history = next(account, HistoryActivity.class);
        ListView list = loaded(history);
        assertEquals(20, history.getListAdapter().getCount());
        // Newest first: the last deposit was 10 + 19 = 29.
        assertEquals("Deposit, QIWI", item(history, 0).getMessage());
        assertEquals(29.0, item(history, 0).getChange(), 0.001);
        // The 21st item is the bet; with nothing after it, the "more" button hides.
        history.findViewById(R.id.history_more).performClick();
        waitFor(() -> history.getListAdapter().getCount() == 21);
        assertEquals(View.GONE, history.findViewById(R.id.history_more).getVisibility());
        assertEquals(marker, item(history, 20).getMarker());
        assertEquals(-100.0, item(history, 20).getChange(), 0.001);

        // Filtering by stakes leaves only the bet, and its row opens the coupon that carries its
        // marker.
        history.findViewById(R.id.set_type_btn).performClick();
        history.findViewById(R.id.type_stakes).performClick();
        waitFor(() -> history.getListAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        BetCouponActivity coupon = next(history, BetCouponActivity.class);
        assertEquals(marker, coupon.getIntent().getStringExtra(HistoryActivity.MARKER));
        waitFor(() -> coupon.getSumText().getText().length() > 0);
        assertEquals("100.0 RUB", coupon.getSumText().getText().toString());

        // The period ends yesterday, while every operation here was made during the test, so the
        // list comes back empty and the empty view shows.
        history.findViewById(R.id.set_date_btn).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        assertTrue(dates instanceof HistorySetDateDialog);
        pick(dates, R.id.history_set_from, daysAgo(10));
        pick(dates, R.id.history_set_to, daysAgo(1));
        dates.findViewById(R.id.history_set_show).performClick();
        waitFor(() -> history.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, history.getListAdapter().getCount());
    }

    @Test
    public void anotherTypeIsPagedFromItsFirstPage() throws Exception {
        // 21 deposits fill one page plus one item, so a second page is loaded before the type
        // changes.
        AccountActivity account = openAccount("7654321", "pass");
        State state = server.state();
        for (int i = 0; i < 21; i++) {
            int bills = state.invoices.size();
            topUp(account, 10);
            waitFor(() -> state.invoices.size() > bills);
            state.payInvoice(state.invoices.get(bills).id);
        }
        account.findViewById(R.id.account_balance_history).performClick();
        HistoryActivity history = next(account, HistoryActivity.class);
        loaded(history);
        history.findViewById(R.id.history_more).performClick();
        waitFor(() -> history.getListAdapter().getCount() == 21);

        // After switching to deposits the list shows 20 rather than 21, so the new type restarted
        // from its first page; "more" then fetches the one remaining deposit.
        history.findViewById(R.id.set_type_btn).performClick();
        history.findViewById(R.id.type_deposit).performClick();
        waitFor(() -> history.getListAdapter().getCount() == 20);
        history.findViewById(R.id.history_more).performClick();
        waitFor(() -> history.findViewById(R.id.history_more).getVisibility() == View.GONE);
        assertEquals(21, history.getListAdapter().getCount());
    }

    @Test
    public void dateDialogClosedWithoutARangeKeepsThePaging() throws Exception {
        // A restarted server gives this account a fresh State, so the 45 operations added below
        // make pages of 20, 20 and 5.
        restartServer();
        AccountActivity account = openAccount("7654321", "pass");
        State.Account anna = server.state().account(7654321);
        for (int i = 0; i < 45; i++) {
            server.state().addOperation(anna, State.KIND_OTHER, State.OP_SMS, "", "SMS pack", -1);
        }
        account.findViewById(R.id.account_balance_history).performClick();
        HistoryActivity history = next(account, HistoryActivity.class);
        loaded(history);
        history.findViewById(R.id.history_more).performClick();
        waitFor(() -> history.getListAdapter().getCount() == 40);

        // Cancelling the dialog without a period keeps the paging: the next "more" fetches the
        // third page of 5, giving 45.
        history.findViewById(R.id.set_date_btn).performClick();
        ShadowDialog.getLatestDialog().cancel();
        history.findViewById(R.id.history_more).performClick();
        waitFor(() -> history.findViewById(R.id.history_more).getVisibility() == View.GONE);
        assertEquals(45, history.getListAdapter().getCount());
    }

    @Test
    public void dateDialogTakesAPeriodOfUpToFifteenDaysInOrder() throws Exception {
        AccountActivity account = openAccount("1234567", "secret");
        account.findViewById(R.id.account_balance_history).performClick();
        HistoryActivity history = next(account, HistoryActivity.class);
        loaded(history);
        history.findViewById(R.id.set_date_btn).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        TextView error = (TextView) dates.findViewById(R.id.error_text);
        // Each error reads as the common dialog error text, a space, then the specific reason.
        String prefix = history.getString(R.string.history_set_date_dialog_error) + " ";

        // Today to yesterday puts the start after the end; 16 days ago to today then exceeds the
        // span allowed, and the dialog stays open after both.
        pick(dates, R.id.history_set_from, daysAgo(0));
        pick(dates, R.id.history_set_to, daysAgo(1));
        dates.findViewById(R.id.history_set_show).performClick();
        assertEquals(prefix + history.getString(R.string.history_set_date_dialog_error_reverse_dates),
                error.getText().toString());
        pick(dates, R.id.history_set_from, daysAgo(16));
        pick(dates, R.id.history_set_to, daysAgo(0));
        dates.findViewById(R.id.history_set_show).performClick();
        assertEquals(prefix + history.getString(R.string.history_set_date_dialog_error_over_max),
                error.getText().toString());
        assertTrue(dates.isShowing());

        // A valid 15-day period closes the dialog and reloads the list, seen as a new adapter
        // object replacing the one held here.
        ListAdapter before = history.getListAdapter();
        pick(dates, R.id.history_set_from, daysAgo(15));
        dates.findViewById(R.id.history_set_show).performClick();
        assertFalse(dates.isShowing());
        waitFor(() -> history.getListAdapter() != before);
    }

    /**
     * Calendar.add carries across month and year ends, so 16 days back from the 5th lands in the
     * previous month.
     */
    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /** A single bet of 100 on Arsenal to win, placed as the cart places it; answers its marker. */
    private static String placeBet(AccountActivity account) throws Exception {
        // Event 1001, outcome "1" at odds 2.1, as a single-bet request; the stake of 100 goes to
        // the task's constructor.
        Event event = new Event();
        event.setId(1001);
        event.setName("Arsenal - Chelsea");
        Quote quote = new Quote();
        quote.setId(1);
        quote.setName("1");
        quote.setQuote("2.10");
        quote.setValue(2.1);
        BetsRequestBody body = new BetsRequestBody(Collections.singletonList(
                new BetsRequestBody.BetWrapper(new Bet(event, quote, LineType.FULL, null))));
        Authorization auth = Authorization.getInstance();
        new PlaceBetTask(account, body, auth.getClientCode(), auth.getPassword(), 100, false).execute();
        // The server holds no coupons before this, so the first one is this bet, and its marker
        // identifies it in the history and on the coupon screen.
        waitFor(() -> server.state().coupons.size() == 1);
        return server.state().coupons.get(0).marker;
    }

    /**
     * Only starts the request; the invoice appears in State later, which is why callers wait on
     * the invoice count before paying it.
     */
    private static void topUp(AccountActivity account, long amount) {
        PaymentRequest request = new PaymentRequest();
        request.setAuth(Authorization.getInstance().getAuth());
        request.setAmount(amount);
        request.setPhone("+79161234567");
        request.setOperatorId(AccountActivity.QIWI_OPERATOR_ID);
        new QiwiPaymentTask(account, request).execute();
    }

    private static ListView loaded(HistoryActivity history) throws Exception {
        // The adapter is set only once the first page has arrived, so every later count waits on
        // this.
        waitFor(() -> history.getListAdapter() != null);
        return (ListView) history.findViewById(android.R.id.list);
    }

    private static HistoryItem item(HistoryActivity history, int position) {
        return (HistoryItem) history.getListAdapter().getItem(position);
    }

    /**
     * Calendar.MONTH counts from 0, as DatePicker.updateDate expects, so the fields pass through
     * unchanged.
     */
    private static void pick(Dialog dialog, int id, Calendar day) {
        ((DatePicker) dialog.findViewById(id)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
    }

    private static void setStatic(String name, Object value) throws Exception {
        // With setAccessible the field can be written whatever its visibility, and the null target
        // in set addresses it as static.
        Field field = HistoryActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
