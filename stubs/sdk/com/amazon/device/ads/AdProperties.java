// Stand-in for the Amazon mobile ads SDK (not served): what kind of ad was loaded.
package com.amazon.device.ads;

public class AdProperties
{
	public enum AdType
	{
		TEST_BANNER
	}

	private final AdType mAdType;

	AdProperties(AdType adType)
	{
		mAdType = adType;
	}

	public AdType getAdType()
	{
		return mAdType;
	}
}
