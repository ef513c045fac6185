// Stand-in for the Fortumo payment SDK's Fortumo class (not served): the payment service's
// records. A payment is not billed unless a test's own call sets another outcome for its product;
// a billed non-consumable is afterwards reported billed for its service and product.
package com.fortumo.android;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Fortumo
{
	public static final int MESSAGE_STATUS_NOT_BILLED = 0;
	public static final int MESSAGE_STATUS_BILLED = 1;
	public static final int MESSAGE_STATUS_PENDING = 2;
	public static final int MESSAGE_STATUS_CANCELLED = 3;

	private static final Map<String, Integer> outcomes = new HashMap<String, Integer>();
	private static final Set<String> billedNonConsumables = new HashSet<String>();

	/** Test setting: forget the outcomes set and the non-consumables billed. */
	public static synchronized void reset()
	{
		outcomes.clear();
		billedNonConsumables.clear();
	}

	/** Test setting: how a payment for productName ends (one of the MESSAGE_STATUS_ values). */
	public static synchronized void setPaymentOutcome(String productName, int status)
	{
		outcomes.put(productName, status);
	}

	public static synchronized int getNonConsumablePaymentStatus(Context context, String serviceId, String appSecret, String productName)
	{
		return billedNonConsumables.contains(serviceId + "/" + productName) ? MESSAGE_STATUS_BILLED : MESSAGE_STATUS_NOT_BILLED;
	}

	static synchronized int pay(PaymentRequest request)
	{
		Integer outcome = outcomes.get(request.productName);
		int status = outcome != null ? outcome : MESSAGE_STATUS_NOT_BILLED;
		if (status == MESSAGE_STATUS_BILLED && !request.consumable)
		{
			billedNonConsumables.add(request.serviceId + "/" + request.productName);
		}
		return status;
	}
}
