/*
 * Holds one app-wide instance that wraps the chat manager's login and logout and keeps at most one
 * registered new-message listener. Adding a listener first unregisters the one held before.
 * Removing unregisters only when the given listener is the one held.
 */
package com.mb.patient.ui.chat;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mb.patient.messege.NewMessageEventListener;

/**
 * 聊天帮助类: 登录、登出和新消息监听.
 */
public class DemoHelper {
	private static DemoHelper instance = new DemoHelper();
	private NewMessageEventListener mNewMessageListener;

	public static DemoHelper getInstance() {
		return instance;
	}

	/**
	 * 应用启动时调用, 清掉上次注册的监听.
	 */
	public void init(Context context) {
		// Only forgets the held listener. It does not unregister it from the chat manager.
		mNewMessageListener = null;
	}

	/**
	 * 注册新消息监听, 替换之前注册的那个(如旧的主界面).
	 */
	public void addNewMessageEventListener(NewMessageEventListener listener) {
		if (mNewMessageListener != null) {
			EMChatManager.getInstance().unregisterEventListener(mNewMessageListener);
		}
		mNewMessageListener = listener;
		EMChatManager.getInstance().registerEventListener(listener);
	}

	public void removeNewMessageEventListener(NewMessageEventListener listener) {
		// The identity check means a stale screen removing itself cannot drop a newer listener
		// that replaced it.
		if (mNewMessageListener == listener) {
			EMChatManager.getInstance().unregisterEventListener(listener);
			mNewMessageListener = null;
		}
	}

	public void login(String username, String password, EMCallBack callback) {
		EMChatManager.getInstance().login(username, password, callback);
	}

	public void logout() {
		EMChatManager.getInstance().logout();
	}
}
