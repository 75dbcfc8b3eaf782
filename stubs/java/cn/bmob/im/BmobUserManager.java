/* Stand-in for the Bmob IM SDK: tells BmobDB who is logged in, from the Bmob stand-in's current user. */
package cn.bmob.im;

import android.content.Context;

import cn.bmob.v3.BmobUser;

public class BmobUserManager {

	private static BmobUserManager instance;
	private Context context;

	/** A null context returns the instance made earlier with the context it was given. */
	public static synchronized BmobUserManager getInstance(Context context) {
		if (instance == null) {
			instance = new BmobUserManager();
		}
		if (context != null) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/** The logged-in user's objectId, or null when nobody is logged in. */
	public String getCurrentUserObjectId() {
		BmobUser user = BmobUser.getCurrentUser(context);
		return user == null ? null : user.getObjectId();
	}
}
