/*
 * Shows the patient's latest diagnosis summary and its attached pictures, and opens examination or
 * diagnosis-result lists for that diagnosis. The summary query runs first; its success stores
 * mDiagnosisId and only then starts the attachment query, which needs that id to build the
 * relation pointer. Attachment URLs feed a grid adapter whose taps open a full-screen pager at the
 * tapped index.
 */
package com.mb.patient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;

import com.mb.patient.bean.Diagnosis;
import com.mb.patient.bean.Files;
import com.mb.patient.config.AppConstants;
import com.mb.patient.utils.CacheUtils;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import java.util.ArrayList;
import java.util.List;

public class MyConditionActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout layout_examination;
	private RelativeLayout layout_diagnosis_result;
	private GridView gridview;
	private EditText et_summary;
	/**
	 * Object id of the newest diagnosis; null until the summary query returns one, and the list
	 * screens receive whatever value it holds at click time.
	 */
	private String mDiagnosisId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_condition);
		initView();
		init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_examination:
			showExaminationList();
			break;
		case R.id.layout_diagnosis_result:
			showDiagnosisList();
		default:
			break;
		}
	}

	private void initView(){
		layout_examination = (RelativeLayout) findViewById(R.id.layout_examination);
		layout_diagnosis_result = (RelativeLayout) findViewById(R.id.layout_diagnosis_result);
		et_summary = (EditText) findViewById(R.id.et_summary);
		gridview = (GridView) findViewById(R.id.gridview);
		layout_examination.setOnClickListener(this);
		layout_diagnosis_result.setOnClickListener(this);
		
	}
	
	private void init(){
		setTitleWithoutDoneButton("我的病情");
		queryConditionSummary();
	}
	
	private void queryConditionSummary(){
		BmobQuery<Diagnosis> query = new BmobQuery<Diagnosis>();
		// Only the summary field is requested, and sorting by descending createdAt puts the newest
		// diagnosis first.
		query.addQueryKeys("summary");
		query.order("-createdAt");
		query.addWhereEqualTo("patient", CacheUtils.getStringValue(this, AppConstants.PATIENT_ID));
		query.findObjects(this, new FindListener<Diagnosis>() {
			
			@Override
			public void onSuccess(List<Diagnosis> list) {
				// An empty result shows a toast and leaves mDiagnosisId null, so no attachment
				// query runs.
				if(list.size() > 0){
					Diagnosis diagnosis = list.get(0);
					mDiagnosisId = diagnosis.getObjectId();
					et_summary.setText(diagnosis.summary);
					querySummaryAttachment();
				}else {
					ShowToast("未找到病历信息");
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				ShowToast("获取病情摘要失败");
			}
		});
	}
	
	private void querySummaryAttachment(){
		BmobQuery<Files> query = new BmobQuery<Files>();
		// A bare Diagnosis carrying just the stored id is enough to build the pointer for the
		// relation query.
		Diagnosis diagnosis = new Diagnosis();
		diagnosis.setObjectId(mDiagnosisId);
		// Matches Files rows linked to this diagnosis through its summaryAttachment relation.
		query.addWhereRelatedTo("summaryAttachment", new BmobPointer(diagnosis));
		query.findObjects(this, new FindListener<Files>() {
			
			@Override
			public void onSuccess(List<Files> files) {
				List<String> urlList = new ArrayList<String>();
				for (Files f : files) {
					urlList.add(f.url);
				}
				// With no attachments the grid keeps its layout visibility and no adapter is set.
				if (files.size() > 0) {
					gridview.setVisibility(View.VISIBLE);
					gridview.setAdapter(new PictureAdapter(MyConditionActivity.this, urlList));
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				ShowToast("附件读取失败");
				gridview.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * ImagePagerActivity reads the URL array and the start position from these extras.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	
	private void showExaminationList(){
		Intent intent = new Intent(MyConditionActivity.this, ExaminationListActivity.class);
		intent.putExtra("DiagnosisId", mDiagnosisId);
		startActivity(intent);
	}
	
	private void showDiagnosisList(){
		Intent intent = new Intent(MyConditionActivity.this, DiagnosisResultListActivity.class);
		intent.putExtra("DiagnosisId", mDiagnosisId);
		startActivity(intent);
	}
	
	/**
	 * Backs the attachment grid with a list of picture URLs, one cell per entry.
	 */
	class PictureAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * Count captured at construction; getCount reads the list's live size instead.
		 */
		private int pictureSize;
		private List<String> pictures;
		
		public int getSize(){
			return pictureSize;
		}

		public PictureAdapter(Context c, List<String> pictures)
		{
			mInflater = LayoutInflater.from(c);
			pictureSize = pictures.size();
			this.pictures = pictures;
		}
		
		public int getCount()
		{
			return pictures.size();
		}

		public Object getItem(int position)
		{
			return pictures.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
				View view = mInflater.inflate(R.layout.image_grid_item, parent, false);
				
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
				final String item = pictures.get(position);
				// Loads the picture into the row asynchronously with the shared display options.
				ImageLoader.getInstance().displayImage(item, imageView,  ImageLoadOptions.getOptions());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// only remote (http or https) entries are passed on; the others stay null
						String[] urlArray = new String[pictures.size()];
						for(int i=0; i<pictures.size(); i++){
							if(pictures.get(i).startsWith("http")){
								urlArray[i] = pictures.get(i);
							}
						}
						// The tapped position indexes the full array, so it still lines up when
						// some entries are null.
						imageBrower(position, urlArray);
					}
				});
				return view;
		}
	}
}
