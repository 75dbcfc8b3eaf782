/* Stand-in for the Bmob SDK and its cloud: a chat user, a user with a nickname and an avatar URL. */
package cn.bmob.im.bean;

import cn.bmob.v3.BmobUser;

public class BmobChatUser extends BmobUser {
	private static final long serialVersionUID = 1L;
	private String nick;
	private String avatar;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
