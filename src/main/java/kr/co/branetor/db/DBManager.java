/*
 * Opens the app's SQLite file kplayer.db at version 1 through one shared helper that is built on
 * the application context. onCreate and onUpgrade do nothing, so the database gets no tables from
 * this class.
 */
package kr.co.branetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 앱 로컬 DB(kplayer.db)를 여는 단일 객체. 지금은 쓰는 테이블이 없다.
 */
public class DBManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "kplayer.db";
	private static final int DB_VERSION = 1;

	private static DBManager instance;

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	private DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
