/*
 * Lists the current patient's retained-item records from Bmob in pages, newest first, with
 * pull-to-refresh and pull-to-load-more on an XListView. Refresh and onResume reload page 1 and
 * replace the list, while load-more advances the page and appends to it. The adapter shares the
 * activity's ArrayList, so query callbacks only need notifyDataSetChanged. A DynamicBox overlays a
 * loading view on the first query and an empty view when there are no records. Tapping a row opens
 * RetainedManageActivity with that record.
 */
package com.mb.patient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.mb.patient.bean.RetainedManage;
import com.mb.patient.config.AppConstants;
import com.mb.patient.control.xlist.XListView;
import com.mb.patient.utils.CacheUtils;
import com.mb.patient.utils.DateUtils;
import com.xiaomi.patient.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mehdi.sakout.dynamicbox.DynamicBox;

/**
 * 留置物列表
 */
public class RetainedManageListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	/**
	 * 1-based page number from which the skip offset is derived; a failed load-more rolls it back.
	 */
	private int mCurPageIndex = 1;
	private ArrayList<RetainedManage> retainedManageList = new ArrayList<RetainedManage>();
	private RetainedManageAdapter mAdapter;
	private String mPatientId;
	/**
	 * Makes the full-screen loading layout appear only for the first query, not for later
	 * refreshes.
	 */
	private boolean mIsFirstLaunch = true;
	private XListView lv_retained_manage;
	private DynamicBox box;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retained_manage_list);
		initView();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including the first start, so records are reloaded
		// from page 1 each time.
		queryRetainedManageList(false);
	}
	
	private void initView() {
		lv_retained_manage = (XListView) findViewById(R.id.lv_retained_manage);
		lv_retained_manage.setPullLoadEnable(true);
		lv_retained_manage.setXListViewListener(this);
		lv_retained_manage.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
		
		box = new DynamicBox(this, lv_retained_manage);
		
		View emptyCollectionView = getLayoutInflater().inflate(R.layout.view_empty, null);
		box.addCustomView(emptyCollectionView, "EmptyView");
	}
	
	private void init() {
		setTitleWithoutDoneButton("留置物管理");
		mAdapter = new RetainedManageAdapter(this, retainedManageList);
		lv_retained_manage.setAdapter(mAdapter);
		mPatientId = CacheUtils.getStringValue(this, AppConstants.PATIENT_ID);
	}
	
	@Override
	public void onRefresh() {
		queryRetainedManageList(false);
	}
	
	@Override
	public void onLoadMore() {
		queryRetainedManageList(true);
	}
	
	private void stopLoad() {
		lv_retained_manage.stopRefresh();
		lv_retained_manage.stopLoadMore();
		lv_retained_manage.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
	}
	
	private void handleLoadFail(boolean loadMore) {
		if (loadMore) {
			// Undoes the increment made before the failed request, so the next load-more asks for
			// the same page again.
			mCurPageIndex--;
		}
		stopLoad();
	}
	
	private void queryRetainedManageList(final boolean loadMore) {
		if (mIsFirstLaunch) {
			box.showLoadingLayout();
			mIsFirstLaunch = false;
		}
		
		if (loadMore) {
			mCurPageIndex++;
		} else {
			mCurPageIndex = 1;
		}
		
		BmobQuery<RetainedManage> query = new BmobQuery<RetainedManage>();
		query.addWhereEqualTo("patient", mPatientId);
		// The leading minus sorts by date descending, so the newest records come first.
		query.order("-date");
		query.setLimit(AppConstants.NORMAL_PAGE_SIZE);
		// Example: if NORMAL_PAGE_SIZE were 10, page 3 skips 20 records and fetches records 21 to
		// 30.
		query.setSkip((mCurPageIndex - 1) * AppConstants.NORMAL_PAGE_SIZE);
		query.findObjects(this, new FindListener<RetainedManage>() {
			@Override
			public void onError(int code, String msg) {
				handleLoadFail(loadMore);
				// On error the list keeps whatever it already showed and the overlay is simply
				// removed; the empty view is not shown.
				box.hideAll();
			}
			@Override
			public void onSuccess(List<RetainedManage> recList) {
				if (!loadMore) {
					retainedManageList.clear();
				}
				retainedManageList.addAll(recList);
				
				mAdapter.notifyDataSetChanged();
				stopLoad();
				// A short page means no more records exist, so load-more is turned off. A full
				// page keeps it on, even if the next page later comes back empty.
				if (recList.size() < AppConstants.NORMAL_PAGE_SIZE) {
					lv_retained_manage.setPullLoadEnable(false);
				} else {
					lv_retained_manage.setPullLoadEnable(true);
				}
				// This check uses the whole accumulated list, so an empty load-more page does not
				// bring up the empty view.
				if (retainedManageList.size() == 0) {
					box.showCustomView("EmptyView");
				} else {
					box.hideAll();
				}
			}
		});
	}

	public class RetainedManageAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private ArrayList<RetainedManage> mRetainedManageList;
		
		public RetainedManageAdapter(Context context, ArrayList<RetainedManage> recList) {
			mInflater = LayoutInflater.from(context);
			// Keeps the caller's list reference, so changes the activity makes appear after
			// notifyDataSetChanged.
			mRetainedManageList = recList;
		}
		
		@Override
		public int getCount() {
			return mRetainedManageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRetainedManageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_retained, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_handle_date = (TextView) convertView.findViewById(R.id.tv_handle_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final RetainedManage item = mRetainedManageList.get(position);
			holder.tv_name.setText(item.name);
			holder.tv_date.setText(DateUtils.bmobDateToChineseYmd(item.date));
			
			holder.tv_remark.setText(item.remark);
			
			// Rows are recycled, so status text, colour and handle-date visibility are set on
			// every call in both branches. Otherwise a row would carry over a previous row's
			// state.
			holder.tv_handle_date.setVisibility(View.GONE);
			if (item.handleDate != null) {
				holder.tv_status.setText("已处理");
				holder.tv_status.setTextColor(getResources().getColor(R.color.retained_handled_status));
				holder.tv_handle_date.setVisibility(View.VISIBLE);
				holder.tv_handle_date.setText(DateUtils.bmobDateToChineseYmd(item.handleDate));
				holder.tv_handle_date.setTextColor(getResources().getColor(R.color.retained_handled_status));
			} else {
				holder.tv_status.setText("未处理");
				holder.tv_status.setTextColor(getResources().getColor(R.color.retained_not_handled_status));
				holder.tv_handle_date.setVisibility(View.GONE);
			}
			
			
			// A new listener is set each time so that a recycled row opens the record now bound to
			// it.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRetainedDetail(item);
				}
			});
			
			return convertView;
		}

	}
	
	private void showRetainedDetail(RetainedManage retained) {
		Intent intent = new Intent(this, RetainedManageActivity.class);
		Bundle bundle = new Bundle();
		// This key must match the one RetainedManageActivity reads.
		bundle.putSerializable("Retained", retained);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when the row is first
	 * inflated.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_date;
		TextView tv_remark;
		TextView tv_status;
		TextView tv_handle_date;
	}
	
}
