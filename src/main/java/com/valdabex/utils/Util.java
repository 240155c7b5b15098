/*
 * Stores string settings in a private SharedPreferences file named APPLICATION_SETTINGS and
 * appends text to log files under Contants.LOG_PATH on external storage. writeFileToSD keeps one
 * append stream open in fout across calls, tracks its target in foutFile, and reopens through
 * closeLogStream when the target changes. writeExceptionFileToSD instead opens and closes a UTF-8
 * writer on each call. getDay formats the current time.
 */
package com.valdabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	static FileOutputStream fileOutputStream = null;
	/**
	 * Append stream shared by writeFileToSD calls; it is null until the first write and after
	 * closeLogStream.
	 */
	static FileOutputStream fout = null;
	/**
	 * The file fout writes to, compared against each new target path.
	 */
	private static File foutFile = null;

	/**
	 * Close failures are only printed; fout is nulled anyway, so the next write opens a new
	 * stream.
	 */
	private static void closeLogStream() {
		if (fout != null) {
			try {
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fout = null;
		}
	}
	public static void setSharedPreferences(SharedPreferences sp, String key,
			Object obj) {
		SharedPreferences.Editor editor = sp.edit();
		// obj must be a String, or the cast throws ClassCastException; commit writes
		// synchronously.
		editor.putString(key, (String) obj);
		editor.commit();
	}
	public static String getSharedPreferences(SharedPreferences sp, String key) {

		// A missing key reads as an empty string.
		return sp.getString(key, "");
	}
	
	public static void setValue(Context ctx, String key, String value) {
		SharedPreferences appPreferences = ctx.getSharedPreferences(
				"APPLICATION_SETTINGS", Context.MODE_PRIVATE);
		Util.setSharedPreferences(appPreferences, key, value);
	}

	public static String getValue(Context ctx, String key) {
		SharedPreferences appPreferences = ctx.getSharedPreferences(
				"APPLICATION_SETTINGS", Context.MODE_PRIVATE);
		return Util.getSharedPreferences(appPreferences, key);
	}
	
	public static void setApiKey(Context ctx, String key, String value) {
		// Writes to the same preferences file as setValue, so a key stored here is also returned
		// by getValue.
		SharedPreferences appPreferences = ctx.getSharedPreferences(
				"APPLICATION_SETTINGS", Context.MODE_PRIVATE);
		Util.setSharedPreferences(appPreferences, key, value);
	}

	public static String getApiKey(Context ctx, String key) {
		SharedPreferences appPreferences = ctx.getSharedPreferences(
				"APPLICATION_SETTINGS", Context.MODE_PRIVATE);
		return Util.getSharedPreferences(appPreferences, key);
	}
	public static String defaultDayFormat = "yyyy-MM-dd HH:mm:ss";

	public static void writeFileToSD(Context ctx, String fileName, String data) {

		String sdStatus = Environment.getExternalStorageState();
		// Without mounted external storage the data is dropped and only logged.
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Log.i("Util", "no sd card!");
			return;
		}
		try {
			String pathName = Contants.LOG_PATH;
			File path = new File(pathName);
			
			// No separator is inserted between LOG_PATH and fileName, so the path string has to
			// end with one.
			File file = new File(pathName + fileName);
			path.mkdirs();
			
			// fout stays open between calls and is closed and reset when the file had to be created
			// or a different file is written, so the next write opens a fresh append stream.
			if( !file.exists()) {
				file.createNewFile();
				closeLogStream();
			}
			if (file != null) {
				try {
					if (fout != null && !file.equals(foutFile))
						closeLogStream();
					if (fout == null) {
						fout = new FileOutputStream(file,true);
						foutFile = file;
					}
					if (fout != null) {
						
						// The bytes use the platform default charset; FileOutputStream writes
						// straight through without buffering, and the stream is left open for the
						// next call.
						byte[] bytes = data.getBytes();
						
						fout.write(bytes);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception err) {
			err.printStackTrace();
			Log.i("Util","error:" + err.toString());
		}
	}
	static File exceptionLogFile;
	static File logFile;
	public static void writeExceptionFileToSD(Context ctx, String fileName, String data) {

		String sdStatus = Environment.getExternalStorageState();
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Log.i("cUtil", "no sd card!");
			return;
		}
		try {
			String pathName = Contants.LOG_PATH;
			File path = new File(pathName);
			File file = new File(pathName + fileName);
			path.mkdirs();
			if( !file.exists()) {
				file.createNewFile();
			}
			if (file != null) {
				// Each call opens a new appending UTF-8 writer and closes it after one write, so
				// nothing stays open between calls.
				OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(file,true) ,"UTF-8");
				BufferedWriter writer = new BufferedWriter(write);
				writer.write(data );
				writer.close();
			}
		} catch (Exception err) {
			err.printStackTrace();
			Log.i("Util","error:" + err.toString());
		}
	}
	
	public static String getDay(String fmt) {
		// fmt is a SimpleDateFormat pattern; defaultDayFormat yields "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);

		Date date = new Date(System.currentTimeMillis());
		String dateStr = sdf.format(date);
		return dateStr;
	}
}
