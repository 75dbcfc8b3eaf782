/*
 * Lists the records of one diagnosis, newest first, in a pull-to-refresh XListView paged by
 * AppConstants.NORMAL_PAGE_SIZE. queryDiagnosisResultList drives the loading: onResume and
 * onRefresh reload page one, onLoadMore appends the next page, and results land in mResultList,
 * which DiagnosisResultAdapter reads directly. Rows are grouped under month headers, and each row
 * loads up to three attachment URLs through queryAttachment, cached per record in cacheUrls so
 * rebinding a row does not query again. DynamicBox covers the list with a loading view on the
 * first query and an empty view when no records exist. Tapping a row opens
 * DiagnosisResultActivity; tapping a thumbnail opens ImagePagerActivity.
 */
package com.mb.patient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;

import com.mb.patient.bean.DiagnosisResult;
import com.mb.patient.bean.Files;
import com.mb.patient.config.AppConstants;
import com.mb.patient.control.xlist.XListView;
import com.mb.patient.utils.DateUtils;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.dynamicbox.DynamicBox;

public class DiagnosisResultListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView lv_result;
	private DiagnosisResultAdapter mAdapter;
	/**
	 * Shared by the query callback and the adapter: the callback clears it or appends to it, then
	 * notifies the adapter, which reads it by position.
	 */
	private ArrayList<DiagnosisResult> mResultList = new ArrayList<>();
	private DynamicBox box;

	/**
	 * 1-based page number; it is raised before a load-more request and lowered again by
	 * handleLoadFail if that request fails, so the next attempt asks for the same page.
	 */
	private int mCurPageIndex = 1;

	private String mDiagnosisId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosis_result_list);
		initView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate, so returning from the detail
		// screen reloads page one; onCreate itself issues no query.
		queryDiagnosisResultList(false);
	}

	private void initView() {

		lv_result = (XListView) findViewById(R.id.lv_result);
		lv_result.setPullLoadEnable(true);
		lv_result.setXListViewListener(this);
		lv_result.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));

		// DynamicBox wraps the list so loading and empty layouts can replace it; the empty view is
		// registered under the "EmptyView" tag that showCustomView uses later.
		box = new DynamicBox(this, lv_result);
		View emptyCollectionView = getLayoutInflater().inflate(R.layout.view_empty, null);
		box.addCustomView(emptyCollectionView, "EmptyView");
	}

	private void init() {
		setTitleWithoutDoneButton("诊疗记录");
		mAdapter = new DiagnosisResultAdapter(this);
		lv_result.setAdapter(mAdapter);
		// Read after the adapter is set but before onResume issues the first query, which filters
		// on it.
		mDiagnosisId = getIntent().getStringExtra("DiagnosisId");
	}

	@Override
	public void onRefresh() {
		queryDiagnosisResultList(false);
	}

	@Override
	public void onLoadMore() {
		queryDiagnosisResultList(true);
	}

	private void stopLoad() {
		lv_result.stopRefresh();
		lv_result.stopLoadMore();
		lv_result.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
	}

	/**
	 * Only a failed load-more undoes its page increment; a failed refresh has already set the page
	 * to 1, so there is nothing to undo.
	 */
	private void handleLoadFail(boolean loadMore) {
		if (loadMore) {// 加载更多
			mCurPageIndex--;
		}
		stopLoad();
	}

	/**
	 * Lets the full-screen loading layout appear only for the first query; later loads rely on the
	 * list's own header and footer indicators.
	 */
	private boolean mIsFirstLaunch = true;

	private void queryDiagnosisResultList(final boolean loadMore) {
		if (mIsFirstLaunch) {
			box.showLoadingLayout();
			mIsFirstLaunch = false;
		}
		if (loadMore) {
			mCurPageIndex++;
		} else {
			mCurPageIndex = 1;
		}
		BmobQuery<DiagnosisResult> query = new BmobQuery<>();
		query.addWhereEqualTo("diagnosis", mDiagnosisId);
		query.order("-date");// 按时间降序
		query.include("surgery");
		query.setLimit(AppConstants.NORMAL_PAGE_SIZE);
		// Skip follows from the page: with a page size of 10, page 1 skips 0 and page 3 skips 20,
		// returning records 21 to 30.
		query.setSkip((mCurPageIndex - 1) * AppConstants.NORMAL_PAGE_SIZE);
		query.findObjects(this, new FindListener<DiagnosisResult>() {

			@Override
			public void onSuccess(List<DiagnosisResult> objects) {
				// A refresh replaces the list, while a load-more appends to it.
				if (!loadMore) {
					mResultList.clear();
				}
				mResultList.addAll(objects);
				mAdapter.notifyDataSetChanged();
				stopLoad();
				// A short page means no more data, so pull-to-load is turned off; a full page turns
				// it back on.
				if (objects.size() < AppConstants.NORMAL_PAGE_SIZE) {
					lv_result.setPullLoadEnable(false);
				} else {
					lv_result.setPullLoadEnable(true);
				}
				// Checks the accumulated list, not this page, so an empty extra page after earlier
				// results still hides the overlay.
				if (mResultList.size() == 0) {
					box.showCustomView("EmptyView");
				} else {
					box.hideAll();
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
				handleLoadFail(loadMore);
				// On error mResultList is left as it was, so rows already shown stay visible.
				box.hideAll();
			}
		});
	}

	static class ViewHolder {
		TextView tv_month;
		TextView tv_date;
		TextView tv_surgery;
		TextView tv_content;
		TextView tv_detail;
		GridView gridview;
		View view;
	}

	public class DiagnosisResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DiagnosisResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return mResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_diagnosis_result, parent, false);
				holder = new ViewHolder();
				holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_surgery = (TextView) convertView.findViewById(R.id.tv_surgery);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.gridview = (GridView) convertView.findViewById(R.id.gridview);
				holder.view = convertView.findViewById(R.id.view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DiagnosisResult item = mResultList.get(position);
			holder.tv_date.setText(DateUtils.bmobDateToChineseYmd(item.date));
			if (item.surgery != null) {
				holder.tv_surgery.setText(item.surgery.name);
				holder.tv_surgery.setVisibility(View.VISIBLE);
			} else {
				holder.tv_surgery.setVisibility(View.GONE);
			}
			holder.tv_content.setText(item.content);

			// 处理月份显示
			holder.tv_month.setVisibility(View.GONE);
			String month = DateUtils.getMonthFromBmobDate(item.date);
			holder.tv_month.setText(month);
			if (position == 0) {// 第一个
				holder.tv_month.setVisibility(View.VISIBLE);
			} else {
				DiagnosisResult prevItem = mResultList.get(position - 1);
				String prevItemMonth = DateUtils.getMonthFromBmobDate(prevItem.date);
				if (prevItemMonth.equals(month)) {
					holder.tv_month.setVisibility(View.GONE);
				} else {
					holder.tv_month.setVisibility(View.VISIBLE);
				}
			}
			// 下一条同月时显示 view
			holder.view.setVisibility(View.GONE);
			if (position == mResultList.size() - 1) {// 最后一条
				holder.view.setVisibility(View.GONE);
			} else {
				DiagnosisResult nextItem = mResultList.get(position + 1);
				String nextItemMonth = DateUtils.getMonthFromBmobDate(nextItem.date);
				if (nextItemMonth.equals(month)) {
					holder.view.setVisibility(View.VISIBLE);
				} else {
					holder.view.setVisibility(View.GONE);
				}
			}
			// Called on every bind, but once a record's URLs have arrived the cache keeps later
			// binds from issuing new queries.
			queryAttachment(item, holder);// 获取附件内容并显示
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDiagnosisResultDetail(item);
				}
			});
			return convertView;
		}
	}

	/**
	 * Keyed by record objectId and kept for the activity's lifetime, so refreshes and scrolling
	 * reuse URLs already fetched.
	 */
	private HashMap<String, ArrayList<String>> cacheUrls = new HashMap<>();

	private void queryAttachment(final DiagnosisResult diagnosisResult, final ViewHolder viewHolder) {
		final String objectId = diagnosisResult.getObjectId();
		// The tag records which record currently owns this grid, and it is checked when the
		// asynchronous reply arrives.
		viewHolder.gridview.setTag(objectId);
		if (cacheUrls.containsKey(objectId)) {
			viewHolder.gridview.setAdapter(new MyGridAdapter(cacheUrls.get(objectId), DiagnosisResultListActivity.this));
		} else {
			// Clearing the adapter keeps a recycled grid from showing the previous record's images
			// while the query runs.
			viewHolder.gridview.setAdapter(null);
			BmobQuery<Files> query = new BmobQuery<>();
			query.addWhereRelatedTo("attachment", new BmobPointer(diagnosisResult));
			// Only the url column and at most three files are fetched, enough for the row's
			// thumbnails.
			query.addQueryKeys("url");
			query.setLimit(3);
			query.findObjects(this, new FindListener<Files>() {

				@Override
				public void onSuccess(List<Files> files) {
					ArrayList<String> urls = new ArrayList<>();
					for (Files f : files) {
						urls.add(f.url);
					}
					cacheUrls.put(diagnosisResult.getObjectId(), urls);
					// The holder can be rebound to another row before this returns, so the reply
					// is shown only while the grid still belongs to this record.
					if (objectId.equals(viewHolder.gridview.getTag())) {
						viewHolder.gridview.setAdapter(new MyGridAdapter(urls, DiagnosisResultListActivity.this));
					}
				}

				@Override
				public void onError(int code, String error) {
				}
			});
		}

	}

	private void showDiagnosisResultDetail(DiagnosisResult diagnosisResult) {
		Intent intent = new Intent(this, DiagnosisResultActivity.class);
		intent.putExtra("DiagnosisResultId", diagnosisResult.getObjectId());
		startActivity(intent);
	}

	static class MyGridViewHolder {
		ImageView imageView;
	}

	class MyGridAdapter extends BaseAdapter {

		private ArrayList<String> files;
		private LayoutInflater mLayoutInflater;

		public MyGridAdapter(ArrayList<String> files, Context context) {
			this.files = files;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero items.
			return files == null ? 0 : files.size();
		}

		@Override
		public String getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyGridViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new MyGridViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyGridViewHolder) convertView.getTag();
			}
			String url = getItem(position);
			ImageLoader.getInstance().displayImage(url, viewHolder.imageView, ImageLoadOptions.getOptions());
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Copies every URL so the index passed to the pager matches the tapped
					// thumbnail's position in the array.
					String[] urlArray = new String[files.size()];
					for (int i = 0; i < files.size(); i++) {
						urlArray[i] = files.get(i);
					}
					imageBrower(position, urlArray);
				}
			});
			return convertView;
		}
	}

	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
