/*
 * Builds display options that show the avatar drawable while loading and on failure, and cache
 * images in memory.
 */
package com.example.sjkd.utils;

import com.example.sjkd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderUtils {
	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar).cacheInMemory(true).build();
	}
}
