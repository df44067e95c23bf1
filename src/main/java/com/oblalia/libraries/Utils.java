package com.oblalia.libraries;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;

import com.oblalia.BackgroundService;

public class Utils {
	/**
	 * Whether BackgroundService is among the services the system reports as running.
	 */
	public static boolean isMyServiceRunning(ActivityManager activityManager) {
		for (RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (BackgroundService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
