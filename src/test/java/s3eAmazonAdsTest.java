/*
 * Exercises s3eAmazonAds against the ads stubs. An empty key is expected to still return 0 while
 * logging the exception that AdRegistration throws. A load with a key and testing on is expected
 * to put one AdLayout at the top centre of the engine's frame, a load with testing off to fail
 * with NO_FILL, and HideAd to remove the view.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.lornevo.revengespirit.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class s3eAmazonAdsTest
{
	private static long logged(String text)
	{
		// Counts matching messages, so a repeated log would show up as 2.
		return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
	}

	@Test
	public void loadsOneAdIntoTheFrameAndHidesIt()
	{
		Host.launchMain();
		s3eAmazonAds ads = new s3eAmazonAds();
		assertEquals(0, ads.s3eAmazonAds_Initialize(""));
		assertEquals(1, logged("Exception thrown: java.lang.IllegalArgumentException"));
		ads.s3eAmazonAds_Initialize("key");
		ads.s3eAmazonAds_EnableTesting(true);
		// Two loads are made before idle, yet exactly one view and one success log are expected.
		assertEquals(0, ads.s3eAmazonAds_LoadAd());
		ads.s3eAmazonAds_LoadAd();
		Host.idle();
		FrameLayout frame = LoaderAPI.getFrameLayout();
		assertEquals(1, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof AdLayout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getChildAt(0).getLayoutParams();
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
		DisplayMetrics metrics = new DisplayMetrics();
		LoaderAPI.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		assertEquals(metrics.widthPixels, params.width);
		// Integer division, so a screen 800 pixels high gives a height of 133.
		assertEquals(metrics.heightPixels / 6, params.height);
		assertEquals(1, logged("Ad loaded successfully"));

		// With testing off, the stub answers NO_FILL, so the success count stays at 1.
		ads.s3eAmazonAds_EnableTesting(false);
		ads.s3eAmazonAds_LoadAd();
		Host.idle();
		assertEquals(1, logged("Ad failed to load. Code: NO_FILL"));
		assertEquals(0, ads.s3eAmazonAds_HideAd());
		assertEquals(0, frame.getChildCount());
		// A fresh instance that never loaded an ad is also expected to return 0.
		assertEquals(0, new s3eAmazonAds().s3eAmazonAds_HideAd());
	}
}
