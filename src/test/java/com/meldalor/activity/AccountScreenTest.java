package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldalor.AccountTestSupport;
import com.meldalor.R;
import com.meldalor.util.Authorization;

import org.junit.Test;

public class AccountScreenTest extends AccountTestSupport {

    @Test
    public void accountTileShowsNameBalanceAndClientCodeThenLogOff() throws Exception {
        openAccount("1234567", "secret");
        assertTrue(Authorization.getInstance().isAuthorized());
        HomeActivity home = home();
        tapAccountTile(home);
        AccountActivity account = next(home, AccountActivity.class);
        assertEquals("Ivan Petrov", text(account, R.id.account_name_view));
        assertEquals("5000.00 RUB", text(account, R.id.account_balance));
        assertEquals("1234567", text(account, R.id.account_client_code));

        byText(account.getWindow().getDecorView(), account.getString(R.string.account_logoff)).performClick();
        assertFalse(Authorization.getInstance().isAuthorized());
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
