/* Stand-in for the Bmob push SDK: its utility called when push data arrives. */
package cn.bmob.push.lib.util;

public final class PushUtil {

	/** Marks push activity; the stand-in keeps no push connection, so there is nothing to refresh. */
	public static void touch() {
	}
}
