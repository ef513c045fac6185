// Stand-in for Samsung's Plasma in-app purchase library (not served): an item that was bought.
package com.samsungapps.plasma;

public class PurchasedItemInformation
{
	private final String mItemId;

	PurchasedItemInformation(String itemId)
	{
		mItemId = itemId;
	}

	public String getItemId()
	{
		return mItemId;
	}
}
