/*
 * Tests the visit (follow-up schedule) list with its date filter, and the purchase of aftercare
 * plans through the BP payment calls. A patient is logged in before each test, and
 * BP.paidForTests, a static flag, is reset afterwards so the paid state does not leak into the
 * next test. By default BP answers unpaid; setting the flag makes it answer paid. Saved VisitPay
 * rows are read back with a query for the current user.
 */
package com.mb.patient.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import c.b.BP;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mb.patient.bean.FollowSchedule;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.VisitPay;
import com.xiaomi.patient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static com.mb.patient.AppTestSupport.PATIENT_ID;
import static com.mb.patient.AppTestSupport.idle;
import static com.mb.patient.AppTestSupport.loginPatient;
import static org.junit.Assert.*;

/** 康复助手(随访日程)和购买术后康复关怀. */
@RunWith(RobolectricTestRunner.class)
public class VisitTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		loginPatient();
	}

	@After
	public void unpaid() {
		// Static flag, so it has to be reset after each test.
		BP.paidForTests = false;
	}

	@Test
	public void visitListWithDateFilter() {
		FollowSchedule past = new FollowSchedule(); // 已过去的复查
		past.patient = new Patient();
		past.patient.setObjectId(PATIENT_ID);
		past.content = "术后拆线";
		// GregorianCalendar months start at 0, so month 11 is December: 2015-12-01 09:00, a date
		// in the past.
		past.date = new BmobDate(new GregorianCalendar(2015, 11, 1, 9, 0).getTime());
		past.save(app, new SaveListener() {
			public void onSuccess() {}
			public void onFailure(int code, String msg) { fail(msg); }
		});
		VisitListActivity activity = Robolectric.buildActivity(VisitListActivity.class).setup().get();
		idle();
		ListView lv = (ListView) activity.findViewById(R.id.lv_visit);
		// Without a chosen date the list shows only the upcoming visits, in this order, so the
		// past visit is not listed; a single page leaves the load-more footer hidden.
		assertEquals(Arrays.asList("复查血常规、泌尿系B超", "门诊复查，评估排尿情况", "复查前列腺特异性抗原"), contents(lv));
		assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());

		// onDateSet takes a zero-based month: 2 means March, shown as "2030年3月10日", and only the
		// visit on that day remains.
		activity.onDateSet(null, 2030, 2, 10);
		idle();
		assertEquals("2030年3月10日", ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(Arrays.asList("门诊复查，评估排尿情况"), contents(lv));
		// 选定日期的条件取代"今天以后", 过去的那天也能查
		activity.onDateSet(null, 2015, 11, 1);
		// Month 11 with day 1 selects 2015-12-01, the past visit saved above.
		idle();
		assertEquals(Arrays.asList("术后拆线"), contents(lv));
	}

	@Test
	public void unpaidAnswerSavesNothing() {
		VisitPayActivity activity = Robolectric.buildActivity(VisitPayActivity.class).setup().get();
		// With the flag off, BP fails the payment, so the screen shows an error dialog and no
		// VisitPay is saved.
		activity.findViewById(R.id.ibtn_confirm).performClick();
		idle();
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlerType());
		assertTrue(dialog.getTitleText().startsWith("支付发生错误"));
		assertEquals(0, pays().size());
	}

	@Test
	public void paidAnswerSavesVisitPay() throws Exception {
		BP.paidForTests = true;
		// buttons and months are matched by index: rb_1 buys 1 month, rb_2 3 months, rb_3 6
		// months.
		int[] buttons = {R.id.rb_1, R.id.rb_2, R.id.rb_3};
		int[] months = {1, 3, 6};
		for (int button : buttons) {
			VisitPayActivity activity = Robolectric.buildActivity(VisitPayActivity.class).setup().get();
			((RadioGroup) activity.findViewById(R.id.rg_category)).check(button);
			activity.findViewById(R.id.ibtn_confirm).performClick();
			idle();
			assertEquals("支付完成", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
		}
		// pays() orders by type, and the loop below pairs row i with months[i], so it relies on
		// type order matching button order.
		List<VisitPay> pays = pays();
		assertEquals(3, pays.size());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < 3; i++) {
			Calendar end = Calendar.getInstance();
			// The end date has to equal the start date plus the plan's months, in the same text
			// format; for example, a start of 2016-01-10 10:00:00 with 3 months gives 2016-04-10
			// 10:00:00.
			end.setTime(format.parse(pays.get(i).startDate.getDate()));
			end.add(Calendar.MONTH, months[i]);
			assertEquals(format.format(end.getTime()), pays.get(i).endDate.getDate());
		}
	}

	private List<VisitPay> pays() {
		final List<VisitPay> found = new ArrayList<VisitPay>();
		BmobQuery<VisitPay> query = new BmobQuery<VisitPay>();
		// Only the current user's payments are read.
		query.addWhereEqualTo("user", BmobUser.getCurrentUser(app).getObjectId());
		query.order("type");
		query.findObjects(app, new FindListener<VisitPay>() {
			public void onSuccess(List<VisitPay> list) { found.addAll(list); }
			// Errors are ignored, so a failed query returns an empty list and the size assertions
			// catch it.
			public void onError(int code, String msg) {}
		});
		idle();
		return found;
	}

	private static List<String> contents(ListView lv) {
		List<String> list = new ArrayList<String>();
		// Skips header and footer rows and builds each row with no view to reuse, so the texts do
		// not depend on scrolling.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			list.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		}
		return list;
	}
}
