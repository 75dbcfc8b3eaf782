/*
 * Shows the current patient's requests to add doctors as a pull-to-refresh, paged list fetched
 * from the Bmob backend. Refresh and load-more both go through queryAddRequestList, which moves
 * the shared page counter before querying and rolls it back when a load-more fails. Results
 * accumulate in mAddRequestList, which the inner adapter reads directly. The list and the adapter
 * must therefore change together, followed by notifyDataSetChanged.
 */
package com.mb.patient.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.mb.patient.bean.AddRequest;
import com.mb.patient.config.AppConstants;
import com.mb.patient.control.xlist.XListView;
import com.mb.patient.utils.CacheUtils;
import com.xiaomi.patient.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAddRequestActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView lv_add_request;
	private ArrayList<AddRequest> mAddRequestList = new ArrayList<AddRequest>();
	private AddRequestItemAdapter mAdapter;
	/**
	 * One-based page number; page n skips (n - 1) full pages.
	 */
	private int mCurPageIndex = 1;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_add_request);	
		initView();
		init();
	}
	
	@Override
	public void onRefresh() {
		queryAddRequestList(false);
	}

	@Override
	public void onLoadMore() {
		queryAddRequestList(true);
	}

	private void initView(){
		lv_add_request = (XListView) findViewById(R.id.lv_add_request);
		lv_add_request.setPullLoadEnable(true);
		lv_add_request.setXListViewListener(this);
		lv_add_request.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
	}
	
	private void init(){
		setTitleWithoutDoneButton("添加医生");
		mAdapter = new AddRequestItemAdapter(this);
		lv_add_request.setAdapter(mAdapter);
		// Calling onRefresh here triggers the first load, as if the user had pulled down.
		onRefresh();
	}	
	
	private void stopLoad(){
		// Both stop calls run whichever load was active, so the list leaves its loading state
		// either way.
		lv_add_request.stopRefresh();
		lv_add_request.stopLoadMore();	
		lv_add_request.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
	}
	
	private void handleLoadFail(boolean loadMore){
		// Undoes the increment made for a load-more so the next attempt asks for the same page
		// again; a failed refresh already sits at page 1.
		if(loadMore){
			mCurPageIndex --;
		}
		stopLoad();
	}
	
	private void queryAddRequestList(final boolean loadMore){
		if(loadMore){
			mCurPageIndex ++;
		}else{
			mCurPageIndex = 1;
		}
		BmobQuery<AddRequest> query = new BmobQuery<AddRequest>();
		query.addWhereEqualTo("patient", CacheUtils.getStringValue(this, AppConstants.PATIENT_ID));
		// Fetches the doctor and its user in the same query, which getView needs to read the
		// doctor's user name.
		query.include("doctor.user");
		query.order("status");
		query.setLimit(AppConstants.NORMAL_PAGE_SIZE);
		// With a page size of 10, page 3 skips 20 rows and returns rows 21 to 30.
		query.setSkip((mCurPageIndex - 1) * AppConstants.NORMAL_PAGE_SIZE);
		query.findObjects(this, new FindListener<AddRequest>() {
			
			@Override
			public void onSuccess(List<AddRequest> objects) {
				// A refresh replaces the list; a load-more appends to it.
				if(!loadMore){
					mAddRequestList.clear();
				}
				mAddRequestList.addAll(objects);
				mAdapter.notifyDataSetChanged();
				stopLoad();
			}
			
			@Override
			public void onError(int code, String msg) {
				handleLoadFail(loadMore);
			}
		});
	}
	
	public class AddRequestItemAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public AddRequestItemAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mAddRequestList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAddRequestList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_add_request, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			AddRequest addRequest = mAddRequestList.get(position);
			holder.tv_name.setText(addRequest.doctor.user.getUsername());
			String status = "";
			// A status matching none of the three constants leaves the text empty.
			if (addRequest.status == AppConstants.ADD_REQUEST_STATUS_WATING) {
				status = "正在等待审核";
			}else if(addRequest.status == AppConstants.ADD_REQUEST_STATUS_REJECT){
				status = "已拒绝";
			}else if (addRequest.status == AppConstants.ADD_REQUEST_STATUS_PASS) {
				status = addRequest.doctor.user.getUsername()+"已经成为您的主治医生";
			}
			holder.tv_status.setText(status);
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_status;
		CircleImageView iv_avatar;
		
	}
}
