/*
 * Drives the registration and login screens through their views. Results are checked on screen, in
 * the cloud tables through BmobQuery counts, and through the chat account created at sign-up.
 */
package com.mb.patient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.CountListener;

import com.devspark.appmsg.AppMsg;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mb.patient.AppTestSupport;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.User;
import com.mb.patient.config.AppConstants;
import com.mb.patient.utils.CacheUtils;
import com.xiaomi.patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 注册和登录. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * This mobile is used only for new sign-ups; the failing sign-up test expects no user row with
	 * it.
	 */
	private static final String MOBILE = "13811112222";
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void signUpCreatesUserPatientAndChatAccount() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		int[] ids = {R.id.et_name, R.id.et_mobile, R.id.et_age, R.id.et_password_1, R.id.et_password_2};
		String[] values = {"李雷", MOBILE, "30", "abc", "abc"};
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
		pickGender(a);
		a.findViewById(R.id.ibtn_confirm).performClick();
		AppTestSupport.idle();
		// Confirms the SweetAlert dialog shown after a successful save. idleFor then advances the
		// main looper clock two seconds, so delayed posts run before the screen is checked for
		// finishing.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppTestSupport.idle();
		assertTrue(a.isFinishing());
		String userId = BmobUser.getCurrentUser(app).getObjectId();
		assertEquals(1, count(User.class, "objectId", userId, "mobilePhoneNumber", MOBILE));
		// Gender 2 is the value stored after picking the second list item in pickGender, as
		// asserted here.
		assertEquals(1, count(Patient.class, "user", userId, "age", 30, "gender", 2));
		final boolean[] chat = {false};
		// A successful chat login with this mobile and password shows that sign-up also created
		// the chat account.
		EMChatManager.getInstance().login(MOBILE, "12345678", new EMCallBack() {
			public void onSuccess() { chat[0] = true; }
			public void onError(int code, String message) {}
			public void onProgress(int progress, String status) {}
		});
		AppTestSupport.idle();
		assertTrue(chat[0]);
	}

	@Test
	public void signUpRefusesEmptyFieldsAndPasswordMismatch() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		int[] ids = {R.id.et_name, R.id.et_mobile, R.id.et_age, R.id.et_gender, R.id.et_password_1, R.id.et_password_2};
		String[] values = {"李雷", MOBILE, "30", null, "abc", "abd"};
		String[] errors = {"姓名不能为空", "手机不能为空", "年龄不能为空", "请选择性别", "请设置登录密码", "密码不一致"};
		// Each round clicks confirm with the fields filled so far, expects the error for the first
		// empty one, then fills it; for example, round 3 finds gender unset and picks it. The last
		// round still sees password 2 empty, which gives the mismatch error.
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(R.id.ibtn_confirm).performClick();
			assertEquals(errors[i], appMsg(a));
			if (values[i] == null) pickGender(a);
			else ((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
		// With both passwords now set but different, the mismatch error remains and no user is
		// created.
		a.findViewById(R.id.ibtn_confirm).performClick();
		assertEquals("密码不一致", appMsg(a));
		AppTestSupport.idle();
		assertEquals(0, count(User.class, "mobilePhoneNumber", MOBILE));
	}

	@Test
	public void loginKeepsPatientOpensMainAndIsRemembered() throws Exception {
		LoginActivity a = AppTestSupport.loginPatient();
		assertStartedMain(a);
		assertEquals(AppTestSupport.PATIENT_ID, CacheUtils.getStringValue(app, AppConstants.PATIENT_ID));
		assertEquals(AppTestSupport.PATIENT_MOBILE, EMChatManager.getInstance().getCurrentUser());
		// A new login screen opened with no input goes straight to the main screen, so the earlier
		// login was remembered.
		assertStartedMain(Robolectric.buildActivity(LoginActivity.class).setup().get());
	}

	@Test
	public void loginRefusesWrongPassword() {
		LoginActivity a = AppTestSupport.login(AppTestSupport.PATIENT_MOBILE, "654321");
		assertTrue(appMsg(a).startsWith("登录失败:"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(BmobUser.getCurrentUser(app));
	}

	private static void assertStartedMain(Activity a) {
		// Pops the next started intent, so each call consumes one start.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** 点性别, 在弹出的列表里选"女". */
	private static void pickGender(Activity a) {
		a.findViewById(R.id.et_gender).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}

	/** 底部提示条的文字, 读后关掉以便显示下一条. */
	private static String appMsg(Activity a) {
		AppTestSupport.idle();
		String text = ((TextView) a.findViewById(android.R.id.message)).getText().toString();
		AppMsg.cancelAll(a);
		return text;
	}

	/** 云端表里符合 键=值 的行数. */
	private <T> int count(Class<T> table, Object... where) {
		// Starts at -1 so that a failed or unanswered query fails the equality checks instead of
		// reading as zero rows.
		final int[] n = {-1};
		BmobQuery<T> query = new BmobQuery<T>();
		// Arguments come as key, value pairs, and each pair becomes an equality filter; for
		// example, count(User.class, "objectId", id) filters on one key.
		for (int i = 0; i < where.length; i += 2) {
			query.addWhereEqualTo((String) where[i], where[i + 1]);
		}
		query.count(app, table, new CountListener() {
			public void onSuccess(int count) { n[0] = count; }
			public void onFailure(int code, String msg) {}
		});
		AppTestSupport.idle();
		return n[0];
	}
}
