/*
 * Tests profile handling across HomeActivity, ProfileActivity and EditProfileActivity. The profile
 * list is reached from the home screen, and editors start for result; because Robolectric does not
 * deliver results between activities, the tests build each editor from the recorded intent and
 * hand RESULT_OK back to the list themselves. Stored values are checked through ProfileDBAdapter.
 * Context menus, preference rows and dialogs are driven through the latest Robolectric dialog.
 * idle() drains the main looper before reading lists, so queued reloads have run by then.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.database.ProfileDBAdapter;
import com.meldalor.util.settings.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test starts from the two seeded profiles, whose names the list shows as "Profile 1" and
 * "Profile 2".
 */
public class ProfilesTest extends AppTestSupport {

    @Test
    public void pickAddEditAndDeleteProfiles() throws Exception {
        // The controller is kept so that pause and resume can make Home show the profile picked
        // later.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        ProfileActivity profiles = openProfiles(home);
        assertEquals(2, rowCount(profiles));
        assertEquals("Profile 1", rowText(profiles, 0));
        assertEquals("Profile 2", rowText(profiles, 1));

        // Pick the second seeded profile: the list closes and Home shows its name.
        ListView list = profiles.findViewById(android.R.id.list);
        // Picking a row makes that profile current and closes the list.
        shadowOf(list).performItemClick(1);
        assertTrue(profiles.isFinishing());
        homeController.pause().resume();
        // The label shows the profile name after a leading space.
        assertEquals(" Profile 2", ((TextView) home.findViewById(R.id.current_profile_text)).getText().toString());

        // Add a profile with a name and a fast bet.
        profiles = openProfiles(home);
        shadowOf(profiles).clickMenuItem(R.id.menu_add_profile);
        // The add menu item starts the editor for result; the recorded intent is used to build it.
        IntentForResult add = shadowOf(profiles).getNextStartedActivityForResult();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, add.intent).setup().get();
        typeName(editor, "Evening");
        // A click on the checkbox preference toggles total_expanded on.
        clickPreference(editor, "total_expanded");
        // Items are chosen by index; the summaries read back later show index 1 as "Live only" and
        // index 2 as "Accept only higher odds".
        chooseFromList(editor, "auto_update", 1);
        chooseFromList(editor, "apply_changes", 2);
        setFastBet(editor, "25");
        assertEquals("On (stake 25)", editor.findPreference("fast_bet").getSummary().toString());
        editor.findViewById(R.id.profile_confirm).performClick();
        assertTrue(editor.isFinishing());
        // Hands RESULT_OK back to the list by hand, which makes it reload and show the new third
        // row.
        shadowOf(profiles).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(3, rowCount(profiles));
        assertEquals("Evening", rowText(profiles, 2));

        // Edit it: the editor shows what was stored; a new name is saved.
        clickContextItem(profiles, 2, "Edit");
        IntentForResult edit = shadowOf(profiles).getNextStartedActivityForResult();
        // The edit intent carries the row id of the third profile as a long "rowid" extra.
        assertEquals(3L, edit.intent.getLongExtra("rowid", 0));
        editor = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
        assertEquals("Evening", editor.findPreference("name").getSummary().toString());
        assertEquals("On (stake 25)", editor.findPreference("fast_bet").getSummary().toString());
        assertTrue(((CheckBoxPreference) editor.findPreference("total_expanded")).isChecked());
        assertEquals("Live only", editor.findPreference("auto_update").getSummary().toString());
        assertEquals("Accept only higher odds", editor.findPreference("apply_changes").getSummary().toString());
        typeName(editor, "Night");
        editor.findViewById(R.id.profile_confirm).performClick();
        shadowOf(profiles).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Night", rowText(profiles, 2));
        // Reads the profile straight from the database to check what was stored, not only what the
        // editor shows, and closes the adapter afterwards.
        ProfileDBAdapter db = profileDb(profiles);
        Profile stored = db.fetchProfile(3);
        db.close();
        assertTrue(stored.isFastBetEnabled());
        assertEquals(25.0, stored.getFastBet(), 0);
        assertTrue(stored.isTotalExpanded());
        assertTrue(stored.isAutoUpdateOnlyLive());
        assertEquals(Profile.APPLY_ONLY_UP_CHANGES, stored.getApplyChanges());

        // Delete it.
        clickContextItem(profiles, 2, "Delete");
        assertEquals(2, rowCount(profiles));
    }

    @Test
    public void seededProfilesCannotBeDeletedAndDeletingTheCurrentMakesRowOneCurrent() throws Exception {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        ProfileActivity profiles = openProfiles(home);
        // Rows 0 and 1, the seeded profiles, offer only Edit.
        assertArrayEquals(new String[] {"Edit"}, contextItems(profiles, 0));
        assertArrayEquals(new String[] {"Edit"}, contextItems(profiles, 1));

        // A seeded profile's name cannot be changed.
        clickContextItem(profiles, 1, "Edit");
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(profiles).getNextStartedActivityForResult().intent).setup().get();
        // A seeded profile's name preference is disabled, though it still shows the name.
        assertFalse(editor.findPreference("name").isEnabled());
        assertEquals("Profile 2", editor.findPreference("name").getSummary().toString());

        // A profile of one's own, made current, then deleted: the first one is current again.
        shadowOf(profiles).clickMenuItem(R.id.menu_add_profile);
        IntentForResult add = shadowOf(profiles).getNextStartedActivityForResult();
        editor = Robolectric.buildActivity(EditProfileActivity.class, add.intent).setup().get();
        typeName(editor, "Evening");
        editor.findViewById(R.id.profile_confirm).performClick();
        shadowOf(profiles).receiveResult(add.intent, Activity.RESULT_OK, null);
        // Picking row 2 makes the new profile current and finishes this list, so the list is
        // opened again below.
        shadowOf((ListView) profiles.findViewById(android.R.id.list)).performItemClick(2);
        assertEquals("Evening", MeldalorApp.getCurrentProfile().getName());

        profiles = openProfiles(home);
        assertArrayEquals(new String[] {"Edit", "Delete"}, contextItems(profiles, 2));
        clickContextItem(profiles, 2, "Delete");
        assertEquals(2, rowCount(profiles));
        // After the current profile is deleted, profile 1 is current again; its stored name is
        // "default1", while Home shows it as " Profile 1".
        assertEquals("default1", MeldalorApp.getCurrentProfile().getName());
        homeController.pause().resume();
        assertEquals(" Profile 1", ((TextView) home.findViewById(R.id.current_profile_text)).getText().toString());
    }

    @Test
    public void editorRejectsABlankNameAndAFastBetWithoutStake() throws Exception {
        // Built without an intent, the editor works on a new profile.
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // A name of only spaces is rejected: the editor stays open with an alert, and the database
        // still holds its two rows.
        typeName(editor, "  ");
        editor.findViewById(R.id.profile_confirm).performClick();
        assertFalse(editor.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ProfileDBAdapter db = profileDb(editor);
        Cursor rows = db.fetchAllProfiles();
        assertEquals(2, rows.getCount());
        rows.close();
        db.close();

        clickPreference(editor, "fast_bet");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.enabled_checkbox)).setChecked(true);
        // Enabling fast bet with no stake keeps the dialog open and shows its error label.
        dialog.findViewById(R.id.close_button).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_label).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.enabled_checkbox)).setChecked(false);
        // Once fast bet is unchecked the dialog can close, and the summary reads "Off".
        dialog.findViewById(R.id.close_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Off", editor.findPreference("fast_bet").getSummary().toString());
    }

    /**
     * Taps the parent of the current profile label, not the label itself, and builds the profile
     * list from the recorded intent.
     */
    static ProfileActivity openProfiles(HomeActivity home) {
        ((View) home.findViewById(R.id.current_profile_text).getParent()).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
    }

    static int rowCount(ProfileActivity profiles) {
        // Drains the main looper first, so a reload queued by an earlier step is counted.
        idle();
        return ((ListView) profiles.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    static String rowText(ProfileActivity profiles, int row) {
        ListView list = profiles.findViewById(android.R.id.list);
        // Builds the row from the adapter, so it does not depend on the list having laid out its
        // children.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.profile_name)).getText().toString();
    }

    /** Long-presses a row and picks the context menu item with this title. */
    static void clickContextItem(ProfileActivity profiles, int row, String title) {
        idle();
        ListView list = profiles.findViewById(android.R.id.list);
        // Uses the list's laid-out child at this index, so the row must already be on screen; the
        // context menu then opens as an AlertDialog.
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no item matches the title.
        throw new AssertionError("no context item " + title);
    }

    static String[] contextItems(ProfileActivity profiles, int row) {
        idle();
        ListView list = profiles.findViewById(android.R.id.list);
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        String[] titles = new String[items.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.getItem(i).toString();
        }
        // Dismisses the menu so a later step does not find this stale menu as the latest dialog.
        menu.dismiss();
        return titles;
    }

    /** Taps a preference row of the editor. */
    static void clickPreference(PreferenceActivity editor, String key) {
        ListView list = editor.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity with the Preference that findPreference returns; throws when no
            // row holds it.
            if (adapter.getItem(i) == editor.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static void typeName(EditProfileActivity editor, String name) {
        clickPreference(editor, "name");
        ((EditTextPreference) editor.findPreference("name")).getEditText().setText(name);
        // Confirms the name dialog with its positive button, then drains the looper so the summary
        // updates.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void chooseFromList(EditProfileActivity editor, String key, int index) {
        clickPreference(editor, key);
        // The list preference's choices are picked by position in the latest alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    static void setFastBet(EditProfileActivity editor, String stake) {
        clickPreference(editor, "fast_bet");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.enabled_checkbox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.fast_bet_value)).setText(stake);
        dialog.findViewById(R.id.close_button).performClick();
        idle();
    }

    static ProfileDBAdapter profileDb(Activity activity) throws Exception {
        // Opens a new database adapter for this activity; the caller must close it.
        return new ProfileDBAdapter(activity).open();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as reloads and dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
