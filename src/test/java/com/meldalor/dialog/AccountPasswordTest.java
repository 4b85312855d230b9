/*
 * Runs the two password flows to success against the stub server. A change from the account screen
 * closes the dialog, logs the user out and reports a mail. A reset from the login dialog mails a
 * new password, which is read back from the last stub mail. Each test then shows that the old
 * password no longer logs in and the new one does.
 */
package com.meldalor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.AccountTestSupport;
import com.meldalor.R;
import com.meldalor.activity.AccountActivity;
import com.meldalor.activity.HomeActivity;
import com.meldalor.stub.State;
import com.meldalor.util.Authorization;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountPasswordTest extends AccountTestSupport {

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        AccountActivity account = openAccount("7654321", "pass");
        account.findViewById(R.id.account_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangePasswordDialog);
        // The client code comes filled in from the logged-in account.
        assertEquals("7654321", field(dialog, R.id.client_code).getText().toString());
        field(dialog, R.id.email).setText("anna.smirnova@example.com");
        field(dialog, R.id.old_pass).setText("pass");
        field(dialog, R.id.new_pass).setText("river42");
        dialog.findViewById(R.id.change_password_btn).performClick();
        waitFor(() -> !dialog.isShowing());

        // A successful change ends the session, so the user must log in again.
        assertFalse(Authorization.getInstance().isAuthorized());
        assertEquals(account.getString(R.string.reset_password_sent_mail_text, "anna.smirnova@example.com"),
                message(waitForAlert()));
        assertLoginFails("7654321", "pass");
        // Logging in with the new password opens the account screen.
        openAccount("7654321", "river42");
    }

    @Test
    public void resetPasswordFromTheLoginDialogMailsANewOne() throws Exception {
        HomeActivity home = home();
        tapAccountTile(home).findViewById(R.id.reset_password_link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ResetPasswordDialog);
        field(dialog, R.id.client_code).setText("1234567");
        field(dialog, R.id.email).setText("ivan.petrov@example.com");
        // The phone is typed with spaces and a dash and is still accepted as the account's.
        field(dialog, R.id.phone).setText("+7 916 123-45-67");
        dialog.findViewById(R.id.reset_password_btn).performClick();
        waitFor(() -> !dialog.isShowing());

        assertEquals(home.getString(R.string.reset_password_sent_mail_text, "ivan.petrov@example.com"),
                message(waitForAlert()));
        State.Mail mail = server.state().mails.get(server.state().mails.size() - 1);
        assertEquals("ivan.petrov@example.com", mail.to);
        // The new password is taken as everything after the last space of the mail text.
        String newPassword = mail.text.substring(mail.text.lastIndexOf(' ') + 1);
        assertLoginFails("1234567", "secret");
        openAccount("1234567", newPassword);
    }

    /**
     * Logs in on a fresh home screen and waits for the login dialog's error label, which must show
     * the auth-failed text while the user stays logged out.
     */
    private static void assertLoginFails(String clientCode, String password) throws Exception {
        HomeActivity home = home();
        Dialog login = tapAccountTile(home);
        logIn(login, clientCode, password);
        TextView error = (TextView) login.findViewById(R.id.auth_error_label);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.auth_failed), error.getText().toString());
        assertFalse(Authorization.getInstance().isAuthorized());
    }

    private static EditText field(Dialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }
}
