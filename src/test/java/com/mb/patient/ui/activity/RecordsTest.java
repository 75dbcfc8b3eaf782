/*
 * Robolectric tests for the health-consult screens, the my-condition screens with examinations and
 * diagnosis results, the retained-item screens, and paging in five list screens. A patient is
 * logged in before each test. Records come from queries against the seeded cloud data plus objects
 * the tests save themselves, and idle() runs queued callbacks after each action. The static
 * helpers row, text, open and shows find rows and texts in views and follow the intent a screen
 * just started; VisitTest in the same package does not use them.
 */
package com.mb.patient.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mb.patient.AppTestSupport;
import com.mb.patient.bean.Diagnosis;
import com.mb.patient.bean.DiagnosisResult;
import com.mb.patient.bean.Examination;
import com.mb.patient.bean.Files;
import com.mb.patient.bean.FollowSchedule;
import com.mb.patient.bean.HealthConsult;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.RetainedManage;
import com.mb.patient.bean.User;
import com.mb.patient.control.xlist.XListView;
import com.xiaomi.patient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

import pic.choose.imageloader.MyAdapter;

import static com.mb.patient.AppTestSupport.idle;
import static com.mb.patient.AppTestSupport.loginPatient;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 健康咨询, 我的病情, 留置物. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Save listener that fails the test on any save error, so broken setup data shows up at once.
	 */
	private static final SaveListener SAVED = new SaveListener() {
		public void onSuccess() {}
		public void onFailure(int code, String msg) { fail(msg); }
	};

	@Before
	public void login() {
		// Logs the patient in before every test, so saves and queries run as user "user000004".
		loginPatient();
	}

	@Test
	public void healthConsultWithoutPictures() {
		HealthConsultAddActivity add = Robolectric.buildActivity(HealthConsultAddActivity.class).setup().get();
		// Confirming with empty content must show the error text on screen and store nothing.
		add.findViewById(R.id.ibtn_confirm).performClick();
		idle();
		assertTrue(shows(add, "咨询内容不能为空..."));
		// consults() reads every HealthConsult, newest first, so a size of 0 means the empty
		// submit saved no record.
		assertEquals(0, consults().size());

		((EditText) add.findViewById(R.id.et_content)).setText("术后多久可以运动?");
		add.findViewById(R.id.ibtn_confirm).performClick();
		idle();
		assertEquals("保存成功", dialog().getTitleText());
		// Index 0 is the newest consult, because consults() orders by descending createdAt.
		HealthConsult saved = consults().get(0);
		assertEquals("术后多久可以运动?", saved.question);
		// The consult points to the logged-in user.
		assertEquals("user000004", saved.user.getObjectId());

		HealthConsultListActivity list = Robolectric.buildActivity(HealthConsultListActivity.class).setup().get();
		idle();
		View row = row(list, R.id.listview, 0);
		// The list row shows the patient's name, "张三", next to the question.
		assertEquals("张三", text(row, R.id.tv_name));
		row.findViewById(R.id.tv_content).performClick();
		// Clicking the content text starts the detail screen, and open builds it from that exact
		// intent.
		HealthConsultDetailActivity detail = open(list, HealthConsultDetailActivity.class);
		assertEquals("术后多久可以运动?", text(detail, R.id.tv_content));
		// The answer block stays hidden while the consult has no answer.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_answer).getVisibility());

		HealthConsult answer = new HealthConsult(); // 医生端的回答
		answer.setObjectId(saved.getObjectId());
		answer.answer = "一个月后可以散步.";
		answer.update(RuntimeEnvironment.getApplication(), new UpdateListener() {
			public void onSuccess() {}
			public void onFailure(int code, String msg) { fail(msg); }
		});
		// Rebuilds the detail screen from its own intent, so it reloads the consult and now sees
		// the answer.
		detail = Robolectric.buildActivity(HealthConsultDetailActivity.class, detail.getIntent()).setup().get();
		idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_answer).getVisibility());
		assertEquals("一个月后可以散步.", text(detail, R.id.tv_answer));
	}

	@Test
	public void healthConsultWithPictures() throws Exception {
		// Writes a three-byte file so that a real path exists to upload.
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] {1, 2, 3});
		out.close();
		HealthConsultAddActivity add = Robolectric.buildActivity(HealthConsultAddActivity.class).setup().get();
		idle();
		row(add, R.id.gridview, 0).performClick(); // 添加图片 -> 相册
		// Item 0 of the chooser dialog is the gallery, which the screen starts for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		// The chosen path goes into the static MyAdapter.mSelectedImage list before the result
		// arrives.
		MyAdapter.mSelectedImage.add(photo.getPath());
		// The reply intent is empty, so the picture reaches the add screen only through that
		// static list.
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		((EditText) add.findViewById(R.id.et_content)).setText("化验单正常吗?");
		add.findViewById(R.id.ibtn_confirm).performClick();
		idle();

		assertEquals("保存成功", dialog().getTitleText());
		HealthConsult saved = consults().get(0);
		assertEquals("化验单正常吗?", saved.question);
		// Finds the Files rows linked to the saved consult through its "attachment" relation.
		BmobQuery<Files> query = new BmobQuery<Files>();
		query.addWhereRelatedTo("attachment", new BmobPointer(saved));
		List<Files> files = find(query);
		assertEquals(1, files.size());
		// The uploaded file's URL points at the local loopback address, and the row records the
		// uploading user.
		assertTrue(files.get(0).url.startsWith("http://127.0.0.1:"));
		assertEquals("user000004", files.get(0).user.getObjectId());

		HealthConsultListActivity list = Robolectric.buildActivity(HealthConsultListActivity.class).setup().get();
		idle();
		// The list row's grid has one cell for the one attached picture.
		GridView thumbnails = (GridView) row(list, R.id.listview, 0).findViewById(R.id.gridview);
		assertEquals(1, thumbnails.getAdapter().getCount());
	}

	@Test
	public void myConditionAndExaminations() {
		// The picture is saved first, so it has an objectId before it is added to the relation.
		Files picture = new Files();
		picture.url = "http://127.0.0.1/exam.jpg";
		picture.save(RuntimeEnvironment.getApplication(), SAVED);
		Examination exam = new Examination(); // 医生端给检查加的图片
		exam.setObjectId("exam000001");
		exam.attachment = new BmobRelation();
		exam.attachment.add(picture);
		// Updating exam000001 by id adds the picture to the seeded examination's attachment
		// relation.
		exam.update(RuntimeEnvironment.getApplication(), new UpdateListener() {
			public void onSuccess() {}
			public void onFailure(int code, String msg) { fail(msg); }
		});

		MyConditionActivity condition = Robolectric.buildActivity(MyConditionActivity.class).setup().get();
		idle();
		// The summary comes from the patient's seeded diagnosis.
		assertEquals("前列腺电切术后一月复查，排尿通畅，恢复良好。", text(condition, R.id.et_summary));
		condition.findViewById(R.id.layout_examination).performClick();
		ExaminationListActivity list = open(condition, ExaminationListActivity.class);
		// The examination list is opened for diagnosis "diag000002" and lists its examinations in
		// order.
		assertEquals("diag000002", list.getIntent().getStringExtra("DiagnosisId"));
		assertEquals("血常规", text(row(list, R.id.lv_examination, 0), R.id.tv_examination_item));
		assertEquals("泌尿系B超", text(row(list, R.id.lv_examination, 1), R.id.tv_examination_item));

		row(list, R.id.lv_examination, 0).performClick();
		ExaminationActivity detail = open(list, ExaminationActivity.class);
		assertEquals("2015年12月1日", text(detail, R.id.et_date));
		assertEquals("正常", text(detail, R.id.et_result));
		// Clicking the first grid cell starts the image pager with the one picture URL and index
		// 0.
		row(detail, R.id.gridview, 0).performClick();
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertArrayEquals(new String[] {picture.url}, pager.getStringArrayExtra("image_urls"));
		assertEquals(0, pager.getIntExtra("image_index", -1));

		// The diagnosis-result path follows the same list-then-detail pattern as the examinations.
		condition.findViewById(R.id.layout_diagnosis_result).performClick();
		DiagnosisResultListActivity results = open(condition, DiagnosisResultListActivity.class);
		row(results, R.id.lv_result, 0).performClick();
		DiagnosisResultActivity result = open(results, DiagnosisResultActivity.class);
		assertEquals("经尿道前列腺电切术", text(result, R.id.et_surgery));
		assertEquals("术后恢复良好，继续口服药物一个月。", text(result, R.id.et_content));
	}

	@Test
	public void retainedItems() {
		RetainedManageListActivity list = Robolectric.buildActivity(RetainedManageListActivity.class).setup().get();
		idle();
		// Row 0 is an unhandled item; row 1 is handled and shows its handle date.
		assertEquals("未处理", text(row(list, R.id.lv_retained_manage, 0), R.id.tv_status));
		View handled = row(list, R.id.lv_retained_manage, 1);
		assertEquals("已处理", text(handled, R.id.tv_status));
		assertEquals("2015年11月20日", text(handled, R.id.tv_handle_date));

		// The detail screen of the handled item repeats its name, remark and handle date.
		handled.performClick();
		RetainedManageActivity detail = open(list, RetainedManageActivity.class);
		assertEquals("电话挂失", text(detail, R.id.et_name));
		assertEquals("患者手机遗失，已更换联系电话。", text(detail, R.id.et_remark));
		assertEquals("2015年11月20日", text(detail, R.id.et_handle_date));
	}

	/** 一页不满时不能加载更多, 刷新到满一页又能; 行视图复用后, 上一条晚到的图片不显示在这一行. */
	@Test
	public void listsPageAgainAfterAFullPageAndKeepPicturesOnTheirRows() {
		final Patient patient = new Patient();
		patient.setObjectId(AppTestSupport.PATIENT_ID);
		final Diagnosis diagnosis = new Diagnosis();
		diagnosis.setObjectId("diag000002");
		final BmobDate date = new BmobDate(new Date(4102444800000L)); // 2100年, 排在种子数据之前
		// One intent with the DiagnosisId serves both diagnosis-scoped lists; pages sets its
		// target class each time it is used.
		Intent byDiagnosis = new Intent().putExtra("DiagnosisId", "diag000002");
		// Each factory puts the picture URL into the record's visible text, so pages can compare
		// that text with the row's picture.
		pages(DiagnosisResultListActivity.class, byDiagnosis, R.id.lv_result, R.id.tv_content, R.id.gridview, (url, pictures) -> {
			DiagnosisResult r = new DiagnosisResult();
			r.diagnosis = diagnosis;
			r.date = date;
			r.content = url;
			r.attachment = pictures;
			return r;
		});
		pages(ExaminationListActivity.class, byDiagnosis, R.id.lv_examination, R.id.tv_result, R.id.gv_examination, (url, pictures) -> {
			Examination e = new Examination();
			e.diagnosis = diagnosis;
			e.date = date;
			e.result = url;
			e.attachment = pictures;
			return e;
		});
		pages(HealthConsultListActivity.class, new Intent(), R.id.listview, R.id.tv_content, R.id.gridview, (url, pictures) -> {
			HealthConsult c = new HealthConsult();
			c.user = (User) BmobUser.getCurrentUser(RuntimeEnvironment.getApplication());
			c.question = url;
			c.attachment = pictures;
			return c;
		});
		// The retained-item and visit lists have no picture grid, so passing 0 for both ids skips
		// the rebind check.
		pages(RetainedManageListActivity.class, new Intent(), R.id.lv_retained_manage, 0, 0, (url, pictures) -> {
			RetainedManage r = new RetainedManage();
			r.patient = patient;
			r.date = date;
			r.name = url;
			return r;
		});
		pages(VisitListActivity.class, new Intent(), R.id.lv_visit, 0, 0, (url, pictures) -> {
			FollowSchedule f = new FollowSchedule();
			f.patient = patient;
			f.date = date;
			f.content = url;
			return f;
		});
	}

	/** 打开列表, 再存10条(各带一张图片), 刷新; 之后把第1行的视图先绑第10条再绑回第1条. */
	private static void pages(Class<? extends Activity> cls, Intent intent, int listId, int textId, int gridId,
			BiFunction<String, BmobRelation, BmobObject> record) {
		// intent.setClass changes the passed intent in place, which is why one byDiagnosis intent
		// can serve two screens.
		Activity activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(listId);
		// The footer hint view is the load-more control; it stays hidden while the first load did
		// not fill a page.
		View loadMore = list.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals(View.GONE, loadMore.getVisibility());
		// Ten new records, each with its own picture, are enough that the refreshed first page is
		// full.
		for (int i = 0; i < 10; i++) {
			Files picture = new Files();
			picture.url = "http://127.0.0.1/" + cls.getSimpleName() + i + ".jpg";
			picture.save(RuntimeEnvironment.getApplication(), SAVED);
			BmobRelation pictures = new BmobRelation();
			pictures.add(picture);
			record.apply(picture.url, pictures).save(RuntimeEnvironment.getApplication(), SAVED);
		}
		((XListView.IXListViewListener) activity).onRefresh();
		idle();
		// A full page makes the load-more footer visible again.
		assertEquals(View.VISIBLE, loadMore.getVisibility());
		if (gridId != 0) {
			// Adapter positions include the header views, so the first record sits at the header
			// count.
			int first = list.getHeaderViewsCount();
			// Creates a row view for record 0, rebinds it to record 9, and then back to record 0,
			// so the picture load for record 9 may arrive after the row shows record 0 again.
			View row = list.getAdapter().getView(first, null, list);
			list.getAdapter().getView(first + 9, row, list);
			list.getAdapter().getView(first, row, list);
			// Lets the queued picture loads land before checking the grid.
			idle();
			// The grid's first item must be the URL that is also the row's text; the URL of record
			// 9 here means a late load landed on the reused row.
			assertEquals(text(row, textId), ((GridView) row.findViewById(gridId)).getAdapter().getItem(0));
		}
	}

	/**
	 * Queries every HealthConsult, newest first, and idles so the list is filled before it is
	 * returned; a query error fails the test.
	 */
	private static List<HealthConsult> consults() {
		BmobQuery<HealthConsult> query = new BmobQuery<HealthConsult>();
		query.order("-createdAt");
		final List<HealthConsult> found = new ArrayList<HealthConsult>();
		query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<HealthConsult>() {
			public void onSuccess(List<HealthConsult> list) { found.addAll(list); }
			public void onError(int code, String msg) { fail(msg); }
		});
		idle();
		return found;
	}

	/**
	 * Runs the given Files query and idles until the results have been collected.
	 */
	private static List<Files> find(BmobQuery<Files> query) {
		final List<Files> found = new ArrayList<Files>();
		query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<Files>() {
			public void onSuccess(List<Files> list) { found.addAll(list); }
			public void onError(int code, String msg) { fail(msg); }
		});
		idle();
		return found;
	}

	/** 最近一次显示的SweetAlert对话框. */
	static SweetAlertDialog dialog() {
		// Casts the latest dialog; this throws if the latest dialog is a different kind.
		return (SweetAlertDialog) ShadowDialog.getLatestDialog();
	}

	/** 上一个界面刚打开的界面, 按它收到的intent启动. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Fails unless the next started activity is of the expected class, then builds it from
		// that intent and idles.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** 列表(ListView去掉表头)或表格里第position行的视图. */
	static View row(Activity activity, int listId, int position) {
		// getChildAt counts only laid-out children, so the position is shifted by the header count
		// and the first visible position. Example: position 1 with one header and first visible
		// position 0 gives child 2. A row that is not laid out gives null.
		AbsListView list = (AbsListView) activity.findViewById(listId);
		int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getChildAt(position + header - list.getFirstVisiblePosition());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 界面上是否显示着这段文字(如底部的错误提示条). */
	static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	private static boolean shows(View v, String text) {
		// isShown is false when the view or any ancestor is not visible, so hidden texts do not
		// match.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		// Depth-first search over all children; the first match ends it.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}
}
