/*
 * Runs both top-ups through to an invoice. The QIWI dialog bills the phone's operator at once and
 * reports the amount with two decimals. The card dialog is in roubles by default and opens a
 * payment screen whose web view loads a local server page for the new invoice. Neither invoice is
 * paid, so the balance shown on reopening the account stays 5000.00 RUB.
 */
package com.meldalor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldalor.AccountTestSupport;
import com.meldalor.R;
import com.meldalor.activity.AccountActivity;
import com.meldalor.activity.HomeActivity;
import com.meldalor.activity.PaymentActivity;
import com.meldalor.stub.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountPaymentTest extends AccountTestSupport {

    @Test
    public void topUpsBillTheOperatorAndTheUnpaidBillLeavesTheBalance() throws Exception {
        AccountActivity account = openAccount("1234567", "secret");
        State state = server.state();

        byText(account.getWindow().getDecorView(), account.getString(R.string.account_recharge_qiwi)).performClick();
        Dialog qiwi = ShadowDialog.getLatestDialog();
        assertTrue(qiwi instanceof QiwiDialog);
        ((EditText) qiwi.findViewById(R.id.payment_phone)).setText("+79161234567");
        ((EditText) qiwi.findViewById(R.id.qiwi_amount)).setText("300");
        qiwi.findViewById(R.id.pay_button).performClick();
        // The amount typed as 300 comes back as 300.00 RUB.
        assertEquals(account.getString(R.string.qiwi_success_message, "300.00 RUB"), message(waitForAlert()));
        State.Invoice bill = state.invoices.get(state.invoices.size() - 1);
        assertEquals("QIWI", bill.operator);
        assertEquals("+79161234567", bill.phone);
        assertFalse(bill.paid);

        byText(account.getWindow().getDecorView(), account.getString(R.string.account_recharge_card)).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof ChronopayDialog);
        // Idling lets the spinner fill and select before its item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RUB", ((Spinner) card.findViewById(R.id.payment_currency)).getSelectedItem());
        ((EditText) card.findViewById(R.id.chronopay_amount)).setText("750.5");
        card.findViewById(R.id.pay_button).performClick();
        PaymentActivity payment = next(account, PaymentActivity.class);
        bill = state.invoices.get(state.invoices.size() - 1);
        // The page address carries the id of the invoice just made.
        assertEquals("http://localhost:8089/payment?invoice=" + bill.id,
                shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
        // The fractional amount 750.5 is kept.
        assertEquals(750.5, bill.amount, 0.001);
        assertFalse(bill.paid);

        // A fresh home screen and a tap on the account tile show the account again, with its
        // balance unchanged by either bill.
        HomeActivity home = home();
        tapAccountTile(home);
        assertEquals("5000.00 RUB", text(next(home, AccountActivity.class), R.id.account_balance));
    }
}
