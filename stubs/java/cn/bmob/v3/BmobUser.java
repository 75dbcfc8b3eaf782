/* Stand-in for the Bmob SDK and its cloud: users (table "_User" for this class and its subclasses),
 * sign-up, login by username or mobile, the remembered current user and password change. */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class BmobUser extends BmobObject {
	private static final long serialVersionUID = 1L;
	private String username;
	private String password;
	private String mobilePhoneNumber;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	/** Refuses a username or mobile already taken; on success this user is the current user. */
	public void signUp(Context c, final SaveListener l) {
		final boolean taken;
		synchronized (Bmob.class) {
			taken = find(c, username) != null || find(c, mobilePhoneNumber) != null;
			if (!taken) {
				saveRow(c);
				setCurrent(c, getObjectId(), getClass());
			}
		}
		Bmob.post(new Runnable() {
			public void run() {
				if (taken) l.onFailure(202, "username or mobilePhoneNumber already taken.");
				else l.onSuccess();
			}
		});
	}

	/** The account in the username field matches a stored username or mobile; the password must match. */
	public void login(Context c, final SaveListener l) {
		// A stored mobile number given in the username field also logs in here; in the Bmob SDK,
		// login matches the username only, and loginByAccount is the call that takes either.
		final JsonObject row;
		synchronized (Bmob.class) {
			JsonObject r = find(c, username);
			row = r != null && password != null && password.equals(r.get("password").getAsString()) ? r : null;
			if (row != null) {
				setObjectId(row.get("objectId").getAsString());
				setCurrent(c, getObjectId(), getClass());
			}
		}
		Bmob.post(new Runnable() {
			public void run() {
				if (row != null) l.onSuccess();
				else l.onFailure(101, "username or password incorrect.");
			}
		});
	}

	public static BmobUser getCurrentUser(Context c) {
		try {
			JsonElement cls = Bmob.db(c).get("_currentClass");
			return getCurrentUser(c, cls == null ? BmobUser.class : Class.forName(cls.getAsString()).asSubclass(BmobUser.class));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T getCurrentUser(Context c, Class<T> cls) {
		synchronized (Bmob.class) {
			JsonObject row = current(c);
			return row == null ? null : fromRow(row, cls);
		}
	}

	public static void logOut(Context c) {
		synchronized (Bmob.class) {
			Bmob.db(c).remove("_current");
			Bmob.db(c).remove("_currentClass");
			Bmob.write();
		}
	}

	public static void updateCurrentUserPassword(Context c, String oldPwd, String newPwd, final UpdateListener l) {
		final boolean ok;
		synchronized (Bmob.class) {
			JsonObject row = current(c);
			ok = row != null && oldPwd != null && oldPwd.equals(row.get("password").getAsString());
			if (ok) {
				row.addProperty("password", newPwd);
				row.addProperty("updatedAt", Bmob.now());
				Bmob.write();
			}
		}
		Bmob.post(new Runnable() {
			public void run() {
				if (ok) l.onSuccess();
				else l.onFailure(210, "old password incorrect.");
			}
		});
	}

	private static JsonObject current(Context c) {
		JsonElement id = Bmob.db(c).get("_current");
		return id == null ? null : Bmob.table(c, "_User").getAsJsonObject(id.getAsString());
	}

	private static void setCurrent(Context c, String id, Class<?> cls) {
		Bmob.db(c).addProperty("_current", id);
		Bmob.db(c).addProperty("_currentClass", cls.getName());
		Bmob.write();
	}

	/** The user whose username or mobile is the account, or null. */
	private static JsonObject find(Context c, String account) {
		if (account == null) return null;
		for (Map.Entry<String, JsonElement> e : Bmob.table(c, "_User").entrySet()) {
			JsonObject r = e.getValue().getAsJsonObject();
			if (r.has("username") && account.equals(r.get("username").getAsString())
					|| r.has("mobilePhoneNumber") && account.equals(r.get("mobilePhoneNumber").getAsString())) return r;
		}
		return null;
	}
}
