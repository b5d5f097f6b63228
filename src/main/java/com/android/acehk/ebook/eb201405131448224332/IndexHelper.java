/*
 * Opens index.db at schema version 1 and creates the table on first use; the table has no unique
 * key, so the same chapter can be stored more than once.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 目录数据库：indexhelper 表保存每章的书籍路径、字节偏移和标题。
 */
public class IndexHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "index.db";

	public IndexHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table indexhelper (path text, begin integer, word text)");
	}

	/**
	 * Left empty, so only the version 1 schema exists and a higher version number would keep the
	 * old table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
