/*
 * Checks that only a login made with saving on survives a restart. A restart is simulated by
 * clearing the Authorization singleton and initialising it again from the app's preferences. The
 * saved password is stored in a form other than the plain text. The restored session has the
 * client code, password, name and minimum bet.
 */
package com.meldalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.HomeActivity;
import com.meldalor.activity.HomeLoginTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class LoginSavedTest extends AppTestSupport {

    @Before
    public void loggedOut() {
        // Each test starts logged out.
        Authorization.getInstance().clearAuth();
    }

    @Test
    public void onlyASavedLoginIsReadBackAfterARestart() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeLoginTest.login(home, "7654321", "pass", false);
        waitFor(() -> Authorization.getInstance().isAuthorized());
        // A login with the last flag false is not read back.
        assertFalse(restarted().isAuthorized());

        HomeLoginTest.login(home, "1234567", "secret", true);
        waitFor(() -> Authorization.getInstance().isAuthorized());
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences(
                home.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).getString("meldalor-password", null);
        assertNotEquals("secret", stored);

        Authorization auth = restarted();
        assertTrue(auth.isAuthorized());
        assertEquals(1234567, auth.getClientCode());
        assertEquals("secret", auth.getPassword());
        assertEquals("Ivan", auth.getFirstName());
        assertEquals(10, auth.getMinBet().getMinSingle(), 0);
    }

    /** The Authorization a new process would make: a fresh instance loaded from the preferences. */
    private static Authorization restarted() {
        // Clearing the static instance makes init build a new one from the preferences instead of
        // keeping the one in memory.
        ReflectionHelpers.setStaticField(Authorization.class, "instance", null);
        Authorization.init(RuntimeEnvironment.getApplication());
        return Authorization.getInstance();
    }
}
