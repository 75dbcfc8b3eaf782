/* Stand-in for the Bmob IM SDK: its debug switch, read by PushLog. */
package cn.bmob.im;

public class BmobChat {

	/** When true PushLog prints its messages. */
	public static boolean DEBUG_MODE = false;
}
