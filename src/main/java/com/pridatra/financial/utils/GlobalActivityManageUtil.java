/*
 * Keeps one static list of activities that callers add and remove; exit finishes each listed
 * activity and then kills the process. Access goes through a lazily created singleton.
 */
package com.pridatra.financial.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的管理工具类
 */
public class GlobalActivityManageUtil {
	private static List<Activity> mList = new ArrayList<Activity>();
	private static GlobalActivityManageUtil instance;

	private GlobalActivityManageUtil() {

	}

	/**
	 * Returns the live list itself, so a caller's changes alter the registry.
	 */
	public List<Activity> getCurAllActivities() {
		return mList;
	}

	public static GlobalActivityManageUtil getInstance() {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each creating an instance.
			synchronized (GlobalActivityManageUtil.class) {
				if (instance == null)
					instance = new GlobalActivityManageUtil();
			}
		}
		return instance;
	}

	public void remove(Activity activity) {
		mList.remove(activity);
		System.out.println("mlist.size == remove  === " + mList.size());
	}

	public int getActivityCount() {
		return mList.size();
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
		System.out.println("mlist.size == addActivity ===  " + mList.size());
	}

	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null && activity instanceof Activity)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sitting in finally, the kill runs even if finishing an activity throws.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
}
