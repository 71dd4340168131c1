/*
 * Keeps two kinds of history in a local SQLite database opened through SqLiteHelper: rows in
 * lookpt matched by name, and rows in lookmark grouped by ptname. Each method gets a database from
 * the helper and stores it in the shared db field. It then runs parameterised SQL and closes the
 * database before returning, so no connection is kept between calls. Reads turn cursor rows into
 * LookHistoryEntity objects. Deletes either clear both tables or remove the rows for one name.
 */
package com.mibenia.ko.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataBaseUtil {

	private SqLiteHelper helper;
	/**
	 * Every method reassigns this field and closes it before returning, so it is never left open
	 * for the next call.
	 */
	private SQLiteDatabase db;

	/**
	 * Building the helper does not open the database file; the first method call does that.
	 */
	public DataBaseUtil(Context context) {
		helper = new SqLiteHelper(context);
	}

	/**
	 * Adds a new lookpt row without looking for an existing name, so repeated calls with the same
	 * name give duplicate rows; findPt and upDatePtTime handle an existing row.
	 */
	public void addPtRecord(String name, String logo, String time) {
		db = helper.getReadableDatabase();
		db.execSQL("insert into lookpt (name,logo,time) values (?,?,?)",
					new Object[] { name, logo, time });
		db.close();
	}

	/**
	 * Adds one lookmark row; ptname is the column that findAllMark, deleteMarkRecord and
	 * deletePtMark filter on.
	 */
	public void addMarkRecord(String pid, String ptname, String name,
			String url, String time) {
		db = helper.getReadableDatabase();
		db.execSQL(
				"insert into lookmark (pid,ptname,name,url,time) values (?,?,?,?,?)",
				new Object[] { pid, ptname, name, url, time });
		db.close();
	}

	/**
	 * Sets time on every lookpt row with this name; if no row matches, nothing changes and no
	 * error is raised.
	 */
	public void upDatePtTime(String name, String newtime) {
		db = helper.getWritableDatabase();
		db.execSQL(
				"update lookpt set time=? where name=?",
					new Object[] { newtime, name });
		db.close();
	}

	/**
	 * Returns true when at least one lookpt row has this name, by checking whether the cursor can
	 * move to a first row.
	 */
	public boolean findPt(String name) {
		db = helper.getReadableDatabase();
		boolean result;
		Cursor cursor = db.rawQuery(
					"select * from lookpt where name=?",
					new String[] { name });
		result = cursor.moveToNext();
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Reads every lookpt row into a new list; an empty table gives an empty list, not null, and
	 * only name, logo and time are filled in.
	 */
	public List<LookHistoryEntity> findAllPt() {
		db = helper.getReadableDatabase();
		List<LookHistoryEntity> list = new ArrayList<LookHistoryEntity>();
		Cursor cursor = db.rawQuery("select name,logo,time from lookpt", null);
		while (cursor.moveToNext()) {
			LookHistoryEntity entity = new LookHistoryEntity();
			entity.setName(cursor.getString(cursor.getColumnIndex("name")));
			entity.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
			entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Lists the lookmark rows for one ptname, putting pid into markPid along with name, url and
	 * time; logo is left unset.
	 */
	public List<LookHistoryEntity> findAllMark(String ptname) {
		db = helper.getReadableDatabase();
		List<LookHistoryEntity> list = new ArrayList<LookHistoryEntity>();
		Cursor cursor = db.rawQuery(
				"select pid,name,url,time from lookmark where ptname=?",
				new String[] { ptname });
		while (cursor.moveToNext()) {
			LookHistoryEntity entity = new LookHistoryEntity();
			entity.setMarkPid(cursor.getString(cursor.getColumnIndex("pid")));
			entity.setName(cursor.getString(cursor.getColumnIndex("name")));
			entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Empties lookpt and then lookmark with one open database; the tables themselves stay in
	 * place.
	 */
	public void deleteAllRecord() {
		db = helper.getWritableDatabase();
		db.execSQL("delete from lookpt");
		db.execSQL("delete from lookmark");
		db.close();
	}

	/**
	 * Removes every lookmark row with this ptname; no match is not an error.
	 */
	public void deleteMarkRecord(String ptname) {
		db = helper.getWritableDatabase();
		db.execSQL("delete from lookmark where ptname=?",
					new String[] { ptname });
		db.close();
	}

	public void deletePtRecord(String ptname) {
		db = helper.getWritableDatabase();
		db.execSQL("delete from lookpt where name=?", new String[] { ptname });
		db.close();
	}

	/**
	 * The loop calls deleteMarkRecord once for each matching mark row, and each call removes all
	 * marks for ptname. deletePtRecord then runs whether or not any marks were found.
	 */
	public void deletePtMark(String ptname) {
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
					"select * from lookmark where ptname=?", 
					new String[] { ptname });
		while (cursor.moveToNext())
			deleteMarkRecord(ptname);
		deletePtRecord(ptname);
		cursor.close();
		db.close();
	}
}
