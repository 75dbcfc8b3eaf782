/* Stand-in for the Bmob IM SDK: a recent conversation as BmobDB stores it. */
package cn.bmob.im.bean;

public class BmobRecent implements Comparable<BmobRecent> {

	private String targetid;
	private String userName;
	private String nick;
	private String avatar;
	private String message;
	private long time;
	private int type;

	public BmobRecent(String targetid, String userName, String nick, String avatar, String message, long time, int type) {
		this.targetid = targetid;
		this.userName = userName;
		this.nick = nick;
		this.avatar = avatar;
		this.message = message;
		this.time = time;
		this.type = type;
	}

	public String getTargetid() {
		return targetid;
	}

	public String getUserName() {
		return userName;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	/** Newest first. */
	@Override
	public int compareTo(BmobRecent another) {
		return Long.compare(another.time, time);
	}
}
