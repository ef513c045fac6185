// Stand-in for Samsung's Plasma in-app purchase library (not served): the listener that gets
// the answers to Plasma's requests.
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener
{
	void onItemInformationListReceived(int requestID, int result, ArrayList<ItemInformation> itemInformationList);

	void onPurchasedItemInformationListReceived(int requestID, int result, ArrayList<PurchasedItemInformation> purchasedItemInformationList);

	void onPurchaseItemInitialized(int requestID, int status, PurchaseTicket ticket);

	void onPurchaseItemFinished(int requestID, int result, PurchasedItemInformation purchasedItemInformation);
}
