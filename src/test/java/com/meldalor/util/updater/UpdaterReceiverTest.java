/*
 * Tests the app's update check. At start the app asks the stub server for the current version and
 * sets an alarm for the next check. The tests fire that alarm with ShadowAlarmManager after
 * setting a newer version or stopping the server. A newer version starts UpdaterActivity with the
 * server's message; a failed check starts nothing and sets the alarm again. The @After method puts
 * version 1 back so later tests are offered no update.
 */
package com.meldalor.util.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.UpdaterActivity;
import com.meldalor.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class UpdaterReceiverTest extends AppTestSupport {

    @After
    public void currentVersion() {
        // Without this, version 2 would stay on the shared server and every later test would be
        // offered an update.
        server.state().setAppVersion(1, "A new version of the app is out. Update now?");
    }

    @Test
    public void newerVersionShowsItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The check at start: the server knows no newer version, so nothing shows; the next
        // check is set a day ahead.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        assertNull(shadowOf(app).getNextStartedActivity());

        server.state().setAppVersion(2, "Version 2 is out");
        // fireAlarm removes the alarm and delivers its intent, which runs the next check against
        // version 2.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdaterActivity.class.getName(), shown.getComponent().getClassName());
        UpdaterActivity activity = Robolectric.buildActivity(UpdaterActivity.class, shown).setup().get();
        assertEquals("Version 2 is out", ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void failedCheckShowsNothingAndIsSetAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        server.stop();
        try {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            // Firing removed the only alarm, so it is absent until the failed check has ended and
            // set the next one.
            assertNull(alarms.peekNextScheduledAlarm());
            waitFor(() -> alarms.peekNextScheduledAlarm() != null);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // The server is started again even when an assertion fails, because later tests expect
            // it on port 8089.
            server = StubServer.start(8089);
        }
    }
}
