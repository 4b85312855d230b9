/*
 * Tests the app lock end to end. A four-digit password is set from the profile editor through the
 * lock editor's on-screen keyboard and stored encrypted in the profile table. LockService raises
 * the lock once the app is left, the lock screen then asks for the password, and clearing the
 * password removes the lock. The activities are built one by one, and each result is handed back
 * with receiveResult, since Robolectric does not run a started activity. The lock is a static flag
 * on MeldalorApp, reset before each test.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meldalor.AppTestSupport;
import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.database.ProfileDBAdapter;
import com.meldalor.util.lock.LockService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class AppLockTest extends AppTestSupport {

    @Before
    public void unlock() {
        // The flag is static, so a lock left by one test would otherwise bring up the lock screen
        // in the next.
        ReflectionHelpers.setStaticField(MeldalorApp.class, "locked", false);
    }

    @Test
    public void setLockUnlockAndClear() throws Exception {
        // The controller is kept so the home screen can later be paused, stopped and restarted
        // like an app that is left and reopened.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        ProfileActivity profiles = ProfilesTest.openProfiles(home);

        // The current profile's editor: password → the lock editor, four digits and done.
        ProfilesTest.clickContextItem(profiles, 0, "Edit");
        IntentForResult edit = shadowOf(profiles).getNextStartedActivityForResult();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
        assertEquals("Set a password", editor.findPreference("password").getSummary().toString());
        ProfilesTest.clickPreference(editor, "password");
        IntentForResult setLock = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.SET_LOCK, setLock.requestCode);
        EditLockActivity lockEditor = Robolectric.buildActivity(EditLockActivity.class, setLock.intent).setup().get();
        tapKeys(lockEditor, "2580K");
        assertTrue(lockEditor.isFinishing());
        // Hands the lock editor's result code and intent back to the profile editor, whose
        // password summary then changes.
        shadowOf(editor).receiveResult(setLock.intent, shadowOf(lockEditor).getResultCode(), shadowOf(lockEditor).getResultIntent());
        assertEquals("Change the password", editor.findPreference("password").getSummary().toString());
        editor.findViewById(R.id.profile_confirm).performClick();
        shadowOf(profiles).receiveResult(edit.intent, Activity.RESULT_OK, null);

        // Stored encrypted in the profile table.
        String stored = storedAppPass(profiles, 1);
        assertNotEquals("2580", stored);
        ProfileDBAdapter db = ProfilesTest.profileDb(profiles);
        assertEquals("2580", db.fetchProfile(1).getAppPass());
        db.close();

        // The app is left: 5 s after the last unbind LockService locks it.
        profiles.finish();
        homeController.pause().stop();
        LockService service = Robolectric.buildService(LockService.class).create().get();
        Intent bind = new Intent(home, LockService.class);
        service.onBind(bind);
        service.onUnbind(bind);
        waitFor(MeldalorApp::isLocked);

        // Back in the app, the lock screen asks for the password.
        shadowOf(home).clearNextStartedActivities();
        homeController.restart().start().resume();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        // A wrong code leaves the screen open and the app locked; four delete keys come before the
        // right code.
        tapKeys(lock, "1111K");
        assertFalse(lock.isFinishing());
        assertTrue(MeldalorApp.isLocked());
        tapKeys(lock, "DDDD2580K");
        assertTrue(lock.isFinishing());
        assertFalse(MeldalorApp.isLocked());

        // Clearing the password removes the lock.
        ProfilesTest.clickContextItem(profiles, 0, "Edit");
        edit = shadowOf(profiles).getNextStartedActivityForResult();
        editor = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
        ProfilesTest.clickPreference(editor, "password");
        setLock = shadowOf(editor).getNextStartedActivityForResult();
        lockEditor = Robolectric.buildActivity(EditLockActivity.class, setLock.intent).setup().get();
        // The clear button returns a result that removes the password, so the summary asks for one
        // again and the stored column becomes null.
        clickButton(lockEditor, R.string.profile_clear_pass);
        shadowOf(editor).receiveResult(setLock.intent, shadowOf(lockEditor).getResultCode(), shadowOf(lockEditor).getResultIntent());
        assertEquals("Set a password", editor.findPreference("password").getSummary().toString());
        editor.findViewById(R.id.profile_confirm).performClick();
        shadowOf(profiles).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertNull(storedAppPass(profiles, 1));
        // With no password the set flag has no effect, and resuming home starts nothing.
        MeldalorApp.setLocked(true); // what LockService does when the app is left
        shadowOf(home).clearNextStartedActivities();
        homeController.pause().resume();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Three digits are refused with a toast, and adding "45" makes five, also refused; one delete
     * leaves 1234, which is accepted and returned as the result.
     */
    @Test
    public void lockPasswordMustHaveFourDigits() {
        EditLockActivity lockEditor = Robolectric.buildActivity(EditLockActivity.class).setup().get();
        tapKeys(lockEditor, "123K");
        assertFalse(lockEditor.isFinishing());
        assertEquals("The password must have 4 digits", ShadowToast.getTextOfLatestToast());
        tapKeys(lockEditor, "45K");
        assertFalse(lockEditor.isFinishing());
        tapKeys(lockEditor, "DK");
        assertTrue(lockEditor.isFinishing());
        assertEquals("1234", shadowOf(lockEditor).getResultIntent().getStringExtra(EditLockActivity.PASS_FIELD));
    }

    /**
     * isLocked reports false despite the flag because the profile has no password, and home opens
     * no lock screen.
     */
    @Test
    public void lockAppliesOnlyWhenTheProfileHasAPassword() {
        MeldalorApp.setLocked(true);
        assertFalse(MeldalorApp.isLocked());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Taps keys of the on-screen numeric keyboard: digits, D for delete, K for done. */
    static void tapKeys(Activity activity, String keys) {
        KeyboardView keyboard = activity.findViewById(R.id.keyboard);
        for (char c : keys.toCharArray()) {
            // Digit keys carry the character's own code, so '2' is looked up as 50; D and K map to
            // the keyboard's delete and done codes. When several keys share a code, the last in
            // the list is used.
            int code = c == 'D' ? Keyboard.KEYCODE_DELETE : c == 'K' ? Keyboard.KEYCODE_DONE : c;
            Keyboard.Key key = null;
            for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
                if (k.codes[0] == code) {
                    key = k;
                }
            }
            // The touch lands at the key's centre, offset by the view's padding because key
            // coordinates leave it out; a down and an up 50 ms later make one tap.
            float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
            float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
            long t = SystemClock.uptimeMillis();
            keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /**
     * Clicks the first view in the window whose text matches the string resource.
     */
    static void clickButton(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The app_pass column as stored. */
    static String storedAppPass(Activity activity, long rowId) {
        // Opens the app's database file itself to read the column as stored, bypassing the
        // adapter; the row is expected to exist, and both cursor and database are closed
        // afterwards.
        SQLiteDatabase db = activity.openOrCreateDatabase("applicationdata", 0, null);
        try (Cursor c = db.rawQuery("select app_pass from profile where _id = ?", new String[] {String.valueOf(rowId)})) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }
}
