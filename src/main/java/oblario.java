import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.oblario.igp.GameSettings;
import com.oblario.igp.PurchaseServiceClient;

/**
 * Static, so it stays empty until Oblario_InitParams runs and is shared by all instances.
 */
class oblario
{
	private static final String TAG = "oblario";
	static native void onConfirmPurchaseNative();
	static native void onCancelPurchaseNative();
	static native void onInvalidRequestNative();

	private PurchaseServiceClient _client;
	public static String GAME_USER_ID = "";

	/**
	 * Native access for the purchase module
	 */
	public int Oblario_InitParams(String PartnerNameP, String SiteNameP, String GameNameP, String GameUserIdP)
	{
		// Always returns 0; the values are stored without checks.
		int rc = 0;
		Log.e(TAG, "InitParams " + PartnerNameP + " " + SiteNameP + " " + GameNameP + " " + GameUserIdP);
	    // 1. Initialize settings
		GameSettings.ITEM_GRANTER = ItemGranter.class;
		GameSettings.PARTNER_NAME = PartnerNameP;
		GameSettings.SITE_NAME = SiteNameP;
		GameSettings.GAME_NAME = GameNameP;
		GAME_USER_ID = GameUserIdP;
		return rc;
	}

	public int Oblario_RequestPurchaseItem(String SkuP)
	{
		int rc = 0;
		Log.e(TAG, "RequestPurchaseItem " + SkuP);
	    // 1. Drop any previous client
		if(_client != null)
		{
			// Unbinding before replacing keeps at most one client bound; a second request discards
			// the first one.
			_client.unbind();
			_client = null;
		}
		// Client that handles communication with the service and purchasing the item.
		// 2. Construct the client object which will communicate with the service.
		_client = new ItemGranter(LoaderAPI.getActivity(), SkuP);
		// 3. Attempt to connect to the service.
		if(!_client.bind())
		{
			// Unable to connect to the service.
			Log.e(TAG, "RequestPurchaseItem bind error");
			// Returns 1 if binding fails and 0 if it succeeds. A client that failed to bind stays
			// in _client and is unbound on the next request.
			rc = 1;
		}
		return rc;
	}

    /** Callback: reports the outcome of a purchase request.
     *  @param ResultP outcome of the request.
     */
    public static void OnResult(Boolean ResultP)
    {
    	// Only logs; nothing is forwarded to native code.
    	Log.e(TAG, "OnResult " + ResultP);
    }

    /** Callback: a purchase was confirmed; forwards to native code.
     */
    public static void onConfirmPurchase()
    {
    	Log.e(TAG, "onConfirmPurchase()");
    	onConfirmPurchaseNative();
    }
    
    /** Callback: a purchase was cancelled; forwards to native code.
     */
    public static void onCancelPurchase()
    {
    	Log.e(TAG, "onCancelPurchase()");
    	onCancelPurchaseNative();
    }
    
    /** Callback: a purchase request was invalid; forwards to native code.
     */
    public static void onInvalidRequest()
    {
    	Log.e(TAG, "onInvalidRequest()");
    	onInvalidRequestNative();
    }
}
