/*
 * Opens and closes the local gdma.db database; callers call open, use getDb, then call close.
 */
package com.highsoft.gzmobile.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据库gdma.db的访问，数据库文件由Util.copyDatabaseFile放到数据库目录。
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "gdma.db";

	private Context context;

	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
	}

	public DBAdapter open() {
		// No create flag is passed, so the file must already exist in the database directory.
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		return this;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void close() {
		// The null check lets close run even when open was never called.
		if (db != null) {
			db.close();
		}
	}
}
