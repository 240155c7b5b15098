/*
 * Process-wide SQLite open helper for ctbox.db that creates the SystemConfig and
 * ExpressBoxCupboard tables. The schema version comes from the database_version string resource,
 * so raising that resource triggers onUpgrade, which reruns onCreate. Because of the IF NOT EXISTS
 * clauses, that rerun keeps existing tables and their rows. Callers get the shared instance
 * through getInstance and open databases through the synchronized read and write accessors.
 */
package com.valdabex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdabex.R;
import com.valdabex.ValdaBexApplication;

public class DBHelper  extends SQLiteOpenHelper {
	private static DBHelper mInstance;
	
	public static final String DBNAME = "ctbox.db";

	public static final int DBVERISON = 1;

	public DBHelper(Context context) {
		
		// The passed context sets where the database lives, while the version is read through the
		// application's context; that string must parse as an integer, or parseInt throws
		// NumberFormatException during construction.
		super(context, DBNAME, null,Integer.parseInt(ValdaBexApplication.getInstance().getContext().getString(R.string.database_version)));
	}

	/**
	 * Builds one helper on first use, and the lock stops concurrent first calls from building two;
	 * later calls ignore their context argument.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}

		return mInstance;
	}

	public synchronized SQLiteDatabase readMethod() {
		SQLiteDatabase db = this.getReadableDatabase();
		return db;
	}

	public synchronized SQLiteDatabase writeMethod() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db;
	}
	
	
	public static final String ExpressBoxCupboard_table = "CREATE TABLE IF NOT EXISTS ExpressBoxCupboard (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,_expressBoxCupboard_id varchar NOT NULL ," +
			"_expressBoxCupboard_type varchar," +
			"_expressBoxCupboard_norm varchar," +
			"_expressBoxCupboard_panelId varchar," +
			"_expressBoxCupboard_qrCode varchar," +
			"_expressBoxUnit_id varchar," +
			"_expressBox_id varchar," +
			"_isBind integer," +
			"_unit_index varchar," +
			"_userId varchar)";
	
	public static final String SystemConfig_table = "CREATE TABLE  IF NOT EXISTS SystemConfig (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
			"_host varchar," +
			"_port integer," +
			"_appVersion varchar ," +
			"_appInfo varchar)";
	
	public static final String deleteSystemConfig = "drop table SystemConfig";
	
	
	@Override
	public void onCreate(SQLiteDatabase db) { // 数据库第一次被创建时onCreate会被调用
		ValdaBexApplication instance = ValdaBexApplication.getInstance();
		Context context = instance.getContext();

		Integer databaseVersionInt = Integer
				.parseInt(context.getString(R.string.database_version));
		
		db.execSQL(SystemConfig_table);
		db.execSQL(ExpressBoxCupboard_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { // 如果数据库的版本号增加就会调用该方法
		// Existing tables are left as they are by the IF NOT EXISTS statements, so only missing
		// tables get created.
		onCreate(db);
	}

		

}
