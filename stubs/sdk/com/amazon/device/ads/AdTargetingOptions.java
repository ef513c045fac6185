// Stand-in for the Amazon mobile ads SDK (not served): the targeting options of an ad request;
// the project sets none.
package com.amazon.device.ads;

public class AdTargetingOptions
{
}
