/*
 * Shows the examinations linked to one diagnosis as a paged pull-to-refresh list, newest first.
 * The diagnosis id arrives as the "DiagnosisId" intent extra. queryExaminationList fetches one
 * page from the Bmob backend and either replaces or appends to mExaminationList, which
 * ExaminationAdapter reads directly. Each row then loads up to three attachment image URLs through
 * queryAttachment and caches them per examination. A DynamicBox wrapped around the list shows a
 * loading layout on the first query and an empty view when nothing is found. Tapping a row opens
 * its detail screen, and tapping a thumbnail opens an image pager over that row's images.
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

import com.mb.patient.bean.Examination;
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

/**
 * 辅助检查列表界面
 * 
 */
public class ExaminationListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView lv_examination;
	private ExaminationAdapter mAdapter;
	private ArrayList<Examination> mExaminationList = new ArrayList<Examination>();
	/**
	 * One-based number of the last requested page. The query's skip is derived from it, and a
	 * failed load-more steps it back.
	 */
	private int mCurPageIndex = 1;
	/**
	 * Makes only the very first query show the full-screen loading layout; later loads use the
	 * list's own pull indicators.
	 */
	private boolean mIsFirstLaunch = true;
	/**
	 * Attachment image URLs keyed by examination objectId, so binding a row again after scrolling
	 * reuses them instead of querying. Entries are never removed while the activity lives.
	 */
	private HashMap<String, ArrayList<String>> cacheUrls = new HashMap<String, ArrayList<String>>();
	private String mDiagnosisId;
	private DynamicBox box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination_list);
		initView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so returning from a detail
		// screen reloads from page one.
		queryExaminationList(false);
	}

	private void initView() {
		lv_examination = (XListView) findViewById(R.id.lv_examination);
		lv_examination.setPullLoadEnable(true);
		lv_examination.setXListViewListener(this);
		lv_examination.setRefreshTime(GlobalVar.YMD_HM_FORMAT
				.format(new Date()));
		// The DynamicBox overlays the list so loading and empty states can replace it. The empty
		// layout is registered under the "EmptyView" tag that queryExaminationList later shows.
		box = new DynamicBox(this, lv_examination);
		View emptyCollectionView = getLayoutInflater().inflate(
				R.layout.view_empty, null);
		box.addCustomView(emptyCollectionView, "EmptyView");
	}

	private void init() {
		setTitleWithoutDoneButton("辅助检查");
		mAdapter = new ExaminationAdapter(this);
		lv_examination.setAdapter(mAdapter);
		// The id is read here, before onResume issues the first query that filters on it.
		mDiagnosisId = getIntent().getStringExtra("DiagnosisId");
	}

	@Override
	public void onRefresh() {
		queryExaminationList(false);
	}

	@Override
	public void onLoadMore() {
		queryExaminationList(true);
	}

	/**
	 * Called after every success and failure so both pull indicators stop and the shown refresh
	 * time is updated.
	 */
	private void stopLoad() {
		lv_examination.stopRefresh();
		lv_examination.stopLoadMore();
		lv_examination.setRefreshTime(GlobalVar.YMD_HM_FORMAT
				.format(new Date()));
	}

	/**
	 * 加载失败
	 * 
	 * @param loadMore
	 */
	private void handleLoadFail(boolean loadMore) {
		// Undoes the increment made for a load-more, so the next pull asks for the same page
		// again.
		if (loadMore)
			mCurPageIndex--;
		stopLoad();
	}

	/**
	 * 查询辅助检查列表
	 */
	private void queryExaminationList(final boolean loadMore) {
		if (mIsFirstLaunch) {
			box.showLoadingLayout();
			mIsFirstLaunch = false;
		}

		// Example: with a page size of 10, a refresh sets page 1 and skips 0 rows. The second
		// load-more after it asks for page 3 and skips 20.
		if (loadMore) {
			mCurPageIndex++;
		} else {
			mCurPageIndex = 1;
		}
		BmobQuery<Examination> query = new BmobQuery<Examination>();
		// Includes the pointed examinationItem so the adapter can read its name without a second
		// query.
		query.include("examinationItem");

		query.addWhereEqualTo("diagnosis", mDiagnosisId);

		// Sorting by descending date keeps equal dates next to each other, which the adapter's
		// date grouping depends on.
		query.order("-date");
		query.setLimit(AppConstants.NORMAL_PAGE_SIZE);
		query.setSkip((mCurPageIndex - 1) * AppConstants.NORMAL_PAGE_SIZE);

		query.findObjects(this, new FindListener<Examination>() {

			@Override
			public void onSuccess(List<Examination> objects) {
				// A refresh replaces the list and a load-more appends to it. The adapter reads
				// this list directly, so notifying it is enough to redraw.
				if (!loadMore) {
					mExaminationList.clear();
				}
				mExaminationList.addAll(objects);
				mAdapter.notifyDataSetChanged();
				stopLoad();
				// A short page means no more rows, so pull-to-load is switched off; a full page
				// switches it back on.
				if (objects.size() < AppConstants.NORMAL_PAGE_SIZE) {
					lv_examination.setPullLoadEnable(false);
				} else {
					lv_examination.setPullLoadEnable(true);
				}
				// The empty view appears only when the whole list is empty, not when a load-more
				// page alone comes back empty.
				if (mExaminationList.size() == 0) {
					box.showCustomView("EmptyView");
				} else {
					box.hideAll();
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Rows that are already loaded stay in the list; only the overlays are hidden.
				handleLoadFail(loadMore);
				box.hideAll();
			}
		});

	}

	/**
	 * 根据id查询图片
	 * 
	 * @param examination
	 */
	private void queryAttachment(Examination examination, ViewHolder viewHolder) {

		String objectId = examination.getObjectId();
		// The tag records which examination the grid is bound to, and the async callback checks it
		// before touching the grid.
		viewHolder.gv_examination.setTag(objectId);
		if (cacheUrls.containsKey(objectId)) {
			viewHolder.gv_examination.setAdapter(new MyGridAdapter(cacheUrls
					.get(objectId), this));
		} else {
			// Clears thumbnails left over from a recycled row while this row's URLs load.
			viewHolder.gv_examination.setAdapter(null);
			BmobQuery<Files> query = new BmobQuery<Files>();
			query.addWhereRelatedTo("attachment", new BmobPointer(examination));
			query.addQueryKeys("url");
			// Only the url field of at most three related files is fetched, so a row shows no more
			// than three thumbnails.
			query.setLimit(3);
			query.findObjects(this, new FindListener<Files>() {

				@Override
				public void onSuccess(List<Files> files) {
					ArrayList<String> urls = new ArrayList<String>();
					for (Files f : files) {
						urls.add(f.url);
					}

					// The callback writes to the holder captured at call time; if the row view was
					// recycled meanwhile, it now shows another item and is left alone.
					cacheUrls.put(examination.getObjectId(), urls);
					if (objectId.equals(viewHolder.gv_examination.getTag())) {
						viewHolder.gv_examination.setAdapter(new MyGridAdapter(
								urls, ExaminationListActivity.this));
					}
				}

				// Nothing is cached on error, so the next bind of this row queries again.
				@Override
				public void onError(int code, String msg) {

				}
			});
		}
	}

	/**
	 * 显示详细属性
	 * 
	 * @param examination
	 */
	private void showExaminationDetail(Examination examination) {
		Intent intent = new Intent(ExaminationListActivity.this,
				ExaminationActivity.class);
		intent.putExtra("ExaminationId", examination.getObjectId());
		startActivity(intent);
	}

	/**
	 * Reads the activity's mExaminationList directly, so it must be notified after every change to
	 * that list.
	 */
	public class ExaminationAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ExaminationAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mExaminationList.size();
		}

		@Override
		public Object getItem(int position) {
			return mExaminationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_examination,
						parent, false);

				holder = new ViewHolder();
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_examination_item = (TextView) convertView
						.findViewById(R.id.tv_examination_item);
				holder.tv_result = (TextView) convertView
						.findViewById(R.id.tv_result);
				holder.tv_detail = (TextView) convertView
						.findViewById(R.id.tv_detail);
				holder.gv_examination = (GridView) convertView
						.findViewById(R.id.gv_examination);
				holder.view = convertView.findViewById(R.id.view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Examination item = mExaminationList.get(position);
			String date = DateUtils.bmobDateToChineseYmd(item.date);
			holder.tv_date.setText(date);

			// The date header shows on the first row and on any row whose formatted day differs
			// from the row above, so each day is labelled once. Example: days A, A, B show headers
			// on rows 0 and 2.
			holder.tv_date.setVisibility(View.GONE);
			if (position == 0) {
				holder.tv_date.setVisibility(View.VISIBLE);
			} else {
				Examination prevItem = mExaminationList.get(position - 1);
				String prevDate = DateUtils.bmobDateToChineseYmd(prevItem.date);
				if (prevDate.equals(date)) {
					holder.tv_date.setVisibility(View.GONE);
				} else {
					holder.tv_date.setVisibility(View.VISIBLE);
				}
			}

			// A divider shows only when the next row has the same day, separating entries inside
			// one day group. In the A, A, B example only row 0 gets one.
			holder.view.setVisibility(View.GONE);
			if (position == mExaminationList.size() - 1) {
				holder.view.setVisibility(View.GONE);
			} else {
				Examination nextItem = mExaminationList.get(position + 1);
				String nextDate = DateUtils.bmobDateToChineseYmd(nextItem.date);
				if (nextDate.equals(date)) {
					holder.view.setVisibility(View.VISIBLE);
				} else {
					holder.view.setVisibility(View.GONE);
				}
			}

			holder.tv_result.setText(item.result);

			holder.tv_examination_item.setVisibility(View.VISIBLE);
			// A missing examinationItem shows placeholder text instead of a name.
			if (item.examinationItem != null) {
				holder.tv_examination_item.setText(item.examinationItem.name);
			} else {
				holder.tv_examination_item.setText("无检查项");
			}

			// Runs on every bind, so a reused row's grid is always reset or refilled for its new
			// item.
			queryAttachment(item, holder);

			// A new listener is set on every bind so that a recycled view opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showExaminationDetail(item);
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_date;
		TextView tv_examination_item;
		TextView tv_result;
		TextView tv_detail;
		GridView gv_examination;
		View view;
	}

	/**
	 * Thumbnail grid for one examination's attachment URLs. The list it holds is the same one
	 * stored in cacheUrls.
	 */
	class MyGridAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<String> files;

		public MyGridAdapter(ArrayList<String> files, Context context) {
			this.files = files;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero images.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			MyGridViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new MyGridViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.gridview_item,
						parent, false);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.album_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyGridViewHolder) convertView.getTag();
			}

			String url = getItem(position);
			ImageLoader.getInstance().displayImage(url, viewHolder.imageView,
					ImageLoadOptions.getOptions());

			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies every URL into an array so the pager can move through all thumbnails
					// of the row, starting at the tapped one.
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

	/**
	 * Opens the image pager with the URLs under "image_urls" and the starting index under
	 * "image_index".
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(ExaminationListActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	static class MyGridViewHolder {
		ImageView imageView;
	}
}
