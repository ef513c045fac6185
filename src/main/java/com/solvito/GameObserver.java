/*
 * Receives the Amazon in-app purchasing SDK callbacks and hands each response to an AsyncTask. The
 * task reads the response in doInBackground, and onPostExecute runs afterwards on the UI thread.
 * When the SDK becomes available, a user-ID request is sent. A successful user-ID response stores
 * currentUser and then requests purchase updates from an offset read from a SharedPreferences file
 * named after that user. Purchase responses are reduced to a request ID and an error flag, which
 * MainActivity uses to report the purchased product. The callbacks and tasks share currentUser.
 */
package com.solvito;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;

public class GameObserver extends BasePurchasingObserver  {
	    private static final String TAG = "GameObserver";
	 
	    /**
	     * The identifier for the user that is currently signed into the application.
	     */
	    private String currentUser;
		 
	    String getCurrentUser() {
			return currentUser;
		}

		void setCurrentUser(String currentUser) {
			this.currentUser = currentUser;
		}
	    /**
	     * Preferences key for the stored purchase-updates offset. Nothing in this class writes it,
	     * so the read falls back to Offset.BEGINNING unless the key was stored elsewhere.
	     */
	    private static final String OFFSET = "offset";
	    /**
	     * Used both to open the per-user preferences and as the receiver of the purchase result
	     * calls.
	     */
	    MainActivity baseActivity;

	    public GameObserver(MainActivity activity) {
	    	super(activity);
	    	Log.e(TAG, "GameObserver");
	    	baseActivity = activity;
	    }

	    @Override
	    public void onSdkAvailable(final boolean isSandboxMode) {
	    	Log.e(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
	    	// The user ID is requested every time the SDK reports availability. The answer arrives
	    	// in onGetUserIdResponse.
	    	PurchasingManager.initiateGetUserIdRequest();
	    }
	 
	    /**
	     * This is the callback for {@link PurchasingManager#initiateGetUserIdRequest()}.
	     */
	    @Override
	    public void onGetUserIdResponse(final GetUserIdResponse response) {
	    	Log.e(TAG, "onGetUserIdResponse recieved: Response -" + response);
	    	Log.e(TAG, "RequestId:" + response.getRequestId());
	    	Log.e(TAG, "IdRequestStatus:" + response.getUserIdRequestStatus());
	    	
	        // doInBackground stores the user, and onPostExecute then starts the purchase-updates
	        // request on the UI thread.
	        new GetUserIdAsyncTask().execute(response);
	    }
	 
	    /***
	     * This is the callback for {@link PurchasingManager#initiatePurchaseRequest(String)}. 
	     * This is invoked after the user completes and submits a purchase request on
	     * the Amazon App Store.
	     */
	    @Override
	    public void onPurchaseResponse(final PurchaseResponse response) {
	    	Log.e(TAG, "onPurchaseResponse recieved");
	    	Log.e(TAG, "PurchaseRequestStatus:" + response.getPurchaseRequestStatus());

	        // PurchaseAsyncTask reduces the response to a request ID and an error flag, then calls
	        // back into MainActivity.
	        new PurchaseAsyncTask().execute(response);
	    }
	 
	    /**
	     * This is the callback for {@link PurchasingManager#initiateItemDataRequest(java.util.Set)}.
	     * The received item data is only logged.
	     */
	    @Override
	    public void onItemDataResponse(final ItemDataResponse response) {
	        Log.e(TAG, "onItemDataResponse recieved");
	        Log.e(TAG,"ItemDataRequestStatus" + response.getItemDataRequestStatus());
	        Log.e(TAG,"ItemDataRequestId" + response.getRequestId());
	        new ItemDataAsyncTask().execute(response);
	    }
	 
	    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
	 
	        @Override
	        protected Void doInBackground(final ItemDataResponse... params) {
	            final ItemDataResponse response = params[0];
	            Log.e(TAG, "ItemDataAsyncTask doInBackground");
	            // The switch has no default, so statuses other than the three listed are ignored
	            // and nothing is logged.
	            switch (response.getItemDataRequestStatus()) {
	            
	            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	                // Skus that can not be purchased will be here; falls through to log the available items.
	                for (String s : response.getUnavailableSkus()) {
	                    Log.e(TAG, "Unavailable SKU:" + s);
	                }
	            case SUCCESSFUL:
	            	// The map is keyed by SKU. Each available item is logged once with its title,
	            	// type, SKU, price and description.
	            	Map<String, Item> items = response.getItemData();
	                for (String sku : items.keySet()) {                
	                	
	                    Item i = items.get(sku);
	                    Log.e(TAG,String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", 
	                                    i.getTitle(), 
	                                    i.getItemType(), 
	                                    i.getSku(), 
	                                    i.getPrice(),
	                                    i.getDescription()
	                            ));
	                } 
	                
	                break;
	            case FAILED:
	                Log.e(TAG, "ItemDataAsyncTask FAILED");
	                break;
	            }
	            return null;
	        }
	 
	    }
	 
	    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
	 
	        @Override
	        protected Boolean doInBackground(GetUserIdResponse... params) {
	        	Log.e(TAG, "GetUserIdAsyncTask doInBackground");
	        	// Starts as false, so any status other than SUCCESSFUL keeps onPostExecute from
	        	// requesting purchase updates.
	        	Boolean ret = false;
	            final GetUserIdResponse response = params[0];
	            // Only SUCCESSFUL replaces currentUser. On failure the previously stored user is
	            // kept.
	            if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
	                
	                final String currentUser = response.getUserId();
	                Log.e(TAG, "onGetUserIdResponse: ok "+ currentUser);
	                setCurrentUser(currentUser);
	                ret = true; 
	            } else {
	                Log.e(TAG, "onGetUserIdResponse: Unable to get user ID.");
	               ret = false;
	            }
	            return ret;
	        }
	 
	        @Override
	        protected void onPostExecute(Boolean result) {
	            super.onPostExecute(result);
	            Log.e(TAG, "GetUserIdAsyncTask onPostExecute "  + result);
	            // Updates are requested only once a user is stored, because the offset is read
	            // from preferences named after that user. On a first launch the key is absent, the
	            // default string Offset.BEGINNING.toString() is parsed, and updates start from the
	            // beginning.
	            if(result)
	            {
	            	 PurchasingManager.initiatePurchaseUpdatesRequest(
	                         Offset.fromString(
	                                 baseActivity.getApplicationContext()
	                                 .getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE)
	                                 .getString(OFFSET, Offset.BEGINNING.toString()))
	                         );

	            }
	        }
	    }
	 
	    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
	    	/**
	    	 * Both fields are written in doInBackground and read in onPostExecute, which runs
	    	 * after it. isError starts true, so a status the switch does not handle reports an
	    	 * error with an empty request ID.
	    	 */
	    	String saveRequestId = "";
	    	Boolean isError = true;
	        @Override
	        protected Boolean doInBackground(final PurchaseResponse... params) {
	            Log.e(TAG, "PurchaseAsyncTask doInBackground");
	            final PurchaseResponse response = params[0];
	            Boolean ret = false;
	            final String requestUserId = response.getUserId();
	            final String currentUser = getCurrentUser();
	         
	            // The purchasing user changed: request the purchase updates for the new user
	            if (!requestUserId.equals(currentUser)) {
	                // The new user is stored first, so the offset read just below comes from that
	                // user's preferences file.
	                setCurrentUser(requestUserId);
	                PurchasingManager.initiatePurchaseUpdatesRequest(
	                        Offset.fromString(
	                                baseActivity.getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE)
	                                .getString(OFFSET,
	                                Offset.BEGINNING.toString())));
	            }
	         
	            // Every handled status saves the request ID so MainActivity can look up the
	            // product. SUCCESSFUL and ALREADY_ENTITLED count as success, while FAILED and
	            // INVALID_SKU count as errors.
	            switch (response.getPurchaseRequestStatus()) {
	                case SUCCESSFUL:
	                	Log.e(TAG, "SUCCESSFUL");
	                    final Receipt receipt = response.getReceipt();
	                        
	                    // The item type is only logged. All three types are handled the same way
	                    // afterwards.
	                    switch (receipt.getItemType()) {
	                    case ENTITLED:
	            			Log.e(TAG, "ENTITLED");
	            			break;
	            		case CONSUMABLE:
	                        Log.e(TAG, "CONSUMABLE");
	                        break;
	                    case SUBSCRIPTION:
	                        Log.e(TAG, "SUBSCRIPTION");
	                        break;
	                    }
	                        
	                    saveRequestId = response.getRequestId();
	                    ret = true;
	                    isError = false;
	                    break;
	                case ALREADY_ENTITLED:
	                	 Log.e(TAG, "ALREADY_ENTITLED");
	                	saveRequestId = response.getRequestId();
	                	ret = true;
	                	isError = false;
	                    break;
	                    
	                case FAILED: 
	                    Log.e(TAG, "Failed purchase for request");
	                    saveRequestId = response.getRequestId();
	                    ret = false;
	                    isError = true;
	                    break;
	                case INVALID_SKU:             	
	                    Log.e(TAG, "Invalid Sku for request " );
	                    saveRequestId = response.getRequestId();
	                    ret = false;
	                    isError = true;
	                    break;
	            }
	            
	            return ret;
	        }
	 
	        @Override
	        protected void onPostExecute(Boolean result) {
	            Log.e(TAG, "PurchaseAsyncTask onPostExecute "  + result);
	            super.onPostExecute(result);
	            // isError picks the callback. It is set together with ret in every branch, so it
	            // always matches result.
	            if(isError) 
	            {
	            	baseActivity.OnPurchaseError(saveRequestId);
	            }
	            else
	            {
	            	baseActivity.OnPurchaseGotten(saveRequestId);
	            }
	            
	            if (result) {
	            }
	        }
	    }

}
