/*
 * Checks that the change-password and reset-password dialogs refuse bad input without touching the
 * account. Each case fills fields and presses the dialog's button. It then reads the dialog's
 * error label for checks made in the dialog, or an alert for refusals that come back after the
 * request. At the end of each test the dialog is still open and the stored password is still
 * "secret".
 */
package com.meldalor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.AccountTestSupport;
import com.meldalor.R;
import com.meldalor.activity.AccountActivity;
import com.meldalor.util.Authorization;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountPasswordRulesTest extends AccountTestSupport {

    @Test
    public void changeRefusesShortOrIncompleteInputAndAWrongMailOrOldPassword() throws Exception {
        AccountActivity account = openAccount("1234567", "secret");
        account.findViewById(R.id.account_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = (TextView) dialog.findViewById(R.id.error_label);
        // The too-short message is formatted with 6, the minimum the dialog names.
        String tooShort = account.getString(R.string.change_password_new_pass_error_text, 6);

        fill(dialog, R.id.email, "ivan.petrov@example.com");
        fill(dialog, R.id.old_pass, "secret");
        // Seven characters with the spaces but five without, so the refusal shows the spaces do
        // not count toward the six.
        fill(dialog, R.id.new_pass, " abc12 ");
        dialog.findViewById(R.id.change_password_btn).performClick();
        assertEquals(tooShort, error.getText().toString());
        // A blank mail with a valid new password gives the generic missing-field text instead.
        fill(dialog, R.id.email, " ");
        fill(dialog, R.id.new_pass, "abcdef");
        dialog.findViewById(R.id.change_password_btn).performClick();
        assertEquals(account.getString(R.string.reset_password_error_text), error.getText().toString());

        fill(dialog, R.id.email, "someone@example.com");
        dialog.findViewById(R.id.change_password_btn).performClick();
        assertEquals(account.getString(R.string.reset_password_no_such_user_text), dismiss(waitForAlert()));
        fill(dialog, R.id.email, "ivan.petrov@example.com");
        fill(dialog, R.id.old_pass, "wrong");
        dialog.findViewById(R.id.change_password_btn).performClick();
        // A wrong old password is reported with this literal text rather than a string resource.
        assertEquals("Wrong client code or password", dismiss(waitForAlert()));

        assertTrue(dialog.isShowing());
        // The refusals leave the user logged in.
        assertTrue(Authorization.getInstance().isAuthorized());
        assertEquals("secret", server.state().account(1234567).password);
    }

    @Test
    public void resetRefusesMissingFieldsAndADetailThatDoesNotMatchTheAccount() throws Exception {
        tapAccountTile(home()).findViewById(R.id.reset_password_link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View error = dialog.findViewById(R.id.error_label);
        fill(dialog, R.id.client_code, "1234567");
        fill(dialog, R.id.email, "ivan.petrov@example.com");
        dialog.findViewById(R.id.reset_password_btn).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());

        // A phone is now given but it is not the account's, so the request is refused as no such
        // user.
        fill(dialog, R.id.phone, "+79160000000");
        dialog.findViewById(R.id.reset_password_btn).performClick();
        assertEquals(dialog.getContext().getString(R.string.reset_password_no_such_user_text),
                message(waitForAlert()));
        assertTrue(dialog.isShowing());
        assertEquals("secret", server.state().account(1234567).password);
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
