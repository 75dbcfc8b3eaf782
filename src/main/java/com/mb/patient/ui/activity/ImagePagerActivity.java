/*
 * Shows a swipeable pager of images whose addresses come in the "image_urls" extra. It opens at
 * the "image_index" extra and shows a "position/total" caption. Each page is a new ImageView
 * filled by the image loader with the shared options, and it is removed when the pager drops it.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

/**
 * 图片浏览：从指定位置开始左右滑动查看多张图片.
 */
public class ImagePagerActivity extends BaseActivity {

	private String[] mUrls;
	private TextView tv_indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		mUrls = getIntent().getStringArrayExtra("image_urls");
		// A missing extra becomes an empty array so getCount and the caption still work. With
		// index 0 the caption then reads "1/0".
		if (mUrls == null) {
			mUrls = new String[0];
		}
		int index = getIntent().getIntExtra("image_index", 0);

		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// The caption for the opening page is set directly rather than left to the page listener.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Position is zero-based, so the third of five images shows "3/5".
		tv_indicator.setText((position + 1) + "/" + mUrls.length);
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the ImageView returned by instantiateItem, so views match by
			// identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 空地址时ImageLoader显示空图
			ImageView iv = new ImageView(ImagePagerActivity.this);
			ImageLoader.getInstance().displayImage(mUrls[position], iv, ImageLoadOptions.getOptions());
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the view itself, so it is removed as-is.
			container.removeView((View) object);
		}
	}
}
