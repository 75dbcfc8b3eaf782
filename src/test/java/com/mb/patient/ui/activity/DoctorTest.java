/*
 * Logs in the seed patient before every test, then drives the doctor screens and checks both the
 * views and the cloud rows and SMS records they produce. Rows are added with save and read back
 * with BmobQuery, each followed by idle so the async callback has run. started pops queued intents
 * to check navigation.
 */
package com.mb.patient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.sms.BmobSMS;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.mb.patient.bean.AddRequest;
import com.mb.patient.bean.Doctor;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.User;
import com.mb.patient.bean.VisitPay;
import com.mb.patient.ui.chat.ChatActivity;
import com.xiaomi.patient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.mb.patient.AppTestSupport.PATIENT_ID;
import static com.mb.patient.AppTestSupport.idle;
import static com.mb.patient.AppTestSupport.loginPatient;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 我的医生, 医生资料与添加请求, 我的添加请求, 名医咨询. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		LoginActivity login = loginPatient();
		// Drains the intents the login started so they do not show up in the tests' later checks.
		while (shadowOf(login).getNextStartedActivity() != null) { // 登录打开的主界面
		}
	}

	@Test
	public void myDoctorPanel() {
		MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
		idle();
		assertEquals("李明", text(activity.findViewById(R.id.layout_my_doctor), R.id.tv_name));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_scan_qr).getVisibility());
		activity.findViewById(R.id.btn_chat).performClick();
		assertEquals("13900000001", started(activity, ChatActivity.class).getStringExtra("userId"));
	}

	@Test
	public void paidVisitGatesVisitEntry() {
		// day is 86,400,000 ms, so the first pay period ended a day ago and is expired.
		long now = System.currentTimeMillis(), day = 86400000L;
		save(visitPay(now - 2 * day, now - day)); // 已过期
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_pay).getVisibility());
		// With only an expired period, the pay hint shows and tapping the visit entry starts
		// nothing.
		main.findViewById(R.id.layout_visit).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		save(visitPay(now - day, now + day));
		// A new MainActivity is built so that it reads the periods again after the valid one is
		// saved.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.tv_pay).getVisibility());
		main.findViewById(R.id.layout_visit).performClick();
		started(main, VisitListActivity.class);
	}

	@Test
	public void addDoctorRequest() {
		// The size of the SMS list before the request, so the asserts below check exactly one new
		// entry at that index.
		int sent = BmobSMS.SENT.size();
		DoctorDetailActivity detail = detail("doct000002");
		assertEquals("王芳", text(detail.getWindow().getDecorView(), R.id.tv_name));
		detail.findViewById(R.id.btn_add).performClick();
		idle();
		List<AddRequest> rows = requests();
		assertEquals(1, rows.size());
		assertEquals("doct000002", rows.get(0).doctor.getObjectId());
		assertEquals(0, rows.get(0).status.intValue());
		assertEquals(sent + 1, BmobSMS.SENT.size());
		// The SMS goes to the chosen doctor's mobile, and its text names the patient's mobile.
		assertEquals("13900000002", BmobSMS.SENT.get(sent).mobile);
		assertTrue(BmobSMS.SENT.get(sent).text.contains("13800000000"));

		// The waiting request just made to another doctor hides the add button here and shows a
		// toast.
		assertEquals(View.GONE, detail("doct000003").findViewById(R.id.btn_add).getVisibility());
		assertEquals("已经有处理中的添加请求了...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addButtonHiddenOnlyForMyDoctorOrWaitingRequest() {
		assertEquals(View.GONE, detail("doct000001").findViewById(R.id.btn_add).getVisibility());
		assertEquals("已经是我的主治医生", ShadowToast.getTextOfLatestToast());
		// Status 1 is a rejected request; unlike a waiting one, it leaves the add button visible.
		save(request("doct000002", 1)); // 已拒绝的请求不挡
		assertEquals(View.VISIBLE, detail("doct000002").findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void myAddRequestPages() {
		for (int i = 0; i < 12; i++) {
			// Twelve requests with statuses cycling 0, 1, 2; the asserted rows show the waiting,
			// rejected and accepted texts.
			save(request("doct000001", i % 3));
		}
		MyAddRequestActivity activity = Robolectric.buildActivity(MyAddRequestActivity.class).setup().get();
		idle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_add_request);
		// The first page holds ten rows, leaving two for the next page.
		assertEquals(10, rows(lv));
		assertEquals("正在等待审核", text(row(lv, 0), R.id.tv_status));
		assertEquals("已拒绝", text(row(lv, 4), R.id.tv_status));
		assertEquals("李明已经成为您的主治医生", text(row(lv, 9), R.id.tv_status));

		TextView footer = (TextView) lv.findViewById(R.id.xlistview_footer_hint_textview);
		// Clicking the footer loads the remaining two rows, for twelve in total, and its text
		// returns to the load-more prompt.
		footer.performClick();
		idle();
		assertEquals(12, rows(lv));
		assertEquals("加载更多", footer.getText().toString());
		// Refreshing reloads only the first page, which brings the list back to ten rows.
		activity.onRefresh();
		idle();
		assertEquals(10, rows(lv));
	}

	@Test
	public void consultDoctor() {
		ConsultDoctorListActivity list = Robolectric.buildActivity(ConsultDoctorListActivity.class).setup().get();
		idle();
		ListView lv = (ListView) list.findViewById(R.id.lv_doctor);
		// Two consult doctors are listed, and row 1 is the second one.
		assertEquals(2, rows(lv));
		View row = row(lv, 1);
		assertEquals("王芳", text(row, R.id.tv_name));
		row.performClick();
		Intent intent = started(list, ConsultDoctorActivity.class);
		assertEquals("doct000002", intent.getStringExtra("DoctorId"));

		ConsultDoctorActivity doctor = Robolectric.buildActivity(ConsultDoctorActivity.class, intent).setup().get();
		idle();
		assertEquals("王芳", text(doctor.getWindow().getDecorView(), R.id.tv_name));
		doctor.findViewById(R.id.iv_like).performClick();
		idle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// Reads the doctor row back to check what the like saved.
		final List<Doctor> found = new ArrayList<Doctor>();
		BmobQuery<Doctor> query = new BmobQuery<Doctor>();
		query.addWhereEqualTo("objectId", "doct000002");
		query.findObjects(app, new FindListener<Doctor>() {
			public void onSuccess(List<Doctor> list) { found.addAll(list); }
			public void onError(int code, String msg) {}
		});
		idle();
		assertEquals(19, found.get(0).like.intValue());
		assertEquals("副主任医师", found.get(0).title); // 只更新了赞数

		doctor.findViewById(R.id.tv_consult).performClick();
		// Consulting opens a chat whose userId extra is the fixed id "customer" rather than the
		// doctor's mobile.
		assertEquals("customer", started(doctor, ChatActivity.class).getStringExtra("userId"));
	}

	private DoctorDetailActivity detail(String doctorId) {
		// Opens the detail screen for one doctor id passed as the DoctorId extra, and idles until
		// its data has loaded.
		Intent intent = new Intent(app, DoctorDetailActivity.class).putExtra("DoctorId", doctorId);
		DoctorDetailActivity activity = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private VisitPay visitPay(long start, long end) {
		VisitPay pay = new VisitPay();
		// The period belongs to the user logged in by the @Before method.
		pay.user = BmobUser.getCurrentUser(app, User.class);
		pay.startDate = new BmobDate(new Date(start));
		pay.endDate = new BmobDate(new Date(end));
		return pay;
	}

	private AddRequest request(String doctorId, int status) {
		AddRequest request = new AddRequest();
		// The pointers carry only object ids, which is enough for the save to link the rows.
		request.patient = new Patient();
		request.patient.setObjectId(PATIENT_ID);
		request.doctor = new Doctor();
		request.doctor.setObjectId(doctorId);
		request.status = status;
		return request;
	}

	private List<AddRequest> requests() {
		final List<AddRequest> found = new ArrayList<AddRequest>();
		BmobQuery<AddRequest> query = new BmobQuery<AddRequest>();
		// Matches every request of the seed patient, whatever the doctor or status.
		query.addWhereEqualTo("patient", PATIENT_ID);
		query.findObjects(app, new FindListener<AddRequest>() {
			public void onSuccess(List<AddRequest> list) { found.addAll(list); }
			public void onError(int code, String msg) {}
		});
		idle();
		return found;
	}

	private void save(BmobObject object) {
		object.save(app, new SaveListener() {
			public void onSuccess() {}
			// A failed save fails the test at once, so later asserts never run against missing
			// rows.
			public void onFailure(int code, String msg) { fail(msg); }
		});
		idle();
	}

	private static Intent started(Activity activity, Class<?> cls) {
		// Pops the next started intent and checks its target class; when nothing was started, a
		// null intent throws here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static int rows(ListView lv) {
		// Counts data rows only, with header and footer views subtracted.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row view from the adapter at data index i, shifted past the headers, so
		// it works even for rows not laid out on screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
