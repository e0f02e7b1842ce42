/*
 * Keeps a SQLite table of failed event URLs so they can be stored, listed and removed later. Each
 * row has an integer _id key and a url text column. The open helper creates the table on first
 * use, and on a schema version change it drops and recreates the table, so stored rows are lost.
 * Every public method opens the writable database, does one operation and closes it again, so
 * calls never share an open connection.
 */
package com.dalnonix.appszoomsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnonix.appszoomsdk.ads.Logger;
import com.dalnonix.appszoomsdk.requests.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class EventStore extends SQLiteOpenHelper{
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "failedEventsDB.db";
	private static final String TABLE_FAILED_EVENTS = "failedEvents";
	
	private static final String KEY_ID = "_id";
	private static final String KEY_NAME = "url";
	
	
	public EventStore(Context context, String name, CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_FAIL_TABLE = "CREATE TABLE " + TABLE_FAILED_EVENTS +
				"(" +
					KEY_ID 		+ " INTEGER PRIMARY KEY," +
					KEY_NAME	+ " TEXT" +
				")";
		
		db.execSQL(CREATE_FAIL_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAILED_EVENTS);
		onCreate(db);
	}
	
	/**
	 * Only the event's name is stored, in the url column; SQLite assigns _id because it is the
	 * integer primary key.
	 */
	public void saveFailedEvent(ValueHolder aFailedEvent) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, aFailedEvent.getName());
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.insert(TABLE_FAILED_EVENTS, null, values);
		db.close();
	}
	
	public boolean removeFailedEventByUrl(String anUrl) {
		boolean result = false;
		
		String selectQuery = "Select * FROM " + TABLE_FAILED_EVENTS + " WHERE "  + KEY_NAME +  " = ?" ;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor =  db.rawQuery(selectQuery, new String[] {String.valueOf(anUrl)});
		
		ValueHolder failedEvent = new ValueHolder();
		// Only the first matching row is removed: its _id (column 0) is read into a holder and
		// used as the delete key, so duplicate URLs need one call each.
		if(cursor.moveToFirst()) {
			failedEvent.setCount(Integer.parseInt(cursor.getString(0)));
			db.delete(TABLE_FAILED_EVENTS, KEY_ID + " = ?", new String[] {String.valueOf(failedEvent.getCount())});
			result = true;
		}
		cursor.close();
		db.close();
		return result;
	}
	
	public List<ValueHolder> getFailedEvents() {
		List<ValueHolder> result = new ArrayList<ValueHolder>();
		String selectQuery = "SELECT * FROM " + TABLE_FAILED_EVENTS;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do{
					ValueHolder failedEvent = new ValueHolder();
					// Columns come from SELECT * in table order, so column 0 is _id, kept as the
					// holder's count, and column 1 is the url, kept as its name.
					failedEvent.setCount(Integer.parseInt(cursor.getString(0)));
					failedEvent.setName(cursor.getString(1));
					result.add(failedEvent);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (NullPointerException e) {
			Logger.logException(e);
		}
		
		db.close();
		return result;
	}

}
