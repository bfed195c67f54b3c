package com.tencent.moduleupdate;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class GlobalInfo {

	/**
	 * The name of the process this code runs in, or "" when it can't be found; the config file of
	 * the updater is named after it.
	 */
	public static String getCurProcessName(Context context) {
		if (context == null) {
			return "";
		}
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getSystemService may give null, and so may getRunningAppProcesses; either case ends in
		// the "" fallback below.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		// No running process has this pid.
		return "";
	}
}
