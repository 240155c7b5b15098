/*
 * Persists one boolean flag under the key JPushTag in a private preferences file. A static getter
 * and a static setter each open that file from the Context they are given.
 */
package com.valdabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthoSharePreference 
{
	private static final String SHAREPREFERENCE_NAME = "czy_sharepreference";

	private static final String JPushTag = "JPushTag";
	
	public static boolean getJPushTag(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREPREFERENCE_NAME, context.MODE_PRIVATE);
		// Returns false until putJPushTag has stored a value.
		return sharedPreferences.getBoolean(JPushTag, false);
	}
	
	public static boolean putJPushTag(Context context, boolean type) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(JPushTag, type);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
}
