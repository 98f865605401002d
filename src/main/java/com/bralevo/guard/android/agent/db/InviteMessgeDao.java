/*
 * Deletes stored invite messages for one sender from a local SQLite table. A private open helper
 * creates the table on first use, with columns for the sender's user name, a reason and a time.
 * The helper holds the application context rather than the context passed in.
 */
package com.bralevo.guard.android.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 邀请消息的本地存储，按环信用户名
 */
public class InviteMessgeDao {

	private static final String DB_NAME = "invite_message.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "invite_message";
	private static final String COLUMN_NAME_FROM = "username";

	private final DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new DbOpenHelper(context.getApplicationContext());
	}

	/**
	 * 删除这个用户的邀请消息
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The sender is bound as a parameter, so every row whose username equals it is
			// removed; a sender with no rows deletes nothing.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
		}
		db.close();
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NAME_FROM + " TEXT, reason TEXT, time TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
