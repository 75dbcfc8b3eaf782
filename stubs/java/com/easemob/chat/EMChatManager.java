/* Stand-in for the Easemob chat SDK and server: 账号和消息保存在应用files目录的easemob_chat.json里(重启后仍在),
 * 当前登录账号也保存在里面. 收到消息的账号正在登录时, 已注册的监听器在主线程收到新消息事件.
 * deliver(from, to, text) 是服务器的投递入口: 测试用它模拟别的账号发来消息, sendMessage 也经由它. */
package com.easemob.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private File mFile;
	private Store mStore = new Store();
	private List<EMEventListener> mListeners = new ArrayList<EMEventListener>();

	/** 保存的数据: 账号(用户名->密码), 全部消息(按到达顺序), 当前登录账号 */
	static class Store {
		HashMap<String, String> accounts = new HashMap<String, String>();
		ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
		String current;
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 读取保存的数据(EaseUI.init调用), 清空监听器 */
	public synchronized void init(Context context) {
		mFile = new File(context.getFilesDir(), "easemob_chat.json");
		mStore = new Store();
		mListeners.clear();
		if (mFile.exists()) {
			try {
				FileReader reader = new FileReader(mFile);
				mStore = new Gson().fromJson(reader, Store.class);
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else { // 新的服务器: Bmob种子数据的每个用户都有注册时建的聊天账号(手机号, 没有手机号时用用户名)
			JsonObject users = new Gson().fromJson(new InputStreamReader(EMChatManager.class.getResourceAsStream("/bmob_seed.json"),
					StandardCharsets.UTF_8), JsonObject.class).getAsJsonObject("_User");
			for (String id : users.keySet()) {
				JsonObject u = users.getAsJsonObject(id);
				// In this stub every seeded chat account gets the same fixed password, whereas the
				// real server keeps the password each account was created with.
				mStore.accounts.put((u.has("mobilePhoneNumber") ? u.get("mobilePhoneNumber") : u.get("username")).getAsString(), "12345678");
			}
		}
	}

	private void save() {
		if (mFile == null) return;
		try {
			FileWriter writer = new FileWriter(mFile);
			new Gson().toJson(mStore, writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** 注册账号: 名称不合法 -1025, 已存在 -1015 */
	public synchronized void createAccountOnServer(String user, String pwd) throws EaseMobException {
		if (user == null || !user.matches("[A-Za-z0-9_.-]+")) {
			throw new EaseMobException(-1025, "illegal user name");
		}
		if (mStore.accounts.containsKey(user)) {
			throw new EaseMobException(-1015, "user already exists");
		}
		mStore.accounts.put(user, pwd);
		save();
	}

	/** 登录: 账号须存在且密码正确, 否则 onError(-1005) */
	public void login(String user, String pwd, final EMCallBack cb) {
		final boolean ok;
		synchronized (this) {
			ok = pwd != null && pwd.equals(mStore.accounts.get(user));
			if (ok) {
				mStore.current = user;
				save();
			}
		}
		// The credentials are checked only against the saved map, with no round trip to a server
		// as in the real SDK. The answer is merely posted to the main thread's queue, so the
		// callback still runs after login has returned.
		post(new Runnable() {
			public void run() {
				if (ok) {
					cb.onSuccess();
				} else {
					cb.onError(-1005, "用户名或密码错误");
				}
			}
		});
	}

	public synchronized void logout() {
		mStore.current = null;
		save();
	}

	/** 当前登录账号, 未登录为null */
	public synchronized String getCurrentUser() {
		return mStore.current;
	}

	public synchronized void registerEventListener(EMEventListener listener) {
		if (!mListeners.contains(listener)) mListeners.add(listener);
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		mListeners.remove(listener);
	}

	/** 当前账号的未读消息总数 */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMMessage msg : mStore.messages) {
			if (msg.unread && msg.getTo().equals(mStore.current)) count++;
		}
		return count;
	}

	/** 当前账号与peer的会话 */
	public synchronized EMConversation getConversation(String peer) {
		List<EMMessage> list = new ArrayList<EMMessage>();
		for (EMMessage msg : mStore.messages) {
			if (peer.equals(msg.peerOf(mStore.current))) list.add(msg);
		}
		return new EMConversation(peer, list);
	}

	/** 当前账号的全部会话, 最近有消息的在前 */
	public synchronized List<EMConversation> getAllConversations() {
		LinkedHashSet<String> peers = new LinkedHashSet<String>();
		for (int i = mStore.messages.size() - 1; i >= 0; i--) {
			String peer = mStore.messages.get(i).peerOf(mStore.current);
			if (peer != null) peers.add(peer);
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (String peer : peers) {
			list.add(getConversation(peer));
		}
		return list;
	}

	synchronized void markRead(EMConversation conversation) {
		for (EMMessage msg : conversation.getAllMessages()) {
			if (conversation.getUserName().equals(msg.getFrom())) msg.unread = false;
		}
		save();
	}

	/** 当前账号发一条文字消息给to: 未登录 -1002 */
	public void sendMessage(String to, String text) throws EaseMobException {
		String me = getCurrentUser();
		if (me == null) {
			throw new EaseMobException(-1002, "未登录");
		}
		deliver(me, to, text);
	}

	/** 服务器投递from发给to的消息(to的账号登录后可见); to正在登录时通知监听器 */
	public static void deliver(String from, String to, String text) {
		final EMMessage msg = new EMMessage(from, to, text);
		synchronized (instance) {
			Store store = instance.mStore;
			store.messages.add(msg);
			instance.save();
			if (!to.equals(store.current)) return;
		}
		post(new Runnable() {
			public void run() {
				List<EMEventListener> listeners;
				synchronized (instance) {
					listeners = new ArrayList<EMEventListener>(instance.mListeners);
				}
				for (EMEventListener listener : listeners) {
					listener.onEvent(new EMNotifierEvent(msg));
				}
			}
		});
	}
}
