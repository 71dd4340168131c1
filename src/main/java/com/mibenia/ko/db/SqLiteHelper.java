/*
 * Defines the SQLite schema that DataBaseUtil uses: one database, named by DBNAME, at schema
 * VERSION, with tables lookpt and lookmark. SQLiteOpenHelper calls onCreate when the file is first
 * created and onUpgrade when VERSION rises. An upgrade drops both tables and rebuilds them, which
 * throws away all stored rows.
 */
package com.mibenia.ko.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqLiteHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "wdztc";
	private static final int VERSION = 1;

	/**
	 * The columns have no key or constraint, so duplicate names are allowed. DataBaseUtil never
	 * writes id, so id stays null in every row.
	 */
	private String create_pt_table = "create table lookpt(" +
										"id integer," +
										"name varchar(50)," +
										"logo varchar(100)," +
										"time varchar(50))";

	private String create_mark_table = "create table lookmark(" +
											"id integer," +
											"pid varchar(50)," +
											"ptname varchar(50)," +
											"name varchar(100)," +
											"url varchar(200)," +
											"time varchar(50))";

	public SqLiteHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(create_pt_table);
		db.execSQL(create_mark_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists lookpt");
		db.execSQL("drop table if exists lookmark");
		onCreate(db);
	}
}
