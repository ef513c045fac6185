/*
 * Bridges native game code to the Samsung Plasma in-app purchase library. SamsungIAP_InitGroup
 * must run first: it creates the Plasma instance for an item group and registers this object as
 * its listener. Purchase or purchased-list requests then carry a request ID, and Plasma answers
 * through the listener methods, which reduce results to ints and string arrays and pass them, with
 * the same request ID, to the two static native callbacks.
 */
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

class SamsungIAP implements PlasmaListener	
{
	private static final String TAG = "SamsungIAP";
	/**
	 * Stays null until SamsungIAP_InitGroup runs; the request methods test it so they return 0
	 * instead of throwing.
	 */
	private Plasma plasma = null;
	
	public int SamsungIAP_InitGroup(String strGroupID)
	{
		Log.e(TAG, "SamsungIAP_InitGroup");
				
		// Each call replaces any earlier instance, built with the loader's current activity.
		plasma = new Plasma(strGroupID, LoaderAPI.getActivity());
		
		plasma.setPlasmaListener(this);
		
		return 1;
	}
	
	
	public int SamsungIAP_RequestPurchaseItem(int requestID, String strItemID)
	{
		Log.e(TAG, "SamsungIAP_RequestPurchaseItem");
				
		// Short-circuits: with no Plasma instance nothing is sent and 0 is returned; otherwise the
		// result is 1 only if Plasma accepted the request. The outcome arrives later in
		// onPurchaseItemFinished.
		boolean result = (plasma != null) && plasma.requestPurchaseItem(requestID, strItemID);
		
		return result? 1 : 0;
	}
	
	
	public int SamsungIAP_RequestPurchasedItemInformationList(int requestID, int startpos, int offset)
	{
		Log.e(TAG, "SamsungIAP_RequestPurchasedItemInformationList");
				
		boolean result = (plasma != null) && plasma.requestPurchasedItemInformationList(requestID, startpos, offset);
		
		return result? 1 : 0;
	}
	
	
	// Callback functions
	@Override
	public void onItemInformationListReceived(int requestID, int result, ArrayList<ItemInformation> itemInformationList)
	{
		Log.e(TAG, "onItemInformationListReceived");
	}
	
	@Override
	public void onPurchasedItemInformationListReceived(int requestID, int result, ArrayList<PurchasedItemInformation> purchasedItemInformationList)
	{
		Log.e(TAG, "onPurchasedItemInformationListReceived");
		
		// Copies only the item IDs, in list order, so three purchased items give a three-element
		// array; the native side receives 0 as the result code.
		String[] itemIDArray = new String[purchasedItemInformationList.size()];
		for(int i=0; i<purchasedItemInformationList.size(); i++)
		{
			itemIDArray[i] = purchasedItemInformationList.get(i).getItemId();
		}
		
		onPurchasedItemInformationListReceivedCallback(requestID, 0, itemIDArray);
	}
	
	
	@Override
	public void onPurchaseItemInitialized(int requestID, int status, PurchaseTicket ticket)
	{
		Log.e(TAG, "onPurchaseItemInitialized");
	}
	
	
	@Override
	public void onPurchaseItemFinished(int requestID, int result, PurchasedItemInformation purchasedItemInformation)
	{
		Log.e(TAG, "onPurchaseItemFinished " + result);
		
		// Collapses Plasma's result into three native codes: 0 stays 0, 100 becomes 1, and every
		// other value, logged or not, becomes 2; for example 9207 logs the missing-item message
		// and sends 2.
		switch (result)
		{
		case 0:
			onPurchaseItemFinishedCallback(requestID, 0);
			break;
		case 100:
			onPurchaseItemFinishedCallback(requestID, 1);
			break;
		case 200:
			Log.e(TAG, "The status code for network errors.");
			onPurchaseItemFinishedCallback(requestID, 2);
			break;
		case 9000:
			Log.e(TAG, "The status code for process errors.");
			onPurchaseItemFinishedCallback(requestID, 2);
			break;
		case 9200:
			Log.e(TAG, "The status code for service errors.");
			onPurchaseItemFinishedCallback(requestID, 2);
			break;
		case 9201:
			Log.e(TAG, "The status code if the item group ID is not found.");
			onPurchaseItemFinishedCallback(requestID, 2);
			break;
		case 9203:
			Log.e(TAG, "The status code if the payment ID is not found.");
			onPurchaseItemFinishedCallback(requestID, 2);
			break;
		case 9207:
			Log.e(TAG, "The status code if the item ID is not found.");
			onPurchaseItemFinishedCallback(requestID, 2);
			break;
		default:
			onPurchaseItemFinishedCallback(requestID, 2);
		}
	}
	
	
	// Native callback functions
	native static void onPurchasedItemInformationListReceivedCallback(int requestID, int result, String[] itemIDArray);
	native static void onPurchaseItemFinishedCallback(int requestID, int result);
}
