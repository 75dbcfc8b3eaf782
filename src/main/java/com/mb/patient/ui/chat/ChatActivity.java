/*
 * Shows one chat conversation as plain text lines, with the peer id taken from the intent extra,
 * and sends typed text to that peer. While in the foreground it listens for chat events and
 * rebuilds the whole list on each one, marking every message read. The listener is added in
 * onResume and removed in onPause, so a paused screen gets no events. Sending also rebuilds the
 * list so the new message shows at once.
 */
package com.mb.patient.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.mb.patient.config.AppConstants;
import com.mb.patient.ui.activity.BaseActivity;
import com.xiaomi.patient.R;

import java.util.ArrayList;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements EMEventListener {

	private String mUserId;
	private ListView lv_message;
	private EditText et_message;
	/**
	 * Backing list handed to the adapter. refresh clears and refills it in place so the adapter
	 * keeps reading the same list.
	 */
	private ArrayList<String> mMessageList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mUserId = getIntent().getStringExtra(AppConstants.EXTRA_USER_ID);
		setTitleWithoutDoneButton(mUserId);

		lv_message = (ListView) findViewById(R.id.lv_message);
		et_message = (EditText) findViewById(R.id.et_message);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMessageList);
		lv_message.setAdapter(mAdapter);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this);
		// Reloads on every return to pick up messages that arrived while paused.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		refresh();
	}

	/**
	 * 重新读取会话消息并标为已读
	 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(mUserId);
		// Opening the screen or receiving any event marks the whole conversation read.
		conversation.markAllMessagesAsRead();
		mMessageList.clear();
		for (EMMessage msg : conversation.getAllMessages()) {
			// A message from the peer is labelled with the peer id, and every other message,
			// including sent ones, with "我".
			String name = mUserId.equals(msg.getFrom()) ? mUserId : "我";
			mMessageList.add(name + "：" + msg.getText());
		}
		mAdapter.notifyDataSetChanged();
	}

	private void sendMessage() {
		String text = et_message.getText().toString();
		// Empty input is ignored without a toast.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		try {
			EMChatManager.getInstance().sendMessage(mUserId, text);
			// The input is cleared only when the send does not throw, so failed text stays in the
			// field for a retry.
			et_message.setText("");
			refresh();
		} catch (EaseMobException e) {
			ShowToast("发送失败: " + e.getMessage());
		}
	}
}
