/*
 * Application class that keeps static lists of open activities and fragments, a lazily created
 * DBUtils and one shared ProviderDBManager. onCreate initialises the Baidu map SDK and records
 * itself as the static instance returned by getInstance. It then creates the DB helper and empties
 * the Device table through the provider manager on every start. The static add and remove methods
 * let screens register themselves, so removeAllActivity can finish them together.
 */
package com.valdabex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.baidu.mapapi.SDKInitializer;
import com.landicorp.android.actsoul.db.ProviderDBManager;
import com.landicorp.android.actsoul.db.ProviderDatabase;
import com.valdabex.bean.Device;
import com.valdabex.db.DBUtils;
import com.valdabex.utils.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ValdaBexApplication extends Application {

	private static ValdaBexApplication mContext;

	private static List<Activity> activitys = new ArrayList<Activity>();
	public static List<Fragment> fragments = new ArrayList<Fragment>();
	private static ProviderDBManager dbManager;
	
	private DBUtils mDB;

	public static synchronized ValdaBexApplication getInstance() {
		if (null == mContext) {
			mContext = new ValdaBexApplication();
		}
		return mContext;
	}

	// 获取应用上下文
	public Context getContext() {
		Context context = mContext.getApplicationContext();
		return context;
	}

	public static void addActivity(Activity activity) {

		// Duplicates are ignored, so registering the same activity twice keeps one entry.
		if (activitys != null && !activitys.contains(activity)) {

			activitys.add(activity);
			SystemUtil.logger("add activity-----------"
					+ activity.getLocalClassName());

		}
	}

	public static void addFragment(Fragment fragment) {
		if (fragments != null && !fragments.contains(fragment)) {

			fragments.add(fragment);
			SystemUtil.logger("add activity-----------"
					+ fragment.getClass().getName());

		}
	}

	public static void removeAllActivity() {

		if (activitys.size() > 0) {
			for (int i = 0; i < activitys.size(); i++) {
				if (activitys.get(i) != null) {
					SystemUtil.logger("remove avtivity-------------"
							+ activitys.get(i).getLocalClassName());
					activitys.get(i).finish();
					// Stepping i back after each removal stops the next element, now shifted into
					// slot i, from being skipped: with three entries, i goes 0, -1, 0 and so on
					// until the list is empty.
					activitys.remove(i);
					i--;
				}
			}
		}
		activitys = new ArrayList<Activity>();
	}
	

	public static void removeAllFragment() {

		if (fragments.size() > 0) {
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) != null) {
					SystemUtil.logger("remove fragment-------------"
							+ fragments.get(i).getClass().getName());
					fragments.remove(i);
				}
			}
		}
		fragments = new ArrayList<Fragment>();
	}


	
	public static void removeActivity(Activity activity) {

		if (activitys.size() > 0) {
			int j = activitys.indexOf(activity);
			if (j >= 0) {
				activitys.remove(j);
			}
		}
	}

	public static void removeFragment(Fragment fragment) {

		if (fragments.size() > 0) {
			int j = fragments.indexOf(fragment);
			if (j >= 0) {
				fragments.remove(j);
			}
		}
	}
	
	public static Fragment getStackTopFragment(){
		Fragment fragment = null;
		int size = fragments.size();
		// Returns the second-to-last registered fragment: with three entries it gives index 1, and
		// with zero or one it gives null.
		if(size > 1) fragment = fragments.get(size - 2);
		return fragment;
	}
 
	public synchronized DBUtils getDB() {
		if (null == mDB) {
			mDB = new DBUtils(this);
		}
		return mDB;
	}	

	@Override
	public void onCreate() {
		super.onCreate(); 
		
		SDKInitializer.initialize(this);
		
			
		mContext = this;

		mDB = new DBUtils(this);

		// The first call creates the shared manager and loads its table classes; the next call
		// reuses it to delete every Device row at each launch.
		getDBManager(this);
		getDBManager(this).clear(Device.class);
		
	}

	/**
	 * 终止时关闭数据库
	 */
	@Override
	public void onTerminate() {
		// Goes through getDB so the helper exists before it is closed.
		getDB().closeDB();
		super.onTerminate();
	}

	/**
	 * A single shared manager for "swit.db" at version 1, loaded from com.valdabex.bean. Load
	 * failures are only printed, and the manager is still returned.
	 */
	public static synchronized ProviderDBManager getDBManager(Context context) {
		if (dbManager == null) {
			// The upgrade hook only delegates to the parent, so schema upgrades follow
			// ProviderDBManager's default behaviour.
			dbManager = new ProviderDBManager(context, "swit", "swit.db", 1) {
				@Override
				protected void onDatabaseUpgrade(ProviderDatabase db,
						int oldVersion, int newVersion) {
					super.onDatabaseUpgrade(db, oldVersion, newVersion);
				}
			};
			try {
				dbManager.load("com.valdabex.bean");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return dbManager;
	}

}
