// Stand-in for Samsung's Plasma in-app purchase library (not served): purchases are cancelled
// unless a test calls setSellItems(true); items sold are kept in their group's purchased list.
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plasma
{
	public static final int STATUS_CODE_SUCCESS = 0;
	public static final int STATUS_CODE_CANCELED = 100;
	public static final int STATUS_CODE_ITEMIDNOTFOUND = 9207;

	private static boolean sSellItems = false;
	private static final Map<String, List<PurchasedItemInformation>> sPurchased = new HashMap<String, List<PurchasedItemInformation>>();

	private final String mGroupId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PlasmaListener mListener;

	public Plasma(String groupId, Activity activity)
	{
		mGroupId = groupId;
	}

	/** A test's own call: whether purchases are sold (true) or cancelled (false, the default). */
	public static void setSellItems(boolean sell)
	{
		sSellItems = sell;
	}

	/** Back to the start: purchases cancelled, nothing bought in any group. */
	public static void reset()
	{
		sSellItems = false;
		sPurchased.clear();
	}

	public void setPlasmaListener(PlasmaListener listener)
	{
		mListener = listener;
	}

	public boolean requestPurchaseItem(final int requestID, final String itemId)
	{
		if (mListener == null)
			return false;
		final PlasmaListener listener = mListener;
		mHandler.post(() ->
		{
			if (itemId == null || itemId.isEmpty())
			{
				listener.onPurchaseItemFinished(requestID, STATUS_CODE_ITEMIDNOTFOUND, null);
				return;
			}
			listener.onPurchaseItemInitialized(requestID, STATUS_CODE_SUCCESS, new PurchaseTicket());
			if (!sSellItems)
			{
				listener.onPurchaseItemFinished(requestID, STATUS_CODE_CANCELED, null);
				return;
			}
			PurchasedItemInformation item = new PurchasedItemInformation(itemId);
			purchased().add(item);
			listener.onPurchaseItemFinished(requestID, STATUS_CODE_SUCCESS, item);
		});
		return true;
	}

	/** Answers the entries of the group's purchased list from index startpos, at most offset of them. */
	public boolean requestPurchasedItemInformationList(final int requestID, final int startpos, final int offset)
	{
		if (mListener == null)
			return false;
		final PlasmaListener listener = mListener;
		mHandler.post(() ->
		{
			List<PurchasedItemInformation> all = purchased();
			int from = Math.min(Math.max(startpos, 0), all.size());
			int to = (int) Math.min((long) from + Math.max(offset, 0), all.size());
			listener.onPurchasedItemInformationListReceived(requestID, STATUS_CODE_SUCCESS, new ArrayList<PurchasedItemInformation>(all.subList(from, to)));
		});
		return true;
	}

	private List<PurchasedItemInformation> purchased()
	{
		return sPurchased.computeIfAbsent(mGroupId, group -> new ArrayList<PurchasedItemInformation>());
	}
}
