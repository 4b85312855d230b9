/*
 * Tests the login from the home screen's account tile. It covers a successful login that opens the
 * account screen and later logs off, and refusals for a wrong password and a bad client code. It
 * also covers errors when the stub server's login or profile replies are replaced, and the
 * restrictions button that follows the login state. Each test starts logged out. The shared login
 * helper taps the tile, fills the dialog and returns it, so tests can read its error label or
 * check that it closed.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.stub.StubServer;
import com.meldalor.util.Authorization;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeLoginTest extends AppTestSupport {

    @Before
    public void loggedOut() {
        // Authorization is a singleton, so a login left by another test would change what the home
        // screen shows.
        Authorization.getInstance().clearAuth();
    }

    @Test
    public void accountTileLogsInAndOpensTheAccount() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        Dialog dialog = login(home, "1234567", "secret", false);
        // A successful login starts the account screen; peeking keeps the intent for the read
        // below.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());

        Intent account = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
        assertEquals("Ivan Petrov", text(screen.findViewById(R.id.account_name_view)));
        assertEquals("5000.00 RUB", text(screen.findViewById(R.id.account_balance)));
        assertEquals("1234567", text(screen.findViewById(R.id.account_client_code)));

        // Pausing and resuming the home screen brings its header up to date, and the header then
        // shows the user name.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.username).getVisibility());
        assertEquals("Ivan Petrov", text(home.findViewById(R.id.username)));

        // Log-off forgets the login and goes back to Home, closing the screens above it.
        HomeStartTest.tile(screen, R.string.account_logoff).performClick();
        assertFalse(Authorization.getInstance().isAuthorized());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The flag is tested as a bit because other flags may be set alongside it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void wrongPasswordAndEmptyClientCodeAreRefusedInTheDialog() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Dialog dialog = login(home, "1234567", "wrong", false);
        TextView error = (TextView) dialog.findViewById(R.id.auth_error_label);
        // The wrong password is known only after the server replies, so the label shows up later.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.auth_failed), text(error));

        ((EditText) dialog.findViewById(R.id.auth_login)).setText("");
        ((EditText) dialog.findViewById(R.id.auth_password)).setText("secret");
        dialog.findViewById(R.id.auth_button_login).performClick();
        // An empty client code, and then one of 20 digits, are each refused with no wait, by the
        // dialog's own check.
        assertEquals(home.getString(R.string.auth_error_login), text(error));
        ((EditText) dialog.findViewById(R.id.auth_login)).setText("12345678901234567890");
        dialog.findViewById(R.id.auth_button_login).performClick();
        assertEquals(home.getString(R.string.auth_error_login), text(error));

        // After all three tries the dialog stays open, no login is recorded and no screen starts.
        assertTrue(dialog.isShowing());
        assertFalse(Authorization.getInstance().isAuthorized());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /** A login reply without the minimum stakes, and a refused account load, each show an error. */
    @Test
    public void incompleteLoginReplyAndRefusedAccountShowAnError() throws Exception {
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The login route now answers with an empty JSON object, and the alert shown carries
            // an error number in its id field.
            server.route("/auth", request -> new JsonObject());
            login(home, "1234567", "secret", false);
            AlertDialog problem = alertShown();
            assertEquals("Error 32", text(problem.findViewById(R.id.error_id)));
            assertFalse(Authorization.getInstance().isAuthorized());
            problem.dismiss();

            // The restart drops the replaced login route, so this time the login passes and the
            // replaced profile route is what fails.
            restartServer();
            server.route("/profile", request -> StubServer.error(3, "The account is not available now"));
            login(home, "1234567", "secret", false);
            assertEquals("The account is not available now", shadowOf(alertShown()).getMessage().toString());
            assertNull(shadowOf(home).peekNextStartedActivity());
        } finally {
            // Restarting in finally keeps the replaced routes from reaching later tests, even when
            // an assert fails.
            restartServer();
        }
    }

    @Test
    public void restrictionsButtonGoesWithTheLogin() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // A second account is used here, and the wait for a started activity marks the login as
        // done.
        login(home, "7654321", "pass", false);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.restrictions_btn_view).getVisibility());

        // Clearing the login outside the UI and resuming again is enough for the button to hide.
        Authorization.getInstance().clearAuth();
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.restrictions_btn_view).getVisibility());
    }

    /** Taps the account tile, types the login into the dialog it opens and taps the login button. */
    public static Dialog login(HomeActivity home, String clientCode, String password, boolean save) {
        // The tile is found by its label through the home-start test's helper.
        HomeStartTest.tile(home, R.string.home_account_label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.auth_login)).setText(clientCode);
        ((EditText) dialog.findViewById(R.id.auth_password)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.account_save_chk)).setChecked(save);
        dialog.findViewById(R.id.auth_button_login).performClick();
        return dialog;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
