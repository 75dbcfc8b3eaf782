/* Stand-in for the Easemob chat SDK and server: 初始化入口, 让聊天管理器读取本地保存的账号和消息. */
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;

public class EaseUI {
	private static EaseUI instance = new EaseUI();

	public static EaseUI getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}
}
