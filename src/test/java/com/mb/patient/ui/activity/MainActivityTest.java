/*
 * Robolectric tests drive MainActivity the way a patient reaches it: log in through
 * AppTestSupport, then build the activity from the intent the login screen started. After each
 * action they call AppTestSupport.idle() so queued callbacks finish before the assertions run. The
 * tests cover the tab bar and the lists loaded at startup, the unread-message badge, the
 * double-back exit, the update prompt against a local HTTP server, QR-code routing and logout. The
 * helpers main, update and scan wrap the start-and-idle and result-passing steps that several
 * tests share.
 */
package com.mb.patient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.easemob.chat.EMChatManager;
import com.mb.patient.AppTestSupport;
import com.mb.patient.app.CustomApplcation;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.PatientAppVersion;
import com.mb.patient.bean.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.patient.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 主界面: 标签, 未读角标, 返回键, 应用更新, 扫码, 退出登录. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Application context that the Bmob save and logout calls in these tests need.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Listener that ignores both outcomes, so a setup save never fails a test by itself; the
	 * effect of each save is checked later through the screens.
	 */
	private static final SaveListener NONE = new SaveListener() {
		public void onSuccess() {}
		public void onFailure(int code, String msg) {}
	};

	@Test
	public void mainShowsTabsListsBadgeAndLeavesOnSecondBack() throws Exception {
		// Starts MainActivity with the intent the login screen started next, so it opens the same
		// way as after a real login.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				shadowOf(AppTestSupport.loginPatient()).getNextStartedActivity()).setup();
		MainActivity a = controller.get();
		// Lets the startup loads finish before the tab bar and the lists are counted.
		AppTestSupport.idle();
		assertEquals(4, ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		// The consult doctor list and the patient list sit in the CustomApplcation singleton,
		// filled while the main screen starts: three doctors and one patient for the logged-in
		// account.
		assertEquals(3, CustomApplcation.getInstance().getConsultDoctorList().size());
		assertEquals(1, CustomApplcation.getInstance().getPatientList().size());
		assertEquals(View.GONE, a.badgeView.getVisibility());
		// A chat message from another number to the logged-in patient's mobile must raise the
		// unread count from nothing (badge hidden) to 1.
		EMChatManager.deliver("13900000001", AppTestSupport.PATIENT_MOBILE, "复查结果正常");
		AppTestSupport.idle();
		assertEquals(View.VISIBLE, a.badgeView.getVisibility());
		assertEquals("1", a.badgeView.getText().toString());
		// The first back press only shows the hint toast and keeps the task in front; the second
		// press, sent straight after it, moves the task to the back.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(a).isTaskMovedToBack());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(a).isTaskMovedToBack());
		controller.destroy(); // 关掉的主界面不再收新消息
		// After destroy, a second message must leave the badge at "1"; a count of "2" would mean
		// the destroyed screen still counts messages.
		EMChatManager.deliver("13900000001", AppTestSupport.PATIENT_MOBILE, "下周复查");
		AppTestSupport.idle();
		assertEquals("1", a.badgeView.getText().toString());
	}

	@Test
	public void updateOffersNewerVersionAndChecksDownload() throws Exception {
		// Port 0 lets the system pick a free port, and binding to loopback keeps the server local
		// to the test machine.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/patient.apk", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The declared length 6 matches the six bytes of "no apk", so the client reads a
				// complete body that is not a valid package.
				ex.sendResponseHeaders(200, 6);
				ex.getResponseBody().write("no apk".getBytes());
				ex.close();
			}
		});
		server.start();
		// The base URL uses the port the server actually bound, read back after start.
		String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		try {
			main(AppTestSupport.loginPatient());
			// With no newer version stored yet, the main screen must not show a SweetAlert update
			// prompt.
			assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
			// "/patient.apk" returns the six-byte body, which fails the file check; "/none.apk"
			// has no handler, so the server answers 404 and the download reports that status.
			assertEquals("更新文件校验失败", update(url + "/patient.apk"));
			assertEquals("更新文件下载失败:HTTP 404", update(url + "/none.apk"));
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			server.stop(0);
		}
	}

	@Test
	public void scanOpensDoctorDetailOrRefusesOtherFormat() {
		// Signs up a second account and gives it a Patient record, so the scan test runs as a user
		// other than the default patient.
		User user = new User();
		user.setUsername("李雷");
		user.setPassword("abc");
		user.setMobilePhoneNumber("13811112222");
		user.signUp(app, NONE);
		AppTestSupport.idle();
		Patient patient = new Patient();
		patient.user = user;
		patient.save(app, NONE);
		// Clears the session left by signUp, so AppTestSupport.login can sign in with the new
		// phone number and password.
		BmobUser.logOut(app);
		MainActivity a = main(AppTestSupport.login("13811112222", "abc"));
		scan(a, "mobkits://doct000001");
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("doct000001", detail.getStringExtra("DoctorId"));
		// The same id without the prefix is refused with a toast, and no activity is started.
		scan(a, "doct000001");
		assertEquals("无法识别的格式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void logoutClosesMainAndOpensLogin() {
		MainActivity a = main(AppTestSupport.loginPatient());
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		AppTestSupport.idle();
		a.findViewById(R.id.btn_logout).performClick();
		AppTestSupport.idle();
		// Logout must clear the current Bmob user, finish the main screen and start LoginActivity.
		assertNull(BmobUser.getCurrentUser(app));
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** 打开登录界面启动的主界面. */
	private static MainActivity main(Activity login) {
		// Takes the intent that the login activity started and builds MainActivity from it, then
		// idles so the startup loads have landed.
		MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		AppTestSupport.idle();
		return a;
	}

	/** 云端有了新版本, 再打开主界面并在提示框里点"更新"; 返回最后的提示. */
	private String update(String url) {
		// Stores a version record with versionCode 2, which the test needs to count as newer than
		// the app, so the next MainActivity start shows the update prompt.
		PatientAppVersion version = new PatientAppVersion();
		version.type = 1;
		version.versionCode = 2;
		version.url = url;
		version.save(app, NONE);
		// A fresh main screen, built with no intent, checks the stored version while it starts.
		Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.idle();
		// Pressing the prompt's confirm button starts the download.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// While the latest toast is still the background-download notice, idle again, for at most
		// 50 rounds. The loop stops as soon as another toast, such as the failure message,
		// appears; if none does, the notice text is returned and the caller's assertion fails.
		for (int i = 0; i < 50 && "已切换至后台下载".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppTestSupport.idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** 点扫码, 在扫码界面得到code, 结果交回主界面. */
	private static void scan(MainActivity a, String code) {
		// The scan icon has to be on screen, since a click on a hidden view would not reflect what
		// a user can do.
		assertTrue(a.findViewById(R.id.iv_scan_qr).isShown());
		a.findViewById(R.id.iv_scan_qr).performClick();
		// The intent MainActivity started for the scan screen, kept so the result can be matched
		// to its request.
		Intent request = shadowOf(a).getNextStartedActivity();
		// Builds the capture screen from that intent, types the code into its edit field and
		// presses button1 so that it sets a result.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		((EditText) capture.findViewById(android.R.id.edit)).setText(code);
		capture.findViewById(android.R.id.button1).performClick();
		// Hands the capture screen's result code and intent back to MainActivity against the
		// original request, then idles so the routing runs.
		shadowOf(a).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		AppTestSupport.idle();
	}
}
