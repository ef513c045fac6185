/*
 * Checks that SamsungIAP's purchase and purchased-list requests reach native code as callbacks
 * carrying their request ids and results. Before InitGroup, requests return 0 and report nothing.
 * After it, they return 1 and their outcomes appear in request order once Host.idle runs the
 * queued work.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.ideaworks3d.marmalade.natives.NativeCalls;
import com.lornevo.revengespirit.Host;
import com.samsungapps.plasma.Plasma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungIAPTest
{
	@Test
	public void purchasesAndPurchasedListReachNativeCode()
	{
		Host.launchMain();
		Plasma.reset();
		NativeCalls.clear();
		SamsungIAP iap = new SamsungIAP();
		assertEquals(0, iap.SamsungIAP_RequestPurchaseItem(1, "a"));
		assertEquals(0, iap.SamsungIAP_RequestPurchasedItemInformationList(2, 0, 10));
		// InitGroup returns 1, and the requests before it (ids 1 and 2) leave no callbacks.
		assertEquals(1, iap.SamsungIAP_InitGroup("g"));
		assertEquals(1, iap.SamsungIAP_RequestPurchaseItem(3, "a"));
		// An empty item id reports result 2, while request 3 for "a" reports 1 because no items
		// are sold yet.
		iap.SamsungIAP_RequestPurchaseItem(4, "");
		iap.SamsungIAP_RequestPurchasedItemInformationList(5, 0, 10);
		Host.idle();
		// Once items sell, purchases report 0 and the owned list holds a and b.
		Plasma.setSellItems(true);
		iap.SamsungIAP_RequestPurchaseItem(6, "a");
		iap.SamsungIAP_RequestPurchaseItem(7, "b");
		iap.SamsungIAP_RequestPurchasedItemInformationList(8, 0, 10);
		// Arguments 1, 1 instead of 0, 10 narrow the reported list to b alone.
		iap.SamsungIAP_RequestPurchasedItemInformationList(9, 1, 1);
		Host.idle();
		assertEquals(asList("onPurchaseItemFinishedCallback(3, 1)", "onPurchaseItemFinishedCallback(4, 2)",
				"onPurchasedItemInformationListReceivedCallback(5, 0, [])", "onPurchaseItemFinishedCallback(6, 0)",
				"onPurchaseItemFinishedCallback(7, 0)", "onPurchasedItemInformationListReceivedCallback(8, 0, [a, b])",
				"onPurchasedItemInformationListReceivedCallback(9, 0, [b])"), NativeCalls.get());
		// Resets Plasma again so that the sales enabled here do not carry into other tests.
		Plasma.reset();
	}
}
