// Stand-in for Google Play's in-app billing service (run by the Play Store app, not served): it
// answers unpaid, nothing owned and every purchase cancelled, unless a test's own call makes it
// sell or own an item; purchase data is signed with the private key that the test hands to it.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class InAppBillingService extends Service
{
	private static PrivateKey sKey;
	private static final Set<String> sSold = new HashSet<String>();
	/** Owned items: sku to purchase data. */
	private static final Map<String, String> sOwned = new LinkedHashMap<String, String>();
	private static int sPurchaseCount;

	/** Back to unpaid: nothing sold, nothing owned, no key. */
	public static void reset()
	{
		sKey = null;
		sSold.clear();
		sOwned.clear();
	}

	/** The test's call: purchase data is signed with this key, made by the test. */
	public static void setSigningKey(PrivateKey key)
	{
		sKey = key;
	}

	/** The test's call: buying the item succeeds. */
	public static void sell(String sku)
	{
		sSold.add(sku);
	}

	/** The test's call: the item is owned, as if bought before. */
	public static void own(String sku)
	{
		sOwned.put(sku, purchaseData(sku, ""));
	}

	private static String purchaseData(String sku, String payload)
	{
		// Only productId, purchaseState, developerPayload and purchaseToken are set; Google Play's
		// purchase data also carries orderId, packageName and purchaseTime.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("productId", sku);
		data.put("purchaseState", 0);
		data.put("developerPayload", payload);
		data.put("purchaseToken", "token" + (++sPurchaseCount));
		return new JSONObject(data).toString();
	}

	private static String sign(String data)
	{
		try
		{
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(sKey);
			signature.update(data.getBytes());
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("no signing key", e);
		}
	}

	/**
	 * What Google Play's purchase screen returns for a buy intent that this service issued: the
	 * owned item again with 7 (already owned), a sold item bought, any other item cancelled.
	 */
	public static ActivityResult buyResult(Intent buyIntent)
	{
		String sku = buyIntent.getStringExtra("sku");
		Intent data = new Intent();
		if (!sOwned.containsKey(sku) && !sSold.contains(sku))
		{
			data.putExtra("RESPONSE_CODE", 1);
			return new ActivityResult(Activity.RESULT_CANCELED, data);
		}
		data.putExtra("RESPONSE_CODE", sOwned.containsKey(sku) ? 7 : 0);
		if (!sOwned.containsKey(sku))
		{
			sOwned.put(sku, purchaseData(sku, buyIntent.getStringExtra("developerPayload")));
		}
		data.putExtra("INAPP_PURCHASE_DATA", sOwned.get(sku));
		data.putExtra("INAPP_DATA_SIGNATURE", sign(sOwned.get(sku)));
		return new ActivityResult(Activity.RESULT_OK, data);
	}

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub()
	{
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return (apiVersion == 3 && "inapp".equals(type)) ? 0 : 3;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle bundle = new Bundle();
			int response = isBillingSupported(apiVersion, packageName, type);
			bundle.putInt("RESPONSE_CODE", response);
			// Any sku gets a buy intent here, even an owned one; Google Play answers 7 in this
			// bundle for an owned item, where this stub gives 7 only later, through buyResult.
			if (response == 0)
			{
				Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
						.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
						PendingIntent.FLAG_UPDATE_CURRENT));
			}
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle bundle = new Bundle();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String data : sOwned.values())
			{
				signatures.add(sign(data));
			}
			bundle.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
			// All owned items come in one answer, whatever the type and continuationToken; Google
			// Play also returns INAPP_PURCHASE_ITEM_LIST and pages long lists with a continuation
			// token.
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(sOwned.values()));
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			for (String sku : sOwned.keySet())
			{
				if (sOwned.get(sku).contains("\"purchaseToken\":\"" + purchaseToken + "\""))
				{
					sOwned.remove(sku);
					return 0;
				}
			}
			return 8;
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
}
