// Stand-in for the Amazon mobile ads SDK (not served): the ad view. No ad network is reached: a
// load with an app key and testing on shows a test ad (a solid colour), otherwise it fails.
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdLayout extends View
{
	public enum AdSize
	{
		AD_SIZE_300x50
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAnswer = this::answerLoad;
	private AdListener mListener;
	private boolean mLoading;

	public AdLayout(Activity activity, AdSize adSize)
	{
		super(activity);
	}

	public void setListener(AdListener listener)
	{
		mListener = listener;
	}

	/**
	 * The targeting options are ignored in this stub.
	 */
	public void loadAd(AdTargetingOptions options)
	{
		if (AdRegistration.sLogging)
			Log.d("AdLayout", "Loading an ad");
		mLoading = true;
		mHandler.post(mAnswer);
	}

	public boolean isAdLoading()
	{
		return mLoading;
	}

	public void destroy()
	{
		mHandler.removeCallbacks(mAnswer);
		mLoading = false;
	}

	private void answerLoad()
	{
		mLoading = false;
		if (AdRegistration.sAppKey == null)
			mListener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.NO_APP_KEY, "No app key is set"));
		else if (!AdRegistration.sTesting)
			mListener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to fill the request"));
		else
		{
			setBackgroundColor(Color.GRAY);
			mListener.onAdLoaded(this, new AdProperties(AdProperties.AdType.TEST_BANNER));
		}
	}
}
