package com.landicorp.android.actsoul.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Enumeration;

public class ReflectUtil {
	/**
	 * Walks every class in this app's own APK dex and passes each one under packagePath to
	 * handler. Classes in subpackages also qualify.
	 */
	public static void forEachClass(Context context, String packagePath, EachClassHandler handler) throws IOException {
		String path;
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			path = app.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			// impossible, should never come here
			throw new SQLiteException("package path load fail, app not found");
		}
		DexFile dexFile = new DexFile(path);
		try {
		Enumeration<String> entries = dexFile.entries();
		while (entries.hasMoreElements()) {
			String className = entries.nextElement();
			if (className.startsWith(packagePath) && className.length() != packagePath.length()) {
				// when package name is com.landicorp.test.aa
				// and some DAO class under com.landicorp.test.aaa
				// they have same package name prefix
				if(className.charAt(packagePath.length()) == '.') {
					try {
						// Class.forName initializes the class, so its static initializers run
						// here.
						Class<?> c = Class.forName(className);
						handler.handle(c);
					} catch (ClassNotFoundException e) {
						// impossible, should never come here
					}
				}
			}
		}
		} finally {
			dexFile.close();
		}
	}

	/**
	 * Class handler
	 */
	public static interface EachClassHandler {
		/**
		 * handle when find one target class
		 * @param clazz target class
		 */
		public void handle(Class<?> clazz);
	}

	/**
	 * forbid instantiate
	 */
	private ReflectUtil() {}
}
