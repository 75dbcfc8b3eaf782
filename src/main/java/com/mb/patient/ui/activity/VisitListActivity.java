/*
 * Shows the current patient's upcoming follow-up schedule entries, fetched from Bmob page by page
 * and optionally narrowed to one day picked in a date dialog. Every fetch goes through
 * queryVisitList: onResume and a date pick restart at page 1, while the list's load-more gesture
 * asks for the next page. Results accumulate in visitList, which the inner adapter reads directly,
 * so the activity and adapter share that one collection. A DynamicBox wrapped around the list
 * shows a loading layout on the first fetch and an empty view when nothing has been found.
 */
package com.mb.patient.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.mb.patient.bean.FollowSchedule;
import com.mb.patient.config.AppConstants;
import com.mb.patient.control.xlist.XListView;
import com.mb.patient.control.xlist.XListView.IXListViewListener;
import com.mb.patient.utils.CacheUtils;
import com.mb.patient.utils.DateUtils;
import com.xiaomi.patient.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mehdi.sakout.dynamicbox.DynamicBox;

/**
* 随访日程列表界面
*
*/
public class VisitListActivity extends BaseActivity implements IXListViewListener, OnClickListener, OnDateSetListener{

	private TextView tv_date;
	private ImageView iv_close;
	private XListView lv_visit;
	private RelativeLayout layout_date , layout_hint;
	private VisitAdapter mAdapter;
	private DynamicBox box;
	private ArrayList<FollowSchedule> visitList = new ArrayList<FollowSchedule>();
	private DatePickerDialog mDatePickerDialog;
	/**
	 * One-based page number; the query skips (mCurPageIndex - 1) times the page size records.
	 */
	private int mCurPageIndex = 1;
	/**
	 * Selected day as year-month-day text, or null for no day filter; once set it stays in force
	 * for every later refresh and page load.
	 */
	private String mDate = null;
	/**
	 * Makes the loading layout appear only for the very first query, not for later refreshes or
	 * page loads.
	 */
	private boolean mIsFirstLaunch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_list);
		initView();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 each time the screen returns to the foreground, which also covers
		// the first display right after onCreate.
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_date:
				selectDate();
				break;
			case R.id.iv_close:
				layout_hint.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		Date dt;
		try {
			// The picker's month is zero-based, so it is shifted by one: month 2 with day 5
			// becomes "year-3-5".
			mDate = year + "-" + (month+1) + "-" + day;
			// Parsing checks the assembled text; if it fails the method returns before updating
			// the label or querying.
			dt = GlobalVar.YMD_FORMAT.parse(mDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		tv_date.setText(DateUtils.getYmdChineseFormat(dt));
		// 查询新的数据
		onRefresh();
	}

	private void initView() {
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		layout_date = (RelativeLayout) findViewById(R.id.layout_date);
		layout_hint = (RelativeLayout) findViewById(R.id.layout_hint);
		lv_visit = (XListView) findViewById(R.id.lv_visit);
		// Pull-to-refresh is off because refreshing happens on resume and after a date pick; only
		// pull-up loading of further pages is offered.
		lv_visit.setPullRefreshEnable(false);
		lv_visit.setPullLoadEnable(true);
		lv_visit.setXListViewListener(this);
		lv_visit.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
		layout_date.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		
		// The box wraps the list so its loading and custom layouts can take the list's place; the
		// empty view is registered under the "EmptyView" tag that onSuccess later shows.
		box = new DynamicBox(this, lv_visit);
		View emptyCollectionView = getLayoutInflater().inflate(R.layout.view_empty, null);
		box.addCustomView(emptyCollectionView, "EmptyView");
	}

	private void init() {
		setTitleWithoutDoneButton("康复助手");
		mAdapter = new VisitAdapter(this);
		lv_visit.setAdapter(mAdapter);
	}
	
	@Override
	public void onRefresh() {
		queryVisitList(false);
	}

	@Override
	public void onLoadMore() {
		queryVisitList(true);
	}

	private void selectDate() {
		Calendar calendar = Calendar.getInstance();
		// The dialog opens on today's date and answers through onDateSet.
		mDatePickerDialog = DatePickerDialog
				.newInstance(VisitListActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), false);
		mDatePickerDialog.setVibrate(false);
		mDatePickerDialog.setYearRange(1985, 2028);
		mDatePickerDialog.setCloseOnSingleTapDay(false);
		mDatePickerDialog.show(getSupportFragmentManager(), "DatePickerTag");
	}
	
	private void stopLoad() {
		lv_visit.stopRefresh();
		lv_visit.stopLoadMore();
		lv_visit.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
	}

	/**
	 * Undoes the page increment made by queryVisitList, so the next load-more asks for the same
	 * page again.
	 */
	private void handleLoadFail(boolean loadMore) {
		if (loadMore)
			mCurPageIndex--;

		stopLoad();
	}
	
	private void queryVisitList (final boolean loadMore) {
		
		if (mIsFirstLaunch) {
			box.showLoadingLayout();
			mIsFirstLaunch = false;
		}
		
		// Load-more advances the page while a refresh resets it; for example with a page size of
		// N, page 3 skips 2N records.
		if (loadMore)
			mCurPageIndex++;
		else
			mCurPageIndex = 1;
		
		BmobQuery<FollowSchedule> query = new BmobQuery<FollowSchedule>();
		query.addWhereEqualTo("patient", CacheUtils.getStringValue(this, AppConstants.PATIENT_ID));
		// Only entries dated from now onward are requested, sorted by date ascending.
		query.addWhereGreaterThanOrEqualTo("date", new BmobDate(new Date()));
		query.order("date");
		query.setLimit(AppConstants.NORMAL_PAGE_SIZE);
		query.setSkip((mCurPageIndex - 1) * AppConstants.NORMAL_PAGE_SIZE);
		// A picked day adds a whole-day window on the date field, from 00:00:00 to 23:59:59 of
		// that day.
		if (mDate != null) {
			query.addWhereLessThanOrEqualTo("date", new BmobDate(DateUtils.YmdHmsStrToDate(mDate + " 23:59:59")));
			query.addWhereGreaterThanOrEqualTo("date", new BmobDate(DateUtils.YmdHmsStrToDate(mDate + " 00:00:00")));
		}
		query.findObjects(this, new FindListener<FollowSchedule>() {
			
			@Override
			public void onSuccess(List<FollowSchedule> list) {
				// A refresh replaces the list contents, whereas a load-more appends the new page
				// to them.
				if (!loadMore)
					visitList.clear();
				
				visitList.addAll(list);
				mAdapter.notifyDataSetChanged();
				stopLoad();

				// A page shorter than the page size means no more data, so load-more is disabled;
				// a full page keeps it enabled.
				if (list.size() < AppConstants.NORMAL_PAGE_SIZE)
					lv_visit.setPullLoadEnable(false);
				else
					lv_visit.setPullLoadEnable(true);
				
				if (visitList.size() == 0)
					box.showCustomView("EmptyView");
				else
					box.hideAll();
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				handleLoadFail(loadMore);
				// On error the box is hidden, leaving whatever the list already holds on screen.
				box.hideAll();
			}
		});
	}
	
	/**
	 * Adapter over the activity's visitList with no copy of its own, so notifyDataSetChanged must
	 * follow every change to that list.
	 */
	public class VisitAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		public VisitAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return visitList.size();
		}

		@Override
		public Object getItem(int position) {
			return visitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; the holder caches its
			// three text views in the view's tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_visit_list, parent, false);
				holder = new ViewHolder();
				holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FollowSchedule visit = visitList.get(position);
			holder.tv_month.setVisibility(View.GONE);

			// 设置月份标题
			String month = DateUtils.getMonthFromBmobDate(visit.date);
			holder.tv_month.setText(month);
			
			// The month header shows on the first row and wherever the month differs from the
			// previous row's, grouping the date-ordered entries by month.
			if (position == 0) {
				holder.tv_month.setVisibility(View.VISIBLE);
			} else {
				String prevMonth = DateUtils.getMonthFromBmobDate(visitList.get(position-1).date);
				if (prevMonth.equals(month))
					holder.tv_month.setVisibility(View.GONE);
				else
					holder.tv_month.setVisibility(View.VISIBLE);
			}
			 
			holder.tv_content.setText(visit.content);
			holder.tv_date.setText(DateUtils.bmobDateToChineseYmd(visit.date));
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_month;
			TextView tv_date;
			TextView tv_content;
		}
	}

}
