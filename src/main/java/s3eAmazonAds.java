/*
 * Shows Amazon banner ads over the native app's frame layout: s3eAmazonAds_Initialize registers
 * the app key, s3eAmazonAds_LoadAd creates, places and loads a new ad view, and
 * s3eAmazonAds_HideAd destroys and detaches the current one. The class is its own AdListener and
 * its listener methods only log, so native code learns nothing of load success or failure. Each
 * public int method returns 0 in every case.
 */
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.ideaworks3d.marmalade.LoaderAPI;

class s3eAmazonAds implements AdListener
{
	private static final String LOG_TAG = "s3eAmazonAds";
	private String mAppKey;
    /**
     * Holds the ad view last created by s3eAmazonAds_LoadAd; null after initialization until the
     * first load.
     */
    private AdLayout adView;

	public int s3eAmazonAds_Initialize(String appKey)
	{
		Log.d(LOG_TAG, "s3eAmazonAds_Initialize");

		adView = null;
		// A failure to register the key is logged and swallowed, and the method still returns 0.
		try {
			AdRegistration.setAppKey(LoaderAPI.getActivity(), appKey);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception thrown: " + e.toString());
		}
				
		return 0;
	}
	
	public void s3eAmazonAds_EnableLogging(boolean enable)
	{
		Log.d(LOG_TAG, "s3eAmazonAds_EnableLogging [" + enable + "]");
		AdRegistration.enableLogging(LoaderAPI.getActivity(), enable);
	}
	
	public void s3eAmazonAds_EnableTesting(boolean enable)
	{
		Log.d(LOG_TAG, "s3eAmazonAds_EnableTesting [" + enable + "]");
		AdRegistration.enableTesting(LoaderAPI.getActivity(), enable);
	}
	
	
	public int s3eAmazonAds_LoadAd()
	{
		Log.d(LOG_TAG, "s3eAmazonAds_LoadAd");
		// Each load destroys the previous ad view and removes it from the frame layout, then
		// creates a fresh 300x50 layout and adds it to the frame layout.
		if(adView != null) {
			adView.destroy();
			LoaderAPI.getFrameLayout().removeView(adView);
		}
		adView = new AdLayout(LoaderAPI.getActivity(), AdLayout.AdSize.AD_SIZE_300x50);
		adView.setListener(this);

		LoaderAPI.getFrameLayout().addView(adView);
	    // The banner area is sized from the display: full screen width and one sixth of the
	    // height, pinned top-center, so a 1080x1920 screen gives a 1080x320 area.
	    Point adsize = new Point();
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    LoaderAPI.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    adsize.x = displaymetrics.widthPixels;
	    adsize.y = displaymetrics.heightPixels;
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	    params.width = adsize.x;
	    params.height = adsize.y/6;
	    adView.setLayoutParams(params);
	    Log.d(LOG_TAG, adView.getWidth() + " " + adView.getHeight());
	    
		// A load is started only if the freshly created view is not already loading.
		if ( !adView.isAdLoading() ) {
			AdTargetingOptions adOptions =  new AdTargetingOptions();
      adView.loadAd(adOptions);
		}
		return 0;
	}
	
	public int s3eAmazonAds_HideAd()
	{
		Log.d(LOG_TAG, "s3eAmazonAds_HideAd");
		// With no ad ever loaded this only logs and returns 0.
		if(adView != null) {
			adView.destroy();
			LoaderAPI.getFrameLayout().removeView(adView);
		}
		
		return 0;
	}

	@Override
	public void onAdCollapsed(AdLayout view)
    {
      Log.d(LOG_TAG, "Ad collapsed.");
    }

    @Override
    public void onAdFailedToLoad(AdLayout view, AdError error)
    {
      Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
    }

    @Override
    public void onAdLoaded(AdLayout view, AdProperties adProperties)
    {
      Log.d(LOG_TAG, adProperties.getAdType().toString() + " Ad loaded successfully.");
    }
	
	@Override
	public void onAdExpanded(AdLayout view)
    {
      Log.d(LOG_TAG, "Ad expanded.");
    }
}
