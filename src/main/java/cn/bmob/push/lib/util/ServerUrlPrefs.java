/*
 * Persists the push server URL in a private SharedPreferences file named bmob_push. The
 * constructor opens the file and one Editor, and every later write and clear goes through that
 * same Editor.
 */
package cn.bmob.push.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class ServerUrlPrefs {

	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	private static String PREFS_NAME = "bmob_push";
	private static String KEY_SERVER_URL = "server_url";

	public ServerUrlPrefs(Context context) {
		// Opens the file through the application context, so two instances built from different
		// contexts read and write the same file; mode 0 is MODE_PRIVATE.
		this(context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0));
	}

	private ServerUrlPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
		editor = prefs.edit();
	}

	/**
	 * 保存ServerUrl
	 * 
	 * @param serverUrl
	 */
	public final void setServerUrl(String serverUrl) {
		editor.putString(KEY_SERVER_URL, serverUrl);
		// commit writes synchronously; its success flag is dropped, so a failed write is silent.
		editor.commit();
	}

	/**
	 * 获取ServerUrl
	 */
	public final String getServerUrl() {
		// Gives the empty default when no URL has been saved or after clearServerUrl.
		return prefs.getString(KEY_SERVER_URL, "");
	}

	public final void clearServerUrl() {
		editor.remove(KEY_SERVER_URL);
		editor.commit();
	}
}
