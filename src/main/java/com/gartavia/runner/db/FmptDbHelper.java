/*
 * Opens fmptrunner.db at version 1 through SQLiteOpenHelper and makes sure the T_Orders table
 * exists on both creation and upgrade. dropDB clears all stored orders by dropping the table and
 * recreating it empty.
 */
package com.gartavia.runner.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FmptDbHelper extends SQLiteOpenHelper {

	private static final String TAG = "FmptDbHelper";

	private static final int DATABASE_VERSION = 1;

	public FmptDbHelper(Context context) {
		super(context, FmptDataBase.NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			checkCreate(db);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "-------------onUpgrade-------------");
		try {
			// Upgrade only reruns CREATE TABLE IF NOT EXISTS, so an existing table keeps its rows
			// and columns unchanged.
			checkCreate(db);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void dropDB() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(FmptDataBase.Order.SQL_DROP);
		checkCreate(db);
	}

	private void checkCreate(SQLiteDatabase db) {
		db.execSQL(FmptDataBase.Order.SQL_CREATE);
	}

}
