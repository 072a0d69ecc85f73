/*
 * Creates and upgrades a SQLite database file holding one restaurant table, keyed by an integer
 * badgeID, with a name column and a wines_table text column.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WineListDBHelper  extends SQLiteOpenHelper {
	
	private static final int DB_VERSION = 1;
	private static final String DATABASE_NAME = "wine_list_database.db";
	public static final String DATABASE_RESTAURANT = "create table restaurant(badgeID integer primary key, name text, wines_table text);";
	
	public WineListDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_RESTAURANT);	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored row: the table is dropped and rebuilt empty by
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS restaurant");
		onCreate(db);
	}

}
