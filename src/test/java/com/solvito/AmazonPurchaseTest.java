/*
 * Tests MainActivity's purchasing through PurchasingManager and GameObserver, checking results in
 * log messages and NativeCalls. PurchasingManager is reset before each test so that its static
 * state from other tests does not leak in.
 */
package com.solvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.ideaworks3d.marmalade.natives.NativeCalls;
import com.lornevo.revengespirit.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest
{
	@Before
	public void setUp()
	{
		PurchasingManager.reset();
	}

	private static List<String> logs()
	{
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			msgs.add(item.msg);
		return msgs;
	}

	private static void setOffset(String user, String offset)
	{
		// Stores the updates offset in a SharedPreferences file named after the user. commit
		// writes it synchronously, so it is in place before the next launch or payment reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(user, 0).edit().putString("offset", offset).commit();
	}

	@Test
	public void launchGetsUserAndAsksUpdatesFromItsOffset()
	{
		// The launch gets user u1 and must ask for purchase updates from u1's stored offset 42.
		PurchasingManager.setUserId("u1");
		setOffset("u1", "42");
		Host.launchMain();
		assertTrue(logs().contains("onSdkAvailable recieved: Response -true"));
		assertTrue(logs().contains("onGetUserIdResponse: ok u1"));
		assertEquals("42", PurchasingManager.getPurchaseUpdatesOffset().toString());
	}

	@Test
	public void requestPaymentAnswersEachSku()
	{
		// sku1 has no configured answer and reports 0. SUCCESSFUL and ALREADY_ENTITLED report 1,
		// and INVALID_SKU reports 0.
		PurchasingManager.setPurchaseAnswer("ok", PurchaseRequestStatus.SUCCESSFUL, Item.ItemType.CONSUMABLE);
		PurchasingManager.setPurchaseAnswer("owned", PurchaseRequestStatus.ALREADY_ENTITLED, null);
		PurchasingManager.setPurchaseAnswer("bad", PurchaseRequestStatus.INVALID_SKU, null);
		MainActivity main = Host.launchMain().get();
		NativeCalls.clear();
		for (String sku : new String[] { "sku1", "ok", "owned", "bad" })
			main.RequestPayment(sku);
		// The results arrive only after idling, in request order.
		Host.idle();
		assertEquals(Arrays.asList("amazonPaymentResult(0, sku1)", "amazonPaymentResult(1, ok)",
				"amazonPaymentResult(1, owned)", "amazonPaymentResult(0, bad)"), NativeCalls.get());
	}

	@Test
	public void purchaseForAnotherUserSwitchesUser()
	{
		MainActivity main = Host.launchMain().get();
		// With no stored offset, the first user's updates start at BEGINNING.
		assertEquals("BEGINNING", PurchasingManager.getPurchaseUpdatesOffset().toString());
		PurchasingManager.setUserId("u2");
		setOffset("u2", "7");
		// A purchase answered for a different user switches to u2 and asks for updates from u2's
		// offset 7.
		main.RequestPayment("sku1");
		Host.idle();
		assertEquals("7", PurchasingManager.getPurchaseUpdatesOffset().toString());
		// u2 is now the current user: its next purchase asks for no updates
		setOffset("u2", "8");
		main.RequestPayment("sku1");
		Host.idle();
		// Had updates been asked for again, the offset would now read 8.
		assertEquals("7", PurchasingManager.getPurchaseUpdatesOffset().toString());
	}

	@Test
	public void itemDataLogsUnavailableSkusThenItems()
	{
		// The observer is fed hand-built responses directly instead of going through a request.
		GameObserver observer = new GameObserver(Host.launchMain().get());
		Item gem = new Item("gem", Item.ItemType.CONSUMABLE, "$1", "Gem", "A gem");
		observer.onItemDataResponse(new ItemDataResponse("r1", ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
				Collections.singleton("gone"), Collections.singletonMap("gem", gem)));
		Host.idle();
		String item = "Item: Gem\n Type: CONSUMABLE\n SKU: gem\n Price: $1\n Description: A gem\n";
		// The unavailable SKU must be logged before the item's multi-line description.
		int gone = logs().indexOf("Unavailable SKU:gone");
		assertTrue(gone >= 0 && gone < logs().indexOf(item));
		ShadowLog.clear();
		// A FAILED response with null SKU sets logs the failure and no item.
		observer.onItemDataResponse(new ItemDataResponse("r2", ItemDataResponse.ItemDataRequestStatus.FAILED, null, null));
		Host.idle();
		assertTrue(logs().contains("ItemDataAsyncTask FAILED"));
		assertFalse(logs().contains(item));
	}
}
