/*
 * Stores the events a user subscribes to as rows of the subscription table and reads them back as
 * Event objects. Like the profile adapter, it must be opened before use and shares the database
 * created by MeldalorDatabaseHelper. Inserts check isSubscriptionExist first, so an event id
 * already present is not added again. Updates and removals match on event_id rather than _id.
 * fetchSubscriptions rebuilds each Event from its row, and createContentValues is the inverse
 * mapping.
 */
package com.meldalor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldalor.model.Event;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionDBAdapter {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_TIMER = "timer";
	public static final String KEY_SCORE = "score";
	public static final String KEY_COMMENT = "comment";	
	public static final String KEY_TEAM1 = "team1";
	public static final String KEY_TEAM2 = "team2";
	public static final String KEY_NAME = "name";
	public static final String KEY_SPORT_NAME = "sport_name";
	public static final String KEY_SPORT_ID = "sport_id";
	public static final String KEY_EVENT_DATE = "event_date";
	public static final String KEY_EVENT_TIME = "event_time";
	public static final String KEY_PARENT_ID = "parent_id";
	public static final String KEY_SPORT_KIND = "sport_kind";	

	public static final String DATABASE_TABLE = "subscription";
	
	private Context context = null;
	private SQLiteDatabase database;
	private MeldalorDatabaseHelper dbHelper;

	public SubscriptionDBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Each call creates a new helper and writable database, and every other method except close
	 * needs it to have run first.
	 */
	public SubscriptionDBAdapter open() throws SQLException {
		dbHelper = new MeldalorDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Failures on close, including calling close without open, are only logged.
	 */
	public void close() {
		try {
			dbHelper.close();
		} catch (Exception ex) {
			Log.e(toString(), ex.toString(), ex);
		}
	}

	/**
	 * Returns the new row id, or -1 when a row with the same event_id already exists. insert also
	 * returns -1 on failure, for example when a null field meets a not null column.
	 */
	public long createSubscription(Event event) {
		long result;
		if (isSubscriptionExist(event)) {
			result = -1;
		} else {
	        ContentValues initialValues = createContentValues(event);
	        result = database.insert(DATABASE_TABLE, null, initialValues);
		}
		return result;
    }
    
    /**
     * Deletes every row with this event_id and does nothing when none match.
     */
    public void removeSubscriptionByEventId(int eventId) {    
		String whereClause = KEY_EVENT_ID + " = " + eventId;
		database.delete(DATABASE_TABLE, whereClause, null);
    }
    
    /**
     * Changes only the score column, on all rows for the event; an unknown eventId updates
     * nothing.
     */
    public void updateEventScore(int eventId, String score) {
    	ContentValues values = new ContentValues();
    	values.put(KEY_SCORE, score);
    	String whereClause = KEY_EVENT_ID + " = " + eventId;
    	database.update(DATABASE_TABLE, values, whereClause, null);
    }
    
    /**
     * Checks by event_id alone and selects only _id, since only the row count matters. A null
     * cursor leaves the result false.
     */
    public boolean isSubscriptionExist(Event event) {
    	String selection = KEY_EVENT_ID + " = " + event.getId();
    	boolean result = false;
    	Cursor cursor = null;
    	try {
    		cursor = database.query(DATABASE_TABLE, new String[] { KEY_ROWID }, selection, null, null, null, null,
	                null);
    		if (cursor != null) {
	    		if (cursor.getCount() > 0) {
	    			result = true;
	    		} else {
	    			result = false;
	    		}
    		}
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return result;
    }
    
    public void removeAll() {
    	// To remove all rows and get a count pass "1" as the whereClause.
    	database.delete(DATABASE_TABLE, null, null);    	
    }    
    
    /**
     * Loads every row. On an empty table moveToFirst fails and isAfterLast is already true, so an
     * empty list is returned.
     */
    public List<Event> fetchSubscriptions() {
    	List<Event> result;
    	Cursor cursor = null;
    	try {
	    	cursor = database.query(DATABASE_TABLE, null, null, null, null, null, null);
	    	// Sized from the row count so the list does not need to grow during the loop.
	    	result = new ArrayList<Event>(cursor.getCount());
	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) {
	    		Event event = new Event();
	    		int eventId = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_ID));
	    		event.setId(eventId);
	    		String timer = cursor.getString(cursor.getColumnIndex(KEY_TIMER));
	    		event.setTimer(timer);
	    		String score = cursor.getString(cursor.getColumnIndex(KEY_SCORE));
	    		event.setScore(score);
	    		String comment = cursor.getString(cursor.getColumnIndex(KEY_COMMENT));
	    		event.setComment(comment);
	    		String team1 = cursor.getString(cursor.getColumnIndex(KEY_TEAM1));
	    		event.setTeam1(team1);
	    		String team2 = cursor.getString(cursor.getColumnIndex(KEY_TEAM2));
	    		event.setTeam2(team2);
	    		String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
	    		event.setName(name);
	    		String sportName = cursor.getString(cursor.getColumnIndex(KEY_SPORT_NAME));
	    		event.setSportName(sportName);
	    		int sportId = cursor.getInt(cursor.getColumnIndex(KEY_SPORT_ID));
	    		event.setSportId(sportId);
	    		String date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_DATE));
	    		event.setDate(date);
	    		// event_time is stored as text, so the int is parsed back; for example the text
	    		// 1930 becomes 1930, and non-numeric text would throw NumberFormatException.
	    		int time = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_EVENT_TIME)));
	    		event.setTime(time);
	    		int parentId = cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID));
	    		event.setParentId(parentId);
	    		int sportKind = cursor.getInt(cursor.getColumnIndex(KEY_SPORT_KIND));
	    		event.setSportKind(sportKind);
	    		// Every loaded event is marked checked, because each stored row is a subscription.
	    		event.setChecked(true);
	    		result.add(event);
	    		cursor.moveToNext();
	    	}
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return result;
    }
    
    /**
     * Static mapping of every column except _id. The time int becomes text through
     * Integer.toString, matching the parse in fetchSubscriptions.
     */
    public static ContentValues createContentValues(Event event) { 
        ContentValues values = new ContentValues();
        values.put(KEY_EVENT_ID, event.getId());
        values.put(KEY_TIMER, event.getTimer());
        values.put(KEY_SCORE, event.getScore());
        values.put(KEY_COMMENT, event.getComment());
        values.put(KEY_TEAM1, event.getTeam1());
        values.put(KEY_TEAM2, event.getTeam2());
        values.put(KEY_NAME, event.getName());
        values.put(KEY_SPORT_NAME, event.getSportName());
        values.put(KEY_SPORT_ID, event.getSportId());
        values.put(KEY_EVENT_DATE, event.getDate());
        values.put(KEY_EVENT_TIME, Integer.toString(event.getTime()));
        values.put(KEY_PARENT_ID, event.getParentId());
        values.put(KEY_SPORT_KIND, event.getSportKind());
		return values;
    }
}
