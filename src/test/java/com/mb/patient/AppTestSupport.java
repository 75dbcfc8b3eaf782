/*
 * Shared test helpers. idle pumps the main looper so that callbacks posted from background threads
 * run. login drives the real login screen through its views, then idles so the asynchronous result
 * arrives before the caller asserts.
 */
package com.mb.patient;

import android.os.Looper;
import android.widget.EditText;

import com.mb.patient.ui.activity.LoginActivity;
import com.xiaomi.patient.R;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** 测试共用: 运行主线程消息(等后台线程的回调), 以种子患者登录. */
public final class AppTestSupport {

	/** 种子数据里的患者: 张三, 绑定医生 doct000001. */
	public static final String PATIENT_MOBILE = "13800000000";
	public static final String PATIENT_ID = "pati000001";

	public static void idle() {
		// Twenty rounds with 20 ms sleeps give background work about 400 ms to post its callbacks;
		// an interrupt ends the wait early.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** 像用户一样在登录界面输入手机号和密码并登录. */
	public static LoginActivity login(String mobile, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		idle();
		return activity;
	}

	public static LoginActivity loginPatient() {
		return login(PATIENT_MOBILE, "123456");
	}
}
