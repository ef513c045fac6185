// Stand-in for Google's expansion-file downloader library (not served): sends a client's
// requests to the download service as messages through the service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;

	private static final String TAG = "DownloaderServiceMarshaller";

	public static IDownloaderService CreateProxy(final Messenger msg)
	{
		// Unlike the downloader library's proxy, which also sends abort, download-flag and
		// download-state requests, this one sends only these three.
		return new IDownloaderService()
		{
			@Override
			public void onClientUpdated(Messenger clientMessenger)
			{
				Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				m.replyTo = clientMessenger;
				send(m);
			}

			@Override
			public void requestPauseDownload()
			{
				send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
			}

			@Override
			public void requestContinueDownload()
			{
				send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
			}

			private void send(Message m)
			{
				try
				{
					msg.send(m);
				}
				catch (RemoteException e)
				{
					Log.e(TAG, "The download service is gone", e);
				}
			}
		};
	}
}
