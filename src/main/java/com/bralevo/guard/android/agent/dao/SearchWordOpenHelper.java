/*
 * Opens search_word.db at version 1, and only when the file is first created it makes the words
 * table with an autoincrement id, the word text and an integer update time.
 */
package com.bralevo.guard.android.agent.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索关键字数据库：表 words(id, word, updatetime)，SearchDao 使用
 */
public class SearchWordOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "search_word.db";
	private static final int VERSION = 1;

	public SearchWordOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table words (id integer primary key autoincrement, word varchar(100), updatetime integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
