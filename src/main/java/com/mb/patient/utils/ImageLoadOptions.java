/*
 * Builds the image loader display options once and returns that same object to every caller. The
 * options cache in memory and on disk and show the default avatar while loading, for empty
 * addresses, and on failure.
 */
package com.mb.patient.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xiaomi.patient.R;

/**
 * 图片显示选项：内存和磁盘缓存，加载中或失败时显示默认头像.
 * 
 */
public class ImageLoadOptions {
	private static DisplayImageOptions options;

	public static DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.doctor_avatar_default)
					.showImageForEmptyUri(R.drawable.doctor_avatar_default)
					.showImageOnFail(R.drawable.doctor_avatar_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return options;
	}
}
