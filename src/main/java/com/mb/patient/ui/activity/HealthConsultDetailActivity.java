/*
 * Shows one health consultation, identified by the "Id" intent extra, with its question, any
 * answer and its attached pictures. The consultation is fetched first. On success, a second query
 * loads the files related through its attachment field, and their URLs fill a grid whose items
 * open a full-screen image pager. The answer block is made visible only when an answer text
 * exists.
 */
package com.mb.patient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.mb.patient.bean.Files;
import com.mb.patient.bean.HealthConsult;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康咨询详情
 * 
 */
public class HealthConsultDetailActivity extends BaseActivity {
	private TextView tv_content;
	private TextView tv_name;
	private TextView tv_answer;
	private GridView gridview;
	private String mId;
	private LinearLayout layout_answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_consult_detail);
		initView();
		init();
	}

	private void initView() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		gridview = (GridView) findViewById(R.id.gridview);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_answer = (TextView) findViewById(R.id.tv_answer);
		layout_answer = (LinearLayout) findViewById(R.id.layout_answer);
	}

	private void init() {
		setTitleWithoutDoneButton("健康咨询");
		// The id must be read before the query, which fetches the consultation by this objectId.
		mId = this.getIntent().getStringExtra("Id");
		queryHealthConsultDetail();
	}

	private void queryHealthConsultDetail() {
		// 1. 构造BmobQuery查询类
		BmobQuery<HealthConsult> query = new BmobQuery<HealthConsult>();
		// 2. 调用getObject方法
		query.getObject(this, mId, new GetListener<HealthConsult>() {

			@Override
			public void onSuccess(HealthConsult obj) {
				tv_content.setText(obj.question);
				// Attachments are queried only after the consultation itself loads, so a failed
				// fetch leaves the grid without images.
				queryAttachment();

				// Visibility changes only when an answer exists; an empty or null answer leaves
				// the answer area as laid out. When shown, the answer appears with a fixed
				// responder name.
				if (!TextUtils.isEmpty(obj.answer)) {
					tv_name.setText("小泌助手");
					tv_answer.setText(obj.answer);
					layout_answer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				ShowToast("查询健康咨询内容失败:" + msg);
			}
		});

	}

	/**
	 * 根据id查询图片
	 */
	private void queryAttachment() {

		BmobQuery<Files> query = new BmobQuery<Files>();
		// The relation owner is built from mId alone rather than from the fetched object.
		HealthConsult healthConsult = new HealthConsult();
		healthConsult.setObjectId(mId);
		query.addWhereRelatedTo("attachment", new BmobPointer(healthConsult));
		query.findObjects(this, new FindListener<Files>() {

			@Override
			public void onSuccess(List<Files> files) {

				List<String> urls = new ArrayList<String>();
				for (Files f : files) {
					urls.add(f.url);
				}

				gridview.setAdapter(new PictureAdapter(
						HealthConsultDetailActivity.this, urls));

			}

			@Override
			public void onError(int code, String msg) {
				ShowToast("附件加载失败");
				// On failure the grid is hidden entirely rather than left empty.
				gridview.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Grid adapter over attachment URLs; pictureSize records the count taken at construction.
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
			this.pictureSize = pictures.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new item view is inflated for every position; convertView is not reused.
			View view = mInflater.inflate(R.layout.image_grid_item_big, parent,
					false);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);

			String item = pictures.get(position);

			ImageLoader.getInstance().displayImage(item, imageView,
					ImageLoadOptions.getOptions());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Only entries starting with "http" are copied, and any others leave a null
					// slot. The array therefore keeps the list's length, and the tapped position
					// still matches it.
					String[] urlArray = new String[pictures.size()];
					for (int i = 0; i < pictures.size(); i++) {
						if (pictures.get(i).startsWith("http")) {
							urlArray[i] = pictures.get(i);
						}
					}
					imageBrower(position, urlArray);

				}
			});
			return view;
		}
	}

	/**
	 * Opens the pager with the URL array under "image_urls" and the tapped index under
	 * "image_index", the same extras ExaminationListActivity sends.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(HealthConsultDetailActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
