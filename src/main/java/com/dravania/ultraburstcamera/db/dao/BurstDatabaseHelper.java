/*
 * Stores bursts and their pictures in a local SQLite database with two tables, where each picture
 * row points at a burst id. Each public method opens the database through the helper, runs one
 * insert or query, and closes it in a finally block, so no connection stays open between calls.
 * Inserts return the new row id from SQLiteDatabase.insert, or -1 on failure; the id from addBurst
 * is the value addPicture takes as burstid. Queries build their SQL by concatenating long ids and
 * read cursor columns by position, so the column order set in onCreate must not change.
 */
package com.dravania.ultraburstcamera.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BurstDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "FastBurstCamera";
	private static final int DATABASE_VERSION = 1;
	
	private static final String BURST_TABLE_NAME = "burst";
	private static final String BURST_TABLE_ROW_ID = "id";
	private static final String BURST_TABLE_ROW_TIMESTAMP = "timestamp";
	
	private static final String PICTURE_TABLE_NAME = "picture";
	private static final String PICTURE_TABLE_ROW_ID = "id";
	private static final String PICTURE_TABLE_ROW_TIMESTAMP = "timestamp";
	private static final String PICTURE_TABLE_ROW_BURST = "burstid";
	private static final String PICTURE_TABLE_ROW_PATH = "path";
	
	public BurstDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("insta", "creating database");
		// Column order matters: getBursts reads the id as column 0 and the timestamp as column 1.
		String burstTableCreate = "create table "+ BURST_TABLE_NAME +" ("+ BURST_TABLE_ROW_ID +" integer primary key autoincrement not null," +
				""+ BURST_TABLE_ROW_TIMESTAMP +" text);";
		db.execSQL(burstTableCreate);
		
		// getPicture and getPicturesInBurst read these columns by position: 0 is id, 1 is
		// timestamp, 2 is burstid and 3 is path.
		String pictureTableCreate = "create table "+ PICTURE_TABLE_NAME +" ("+ PICTURE_TABLE_ROW_ID +" integer primary key autoincrement not null," +
				""+ PICTURE_TABLE_ROW_TIMESTAMP +" text," +
				""+PICTURE_TABLE_ROW_BURST+" integer," +
				""+ PICTURE_TABLE_ROW_PATH +" text," +

				"FOREIGN KEY("+PICTURE_TABLE_ROW_BURST +") REFERENCES "+BURST_TABLE_NAME+"("+BURST_TABLE_ROW_ID+"));";
		db.execSQL(pictureTableCreate);
	}

	/**
	 * Does nothing, so the schema from onCreate at DATABASE_VERSION 1 is the only one this helper
	 * ever creates.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public long addBurst(long timestamp){
		ContentValues cv = new ContentValues();
		cv.put(BURST_TABLE_ROW_TIMESTAMP, timestamp);		
		SQLiteDatabase db = getWritableDatabase();
		try{
			// Returns the autoincremented id of the new burst, or -1 if the insert fails.
			return db.insert(BURST_TABLE_NAME, null, cv);
		}finally{
			db.close();
		}
	}
	
	public long addPicture(long burstid,long timestamp,String path){
		ContentValues cv = new ContentValues();
		cv.put(PICTURE_TABLE_ROW_TIMESTAMP, timestamp);
		cv.put(PICTURE_TABLE_ROW_BURST, burstid);
		cv.put(PICTURE_TABLE_ROW_PATH, path);
		SQLiteDatabase db = getWritableDatabase();
		try{
			return db.insert(PICTURE_TABLE_NAME, null, cv);
		}finally{
			db.close();
		}
	}
	
	public Picture getPicture(long id){
		Picture p = null;		
		String q = "SELECT * FROM " +PICTURE_TABLE_NAME+" WHERE id = "+id+";";
		SQLiteDatabase db = getReadableDatabase();
		try{
			Cursor c = db.rawQuery(q, null);
			// An id with no row leaves the cursor empty, and no picture is returned.
			if (c.moveToFirst()) {
				// The Picture constructor takes (id, path, burstId, timestamp), so columns are
				// passed as 3, 2, 1 after the id.
				p = new Picture(id, c.getString(3), c.getLong(2), c.getLong(1));
			}
			c.close();
		}finally{
			db.close();
		}
		return p;		
	}
	
	public long getNoOfPicturesInBurst(long burstId){
		long result;
		String q = "SELECT count(*) FROM "+PICTURE_TABLE_NAME+" WHERE "+PICTURE_TABLE_ROW_BURST+" = "+burstId+";";
		SQLiteDatabase db = getReadableDatabase();
		try{
			Cursor c = db.rawQuery(q, null);
			// count(*) always yields exactly one row, so moveToFirst succeeds and the result is 0
			// for a burst with no pictures.
			c.moveToFirst();
			result = c.getLong(0);
			c.close();
		}finally{
			db.close();
		}
		
		return result;
	}
	
	public List<Burst> getBursts(){	
		List<Burst> result = new ArrayList<Burst>();		
		String q = "SELECT * FROM "+BURST_TABLE_NAME;
		SQLiteDatabase db = getReadableDatabase();
		try{
			Cursor c = db.rawQuery(q, null);
			while (c.moveToNext()) {
				// The picture count is not loaded here and stays -1 until setPictures is called,
				// for example with the value from getNoOfPicturesInBurst.
				Burst burst = new Burst(c.getLong(0),c.getLong(1),-1);			
				result.add(burst);
			}
			c.close();
		}finally{
			db.close();
		}
		return result;
	}
	
	public Burst getBurst(long burstId){
		return null;
	}
		
	public List<Picture> getPicturesInBurst(long burstId){
		List<Picture> pics = new ArrayList<Picture>();
		String q = "SELECT * FROM "+PICTURE_TABLE_NAME+" WHERE "+PICTURE_TABLE_ROW_BURST+" = "+burstId+";";
		SQLiteDatabase db = getReadableDatabase();
		try{
			Cursor c = db.rawQuery(q, null);
			while (c.moveToNext()){
				// Same positional mapping as getPicture, but the id comes from column 0 instead of
				// the argument.
				Picture p = new Picture(c.getLong(0), c.getString(3), c.getLong(2), c.getLong(1));			
				pics.add(p);
			}						
			c.close();
		}finally{
			db.close();
		}
		return pics;
	}

}
