/* Stand-in for the Bmob IM SDK: a chat message as BmobDB stores it (msgTime a number held as a string). */
package cn.bmob.im.bean;

public class BmobMsg {

	private String tag;
	private String conversationId;
	private String content;
	private String toId;
	private String belongId;
	private String belongUsername;
	private String belongAvatar;
	private String belongNick;
	private String msgTime;
	private int msgType;
	private int isReaded;
	private int status;

	public BmobMsg() {
	}

	/** isReaded 2 marks an unread message; conversationId is the two user ids joined by "&". */
	public BmobMsg(String tag, String conversationId, String content, String toId, String belongId, String belongUsername,
			String belongAvatar, String belongNick, String msgTime, int msgType, int isReaded, int status) {
		this.tag = tag;
		this.conversationId = conversationId;
		this.content = content;
		this.toId = toId;
		this.belongId = belongId;
		this.belongUsername = belongUsername;
		this.belongAvatar = belongAvatar;
		this.belongNick = belongNick;
		this.msgTime = msgTime;
		this.msgType = msgType;
		this.isReaded = isReaded;
		this.status = status;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getContent() {
		return content;
	}

	public String getToId() {
		return toId;
	}

	public String getBelongId() {
		return belongId;
	}

	public String getBelongUsername() {
		return belongUsername;
	}

	public String getBelongAvatar() {
		return belongAvatar;
	}

	public String getBelongNick() {
		return belongNick;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public int getStatus() {
		return status;
	}
}
