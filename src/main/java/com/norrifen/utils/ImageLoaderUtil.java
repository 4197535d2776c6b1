package com.norrifen.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {

	/** The Universal Image Loader singleton, initialised with the default configuration if needed. */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		return loader;
	}
}
