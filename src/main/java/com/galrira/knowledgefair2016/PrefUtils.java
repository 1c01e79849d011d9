/*
 * Stores and reads single string and boolean values in the app's default SharedPreferences. Every
 * screen shares these values, and the tests read them back to check what a screen saved.
 */
package com.galrira.knowledgefair2016;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 앱의 SharedPreferences에 값을 읽고 씁니다.
 */
public class PrefUtils
{

	public static String getStringPreference(Context context, String key)
	{
		// Returns null when the key was never written, which the tests use to prove that nothing
		// was stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static void setPreference(Context context, String key, String value)
	{
		// commit() writes to storage before returning, so a read made right after sees the new
		// value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void setPreference(Context context, String key, boolean value)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
