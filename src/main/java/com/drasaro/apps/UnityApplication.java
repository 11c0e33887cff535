package com.drasaro.apps;

import android.app.Application;

/**
 * The app's Application: tracks whether UnityActivity is in the foreground, which the push
 * service logs when a message arrives.
 */
public class UnityApplication extends Application
{
	/**
	 * Static, so one flag serves the whole process; it reads false until activityResumed first
	 * runs.
	 */
	private static boolean activityVisible;

	public static boolean isActivityVisible()
	{
		return activityVisible;
	}

	public static void activityResumed()
	{
		activityVisible = true;
	}

	public static void activityPaused()
	{
		activityVisible = false;
	}
}
