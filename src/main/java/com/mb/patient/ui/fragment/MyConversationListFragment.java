/*
 * Lists every chat conversation with a display name, last message text and an unread badge, and
 * opens ChatActivity for the tapped one. The list is refilled from the chat manager's
 * conversations on each resume and on each chat event while resumed. Display names are resolved
 * per row through the app's cached consult doctor list, falling back to the raw chat id.
 */
package com.mb.patient.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.mb.patient.app.CustomApplcation;
import com.mb.patient.bean.Doctor;
import com.mb.patient.config.AppConstants;
import com.mb.patient.ui.chat.ChatActivity;
import com.xiaomi.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表
 */
public class MyConversationListFragment extends Fragment implements EMEventListener {

	private ListView lv_conversation;
	/**
	 * Shared by refresh, the adapter and the click handler. Item positions refer to this list's
	 * order.
	 */
	private List<EMConversation> mConversationList = new ArrayList<EMConversation>();
	private ConversationAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
		lv_conversation = (ListView) view.findViewById(R.id.lv_conversation);
		mAdapter = new ConversationAdapter(getActivity());
		lv_conversation.setAdapter(mAdapter);
		lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// The chat id, not the display name, goes to ChatActivity, which uses it to open
				// the conversation.
				intent.putExtra(AppConstants.EXTRA_USER_ID, mConversationList.get(position).getUserName());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Events are handled only while resumed. The full rebuild in refresh covers anything that
		// changed while paused.
		EMChatManager.getInstance().registerEventListener(this);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		refresh();
	}

	private void refresh() {
		mConversationList.clear();
		// The contents are replaced in place so the adapter, which reads mConversationList, sees
		// the new set.
		mConversationList.addAll(EMChatManager.getInstance().getAllConversations());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 聊天编号是医生手机号时显示医生的用户名
	 */
	private String getPeerName(String chatId) {
		// With no cached doctor list, or no doctor whose user's mobile number equals the chat id,
		// the chat id itself is shown. A chat id equal to a doctor's number shows that doctor's
		// username instead.
		List<Doctor> doctorList = CustomApplcation.getInstance().getConsultDoctorList();
		if (doctorList != null) {
			for (Doctor doctor : doctorList) {
				// Doctors without a linked user are skipped, and the first match wins.
				if (doctor.user != null && chatId.equals(doctor.user.getMobilePhoneNumber())) {
					return doctor.user.getUsername();
				}
			}
		}
		return chatId;
	}

	public class ConversationAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ConversationAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mConversationList.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_conversation, parent, false);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);

			EMConversation conversation = mConversationList.get(position);
			// The display name is looked up again for every row each time it is drawn.
			tv_name.setText(getPeerName(conversation.getUserName()));
			tv_message.setText(conversation.getLastMessage().getText());
			int unread = conversation.getUnreadMsgCount();
			tv_unread.setText(String.valueOf(unread));
			// The badge hides at zero, so a conversation opened in ChatActivity, which marks
			// everything read, shows no badge on return.
			tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
