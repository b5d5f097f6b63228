/*
 * Opens mark.db at version 1 and creates the table on its first use.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 书签数据库：markhelper 表每本书每个偏移只存一条，重复插入抛出 SQLException，Read 据此提示书签已存在。
 */
public class MarkHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mark.db";

	public MarkHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The unique pair (path, begin) allows the same offset in different books but only one
		// bookmark per offset in a single book.
		db.execSQL("create table markhelper (path text, begin integer, word text, time text, unique (path, begin))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
