/*
 * Lists stored profiles through a cursor-backed ProfileAdapter and lets the user pick, add, edit
 * or delete one. Tapping a row marks it current in the database, reloads MeldalorApp's current
 * profile and closes the screen. Add and edit open EditProfileActivity for a result; afterwards
 * the current profile and the list are reloaded whatever the result code. The context menu always
 * offers edit but offers delete only for rows whose id is above 2. fillData runs a fresh query and
 * rebinds the list after every change.
 */
package com.meldalor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.ProfileAdapter;
import com.meldalor.database.ProfileDBAdapter;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.settings.Profile;

import java.sql.SQLException;

public class ProfileActivity extends MeldalorActivity implements AdapterView.OnItemClickListener
{
    /**
     * ACTIVITY_CREATE and ACTIVITY_EDIT are request codes that onActivityResult never checks;
     * EDIT_ID and DELETE_ID are context menu item ids.
     */
    private static final int ACTIVITY_CREATE = 0;
    private static final int ACTIVITY_EDIT = 1;
    private static final int EDIT_ID = 2;
    private static final int DELETE_ID = 3;

    private ListView listView;
    private ProfileDBAdapter dbHelper;
    private Cursor cursor;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_list);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        if (dbHelper == null)
        {
            dbHelper = new ProfileDBAdapter(this);
            try
            {
                dbHelper.open();
            }
            catch (SQLException e)
            {
                // When this activity runs as a child of another activity, the open failure is
                // ignored and execution continues to fillData.
                if (!isChild())
                {
                    throw new RuntimeException(e);
                }
            }
        }
        fillData();
        registerForContextMenu(listView);
    }

    private void fillData()
    {
        cursor = dbHelper.fetchAllProfiles();
        // The activity manages the cursor through its lifecycle; each fillData call registers a
        // new cursor.
        startManagingCursor(cursor);

        ProfileAdapter profileAdapter = new ProfileAdapter(this, cursor);
        listView.setAdapter(profileAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.menu_go_home:
                MenuUtil.goHome(this);
                break;
            case R.id.menu_add_profile:
                createProfile();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void createProfile()
    {
        Intent i = new Intent(this, EditProfileActivity.class);
        startActivityForResult(i, ACTIVITY_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.add(0, EDIT_ID, 0, R.string.profile_edit);
        // Rows with id 1 or 2 never get a delete item, for example id 3 does; row 1 is also the
        // fallback current profile in deleteProfile.
        if (info.id > 2)
        {
            menu.add(0, DELETE_ID, 0, R.string.profile_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId())
        {
            case EDIT_ID:
                Intent i = new Intent(this, EditProfileActivity.class);
                i.putExtra("rowid", info.id);
                TextView textView = (TextView) info.targetView.findViewById(R.id.profile_name);
                // The profile_name view's tag must be a Boolean marking the current profile; a
                // null tag throws NullPointerException on unboxing.
                boolean isCurrent = (Boolean) textView.getTag();
                i.putExtra("iscurrent", isCurrent);
                startActivityForResult(i, ACTIVITY_EDIT);
                break;
            case DELETE_ID:
                deleteProfile(info.id);
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    private void deleteProfile(long profileId)
    {
        Profile profileToDelete = dbHelper.fetchProfile(profileId);
        // When the current profile is deleted, row 1, which the menu never offers for deletion,
        // becomes current and is loaded before the row is removed.
        if (profileToDelete.isCurrent())
        {
            dbHelper.setCurrentProfile(1);
            MeldalorApp.populateCurrentProfile();
        }
        dbHelper.deleteProfile(profileId);
        fillData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for every request and result code, including a cancelled edit.
        MeldalorApp.populateCurrentProfile();
        fillData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (dbHelper != null)
        {
            dbHelper.close();
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // id is the row id supplied by the adapter for the tapped row.
        dbHelper.setCurrentProfile(id);
        MeldalorApp.populateCurrentProfile();
        fillData();
        finish();
    }

}
