/*
 * Parses one purchase's JSON once. It keeps the raw text for toString, and keeps the SKU, payload
 * and token that the billing helper uses to report and consume the purchase.
 */
package com.lornevo.viewer.googleplayinappbillingapi3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase data (JSON) that the billing service signed.
 */
public class Purchase
{
	String mOriginalJson;
	String mSku;
	String mDeveloperPayload;
	String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// productId and purchaseToken are required and throw JSONException when missing. A missing
		// developerPayload becomes the empty string.
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getToken()
	{
		return mToken;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + mOriginalJson;
	}
}
