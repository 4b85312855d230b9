package com.meldalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.activity.AccountActivity;
import com.meldalor.activity.HomeActivity;
import com.meldalor.util.Authorization;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the account area's tests: starts each test logged out and reaches the account screen
 * the way a user does, from Home's account tile through the login dialog.
 */
public abstract class AccountTestSupport extends AppTestSupport {

    @Before
    public void logOut() {
        Authorization.getInstance().clearAuth();
    }

    protected static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps Home's account tile; answers the latest dialog, the login dialog when logged out. */
    protected static Dialog tapAccountTile(HomeActivity home) {
        byText(home.getWindow().getDecorView(), home.getString(R.string.home_account_label)).performClick();
        return ShadowDialog.getLatestDialog();
    }

    protected static void logIn(Dialog loginDialog, String clientCode, String password) {
        ((EditText) loginDialog.findViewById(R.id.auth_login)).setText(clientCode);
        ((EditText) loginDialog.findViewById(R.id.auth_password)).setText(password);
        loginDialog.findViewById(R.id.auth_button_login).performClick();
    }

    /** Logs in from Home and returns the account screen the profile task opens. */
    protected static AccountActivity openAccount(String clientCode, String password) throws Exception {
        HomeActivity home = home();
        logIn(tapAccountTile(home), clientCode, password);
        return next(home, AccountActivity.class);
    }

    /** Waits until the activity starts another of this class, and builds that one. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first button under the view that shows this text. */
    protected static Button byText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((TextView) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = byText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a message dialog (not a progress dialog) to show, and returns it. */
    protected static AlertDialog waitForAlert() throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps OK on the message dialog and answers its message. */
    protected static String dismiss(AlertDialog dialog) {
        String text = message(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
