// Stand-in for the engine's native side of SamsungIAP: records each native call.
package com.ideaworks3d.marmalade.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "SamsungIAP")
public class ShadowSamsungIAP
{
	@Implementation
	protected static void onPurchasedItemInformationListReceivedCallback(int requestID, int result, String[] itemIDArray)
	{
		NativeCalls.record("onPurchasedItemInformationListReceivedCallback", requestID, result, itemIDArray);
	}

	@Implementation
	protected static void onPurchaseItemFinishedCallback(int requestID, int result)
	{
		NativeCalls.record("onPurchaseItemFinishedCallback", requestID, result);
	}
}
