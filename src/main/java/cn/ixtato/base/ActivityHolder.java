/*
 * Process-wide list of created activities, so the app can close all of them at once; getInstance
 * creates the single instance lazily under a class lock.
 */
package cn.ixtato.base;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存已创建的界面，退出应用时全部关闭
 */
public class ActivityHolder {

	private static ActivityHolder instance = null;

	private List<Activity> activityList = new LinkedList<Activity>();

	private ActivityHolder() {
	}

	public static synchronized ActivityHolder getInstance() {
		if (instance == null) {
			instance = new ActivityHolder();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void finishAllActivity() {
		// Finishes the activities in the order they were added, then empties the list.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
