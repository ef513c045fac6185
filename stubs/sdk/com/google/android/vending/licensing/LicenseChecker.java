// Stand-in for Google's licensing library (not served): the licence server is not rebuilt, so
// every check is refused, later on the main thread, whatever the key.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker
{
	private static final String TAG = "LicenseChecker";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The key is ignored here, unlike Google's checker, which decodes it and throws
	 * IllegalArgumentException when it is not valid.
	 */
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	/** Answers dontAllow(Policy.NOT_LICENSED) later on the main thread; nothing answers allow. */
	public void checkAccess(final LicenseCheckerCallback callback)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/** Releases the checker: an answer not given yet is dropped. */
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		mHandler.removeCallbacksAndMessages(null);
	}
}
