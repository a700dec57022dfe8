package com.fennoto.common.market.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database GlobalUtil.DATABASE_NAME. The callers create the tables they use.
 */
public class DBProvider extends SQLiteOpenHelper {

	public DBProvider(Context context) {
		super(context, GlobalUtil.DATABASE_NAME, null, GlobalUtil.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	public boolean isTableExits(String table) {
		Cursor c = query("select count(*) from sqlite_master where type='table' and name=?", new String[] { table });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}
}
