/*
 * Holds the verified purchases that IabHelper.queryInventory adds, in the service's list order.
 */
package com.lornevo.viewer.googleplayinappbillingapi3;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that the user owns, as the billing service reported them.
 */
public class Inventory
{
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases()
	{
		// Returns a copy, so callers cannot change the inventory's own list.
		return new ArrayList<Purchase>(mPurchases);
	}
}
