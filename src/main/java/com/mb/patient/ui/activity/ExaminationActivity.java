/*
 * Shows one auxiliary examination record read-only. onCreate takes the record id from the
 * "ExaminationId" extra and loads its date, result and linked examination item. Only after that
 * load succeeds does it fetch the image files linked to the record through its attachment
 * relation. The file URLs feed a grid adapter. Tapping a cell opens a full-screen pager with all
 * the URLs and the tapped index.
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

import com.mb.patient.bean.Examination;
import com.mb.patient.bean.Files;
import com.mb.patient.utils.DateUtils;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @描述	辅助检查
 */
public class ExaminationActivity extends BaseActivity {
	
	private EditText et_date, et_examination_item, et_result;
	private GridView gridview;
	/**
	 * Examination object id; used for the detail query and again to build the pointer for the
	 * attachment relation query.
	 */
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination);
		initView();
		init();
	}
	
	private void initView() {
		et_date = (EditText) findViewById(R.id.et_date);
		et_result = (EditText) findViewById(R.id.et_result);
		gridview = (GridView) findViewById(R.id.gridview);
		et_examination_item = (EditText) findViewById(R.id.et_examination_item);
	}
	
	private void init() {
		setTitleWithoutDoneButton("辅助检查");
		mId = getIntent().getStringExtra("ExaminationId");
		// Date and result cannot take focus, so tapping them cannot open the keyboard or edit the
		// loaded values.
		et_date.setOnClickListener(null);
		et_date.setFocusable(false);
		et_result.setFocusable(false);
		queryExamination();
	}

	/**
	 * 
	 * @描述 查询辅助检查的信息
	 */
	private void queryExamination() {
		BmobQuery<Examination> query = new BmobQuery<Examination>();
		// Limits the returned fields; the include is also needed so examinationItem arrives as a
		// full object whose name can be read, not just a pointer.
		query.addQueryKeys("date,result,index,examinationItem");
		query.include("examinationItem");
		query.getObject(ExaminationActivity.this, mId, new GetListener<Examination>() {

			@Override
			public void onFailure(int arg0, String arg1) {
				ShowToast("加载数据失败");
			}

			@Override
			public void onSuccess(Examination obj) {
				et_date.setText(DateUtils.bmobDateToChineseYmd(obj.date));
				et_result.setText(obj.result);
				// A record with no linked item shows "无" rather than an empty field.
				if(obj.examinationItem != null) {
					et_examination_item.setText(obj.examinationItem.name);
				} else {
					et_examination_item.setText("无");
				}
				// Attachments are requested only after the details load, so a failed detail query
				// also leaves the grid empty.
				queryAttachment();
			}
		});
	}
	
	/**
	 * 
	 * @描述 加载图片数据
	 */
	private void queryAttachment() {
		BmobQuery<Files> query = new BmobQuery<Files>();
		Examination examination = new Examination();
		examination.setObjectId(mId);
		// Matches Files objects held in the examination's attachment relation; a pointer built
		// from the id alone identifies the owner.
		query.addWhereRelatedTo("attachment", new BmobPointer(examination));
		query.findObjects(ExaminationActivity.this, new FindListener<Files>() {

			@Override
			public void onError(int arg0, String arg1) {
			}

			@Override
			public void onSuccess(List<Files> files) {
				// URLs keep the order the query returns; an empty result gives an empty grid.
				List<String> urls = new ArrayList<String>();
				for(Files f : files) {
					urls.add(f.url);
				}
				gridview.setAdapter(new PictureAdapter(ExaminationActivity.this, urls));
			}
		});
	}
	
	/**
	 * 查看大图
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The URL array and the start position travel as the image_urls and image_index extras.
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Grid adapter over the attachment URL list; the count and the items come straight from that
	 * list.
	 */
	class PictureAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<String> pictures;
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
			// A fresh cell is inflated on every call; the recycled convertView is not reused.
			convertView = mInflater.inflate(R.layout.image_grid_item, parent, false);
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			String item = pictures.get(position);
			ImageLoader.getInstance().displayImage(item, imageView, ImageLoadOptions.getOptions());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The array keeps the list's length and indexes, so position still points at
					// the tapped image; entries not starting with "http" are left null, e.g. a
					// list of one http URL and one other string gives the URL followed by null.
					String[] urlArray = new String[pictures.size()];
					for (int i = 0; i < pictures.size(); i++) {
						if(pictures.get(i).startsWith("http")) {
							urlArray[i] = pictures.get(i);
						}
					}
					imageBrower(position, urlArray);
				}
			});
			return convertView;
		}
	}
}
