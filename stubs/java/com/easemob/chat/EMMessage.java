/* Stand-in for the Easemob chat SDK and server: 一条文字消息. */
package com.easemob.chat;

public class EMMessage {
	private String from;
	private String to;
	private String text;
	boolean unread = true;

	EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	/** 对方账号(me既非发送方也非接收方时为null) */
	String peerOf(String me) {
		if (me == null) return null;
		if (me.equals(from)) return to;
		if (me.equals(to)) return from;
		return null;
	}
}
