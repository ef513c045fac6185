// Stand-in for Google's expansion-file downloader library (not served): the client's stub, which
// binds the download service and turns the service's state messages into client calls, and the start
// of the download service when the expansion file is not there.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.IOException;
import java.util.zip.ZipFile;

public class DownloaderClientMarshaller
{
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	/** The main expansion file of the installed version is there: the service is not started. */
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	/** It is not: the service is started, and checks the licence before any download. */
	public static final int LVL_CHECK_REQUIRED = 1;

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService)
	{
		return new IStub()
		{
			private boolean mBound;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					// Only state changes are passed on, so onDownloadProgress is never called; the
					// library's client stub also forwards progress and service-connected messages.
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName className, IBinder service)
				{
					// Android gives the service's binder here; a host that has no service to
					// give connects nothing (Android calls onNullBinding then).
					if (service != null)
						client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName className)
				{
				}
			};

			@Override
			public void connect(Context c)
			{
				mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c)
			{
				if (mBound)
				{
					c.unbindService(mConnection);
					mBound = false;
				}
			}

			@Override
			public Messenger getMessenger()
			{
				return mMessenger;
			}
		};
	}

	/**
	 * Starts the download service unless the main expansion file of the installed version is in
	 * the expansion folder as a whole zip archive (its expected size is known only to the licence
	 * server, which is not rebuilt).
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String fileName = Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, versionCode));
		try
		{
			new ZipFile(fileName).close();
			return NO_DOWNLOAD_REQUIRED;
		}
		catch (IOException e)
		{
			// notificationClient is not handed to the service here, unlike the library, which
			// passes it on so that the download notification can open the app.
			context.startService(new Intent(context, serviceClass));
			return LVL_CHECK_REQUIRED;
		}
	}
}
