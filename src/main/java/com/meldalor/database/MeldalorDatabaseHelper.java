/*
 * Creates and versions the SQLite database file that both the profile and subscription adapters
 * open. On first creation it builds the profile and subscription tables and seeds two profiles.
 * Each seeded profile is built in memory and turned into column values through
 * ProfileDBAdapter.createContentValues. When an older version is found, it drops both tables and
 * runs the creation path again, so stored rows are replaced by the two seeded profiles.
 */
package com.meldalor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.meldalor.util.settings.Profile;

public class MeldalorDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "applicationdata";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older file,
	 * which wipes both tables.
	 */
	private static final int DATABASE_VERSION = 31;	
	
	/**
	 * Boolean settings are integer columns holding 1 or 0. app_pass is the only column without not
	 * null, so a profile may be stored with no password.
	 */
	private static final String PROFILE_TABLE_CREATE =
        "create table profile (_id integer primary key autoincrement, " +
		"name text not null, total_expanded integer not null, " +
		"hand_expanded integer not null, is_current integer not null, " +
		"is_default integer not null, is_keep_cart integer not null, " +
		"is_confirm_stake integer not null, app_pass text, " +
		"is_auto_update_only_live integer not null, " +
		"apply_changes integer not null, " +
		"fast_bet text not null, " +
		"is_fast_bet_enabled integer not null, " +
		"apply_total_hand_changes integer not null);";	

	/**
	 * Every column is not null, so each Event field written by
	 * SubscriptionDBAdapter.createContentValues must be non-null or the insert fails.
	 */
	private static final String SUBSCRIPTION_TABLE_CREATE =
        "create table subscription (_id integer primary key autoincrement, " +
		"event_id integer not null, " +
		"timer text not null, " +
		"score text not null, " +		
		"comment text not null, " +
		"team1 text not null, " +
		"team2 text not null," +
		"name text not null, " + 
		"sport_name text not null, " +
		"sport_id integer not null, " +
		"event_date text not null, " +
		"event_time text not null, " +
		"parent_id integer not null, " +
		"sport_kind integer not null)";
	
	/**
	 * Passes a null cursor factory, so default cursors are used. Nothing is opened until
	 * getWritableDatabase is called.
	 */
	public MeldalorDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The tables must exist before the seed inserts below. Those inserts reuse the adapter's
		// column mapping, so seeded rows match what the adapter later reads.
		database.execSQL(PROFILE_TABLE_CREATE);
		database.execSQL(SUBSCRIPTION_TABLE_CREATE);
		
		// The first seeded profile is the only one marked current, so
		// ProfileDBAdapter.getCurrentProfile finds a row right after creation.
		database.insert(ProfileDBAdapter.DATABASE_TABLE, null,
				ProfileDBAdapter.createContentValues(createDefaultProfile1()));
		
		database.insert(ProfileDBAdapter.DATABASE_TABLE, null,
				ProfileDBAdapter.createContentValues(createDefaultProfile2()));
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(MeldalorDatabaseHelper.class.getName(), "Upgrading database from version " 
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// IF EXISTS lets the drop run even if a table is absent from the old file. onCreate then
		// rebuilds and reseeds both tables.
		database.execSQL("DROP TABLE IF EXISTS profile");	
		database.execSQL("DROP TABLE IF EXISTS subscription");
		onCreate(database);
	}
	
	/**
	 * Both seeded profiles set is_default. This one is current, has both sections expanded,
	 * confirms stakes and uses APPLY_NO_CHANGES.
	 */
	private Profile createDefaultProfile1() {
		Profile profile = new Profile();
		profile.setName(Profile.DEFAULT_NAME1);
		profile.setCurrent(true);
		profile.setHandExpanded(true);
		profile.setTotalExpanded(true);
		profile.setDefault(true);
		profile.setConfirmStake(true);
		profile.setKeepCart(false);		
		profile.setAutoUpdateOnlyLive(false);
		profile.setApplyChanges(Profile.APPLY_NO_CHANGES);
		profile.setFastBet(0);
		profile.setFastBetEnabled(false);
		return profile;
	}
	
	/**
	 * Opposite preset to the first and not current: sections collapsed, no stake confirmation,
	 * autoUpdateOnlyLive on and APPLY_ALL_CHANGES.
	 */
	private Profile createDefaultProfile2() {
		Profile profile = new Profile();
		profile.setName(Profile.DEFAULT_NAME2);
		profile.setCurrent(false);
		profile.setHandExpanded(false);
		profile.setTotalExpanded(false);
		profile.setDefault(true);
		profile.setConfirmStake(false);
		profile.setKeepCart(false);		
		profile.setAutoUpdateOnlyLive(true);
		profile.setApplyChanges(Profile.APPLY_ALL_CHANGES);
		profile.setFastBet(0);
		profile.setFastBetEnabled(false);
		return profile;
	}
}
