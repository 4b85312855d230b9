package com.meldalor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meldalor.database.ProfileDBAdapter;
import com.meldalor.util.Authorization;
import com.meldalor.util.Cart;
import com.meldalor.util.lock.LockService;
import com.meldalor.util.settings.Profile;
import com.meldalor.util.subscription.SubscriptionService;
import com.meldalor.util.updater.UpdaterReceiver;

import java.sql.SQLException;

/**
 * Application-wide holder for the current profile, database adapter, app-lock flag and package
 * version, all kept in static fields so any component can read them.
 */
public class MeldalorApp extends Application {

    private volatile static Profile currentProfile;
    private static ProfileDBAdapter dbHelper;

    private volatile static String versionCode = null;
    private volatile static String versionName = null;
    private volatile static boolean locked = false;

    /**
     * Returns versionCode of current app
     */
    public static String getVersionCode() {
        return versionCode;
    }

    /**
     * Returns versionName of current app
     */
    public static String getVersionName() {
        return versionName;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        
        // Start long-running service for subscription line maintenance
        Intent subscriptionService = new Intent(getApplicationContext(), SubscriptionService.class);
        startService(subscriptionService);

        // Start long-running service for lock maintenance
        Intent lockService = new Intent(this, LockService.class);
        startService(lockService);

        // Create persistence manager
        dbHelper = new ProfileDBAdapter(this);
        // A failed open is rethrown unchecked, which stops start-up, because
        // populateCurrentProfile below reads through dbHelper.
        try {
            dbHelper.open();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // Create in-memory storage for Authorization Manager and Cart
        Authorization.init(getApplicationContext());
        Cart.getInstance();

        // Query local database for current profile
        populateCurrentProfile();

        // If app-lock is set for current profile, set up in-memory lock for this session
        if (currentProfile != null && currentProfile.getAppPass() != null) {
            // Must follow populateCurrentProfile, since setLocked ignores the call while no
            // profile with an app password is loaded.
            setLocked(true);
        }

        // Query current version code and name and store it in a variable
        try {
            // Any lookup failure is swallowed, leaving both version getters returning null.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = String.valueOf(pInfo.versionCode);
            versionName = pInfo.versionName;
        }
        catch (Throwable e) {}

        // Check for updates, if possible
        UpdaterReceiver.check(getApplicationContext() );
    }

    /**
     * Reads current (active) user profile from local database
     */
    public static void populateCurrentProfile() {
        currentProfile = dbHelper.getCurrentProfile();

        if (currentProfile == null) {
            throw new IllegalStateException("Current profile cannot be null");
        }
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static boolean isLocked() {
        return locked;
    }

    /**
     * No-op unless the current profile has an app password, so locked stays false for profiles
     * without one.
     */
    public synchronized static void setLocked(boolean b) {
        // Lock is not set, if app-lock is not set for current profile
        if (currentProfile != null && currentProfile.getAppPass() != null) {
            locked = b;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        dbHelper.close();
        setLocked(true);

        // Kill lock maintenance service
        Intent lockService = new Intent(this, LockService.class);
        stopService(lockService);
    }

}
