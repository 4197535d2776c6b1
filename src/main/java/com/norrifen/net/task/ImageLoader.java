/*
 * Wraps the shared Universal Image Loader to show remote images in ImageView widgets with a
 * placeholder drawable, memory and disc caching, and forwards load events to an optional
 * OnImageLoadingListener. The three-argument constructor stores the context and placeholder id and
 * calls init, which configures the library and builds the display options that DisplayImage passes
 * with each request. The context is a static field shared by all instances, so the last context
 * given to getIntance or the constructor is the one init and the completion callback use.
 */
package com.norrifen.net.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.norrifen.R;
import com.norrifen.utils.LxPreferenceCenter;

import java.io.File;

public class ImageLoader {
	public static final String FOLDER_NAME = "XTY_IMG_TEMP";// 存储地址文件夹的地址
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;// imageLoader加载对象
	DisplayImageOptions options;// 图片下载的配置

	private Bitmap bitmap = null;// 图片显示对象
	/**
	 * 0 means no placeholder was given; init then substitutes R.drawable.people_default.
	 */
	private int peoplePhonteId = 0;// 未加载完成的头像
	Class<R.drawable> cls = R.drawable.class;
	OnImageLoadingListener listener = null;// 接口
	public static Context context;// activity上下文
	/**
	 * Instance returned by getIntance; it is made with the no-argument constructor, which does not
	 * call init, so imageLoader and options stay null on it until init is called.
	 */
	private static ImageLoader imageLoaders = null;// 单例模式

	public ImageLoader() {

	}

	public static ImageLoader getIntance(Context contexts) {
		if (imageLoaders == null) {
			imageLoaders = new ImageLoader();
		}
		context = contexts;
		return imageLoaders;
	}

	private File sdDir;/* 获取当前目录 */

	/**
	 * 
	 * @param context
	 *            当前Activity上下文
	 * @param peoplePhonteId
	 *            图片加载没有完成是显示的图片id
	 * @param isBackgroundFlag
	 *            是否为背景，true是，false当前为图片显示
	 */
	public ImageLoader(Context context, int peoplePhonteId,
			boolean isBackgroundFlag) {
		this.context = context;
		this.peoplePhonteId = peoplePhonteId;
		// init sets up 3 loader threads at priority NORM_PRIORITY - 1 = 4, a frequency-limited
		// memory cache of 2 * 1024 * 1024 = 2,097,152 bytes, an unlimited disc cache in the
		// XTY_IMG_TEMP cache directory with hash-code file names, and a downloader with 5000 ms
		// connect and 20000 ms read timeouts.
		init();
	}

	/**
	 * @param url
	 *            图片地址
	 * @param activity
	 *            当前页面activity上下文
	 * @param imageView
	 *            显示图片控件
	 */
	public void DisplayImage(final String url, final Context activity, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The field is read when each callback fires, so a listener set or
						// replaced after DisplayImage was called still receives that load's later
						// events; with none set the events are dropped.
						if (listener != null)
							listener.onLoadingStarted();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (listener != null)
							listener.onLoadingFailed(failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (listener != null)
							listener.onLoadingComplete(loadedImage);
						// Only for this activity class, the disc-cache file path derived from the url
						// is saved as the user photo path once the image has finished loading.
						if (activity.getClass().getName()
								.equals("com.weltero.activity.ActivityXTMannagerNewUserInfo")) {
							String path = imageLoader.getDiscCache().get(url).getPath();
							// Uses the static context, not the activity argument, so the path is
							// saved through whichever context was stored last.
							LxPreferenceCenter.getInstance().saveUserPhotoUrl(context, path);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (listener != null)
							listener.onLoadingCancelled();
					}
				});

	}

	/**
	 * 
	 * 功能：初始化配置参数
	 */
	public void init() {
		// 获取路径文件
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				context.getApplicationContext(), FOLDER_NAME);
		Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		peoplePhonteId = peoplePhonteId == 0 ? R.drawable.people_default
				: peoplePhonteId;
		// 实例化imageloader配置文件
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		// //////////////////////////图片配置/////////////////
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				// 设置加载图片的线程优先级
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)
				// 设置最大的缓存图片
				)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000,
						20 * 1000))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		// 初始化配置
		imageLoader.init(config);
		// 下载图片设置
		options = new DisplayImageOptions.Builder()
				.showStubImage(peoplePhonteId)
				// 正在加载是显示图片
				.showImageForEmptyUri(peoplePhonteId)// 图片为空时显示的图片
				.cacheInMemory()// 加载到内存
				.cacheOnDisc()// 加载到硬盘
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/*
	 * 功能:制作接口，在建立是直接复写子类。
	 */
	public interface OnImageLoadingListener {
		public void onLoadingStarted();

		public void onLoadingFailed(FailReason reson);

		public void onLoadingComplete(Bitmap bitmap);

		public void onLoadingCancelled();
	}

	/*
	 * 接口实例化方法
	 */
	public void setOnLoadListtener(OnImageLoadingListener listener) {
		// Only one listener is held per instance; setting a new one replaces the previous one, and
		// null stops forwarding.
		this.listener = listener;
	}
}
