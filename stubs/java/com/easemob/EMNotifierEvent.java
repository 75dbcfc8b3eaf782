/* Stand-in for the Easemob chat SDK and server: 新消息事件, 带着到达的消息. */
package com.easemob;

import com.easemob.chat.EMMessage;

public class EMNotifierEvent {
	private EMMessage data;

	public EMNotifierEvent(EMMessage data) {
		this.data = data;
	}

	public EMMessage getData() {
		return data;
	}
}
