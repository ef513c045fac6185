// Stand-in for Google's expansion-file downloader library (not served): the download service.
// No download server is rebuilt: a download first needs the licence, which the licensing
// stand-in always refuses, so the client is told STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public abstract class DownloaderService extends Service
{
	private static final String TAG = "DownloaderService";

	private Messenger mClientMessenger;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClientMessenger = msg.replyTo;
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				// There is no running download to stop, so a pause only reports the state.
				sendState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicense();
				break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	/** Started when a download is needed: the licence is checked first. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		checkLicense();
		return START_NOT_STICKY;
	}

	private void checkLicense()
	{
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		LicenseChecker checker = new LicenseChecker(this,
				new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)), getPublicKey());
		checker.checkAccess(new LicenseCheckerCallback()
		{
			@Override
			public void allow(int reason)
			{
				// Not reached: the licence is always refused, and no download server is rebuilt.
			}

			@Override
			public void dontAllow(int reason)
			{
				sendState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}

			@Override
			public void applicationError(int errorCode)
			{
				// Not reached: the licence check always answers dontAllow.
			}
		});
	}

	private void sendState(int state)
	{
		if (mClientMessenger == null)
			return;
		try
		{
			mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
		catch (RemoteException e)
		{
			Log.e(TAG, "The client is gone", e);
		}
	}
}
