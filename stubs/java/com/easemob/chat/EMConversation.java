/* Stand-in for the Easemob chat SDK and server: 当前账号与一个对方账号的会话(取出时的消息快照). */
package com.easemob.chat;

import java.util.List;

public class EMConversation {
	private String userName;
	private List<EMMessage> messages;

	EMConversation(String userName, List<EMMessage> messages) {
		this.userName = userName;
		this.messages = messages;
	}

	/** 对方账号 */
	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** 对方发来的未读消息数 */
	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage msg : messages) {
			if (msg.unread && userName.equals(msg.getFrom())) count++;
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		EMChatManager.getInstance().markRead(this);
	}
}
