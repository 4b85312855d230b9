/*
 * Maps Profile objects to and from rows of the profile table in the database shared with the
 * subscription adapter. open must be called first: it creates the helper and holds a writable
 * database that every other instance method uses until close. Writes go through
 * createContentValues, which encrypts the password with SimpleCrypto. The two single-profile reads
 * build a Profile column by column and decrypt through calcAppPass. setCurrentProfile writes the
 * is_current flag that getCurrentProfile later reads to find the active profile.
 */
package com.meldalor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldalor.util.SimpleCrypto;
import com.meldalor.util.settings.Profile;

import java.sql.SQLException;

public class ProfileDBAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_HAND_EXPANDED = "hand_expanded";
	public static final String KEY_TOTAL_EXPANDED = "total_expanded";
	public static final String KEY_IS_CURRENT = "is_current";
	public static final String KEY_IS_DEFAULT = "is_default";
	public static final String KEY_KEEP_CART = "is_keep_cart";
	public static final String KEY_CONFIRM_STAKE = "is_confirm_stake";
	public static final String KEY_APP_PASS = "app_pass";
	public static final String KEY_AUTO_UPDATE_ONLY_LIVE = "is_auto_update_only_live";
	public static final String KEY_APPLY_CHANGES = "apply_changes";
	public static final String KEY_FAST_BET = "fast_bet";
	public static final String KEY_IS_FAST_BET_ENABLED = "is_fast_bet_enabled";
	public static final String KEY_APPLY_TOTAL_HAND_CHANGES = "apply_total_hand_changes";

	/**
	 * Matches the table name in the helper's create statement; the helper also inserts its seed
	 * rows through this constant.
	 */
	public static final String DATABASE_TABLE = "profile";
	
	private Context context = null;
	/**
	 * Null until open is called; each call to open replaces both the helper and the database with
	 * new ones.
	 */
	private SQLiteDatabase database;
	private MeldalorDatabaseHelper dbHelper;

	public ProfileDBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * getWritableDatabase is where the helper's onCreate or onUpgrade runs, so the first open on a
	 * device creates and seeds the tables.
	 */
	public ProfileDBAdapter open() throws SQLException {
		dbHelper = new MeldalorDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database obtained in open. Any failure, including calling
	 * close before open, is logged rather than thrown.
	 */
	public void close() {
		try {
			dbHelper.close();
		} catch (Exception ex) {
			Log.e(toString(), ex.toString(), ex);
		}
	}

	/**
	 * Returns the new row id, or -1 if insert fails. The profile's own row id is not written, so
	 * SQLite assigns _id.
	 */
	public long createProfile(Profile profile) {
        ContentValues initialValues = createContentValues(profile);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Rewrites every column except _id, including app_pass, from the given profile. Returns true
     * only if a row with rowId existed.
     */
    public boolean updateProfile(long rowId, Profile p) {
        ContentValues updateValues = createContentValues(p);
        return database.update(DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Returns true when a row was removed and false for an unknown rowId.
     */
    public boolean deleteProfile(long rowId) {
        return database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * The caller owns the returned cursor and must close it. No order is requested, so rows come
     * back in no specified order.
     */
    public Cursor fetchAllProfiles() {
        return database.query(DATABASE_TABLE, new String[] {KEY_ROWID, 
        		KEY_NAME, KEY_HAND_EXPANDED, KEY_TOTAL_EXPANDED, KEY_IS_CURRENT, 
        		KEY_IS_DEFAULT, KEY_KEEP_CART, KEY_CONFIRM_STAKE, KEY_APP_PASS,
        		KEY_AUTO_UPDATE_ONLY_LIVE, KEY_APPLY_CHANGES, KEY_FAST_BET,
        		KEY_IS_FAST_BET_ENABLED, KEY_APPLY_TOTAL_HAND_CHANGES }, 
                null, null, null, null, null);
    }
    
    /**
     * The row for rowId must exist. With no match, moveToFirst returns false and the first getInt
     * throws; the finally block still closes the cursor.
     */
    public Profile fetchProfile(long rowId) {
    	Cursor mCursor = null;
    	Profile destProfile;
    	try {
	        mCursor = database.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
	                KEY_NAME, KEY_HAND_EXPANDED, KEY_TOTAL_EXPANDED, KEY_IS_CURRENT, 
	        		KEY_IS_DEFAULT, KEY_KEEP_CART, KEY_CONFIRM_STAKE, KEY_APP_PASS,
	        		KEY_AUTO_UPDATE_ONLY_LIVE, KEY_APPLY_CHANGES, KEY_FAST_BET,
	        		KEY_IS_FAST_BET_ENABLED, KEY_APPLY_TOTAL_HAND_CHANGES }, 
	        		KEY_ROWID + "=" + rowId, null, null, null, null, null);
	        if (mCursor == null) {
	        	throw new IllegalStateException("DB Cursor cannot be null");
	        }
	        mCursor.moveToFirst();
			destProfile = new Profile();
			destProfile.setRowId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
			destProfile.setName(mCursor.getString(mCursor.getColumnIndex(KEY_NAME)));
			// Boolean flags are stored as 1 or 0, so for example a stored 1 gives 1>0, which is
			// true.
			destProfile.setCurrent(mCursor.getInt(mCursor.getColumnIndex(KEY_IS_CURRENT))>0);
			destProfile.setTotalExpanded(mCursor.getInt(mCursor.getColumnIndex(KEY_TOTAL_EXPANDED))>0);
			destProfile.setHandExpanded(mCursor.getInt(mCursor.getColumnIndex(KEY_HAND_EXPANDED))>0);
			destProfile.setDefault(mCursor.getInt(mCursor.getColumnIndex(KEY_IS_DEFAULT))>0);
			destProfile.setKeepCart(mCursor.getInt(mCursor.getColumnIndex(KEY_KEEP_CART))>0);
			destProfile.setConfirmStake(mCursor.getInt(mCursor.getColumnIndex(KEY_CONFIRM_STAKE))>0);
			destProfile.setAutoUpdateOnlyLive(mCursor.getInt(mCursor.getColumnIndex(KEY_AUTO_UPDATE_ONLY_LIVE))>0);
			destProfile.setApplyChanges(mCursor.getInt(mCursor.getColumnIndex(KEY_APPLY_CHANGES)));
			// fast_bet is a text column, so a double written as 2.5 is kept as the text 2.5 and
			// getDouble parses it back to 2.5.
			destProfile.setFastBet(mCursor.getDouble(mCursor.getColumnIndex(KEY_FAST_BET)));
			destProfile.setFastBetEnabled(mCursor.getInt(mCursor.getColumnIndex(KEY_IS_FAST_BET_ENABLED))>0);
			destProfile.setApplyTotalHandChanges(
					mCursor.getInt(mCursor.getColumnIndex(KEY_APPLY_TOTAL_HAND_CHANGES))>0);
			// The password is decrypted last; calcAppPass turns a null or empty stored value into
			// a null password.
			String encodedAppPass = mCursor.getString(mCursor.getColumnIndex(KEY_APP_PASS));
			String appPass = calcAppPass(encodedAppPass);
			destProfile.setAppPass(appPass);			
    	} finally {
    		if (mCursor != null) {
    			mCursor.close();    			
    		}
    	}
    	return destProfile;
    }

	/**
	 * Null and empty stored values both yield null without calling SimpleCrypto, and any
	 * decryption error is rethrown unchecked. The key literal must match the one in
	 * createContentValues, or stored passwords cannot be read back.
	 */
	private String calcAppPass(String encodedAppPass) {
		String appPass = null;
		if (encodedAppPass != null && !encodedAppPass.equals("")) {
			try {
				appPass = SimpleCrypto.decrypt("<app-pass-key>", encodedAppPass);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return appPass;
	}
	
	/**
	 * Clears the flag on every current row, then sets it on rowId, so afterwards only that row is
	 * current. If rowId matches nothing, the method returns false and no profile is left current.
	 */
	public boolean setCurrentProfile(long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_IS_CURRENT, false);
		database.update(DATABASE_TABLE, values, KEY_IS_CURRENT + "=1", null);
		// Reusing the same ContentValues works because put replaces the earlier value stored for
		// the key.
		values.put(KEY_IS_CURRENT, true);
		return database.update(DATABASE_TABLE, values, KEY_ROWID + "=" + rowId, null) > 0;        
    }
	
    public Profile getCurrentProfile() {
    	ContentValues values = new ContentValues();
		values.put(KEY_IS_CURRENT, true);
		Cursor mCursor = null;
    	Profile destProfile;
    	try {
	        // Selects rows whose is_current equals 1, which is how a true flag is stored. If
	        // several match, moveToFirst takes the first row returned.
	        mCursor = database.query(DATABASE_TABLE, new String[] {KEY_ROWID,
	                KEY_NAME, KEY_HAND_EXPANDED, KEY_TOTAL_EXPANDED, KEY_IS_CURRENT, 
	        		KEY_IS_DEFAULT, KEY_KEEP_CART, KEY_CONFIRM_STAKE, KEY_APP_PASS,
	        		KEY_AUTO_UPDATE_ONLY_LIVE, KEY_APPLY_CHANGES, KEY_FAST_BET,
	        		KEY_IS_FAST_BET_ENABLED, KEY_APPLY_TOTAL_HAND_CHANGES }, 
	        		KEY_IS_CURRENT + "=?", 
	        		new String[] {"1"}, null, null, null, null);        
	        mCursor.moveToFirst();
			destProfile = new Profile();
			destProfile.setRowId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
			destProfile.setName(mCursor.getString(mCursor.getColumnIndex(KEY_NAME)));
			destProfile.setTotalExpanded(
					mCursor.getInt(mCursor.getColumnIndex(KEY_TOTAL_EXPANDED))>0);
			destProfile.setHandExpanded(
					mCursor.getInt(mCursor.getColumnIndex(KEY_HAND_EXPANDED))>0);
			// Set directly because the query returns only current rows.
			destProfile.setCurrent(true);
			destProfile.setDefault(mCursor.getInt(mCursor.getColumnIndex(KEY_IS_DEFAULT))>0);
			destProfile.setKeepCart(mCursor.getInt(mCursor.getColumnIndex(KEY_KEEP_CART))>0);
			destProfile.setConfirmStake(mCursor.getInt(mCursor.getColumnIndex(KEY_CONFIRM_STAKE))>0);			
			String encodedAppPass = mCursor.getString(mCursor.getColumnIndex(KEY_APP_PASS));			
			destProfile.setAppPass(calcAppPass(encodedAppPass));
			destProfile.setAutoUpdateOnlyLive(mCursor.getInt(mCursor.getColumnIndex(KEY_AUTO_UPDATE_ONLY_LIVE))>0);
			destProfile.setApplyChanges(mCursor.getInt(mCursor.getColumnIndex(KEY_APPLY_CHANGES)));			
			destProfile.setFastBet(mCursor.getDouble(mCursor.getColumnIndex(KEY_FAST_BET)));
			destProfile.setFastBetEnabled(mCursor.getInt(mCursor.getColumnIndex(KEY_IS_FAST_BET_ENABLED))>0);
			destProfile.setApplyTotalHandChanges(
					mCursor.getInt(mCursor.getColumnIndex(KEY_APPLY_TOTAL_HAND_CHANGES))>0);
    	} catch (Exception ex) {
    		// Any failure, including finding no current row, is rethrown unchecked, and the
    		// finally block still closes the cursor.
    		throw new RuntimeException(ex);
    	} finally {
    		if (mCursor != null) {
    			mCursor.close();
    		}
    	}
        return destProfile;
    }
    
    /**
     * Static so MeldalorDatabaseHelper can seed rows before any adapter exists. Writes every
     * column except _id, and booleans are stored as 1 or 0.
     */
    public static ContentValues createContentValues(Profile profile) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, profile.getName());
        values.put(KEY_HAND_EXPANDED, profile.isHandExpanded());
        values.put(KEY_TOTAL_EXPANDED, profile.isTotalExpanded());
        values.put(KEY_IS_CURRENT, profile.isCurrent());
        values.put(KEY_IS_DEFAULT, profile.isDefault());
        values.put(KEY_KEEP_CART, profile.isKeepCart());
        values.put(KEY_CONFIRM_STAKE, profile.isConfirmStake());
        values.put(KEY_AUTO_UPDATE_ONLY_LIVE, profile.isAutoUpdateOnlyLive());
        values.put(KEY_APPLY_CHANGES, profile.getApplyChanges());
        values.put(KEY_FAST_BET, profile.getFastBet());
        values.put(KEY_IS_FAST_BET_ENABLED, profile.isFastBetEnabled());
        values.put(KEY_APPLY_TOTAL_HAND_CHANGES, profile.isApplyTotalHandChanges());
        String sourceAppPass = profile.getAppPass();
        // A null password is written as null into app_pass, which the schema allows. Any other
        // value, even an empty string, is encrypted, and encryption errors are rethrown unchecked.
        if (sourceAppPass != null) {
        	try {
        		String encodedAppPass = SimpleCrypto.encrypt("<app-pass-key>", sourceAppPass);
        		values.put(KEY_APP_PASS, encodedAppPass);
        	} catch (Exception ex) {
        		throw new RuntimeException(ex);
        	}
        } else {
        	values.put(KEY_APP_PASS, sourceAppPass);
        }
        return values;
    }   	
}
