/*
 * Shows one diagnosis record read-only when opened with a "DiagnosisResultId" extra. init locks
 * the fields and starts queryDiagnosisResult, whose success fills in the date, surgery name and
 * content and then chains queryAttachment. That second query fetches the Files linked to the
 * record through its "attachment" relation and hands their URLs to PictureAdapter, which shows
 * them as a grid of images. Tapping a cell opens ImagePagerActivity at that index through
 * imageBrower. Without the extra, no query runs and the fields stay as the layout leaves them.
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

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.mb.patient.bean.DiagnosisResult;
import com.mb.patient.bean.Files;
import com.mb.patient.utils.DateUtils;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊疗记录
 * 
 */
public class DiagnosisResultActivity extends BaseActivity {

	private EditText et_date, et_surgery, et_content;
	private GridView gridview;

	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosis_result);
		initView();
		init();
	}

	private void initView() {
		et_date = (EditText) findViewById(R.id.et_date);
		et_surgery = (EditText) findViewById(R.id.et_surgery);
		et_content = (EditText) findViewById(R.id.et_content);
		gridview = (GridView) findViewById(R.id.gridview);
	}

	private void init() {
		setTitleWithoutDoneButton("诊疗记录");
		mId = getIntent().getStringExtra("DiagnosisResultId");
		// Only a loaded record locks the form: the date loses its click handler, and date and
		// content become non-focusable so they cannot be edited in place; et_surgery is left
		// unchanged.
		if (mId != null) {
			et_date.setOnClickListener(null);
			et_date.setFocusable(false);
			et_content.setFocusable(false);
			queryDiagnosisResult();
		}
	}

	private void queryDiagnosisResult() {
		BmobQuery<DiagnosisResult> query = new BmobQuery<>();
		// include fetches the pointed-to surgery object in the same request, so obj.surgery.name
		// can be read without a second query; obj.surgery is still null-checked for records that
		// have none.
		query.include("surgery");
		query.getObject(this, mId, new GetListener<DiagnosisResult>() {

			@Override
			public void onSuccess(DiagnosisResult obj) {
				if (obj.surgery != null) {
					et_surgery.setText(obj.surgery.name);
				}
				et_date.setText(DateUtils.bmobDateToChineseYmd(obj.date));
				et_content.setText(obj.content);
				// Attachments are requested only after the record loads, so a failed record query
				// also leaves the grid empty.
				queryAttachment();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				ShowToast("获取诊疗记录内容失败");
			}
		});
	}

	private void queryAttachment() {
		BmobQuery<Files> query = new BmobQuery<>();
		DiagnosisResult diagnosisResult = new DiagnosisResult();
		diagnosisResult.setObjectId(mId);
		// A pointer built from the objectId alone is enough for addWhereRelatedTo, which returns
		// the Files in this record's "attachment" relation without loading the record again.
		query.addWhereRelatedTo("attachment", new BmobPointer(diagnosisResult));
		query.findObjects(this, new FindListener<Files>() {

			@Override
			public void onSuccess(List<Files> files) {
				List<String> urls = new ArrayList<>();
				for (Files f : files) {
					urls.add(f.url);
				}
				gridview.setAdapter(new PictureAdapter(DiagnosisResultActivity.this, urls));
			}

			@Override
			public void onError(int arg0, String arg1) {
			}
		});

	}

	class PictureAdapter extends BaseAdapter {
		private List<String> pictures;
		private LayoutInflater mInflater;

		/**
		 * Size captured at construction; getSize returns this snapshot, while getCount reads the
		 * live list.
		 */
		private int pictureSize;

		public int getSize() {
			return pictureSize;
		}

		public PictureAdapter(Context context, List<String> pictures) {
			mInflater = LayoutInflater.from(context);
			pictureSize = pictures.size();
			this.pictures = pictures;
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.image_grid_item, parent, false);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			String item = pictures.get(position);
			ImageLoader.getInstance().displayImage(item, imageView, ImageLoadOptions.getOptions());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The array has the same length as the list, so the tapped position still
					// indexes the same picture; entries that do not start with "http" keep a null
					// slot rather than shifting the others.
					String[] urlArray = new String[pictures.size()];
					for (int i = 0; i < pictures.size(); i++) {
						if (pictures.get(i).startsWith("http")) {
							urlArray[i] = pictures.get(i);
						}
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
