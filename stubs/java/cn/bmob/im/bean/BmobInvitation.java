/* Stand-in for the Bmob IM SDK: a friend invitation as BmobDB stores it. */
package cn.bmob.im.bean;

public class BmobInvitation {

	private String fromid;
	private String fromname;
	private String avatar;
	private String nick;
	private long time;
	private int status;

	/** status 2 marks a new invitation, 1 an agreed one. */
	public BmobInvitation(String fromid, String fromname, String avatar, String nick, long time, int status) {
		this.fromid = fromid;
		this.fromname = fromname;
		this.avatar = avatar;
		this.nick = nick;
		this.time = time;
		this.status = status;
	}

	public String getFromid() {
		return fromid;
	}

	public String getFromname() {
		return fromname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public long getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}
}
