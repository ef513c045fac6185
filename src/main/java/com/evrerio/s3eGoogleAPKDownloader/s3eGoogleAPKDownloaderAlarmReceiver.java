/*
 * Handles the download service's alarm broadcast by building a pending intent for the app's launch
 * activity and passing it, with s3eGoogleAPKDownloaderService as the service class, to
 * DownloaderClientMarshaller.startDownloadServiceIfRequired, which decides whether that service
 * must run again.
 */
package com.evrerio.s3eGoogleAPKDownloader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the download service's alarm and starts the service again if the expansion file is
 * still needed.
 */
public class s3eGoogleAPKDownloaderAlarmReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = "s3eGoogleAPKDownloaderAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(LOG_TAG, "onReceive");
		// The download's notification opens the app as its launcher does.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for the same
		// launch intent and replaces its extras, so repeated alarms do not create new ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, s3eGoogleAPKDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A missing own package is only logged, and the broadcast ends without starting the
			// service.
			Log.e(LOG_TAG, "Cannot find own package", e);
		}
	}
}
