/*
 * Base activity for the app's screens: it removes the title bar when created, makes the header
 * label open the home screen, and ties a lock service binding to the foreground period. onResume
 * binds a fresh connection and then opens the lock screen if the app reports it is locked; onPause
 * unbinds the connection stored by the matching onResume. The shared field links those two calls,
 * so each pause releases the binding made by the resume before it.
 */
package com.meldalor.activity.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.HomeActivity;
import com.meldalor.activity.LockActivity;
import com.meldalor.util.lock.LockService;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class MeldalorActivity extends TrackedActivity {

    /**
     * Set in onResume and released in onPause, so it holds the connection for the current
     * foreground period.
     */
    private ServiceConnection serviceConnection;

    /**
     * Both callbacks are empty; the binding exists only so that BIND_AUTO_CREATE creates the
     * service and keeps it alive while bound.
     */
    public static class LockServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(serviceConnection);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so subclasses get no title
        // bar as long as they call setContentView after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after each setContentView, so the listener goes onto whatever layout the subclass
        // installs; layouts without this label are skipped.
        View view = findViewById(R.id.app_name_label);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MeldalorActivity.this, HomeActivity.class);
                    startActivity(intent);
                }

            });
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(MeldalorActivity.this, LockService.class);
        ServiceConnection connection = new LockServiceConnection();
        // Replaces the connection that the previous onPause unbound.
        this.serviceConnection = connection;
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Checked after binding, so the lock screen opens over this activity each time it comes
        // back to the foreground while locked.
        if (MeldalorApp.isLocked()) {
            intent = new Intent(MeldalorActivity.this, LockActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * Opens the home screen, the same action the header label's listener performs.
     */
    public void onHeaderClick(View v) {
        Intent intent = new Intent(MeldalorActivity.this, HomeActivity.class);
        startActivity(intent);
    }
    
}
