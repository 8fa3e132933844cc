/*
 * Keeps one process-wide SQLite helper over data.db and stores timestamped rows in three tables:
 * day rows, angle rows and per-user lamp rows. getInstance builds the helper once, and its
 * constructor opens the writable database into db. Every query and write method uses db, so after
 * closedatabase they need opendatabase to run again first. Day and angle rows are matched by time:
 * insertTrunk overwrites a row with the same time, while insertAngle refuses one.
 */
package com.kk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "data.db";
	private static final int VERSION = 1;
	/**
	 * Set on the first getInstance call; the Context given then is the one kept, and contexts
	 * passed later are ignored.
	 */
	private static DBHelper instance = null;
	private SQLiteDatabase db = null;
	private Context mContext = null;
	/**
	 * Time is a DOUBLE column, while callers pass a long; rows are found by exact equality on it.
	 */
	private String DAY = "CREATE TABLE if not exists day_table (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , time DOUBLE, study INTEGER default 0,warn INIEGER default 0, json TEXT)";
	private final String TABLE = "day_table";
	private String ANGLE = "CREATE TABLE if not exists angle_table (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , time DOUBLE, angle INTEGER default 127,json TEXT)";
	private String ANGLE_TABLE = "angle_table";
	/**
	 * The composite key means a second write with the same uid, lamp_id and time replaces the row
	 * rather than adding one.
	 */
	private String LAMPS = "CREATE TABLE if not exists user_lamps_table (uid INTEGER, lamp_id INTEGER, time DOUBLE, json TEXT, PRIMARY KEY (uid, lamp_id, time))";
	private String LAMPS_TABLE = "user_lamps_table";

	/**
	 * Package-private, so code outside this package goes through getInstance; db is non-null once
	 * construction ends.
	 */
	DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.mContext = context;
		opendatabase();
	}

	/**
	 * Synchronized, so two threads asking at once still get the same single instance.
	 */
	public synchronized static DBHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new DBHelper(ctx);
		}
		return instance;
	}

	public synchronized void opendatabase() {
		if (db == null) {
			// On the first open of a new file this calls onCreate to build the tables.
			db = getWritableDatabase();
		}
	}

	public synchronized void closedatabase() {
		if (db != null) {
			db.close();
		}
		// Cleared even when already null, so a later opendatabase always reopens.
		db = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DAY);
		db.execSQL(ANGLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Both statements use "if not exists", so rerunning them leaves existing tables and their
		// rows untouched.
		onCreate(db);
	}

	public Cursor querySql(String sql, String[] sqlstr) {
		// The caller owns the returned cursor and must close it; on an empty result moveToFirst
		// leaves it before the first row.
		Cursor cursor = db.rawQuery(sql, sqlstr);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/** 数据表 */
	/**
	 * 根据数据time判断是否已存在数据
	 */
	public boolean isExists(long datatime) {
		// Counts matching rows, so one or more gives true; the cursor is closed in either case.
		boolean flag = false;
		Cursor cursor = querySql("select * from " + TABLE + " where time="
				+ datatime, new String[] {});
		if ((cursor != null) && (cursor.getCount() > 0)) {
			flag = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return flag;
	}

	/**
	 * Upsert keyed on time. An existing time returns the number of rows updated, not a row id; a
	 * new time returns the new row id, or -1 if the insert fails. Example: two calls with time
	 * 1000 insert once, then return 1.
	 */
	public long insertTrunk(long time, int study, int warn, String json) {
		long id = 0;
		if (isExists(time)) {
			id = updateTrunk(time, study, warn, json);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("time", time);
			cv.put("study", study);
			cv.put("warn", warn);
			cv.put("json", json);
			id = db.insert(TABLE, null, cv);
		}
		return id;
	}

	public long updateTrunk(long time, int study, int warn, String json) {
		ContentValues content = new ContentValues();
		content.put("time", time);
		content.put("study", study);
		content.put("warn", warn);
		content.put("json", json);
		// Returns the count of rows changed, which is 0 when no row has that time.
		return db.update(TABLE, content, "time=" + time, new String[] {});
	}

	/** 坐姿 */
	/**
	 * 根据数据time判断是否已存在数据
	 */
	public boolean isExistsAngle(long datatime) {
		boolean flag = false;
		Cursor cursor = querySql("select * from " + ANGLE_TABLE + " where time="
				+ datatime, new String[] {});
		if ((cursor != null) && (cursor.getCount() > 0)) {
			flag = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return flag;
	}

	public long insertAngle(long time, int angle, String json) {
		long id = 0;
		// A duplicate time returns -1 and keeps the stored row; -1 is also what db.insert returns
		// when it fails.
		if (isExistsAngle(time)) {
			Logger.info("已存在:" + time);
			id = -1;
		} else {
			ContentValues cv = new ContentValues();
			cv.put("time", time);
			cv.put("angle", angle);
			cv.put("json", json);
			id = db.insert(ANGLE_TABLE, null, cv);
			Logger.info("插入:" + id);
		}
		return id;
	}

	public long updateAngle(long time, int angle, String json) {
		ContentValues content = new ContentValues();
		content.put("time", time);
		content.put("angle", angle);
		content.put("json", json);
		return db.update(ANGLE_TABLE, content, "time=" + time, new String[] {});
	}

	public void executeSql(String sql) {
		db.execSQL(sql);
	}

	public long setUserLampsData(int uid, int lampId, long time, String json) {
		// Run on each call so the table exists before the first insert, since onCreate does not
		// make it.
		db.execSQL(LAMPS);
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("lamp_id", lampId);
		cv.put("time", time);
		cv.put("json", json);
		// CONFLICT_REPLACE swaps out a row with the same key; the result is the row id, or -1 on
		// failure.
		return db.insertWithOnConflict(LAMPS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

}
