/*
 * Edits one profile record on a preference screen and writes it to the profile database. onCreate
 * builds the preferences, moves the preference list into a vertical layout with the profile_edit
 * views under it, opens ProfileDBAdapter, and calls populateFields. populateFields either loads
 * the row named by the rowid extra or starts a blank Profile. Each preference listener copies its
 * new value into a matching field, and saveState copies those fields onto the shared profile and
 * then inserts or updates it. The password comes back through EditLockActivity's result, fast-bet
 * values are edited through FastBetDialog, and a LockService binding is held from onResume until
 * onPause.
 */
package com.meldalor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.database.ProfileDBAdapter;
import com.meldalor.dialog.FastBetDialog;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.lock.LockService;
import com.meldalor.util.settings.Profile;

import java.sql.SQLException;
import java.text.DecimalFormat;

public class EditProfileActivity extends PreferenceActivity {

    /**
     * Intent extra holding the database row id of the profile to edit; when it is absent, rowId
     * stays 0 and the screen creates a new profile on save.
     */
    public static final String ROWID_KEY = "rowid";
    public static final String IS_CURRENT_KEY = "iscurrent";

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the FastBetDialog.
     */
    public static final int FAST_BET_DIALOG = 23;

    /**
     * Request code for EditLockActivity; onActivityResult reads the lock-pass extra only when a
     * result carries this code together with RESULT_OK.
     */
    public static final int SET_LOCK = 979;

    private EditTextPreference namePreference;
    private CheckBoxPreference keepCartPreference;
    private CheckBoxPreference totalExpandedPreference;
    private CheckBoxPreference handExpandedPreference;
    private Preference passwordPreference;
    private ListPreference autoUpdatePreference;
    private Preference fastBetPreference;
    private ListPreference applyChangesPreference;
    private CheckBoxPreference applyTotalHandChangesPreference;
    private CheckBoxPreference confirmStakePreference;

    /**
     * Working copies of the editable settings. Listeners update them as the user changes a
     * preference, populateFields overwrites them from a loaded profile, and saveState copies them
     * onto profile. The initializers are the values a new profile starts with.
     */
    private String name;
    private boolean keepCart = true;
    private boolean isTotalExpanded = false;
    private boolean isHandExpanded = false;
    private boolean isConfirmStake = false;

    /**
     * Database id of the profile being edited. A value of 0 means the profile is not yet stored,
     * so populateFields starts a blank Profile and saveState inserts instead of updating.
     */
    private long rowId;

    private ProfileDBAdapter dbHelper;

    /**
     * Profile that saveState writes. The same instance is given to FastBetDialog, and saveState
     * sets no fast-bet field itself, so whatever fast-bet values it holds are written as they
     * stand.
     */
    private Profile profile;

    private ServiceConnection serviceConnection;

    /**
     * Password chosen through EditLockActivity or loaded from the profile; null switches the
     * password summary back to the set text.
     */
    private String appPass;

    /**
     * True when any auto-update entry other than the first is chosen; see the listener in
     * onCreate.
     */
    private boolean isAutoUpdateOnlyLive = false;

    /**
     * Position of the chosen entry in R.array.apply_changes, stored as it is in the profile.
     */
    private int applyChanges = 0;

    private boolean applyTotalHandChanges = false;

    /**
     * isDefault and isCurrent have no preference of their own. They are copied from the loaded
     * profile so that saveState writes them back unchanged, and they stay false for a new profile.
     */
    private boolean isDefault = false;

    private boolean isCurrent = false;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must be inflated before the findPreference calls below, which would
        // otherwise find nothing for their keys.
        addPreferencesFromResource(R.xml.profile_preferences);
        getListView().setItemsCanFocus(true);

        // The steps up to addView replace the bare preference list with a vertical LinearLayout.
        // It holds the list, with weight 1 so the list takes the spare height, followed by the
        // views from R.layout.profile_edit.
        final FrameLayout content = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        ListView lv = getListView();
        content.removeView(lv);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        // The list may not be a direct child of content, so it is also detached from whatever
        // parent still holds it. addView throws IllegalStateException for a view that already has
        // a parent.
        ViewParent viewParent = lv.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            viewGroup.removeView(lv);
        }
        ll.addView(lv, lp);
        // Inflating with ll as the root appends profile_edit's views after the list inside ll.
        LayoutInflater.from(this).inflate(R.layout.profile_edit, ll);
        content.addView(ll);

        namePreference = (EditTextPreference) findPreference("name");
        // Stores the text as the new name and shows it as the summary; returning true lets the
        // preference accept the value.
        namePreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p, Object newVal) {
                        name = (String) newVal;
                        namePreference.setSummary((String) newVal);
                        return true;
                    }

                }
        );

        keepCartPreference = (CheckBoxPreference) findPreference("keep_cart");
        keepCartPreference.setChecked(keepCart);
        keepCartPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p, Object newVal) {
                        keepCart = (Boolean) newVal;
                        return true;
                    }

                }
        );

        // Opens EditLockActivity; the chosen password arrives in onActivityResult under SET_LOCK.
        passwordPreference = findPreference("password");
        passwordPreference.setSummary(R.string.app_pass_set_text);
        passwordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditProfileActivity.this, EditLockActivity.class);
                startActivityForResult(intent, SET_LOCK);
                return true;
            }

        });

        autoUpdatePreference = (ListPreference) findPreference("auto_update");
        // The display strings double as entry values, so the selected value equals the shown label
        // and is used directly as the summary. Index 0 is the starting choice until populateFields
        // loads a profile.
        String[] autoUpdateEntries = new String[]{getString(R.string.profile_auto_update_all), getString(R.string.profile_auto_update_live)};
        autoUpdatePreference.setEntries(autoUpdateEntries);
        autoUpdatePreference.setEntryValues(autoUpdateEntries);
        autoUpdatePreference.setValue(autoUpdateEntries[0]);
        autoUpdatePreference.setSummary(autoUpdateEntries[0]);
        autoUpdatePreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p, Object newVal) {
                        String selectedValue = (String)newVal;

                        ListPreference listPreference = (ListPreference) p;
                        // Index 0 clears the live-only flag, and any other result sets it,
                        // including -1 for an unmatched value. For example, choosing the second
                        // entry gives index 1, so isAutoUpdateOnlyLive becomes true.
                        int listPrefIndex = listPreference.findIndexOfValue(selectedValue);
                        if (listPrefIndex == 0) {
                            isAutoUpdateOnlyLive = false;
                        } else {
                            isAutoUpdateOnlyLive = true;
                        }
                        listPreference.setSummary(selectedValue);

                        return true;
                    }

                }
        );

        totalExpandedPreference = (CheckBoxPreference) findPreference("total_expanded");
        totalExpandedPreference.setChecked(isTotalExpanded);
        totalExpandedPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p, Object newVal) {
                        isTotalExpanded = (Boolean) newVal;
                        return true;
                    }

                }
        );

        handExpandedPreference = (CheckBoxPreference) findPreference("hand_expanded");
        handExpandedPreference.setChecked(isHandExpanded);
        handExpandedPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p, Object newVal) {
                        isHandExpanded = (Boolean) newVal;
                        return true;
                    }

                }
        );

        confirmStakePreference = (CheckBoxPreference) findPreference("confirm_stake");
        confirmStakePreference.setChecked(isConfirmStake);
        confirmStakePreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p, Object newVal) {
                        isConfirmStake = (Boolean) newVal;
                        return true;
                    }

                }
        );

        // Shows the managed FAST_BET_DIALOG, which onCreateDialog builds.
        fastBetPreference = findPreference("fast_bet");
        fastBetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(FAST_BET_DIALOG);
                return true;
            }

        });

        applyChangesPreference = (ListPreference) findPreference("apply_changes");
        // As with auto update, the strings serve as both labels and values. The selected string's
        // position becomes applyChanges, or -1 if it is not matched.
        String[] applyChangesEntries = getResources().getStringArray(R.array.apply_changes);
        applyChangesPreference.setEntries(applyChangesEntries);
        applyChangesPreference.setEntryValues(applyChangesEntries);
        applyChangesPreference.setValue(applyChangesEntries[0]);
        applyChangesPreference.setSummary(applyChangesEntries[0]);
        applyChangesPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p, Object newVal) {
                        String selectedValue = (String)newVal;

                        ListPreference listPreference = (ListPreference) p;
                        applyChanges = listPreference.findIndexOfValue(selectedValue);
                        listPreference.setSummary(selectedValue);

                        return true;
                    }

                }
        );

        applyTotalHandChangesPreference = (CheckBoxPreference) findPreference("apply_total_hand_changes");
        applyTotalHandChangesPreference.setChecked(applyTotalHandChanges);
        applyTotalHandChangesPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference p, Object newVal) {
                        applyTotalHandChanges = (Boolean) newVal;
                        return true;
                    }

                }
        );

        // Open failures are rethrown unchecked, so the activity fails to start rather than running
        // without a database.
        if (dbHelper == null) {
            dbHelper = new ProfileDBAdapter(this);
            try {
                dbHelper.open();
            } catch (SQLException sqle) {
                throw new RuntimeException(sqle);
            }
        }

        // rowId must be set before populateFields, which decides from it whether to load or
        // create.
        Bundle extras = this.getIntent().getExtras();
        rowId = 0;
        if (extras != null && extras.containsKey(ROWID_KEY)) {
            rowId = extras.getLong(ROWID_KEY);
        }
        populateFields();
    }

    /**
     * Loads the stored profile when rowId is non-zero and mirrors each value into both its field
     * and its preference widget. Otherwise it starts a blank Profile and leaves the defaults set
     * in onCreate. Any exception inside is rethrown as RuntimeException.
     */
    private void populateFields() {
        try {
            if (rowId != 0) {
                profile = dbHelper.fetchProfile(rowId);

                isDefault = profile.isDefault();
                isCurrent = profile.isCurrent();

                name = profile.getName();
                namePreference.setSummary(name);
                // A default profile's name cannot be edited. Its summary shows the localized
                // string whose resource id Profile.getProfileNameRef gives for that name.
                if (profile.isDefault()) {
                    namePreference.setEnabled(false);
                    namePreference.setSelectable(false);
                    namePreference.setText(name);
                    namePreference.setSummary(getString(Profile.getProfileNameRef(name)));
                } else {
                    namePreference.setText(name);
                }

                isTotalExpanded = profile.isTotalExpanded();
                totalExpandedPreference.setChecked(isTotalExpanded);

                isHandExpanded = profile.isHandExpanded();
                handExpandedPreference.setChecked(isHandExpanded);

                keepCart = profile.isKeepCart();
                keepCartPreference.setChecked(keepCart);

                isConfirmStake = profile.isConfirmStake();
                confirmStakePreference.setChecked(isConfirmStake);

                isAutoUpdateOnlyLive = profile.isAutoUpdateOnlyLive();
                // The list's values are its entry strings, so the entry at index 1 or 0 serves
                // both as the value and as the summary.
                if (profile.isAutoUpdateOnlyLive()) {
                    String listEntryVal = (String) autoUpdatePreference.getEntries()[1];
                    autoUpdatePreference.setValue(listEntryVal);
                    autoUpdatePreference.setSummary(listEntryVal);
                } else {
                    String listEntryVal = (String) autoUpdatePreference.getEntries()[0];
                    autoUpdatePreference.setValue(listEntryVal);
                    autoUpdatePreference.setSummary(listEntryVal);
                }

                appPass = profile.getAppPass();
                if (profile.getAppPass() != null) {
                    passwordPreference.setSummary(R.string.app_pass_change_text);
                } else {
                    passwordPreference.setSummary(R.string.app_pass_set_text);
                }

                applyChanges = profile.getApplyChanges();
                // The stored applyChanges is used directly as an index, so it must lie within
                // R.array.apply_changes. An out-of-range value throws, and the catch below
                // rethrows it.
                applyChangesPreference.setValueIndex(profile.getApplyChanges());
                applyChangesPreference.setSummary(applyChangesPreference.getEntries()[profile.getApplyChanges()]);

                applyTotalHandChanges = profile.isApplyTotalHandChanges();
                applyTotalHandChangesPreference.setChecked(applyTotalHandChanges);

                fastBetPreference.setSummary(getFastBetLabel());
            } else {
                profile = new Profile();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onResume() {
        // Binds a fresh LockServiceConnection on each resume, matched by unbindService in onPause,
        // and puts LockActivity on top when the app is locked.
        super.onResume();
        Intent serviceIntent = new Intent(this, LockService.class);
        serviceConnection = new MeldalorActivity.LockServiceConnection();
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        if (MeldalorApp.isLocked()) {
            Intent i = new Intent(this, LockActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds the connection made by the latest onResume, which must have run first.
        unbindService(serviceConnection);
    }

    private void saveState() {
        // A blank name is refused: for example, "   " trims to empty, so an error dialog is shown
        // and nothing is saved or finished. Otherwise every field is copied onto profile, and the
        // row is inserted when rowId is 0 or updated when it is not. The activity then ends with
        // RESULT_OK.
        if (name == null || name.trim().equals("")) {
            ErrorDialogUtil.showError(this, getString(R.string.error_title), getString(R.string.profile_name_null_error), false);
            return;
        }

        profile.setName(name);
        profile.setTotalExpanded(isTotalExpanded);
        profile.setHandExpanded(isHandExpanded);
        profile.setCurrent(isCurrent);
        profile.setDefault(isDefault);
        profile.setKeepCart(keepCart);
        profile.setConfirmStake(isConfirmStake);
        profile.setAppPass(appPass);
        profile.setAutoUpdateOnlyLive(isAutoUpdateOnlyLive);
        profile.setApplyChanges(applyChanges);
        profile.setApplyTotalHandChanges(applyTotalHandChanges);

        // rowId changes only when createProfile returns a positive id; otherwise it stays 0, yet
        // the result is still RESULT_OK.
        if (rowId == 0) {
            long id = dbHelper.createProfile(profile);
            if (id > 0) {
                rowId = id;
            }
        } else {
            dbHelper.updateProfile(rowId, profile);
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Public with a single View parameter, which is the signature Android requires for a method
     * named in a layout's onClick attribute.
     */
    public void onSaveClick(View view) {
        saveState();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids fall through and return null. The dismiss listener refreshes the fast-bet
        // summary from profile each time the dialog closes, so changes made in the dialog show at
        // once.
        Dialog dialog = null;
        switch (id) {
            case FAST_BET_DIALOG: {
                dialog = new FastBetDialog(this, profile);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fastBetPreference.setSummary(getFastBetLabel());
                    }
                });
                break;
            }
        }
        return dialog;
    }

    private String getFastBetLabel() {
        // Builds the fast-bet summary from the enabled or disabled text, adding the formatted
        // amount only when it is above zero. "#.##" keeps at most two decimals and drops trailing
        // zeros, so 2.5 shows as 2.5 and 3.0 as 3.
        StringBuilder sb = new StringBuilder();
        sb.append(profile.isFastBetEnabled() ? getString(R.string.profile_fast_bet_enabled) : getString(R.string.profile_fast_bet_disabled));
        double fastBet = profile.getFastBet();
        if (fastBet > 0) {
            String fastBetStr = String.format(getString(R.string.profile_fast_bet_value), new DecimalFormat("#.##").format(fastBet));
            sb.append(" ").append(fastBetStr);
        }
        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meldalor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuUtil gets the first chance at the item; the superclass handles it only if MenuUtil
        // returns false.
        boolean result = MenuUtil.menuItemClicked(this, item);
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful SET_LOCK result changes appPass, and a null lock-pass extra clears it
        // and resets the summary to the set text. Other results go to the superclass.
        if (resultCode == RESULT_OK && requestCode == SET_LOCK) {
            appPass = intent.getStringExtra("lock-pass");
            if (appPass != null) {
                passwordPreference.setSummary(R.string.app_pass_change_text);
            } else {
                passwordPreference.setSummary(R.string.app_pass_set_text);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate and drops the reference.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

}
