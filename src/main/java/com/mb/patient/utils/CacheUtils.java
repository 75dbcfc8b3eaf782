/*
 * Reads and writes string values in one private preferences file shared across the app. One
 * example is the patient id written at login and read by the profile screen.
 */
package com.mb.patient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存(SharedPreferences)读写.
 * 
 */
public class CacheUtils {
	private static final String PREFS_NAME = "patient";

	/** 读取缓存的字符串，不存在时返回空串 */
	public static String getStringValue(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void saveStringValue(Context context, String key, String value) {
		// commit blocks until the change is written, so it is stored before this method returns.
		getPrefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
