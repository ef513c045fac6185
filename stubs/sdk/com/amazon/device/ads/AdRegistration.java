// Stand-in for the Amazon mobile ads SDK (not served): the app's registration, which holds the
// app key and the logging and testing switches that ad loads read.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration
{
	static String sAppKey;
	static boolean sLogging;
	static boolean sTesting;

	public static void setAppKey(Context context, String appKey)
	{
		if (appKey == null || appKey.isEmpty())
			throw new IllegalArgumentException("The app key is missing or empty");
		sAppKey = appKey;
	}

	public static void enableLogging(Context context, boolean enable)
	{
		sLogging = enable;
	}

	public static void enableTesting(Context context, boolean enable)
	{
		sTesting = enable;
	}
}
