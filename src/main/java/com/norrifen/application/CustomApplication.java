package com.norrifen.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norrifen.database.SQLiteHelper;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmetro.concurrent.util.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application object. It keeps the activities that register with addActivity so exit() can
 * finish them, and counts started activities so isTopActivity() tells whether the app is in front.
 */
public class CustomApplication extends Application {

	private static CustomApplication instance;
	/** Number of this app's activities between onStart and onStop. */
	private int startedCount = 0;

	private final List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	public CustomApplication() {
	}

	public static CustomApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LxPreferenceCenter.context = this;
		CommonTools.context = this;
		Logger.init(this);
		Constants.initConstants(this);
		DatabaseManager.initializeInstance(new SQLiteHelper(this));
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedCount++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (startedCount > 0)
					startedCount--;
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				removeActivity(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** Keeps the activity (weakly) so that exit() can finish it. */
	public synchronized void addActivity(Activity activity) {
		removeActivity(activity);
		activityList.add(new WeakReference<Activity>(activity));
	}

	private synchronized void removeActivity(Activity activity) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity a = activityList.get(i).get();
			if (a == null || a == activity)
				activityList.remove(i);
		}
	}

	/**
	 * Finishes every registered activity and empties the list. The process keeps running, so an
	 * activity started just before this call comes up normally.
	 */
	public synchronized void exit() {
		List<WeakReference<Activity>> list = new ArrayList<WeakReference<Activity>>(activityList);
		activityList.clear();
		for (WeakReference<Activity> ref : list) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing())
				a.finish();
		}
	}

	/** True while at least one of the app's activities is started, i.e. the app is in front. */
	public static boolean isTopActivity() {
		CustomApplication app = instance;
		return app != null && app.startedCount > 0;
	}
}
