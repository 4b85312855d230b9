/*
 * Runs account registration against the stub server: the form is reached from the home screen's
 * account tile, filled and submitted, and the test reads the credentials the server generated from
 * its State and logs in with them. A second test steps through the form's local validation and
 * then the server's refusal of a mail already in use.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldalor.AccountTestSupport;
import com.meldalor.R;
import com.meldalor.stub.State;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountRegistrationTest extends AccountTestSupport {

    @Test
    public void registeredAccountCanLogIn() throws Exception {
        HomeActivity home = home();
        tapAccountTile(home).findViewById(R.id.auth_reg_btn).performClick();
        RegistrationActivity registration = next(home, RegistrationActivity.class);
        field(registration, R.id.registration_surname).setText("Orlova");
        field(registration, R.id.registration_name).setText("Olga");
        field(registration, R.id.registration_mail).setText("olga.orlova@example.com");
        field(registration, R.id.registration_phone).setText("+79031112233");
        field(registration, R.id.registration_country).setText("Russia");
        Spinner currency = (Spinner) registration.findViewById(R.id.registration_currency);
        // The balance checked at the end reads EUR, which ties the account's currency to this
        // spinner position.
        currency.setSelection(17); // Евро
        // Idles the main looper so the queued selection callback runs before the form is
        // submitted.
        shadowOf(Looper.getMainLooper()).idle();
        registration.findViewById(R.id.registration_register).performClick();
        AlertDialog info = waitForAlert();

        // The new account is appended last in the server's list, which holds its generated client
        // code and password.
        State.Account created = server.state().accounts.get(server.state().accounts.size() - 1);
        assertEquals(registration.getString(R.string.registration_succesfull_message,
                Long.toString(created.clientCode), created.password), message(info));
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's work, finishing the form, runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(registration.isFinishing());

        AccountActivity account = openAccount(Long.toString(created.clientCode), created.password);
        assertEquals("Olga Orlova", text(account, R.id.account_name_view));
        assertEquals("0.00 EUR", text(account, R.id.account_balance));
    }

    @Test
    public void registrationRefusesMissingFieldsAShortPhoneAnUnknownCountryAndATakenMail() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        int accounts = server.state().accounts.size();
        registration.findViewById(R.id.registration_register).performClick();
        // An empty form gives one line per rejected field, each ending in a newline; the name
        // field gives no line.
        assertEquals(registration.getString(R.string.registration_invalid_surname) + "\n"
                + registration.getString(R.string.registration_invalid_mail) + "\n"
                + registration.getString(R.string.registration_invalid_phone) + "\n"
                + registration.getString(R.string.registration_invalid_country) + "\n", dismiss(waitForAlert()));

        field(registration, R.id.registration_surname).setText("Petrov");
        field(registration, R.id.registration_name).setText("Ivan");
        field(registration, R.id.registration_mail).setText("ivan.petrov@example.com");
        // A six-digit phone and a lower-case country are refused, while the other fields now pass.
        field(registration, R.id.registration_phone).setText("123456");
        field(registration, R.id.registration_country).setText("russia");
        registration.findViewById(R.id.registration_register).performClick();
        assertEquals(registration.getString(R.string.registration_invalid_phone) + "\n"
                + registration.getString(R.string.registration_invalid_country) + "\n", dismiss(waitForAlert()));

        field(registration, R.id.registration_phone).setText("+79161234567");
        field(registration, R.id.registration_country).setText("Russia");
        registration.findViewById(R.id.registration_register).performClick();
        // The form passes the local checks, so this refusal comes from the server: the title is
        // the app's error text, the message is the server's, and no account is added.
        AlertDialog refused = waitForAlert();
        assertEquals(registration.getString(R.string.registration_error), shadowOf(refused).getTitle().toString());
        assertEquals("An account with the mail ivan.petrov@example.com exists", message(refused));
        assertEquals(accounts, server.state().accounts.size());
    }


    private static EditText field(RegistrationActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }
}
