/*
 * Keeps a process-wide list of open activities behind a lazily created singleton. Activities are
 * added and removed through addActivity and finishActivity, and AppExit finishes each listed one.
 */
package com.example.sjkd.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** 页面栈管理 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 退出应用：关闭所有页面 */
	public void AppExit(Context context) {
		// The loop runs over a copy, so a removal from activities during the loop cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
