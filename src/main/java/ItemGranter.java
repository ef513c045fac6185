import android.content.Context;
import android.util.Log;

import com.oblario.igp.PurchaseServiceClient;

/**
 * Every grant request is refused: grantItem reports failure through oblario.OnResult(false)
 * and returns null. The item ID is only logged.
 */
public class ItemGranter	extends PurchaseServiceClient
{
	private static final String TAG = "ItemGranter";


	public ItemGranter( Context context, String versionTag )
	{
		super(context, versionTag);
		Log.e(TAG, "ItemGranter( " + versionTag + " )");
	}
	
	public ItemGranter()
	{
		Log.e(TAG, "ItemGranter( )");
	}
	
	@Override
	public String grantItem(Context context, String itemID) 
	{
		Log.e(TAG, "grantItem " + itemID);
		oblario.OnResult(false);
		return null;
	}
	
	@Override
	public String getGameUserId()
	{
		return oblario.GAME_USER_ID;
	}

	
	/**
	 * The purchase outcome callbacks log, then forward to the matching oblario handler.
	 */
	@Override
	public void onConfirmPurchase()
	{
		Log.e(TAG, "onConfirmPurchase()");
		
		oblario.onConfirmPurchase();
	}
	@Override
	public void onCancelPurchase()
	{
		Log.e(TAG, "onCancelPurchase()");
		
		oblario.onCancelPurchase();
	}
	@Override
	public void onInvalidRequest()
	{
		Log.e(TAG, "onInvalidRequest()");
		
		oblario.onInvalidRequest();
	}	
}
