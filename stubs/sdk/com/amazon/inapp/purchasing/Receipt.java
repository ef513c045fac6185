// Stand-in for the Amazon in-app purchasing SDK's Receipt (not served): the item type of a
// successful purchase.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final Item.ItemType itemType;

	Receipt(Item.ItemType itemType)
	{
		this.itemType = itemType;
	}

	public Item.ItemType getItemType()
	{
		return itemType;
	}
}
