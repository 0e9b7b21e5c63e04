/*
 * Process-wide registry of activities and SharedPreferences names, so that one call can finish
 * every recorded screen and another can empty every recorded preference file.
 */
package com.highsoft.gzmobile.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用程序管理类：记录打开的Activity和使用过的配置文件，用于退出时统一关闭和清除。
 */
public class ActivitysManager {

	private static ActivitysManager instance;

	private List<Activity> activities = new ArrayList<Activity>();

	private List<String> preferences = new ArrayList<String>();

	/**
	 * Created on the first call; every later call returns the same instance.
	 */
	public static ActivitysManager getInstance() {
		if (instance == null) {
			instance = new ActivitysManager();
		}
		return instance;
	}

	/**
	 * Entries that are already finishing are dropped first, through the iterator so removal inside
	 * the loop does not throw; the same activity added twice is kept twice.
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	public void addPreference(String name) {
		// Names are kept unique, so each file is cleared once.
		if (!preferences.contains(name)) {
			preferences.add(name);
		}
	}

	/**
	 * 清除所有记录的配置文件。
	 */
	public void clearPreference(Context context) {
		for (String name : preferences) {
			// commit writes synchronously, so the files are empty when this returns; the list of
			// names itself is kept.
			context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	/**
	 * 关闭所有记录的Activity。
	 */
	public void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied after finishing, so finished activities are no longer held.
		activities.clear();
	}
}
