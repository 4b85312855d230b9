/*
 * Checks that the top-up dialogs refuse a missing phone and amounts outside each operator's or
 * currency's range, and that no refusal creates an invoice. The QIWI and MTS dialogs share their
 * field ids but differ in limits: 10 to 15000 against 10 to 5000. The card dialog allows 100 to
 * 50000 in its first currency, and the server refuses a currency it does not take.
 */
package com.meldalor.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldalor.AccountTestSupport;
import com.meldalor.R;
import com.meldalor.activity.AccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountPaymentRulesTest extends AccountTestSupport {

    @Test
    public void operatorDialogsRefuseNoPhoneAndAmountsOutsideThatOperatorsLimit() throws Exception {
        AccountActivity account = openAccount("1234567", "secret");
        Dialog qiwi = open(account, R.string.account_recharge_qiwi);
        assertEquals("QIWI", ((TextView) qiwi.findViewById(R.id.payment_operator)).getText().toString());
        assertEquals(account.getString(R.string.payment_amount_hint, "10", "15000"),
                ((EditText) qiwi.findViewById(R.id.qiwi_amount)).getHint().toString());
        // An empty phone with a valid amount gives the phone error.
        pay(qiwi, R.id.qiwi_amount, "", "500");
        assertEquals(account.getString(R.string.payment_phone_error), dismiss(waitForAlert()));
        // 9 is one under the minimum of 10.
        pay(qiwi, R.id.qiwi_amount, "+79161234567", "9");
        assertEquals(account.getString(R.string.payment_sum_error, "10", "15000"), dismiss(waitForAlert()));

        Dialog mts = open(account, R.string.account_recharge_mts);
        assertEquals("MTS", ((TextView) mts.findViewById(R.id.payment_operator)).getText().toString());
        // 5001 is one over MTS's ceiling of 5000, though within QIWI's.
        pay(mts, R.id.qiwi_amount, "+79161234567", "5001");
        assertEquals(account.getString(R.string.payment_sum_error, "10", "5000"), dismiss(waitForAlert()));
        pay(mts, R.id.qiwi_amount, "12345", "100");
        // A malformed phone gets a different message from an empty one, quoting the number typed.
        assertEquals("Wrong phone number: 12345", dismiss(waitForAlert()));
        assertEquals(0, server.state().invoices.size());
    }

    @Test
    public void cardDialogRefusesAmountsOutsideTheCurrencysLimitAndTheServerACurrencyItDoesNotTake() throws Exception {
        AccountActivity account = openAccount("1234567", "secret");
        Dialog card = open(account, R.string.account_recharge_card);
        EditText amount = (EditText) card.findViewById(R.id.chronopay_amount);
        assertEquals(account.getString(R.string.payment_amount_hint, "100", "50000"), amount.getHint().toString());
        pay(card, R.id.chronopay_amount, null, "99.99");
        assertEquals(account.getString(R.string.payment_sum_error, "100", "50000"), dismiss(waitForAlert()));

        ((Spinner) card.findViewById(R.id.payment_currency)).setSelection(1);
        // Idling lets the spinner's selection change run before the hint is read; the second
        // currency leaves the hint empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", amount.getHint().toString());
        pay(card, R.id.chronopay_amount, null, "20");
        // The dialog lets 20 through, and the refusal comes back in an alert with this text.
        assertEquals("Payments in USD are not taken", dismiss(waitForAlert()));
        assertEquals(0, server.state().invoices.size());
    }

    /**
     * Opens a dialog by clicking the view that shows the label's text, then idling until the
     * dialog shows.
     */
    private static Dialog open(AccountActivity account, int label) {
        byText(account.getWindow().getDecorView(), account.getString(label)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void pay(Dialog dialog, int amountId, String phone, String amount) {
        // A null phone leaves the phone field alone; the card cases pass null.
        if (phone != null) {
            ((EditText) dialog.findViewById(R.id.payment_phone)).setText(phone);
        }
        ((EditText) dialog.findViewById(amountId)).setText(amount);
        dialog.findViewById(R.id.pay_button).performClick();
    }
}
