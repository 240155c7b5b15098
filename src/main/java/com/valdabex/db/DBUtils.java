/*
 * Thin data-access layer over the shared DBHelper that clears the current user's
 * ExpressBoxCupboard rows, inserts, updates, reads and deletes SystemConfig rows, and runs SQL
 * batches. Each method opens the database itself from the helper. The update and batch methods
 * wrap their statements in one transaction that commits only if all of them succeed, and they
 * print exceptions instead of rethrowing them.
 */
package com.valdabex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdabex.bean.SystemConfigBean;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {

	private DBHelper helper;

	public DBUtils(Context context) {
		helper =DBHelper.getInstance(context);
	}
	
	/**
	 * Closes the connection shared by the singleton helper, so other DBUtils instances lose it
	 * until their next get*Database call reopens it.
	 */
	public void closeDB() {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.close(); 
	}

	public void delExpressBoxCupboardByUserId() {

		SQLiteDatabase db = helper.getWritableDatabase();

		// Limits the delete to the user id from SystemUtil, so other users' cupboard rows remain.
		db.execSQL(
				"delete  from ExpressBoxCupboard where _userId=?",
				new String[] {

				SystemUtil.getUserId() });


	}
	
	public void addSystemConfig(SystemConfigBean config) {

		SQLiteDatabase db = helper.getWritableDatabase();

		db.execSQL(
				"insert into SystemConfig (_host,_port,_appVersion,_appInfo) values(?,?,?,?)",
				new Object[] {

				config.get_host(), config.get_port(), config.get_appVersion(),config.get_appInfo() });


	}
	public void updateSystemConfig(List<SystemConfigBean> cabinetParamsList) {

		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// An empty list commits an empty transaction, and an _id that matches no row changes
			// nothing without raising an error.
			for (SystemConfigBean systemConfigBean : cabinetParamsList) {
				db.execSQL(
						"update SystemConfig set _host=?, _port=?, _appVersion=?, _appInfo=? where _id=?",
						new Object[] { systemConfigBean.get_host(), systemConfigBean.get_port(),
								systemConfigBean.get_appVersion(), systemConfigBean.get_appInfo(),
								systemConfigBean.get_id() });
			}
			db.setTransactionSuccessful();// commit
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.endTransaction();
		}
	}
	public List<SystemConfigBean> getSystemConfig() {
		List<SystemConfigBean> systemConfigs = new ArrayList<SystemConfigBean>();

		SQLiteDatabase db = null;

		db = helper.getWritableDatabase();

		Cursor c = db.rawQuery("select * from SystemConfig ",
				new String[] {});

		SystemConfigBean systemConfigBean = null;
		// Each row becomes a new bean. _port is declared integer but read with getString, so a
		// stored 8080 comes back as "8080".
		while (c.moveToNext()) {
			systemConfigBean = new SystemConfigBean();
			systemConfigBean.set_id(c.getInt(c.getColumnIndex("_id")));
			String host = c.getString(c.getColumnIndex("_host"));
			systemConfigBean.set_host(host);
			systemConfigBean.set_port(c.getString(c.getColumnIndex("_port")));
			systemConfigBean.set_appVersion(c.getString(c.getColumnIndex("_appVersion")));
			systemConfigBean.set_appInfo(c.getString(c.getColumnIndex("_appInfo")));
			
			systemConfigs.add(systemConfigBean);
		}
		c.close();
		return systemConfigs;
	}
	
	public void delSystemConfig() {

		SQLiteDatabase db = helper.getWritableDatabase();

		db.execSQL(
				"delete  from SystemConfig ",
				new String[] {});


	}
	
	/**
	 * Runs the statements on the caller's database, and a null or empty list returns before any
	 * transaction begins. If one statement throws, the rest are skipped and endTransaction rolls
	 * back the earlier ones.
	 */
	public void executeBatch(List<String> sqlList,SQLiteDatabase db) {
		if(sqlList == null || sqlList.size() == 0)
			return;
		db.beginTransaction();
		try {
			
			for (String sql : sqlList) {
				db.execSQL(sql);
			}
				
			db.setTransactionSuccessful();// commit
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.endTransaction(); // rolls back unless marked successful

		}
	}

}
