/*
 * Static logging helper: info writes to Android's log under the BmobPush tag, while debug discards
 * its arguments.
 */
package cn.bmob.push.lib.util;

import android.util.Log;

import cn.bmob.im.BmobChat;

/** PushSDK中的日志，仅在DEBUG_MODE为true时打印 */
public final class PushLog {

	private static boolean enabled = false;

	public static void info(String msg) {
		if(BmobChat.DEBUG_MODE){
			Log.i("BmobPush", msg);
		}
	}

	public static void debug(String tag, String msg) {
	}
}
