/*
 * Shows one image, local or remote, whose address comes in the "url" extra. It is loaded into the
 * layout's ImageView with the shared display options, which show the default image while loading,
 * on failure, or for an empty address.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

/**
 * 查看单张图片(本地或网络).
 */
public class ImageZoomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), iv_image,
				ImageLoadOptions.getOptions());
	}
}
