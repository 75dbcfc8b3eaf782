/*
 * Logs in the seed patient and exercises the profile, password, chat and news screens end to end.
 * Cloud rows and chat state are read back to confirm what was saved. text, open and dialog come
 * from the static import of RecordsTest; tab switches MainActivity to one tab and returns its
 * list.
 */
package com.mb.patient.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.GetListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.mb.patient.AppTestSupport;
import com.mb.patient.bean.Patient;
import com.mb.patient.ui.chat.ChatActivity;
import com.mk.doctor.http.NewsServer;
import com.xiaomi.patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.mb.patient.AppTestSupport.idle;
import static com.mb.patient.AppTestSupport.loginPatient;
import static com.mb.patient.ui.activity.RecordsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 个人资料, 聊天, 医学资讯. */
@RunWith(RobolectricTestRunner.class)
public class InfoChatNewsTest {

	/**
	 * The chat id of the seed patient's doctor; the doctor side logs in with it later.
	 */
	private static final String DOCTOR = "13900000001";

	@Test
	public void myInfoAndAddress() {
		loginPatient();
		ActivityController<SetMyInfoActivity> info = Robolectric.buildActivity(SetMyInfoActivity.class).setup();
		idle();
		assertEquals("张三", text(info.get(), R.id.tv_name));
		assertEquals("13800000000", text(info.get(), R.id.tv_mobile));
		assertEquals("北京市东城区东单北大街1号", text(info.get(), R.id.tv_address));

		// Tapping the address row opens the address editor, prefilled with the current address.
		info.get().findViewById(R.id.layout_address).performClick();
		AddressSetActivity address = open(info.get(), AddressSetActivity.class);
		assertEquals("北京市东城区东单北大街1号", text(address, R.id.et_address));
		((EditText) address.findViewById(R.id.et_address)).setText("北京市西城区1号");
		address.findViewById(R.id.ibtn_confirm).performClick();
		idle();
		assertEquals("保存成功", dialog().getTitleText());
		// Pausing and resuming the profile screen makes it show the saved address.
		info.pause().resume();
		idle();
		assertEquals("北京市西城区1号", text(info.get(), R.id.tv_address));

		final Patient[] patient = new Patient[1];
		// Loads the seed patient row by object id through GetListener; the asserts run after idle
		// has delivered it.
		new BmobQuery<Patient>().getObject(RuntimeEnvironment.getApplication(), AppTestSupport.PATIENT_ID, new GetListener<Patient>() {
			public void onSuccess(Patient p) { patient[0] = p; }
			public void onFailure(int code, String msg) { fail(msg); }
		});
		idle();
		assertEquals(Integer.valueOf(45), patient[0].age); // 只改地址, 其他资料不变
		assertEquals("doct000001", patient[0].doctor.getObjectId());
		assertEquals("user000004", patient[0].user.getObjectId());
	}

	@Test
	public void changePassword() {
		loginPatient();
		// Mismatched new passwords are refused with a toast.
		PasswordSetActivity set = setPassword("123456", "654321", "654322");
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		// A wrong old password gives an error dialog, and dismissing it finishes the screen.
		set = setPassword("000000", "654321", "654321");
		assertEquals(SweetAlertDialog.ERROR_TYPE, dialog().getAlerType());
		assertEquals("密码修改失败", dialog().getTitleText());
		dialog().dismiss();
		idle();
		assertTrue(set.isFinishing());

		setPassword("123456", "654321", "654321");
		assertEquals("密码修改成功", dialog().getTitleText());
		// After logging out, the old password no longer logs in and the new one does.
		BmobUser.logOut(RuntimeEnvironment.getApplication());
		AppTestSupport.login(AppTestSupport.PATIENT_MOBILE, "123456");
		assertNull(BmobUser.getCurrentUser(RuntimeEnvironment.getApplication()));
		AppTestSupport.login(AppTestSupport.PATIENT_MOBILE, "654321");
		assertNotNull(BmobUser.getCurrentUser(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void chatWithDoctor() throws Exception {
		EMChatManager chat = EMChatManager.getInstance();
		loginPatient();
		// A message from the doctor is delivered before the main screen exists, so the
		// conversation list shows it as one unread.
		EMChatManager.deliver(DOCTOR, AppTestSupport.PATIENT_MOBILE, "您好，今天感觉怎么样？");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView conversations = tab(main.get(), 1, R.id.lv_conversation);
		View item = conversations.getChildAt(0);
		assertEquals("李明", text(item, R.id.tv_name));
		assertEquals("您好，今天感觉怎么样？", text(item, R.id.tv_message));
		assertEquals("1", text(item, R.id.tv_unread));

		conversations.performItemClick(item, 0, 0);
		// Pausing main here and resuming it after the reply lets the list refresh and drop the
		// unread badge.
		main.pause();
		ChatActivity chatScreen = open(main.get(), ChatActivity.class);
		assertEquals(DOCTOR, chatScreen.getIntent().getStringExtra("userId"));
		((EditText) chatScreen.findViewById(R.id.et_message)).setText("好多了，谢谢");
		chatScreen.findViewById(R.id.btn_send).performClick();
		idle();
		ListView messages = (ListView) chatScreen.findViewById(R.id.lv_message);
		// Sent messages appear in the adapter with the 我： prefix, here at position 1.
		assertEquals("我：好多了，谢谢", messages.getAdapter().getItem(1));
		main.resume();
		idle();
		assertEquals(View.GONE, conversations.getChildAt(0).findViewById(R.id.tv_unread).getVisibility());

		chat.logout(); // 医生登录后收到这条消息
		chat.login(DOCTOR, "12345678", new EMCallBack() {
			public void onSuccess() {}
			public void onError(int code, String message) { fail(message); }
			public void onProgress(int progress, String status) {}
		});
		idle();
		// The doctor's conversation is keyed by the patient's mobile.
		EMConversation doctorSide = chat.getConversation(AppTestSupport.PATIENT_MOBILE);
		assertEquals(1, doctorSide.getUnreadMsgCount());
		assertEquals("好多了，谢谢", doctorSide.getLastMessage().getText());
	}

	@Test
	public void medicalNews() throws Exception {
		// start returns the server's base URL, which is used below to check the link that was
		// opened.
		String server = NewsServer.start();
		loginPatient();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView news = tab(main, 2, R.id.listview);
		// Polls up to 100 idle rounds, about 40 seconds, until the news list has child views.
		for (int i = 0; i < 100 && news.getChildCount() == 0; i++) {
			idle();
		}
		assertEquals(4, news.getAdapter().getCount());
		assertEquals("春季流感高发，专家提醒做好防护", text(news.getChildAt(0), R.id.tv_title));
		// Tapping the first item fires an ACTION_VIEW intent for that item's page on the news
		// server.
		news.performItemClick(news.getChildAt(0), 0, 0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(server + "/news/1"), view.getData());
	}

	/** 主界面切到第index个标签, 返回该页的列表. */
	private static ListView tab(MainActivity main, int index, int listId) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Idling lets the tab's fragment attach before its list is looked up.
		idle();
		// Looks for the list inside the tab content container.
		return (ListView) main.findViewById(R.id.realtabcontent).findViewById(listId);
	}

	private static PasswordSetActivity setPassword(String old, String new1, String new2) {
		// Builds a fresh password screen for each attempt, fills in the old and both new
		// passwords, confirms and idles.
		PasswordSetActivity set = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
		((EditText) set.findViewById(R.id.et_old_password)).setText(old);
		((EditText) set.findViewById(R.id.et_new_password_1)).setText(new1);
		((EditText) set.findViewById(R.id.et_new_password_2)).setText(new2);
		set.findViewById(R.id.ibtn_confirm).performClick();
		idle();
		return set;
	}
}
