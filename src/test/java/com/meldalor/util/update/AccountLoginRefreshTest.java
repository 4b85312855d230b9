/*
 * Tests that logging in sets an alarm for AuthUpdateReceiver about an hour ahead, and that firing
 * it sends the login again. The first test edits the account in the stub server's State, fires the
 * alarm's PendingIntent, and waits until Authorization holds the new names and minimum bet. The
 * second stops the server before firing and waits for HttpUtil to log the failure. It then checks
 * that the login and the old name still stand; the server is started again on port 8089 in finally
 * so the following tests have it.
 */
package com.meldalor.util.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meldalor.AccountTestSupport;
import com.meldalor.activity.HomeActivity;
import com.meldalor.stub.State;
import com.meldalor.stub.StubServer;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.Authorization;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class AccountLoginRefreshTest extends AccountTestSupport {

    @Test
    public void alarmResendsTheLoginAndKeepsNamesAndMinimumBetCurrent() throws Exception {
        HomeActivity home = home();
        logIn(tapAccountTile(home), "7654321", "pass");
        waitFor(() -> Authorization.getInstance().isAuthorized());
        assertEquals("Anna", Authorization.getInstance().getFirstName());
        State.Account account = server.state().account(7654321);
        // The three fields change while the test holds the State's monitor, so code synchronizing
        // on it never sees a half-edited account.
        synchronized (server.state()) {
            account.firstName = "Anya";
            account.lastName = "Volkova";
            account.minBet.minSingle = 40;
        }

        ShadowAlarmManager.ScheduledAlarm alarm = refreshAlarm();
        // The trigger must fall within a minute of one hour from now.
        assertEquals(System.currentTimeMillis() + 3600 * 1000L, alarm.getTriggerAtMs(), 60000);
        alarm.operation.send();
        waitFor(() -> "Anya".equals(Authorization.getInstance().getFirstName()));
        assertEquals("Volkova", Authorization.getInstance().getLastName());
        assertEquals(40, Authorization.getInstance().getMinBet().getMinSingle(), 0.001);
    }

    @Test
    public void alarmWhileTheServerCannotBeReachedLeavesTheLogin() throws Exception {
        logIn(tapAccountTile(home()), "1234567", "secret");
        waitFor(() -> Authorization.getInstance().isAuthorized());
        // HttpUtil's canonical class name is the log tag the failed request is expected to write
        // under.
        String failed = HttpUtil.class.getCanonicalName();
        server.stop();
        try {
            refreshAlarm().operation.send();
            waitFor(() -> !ShadowLog.getLogsForTag(failed).isEmpty());
            // Idling the main looper runs anything the failed refresh posted back, before the
            // assertions read Authorization.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server = StubServer.start(8089);
        }
        assertTrue(Authorization.getInstance().isAuthorized());
        // Ivan is the name the account had at login, so an unchanged name shows that the failed
        // refresh changed nothing.
        assertEquals("Ivan", Authorization.getInstance().getFirstName());
    }

    /** The alarm AuthUpdater set for AuthUpdateReceiver. */
    private static ShadowAlarmManager.ScheduledAlarm refreshAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName receiver = new ComponentName(app, AuthUpdateReceiver.class);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            // If several alarms target the receiver, the last one in the list is kept.
            if (receiver.equals(intent.getComponent())) {
                alarm = scheduled;
            }
        }
        assertNotNull(alarm);
        return alarm;
    }
}
