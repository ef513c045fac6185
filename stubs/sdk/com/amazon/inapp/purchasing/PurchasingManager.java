// Stand-in for the Amazon in-app purchasing SDK's PurchasingManager (not served): holds the
// registered observer and one signed-in user, and answers each request later on the main thread.
// Purchases fail unless a test's own call sets another answer for the sku.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PurchasingManager
{
	private static final String DEFAULT_USER = "amazonUser";

	private static BasePurchasingObserver observer;
	private static String userId = DEFAULT_USER;
	private static int lastRequestId;
	private static Offset updatesOffset;
	private static final Map<String, PurchaseResponse.PurchaseRequestStatus> statuses = new HashMap<String, PurchaseResponse.PurchaseRequestStatus>();
	private static final Map<String, Item.ItemType> itemTypes = new HashMap<String, Item.ItemType>();

	/** Test setting: back to the signed-in default user, no purchase answers set, no updates asked. */
	public static synchronized void reset()
	{
		userId = DEFAULT_USER;
		updatesOffset = null;
		statuses.clear();
		itemTypes.clear();
	}

	/** Test setting: the user now signed in. */
	public static synchronized void setUserId(String id)
	{
		userId = id;
	}

	/** Test setting: how a purchase of sku is answered; a SUCCESSFUL one has a receipt of itemType. */
	public static synchronized void setPurchaseAnswer(String sku, PurchaseResponse.PurchaseRequestStatus status, Item.ItemType itemType)
	{
		statuses.put(sku, status);
		itemTypes.put(sku, itemType);
	}

	/** The offset the last purchase-updates request was given (null when none was made). */
	public static synchronized Offset getPurchaseUpdatesOffset()
	{
		return updatesOffset;
	}

	public static synchronized void registerObserver(final BasePurchasingObserver purchasingObserver)
	{
		observer = purchasingObserver;
		post(new Runnable()
		{
			public void run()
			{
				// This stand-in is a sandbox, never the live store.
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static synchronized String initiateGetUserIdRequest()
	{
		final String requestId = newRequestId();
		final GetUserIdResponse response = new GetUserIdResponse(requestId,
				userId != null ? GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL : GetUserIdResponse.GetUserIdRequestStatus.FAILED, userId);
		final BasePurchasingObserver target = observer;
		post(new Runnable()
		{
			public void run()
			{
				target.onGetUserIdResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized String initiatePurchaseRequest(String sku)
	{
		final String requestId = newRequestId();
		PurchaseResponse.PurchaseRequestStatus status = statuses.get(sku);
		if (status == null)
		{
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
		Receipt receipt = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ? new Receipt(itemTypes.get(sku)) : null;
		final PurchaseResponse response = new PurchaseResponse(requestId, userId, status, receipt);
		final BasePurchasingObserver target = observer;
		post(new Runnable()
		{
			public void run()
			{
				target.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset)
	{
		final String requestId = newRequestId();
		updatesOffset = offset;
		final BasePurchasingObserver target = observer;
		post(new Runnable()
		{
			public void run()
			{
				target.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse());
			}
		});
		return requestId;
	}

	private static String newRequestId()
	{
		lastRequestId++;
		return String.valueOf(lastRequestId);
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
