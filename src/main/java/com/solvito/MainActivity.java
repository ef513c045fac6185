/*
 * Hosts the game and connects it to license checking and three payment paths: the Amazon SDK, the
 * MyFortumoActivivy screen, and Google Play billing through IabHelper. Public methods start each
 * flow, and outcomes are reported through static native methods. For Amazon, onStart registers a
 * GameObserver and onResume requests the user ID. RequestPayment records each SDK request ID with
 * its product, so OnPurchaseGotten and OnPurchaseError can report the product. For Google Play
 * billing, IabInit must run first. Once setup succeeds it restores purchases and consumes those
 * that IabSendProductInfo marked as consumable.
 */
package com.solvito;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.lornevo.viewer.googleplayinappbillingapi3.IabHelper;
import com.lornevo.viewer.googleplayinappbillingapi3.IabResult;
import com.lornevo.viewer.googleplayinappbillingapi3.Inventory;
import com.lornevo.viewer.googleplayinappbillingapi3.Purchase;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.evrerio.s3eGoogleAPKDownloader.s3eGoogleAPKDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends s3eGoogleAPKDownloader{

	/**
	 * Returns the instance whose onCreate ran most recently, or null if none has run yet.
	 */
	public static MainActivity GetMainActivity()
	{
		return m_Activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		
		m_Activity = this;
		
		// Created in onCreate, so RequestPayment depends on onCreate having run. A recreated
		// activity starts with an empty map.
		requestIds = new HashMap<String, String>();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Log.d(TAG, "onStart");
		
		// A new observer is registered on every onStart. It sends purchase results back to this
		// activity.
		GameObserver obs = new GameObserver(this);
		PurchasingManager.registerObserver(obs);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.d(TAG, "onResume");

		// Each resume makes GameObserver store the user again and request that user's purchase
		// updates.
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override	
	protected void onDestroy() 
	{
        super.onDestroy();
        
        Log.d(TAG, "onDestroy");
		
        // mChecker is set only by checkLicense, so it stays null if no license check was started.
        if (mChecker != null) 
        {
        	mChecker.onDestroy();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// IabHelper sees the result first. Results it reports as handled never reach the
		// superclass.
		if (mIabHelper != null &&  mIabHelper.handleActivityResult(requestCode, resultCode, data))
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private static MainActivity m_Activity;
	
    private static final String TAG = "Abs_MainActivity";

    /**
     * Receives (0, 1) when the license is allowed and (1, 1) when it is not.
     */
    public native void licenseResult(final int response, final int reason);
   
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private String mPackageName;
    
    public void checkLicense(String base64PublicKey)
    {
    	String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker (
            this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
            base64PublicKey
        );
 
    	mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    /**
     * allow and dontAllow report through licenseResult unless the activity is finishing.
     * applicationError sends nothing to native code.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback
    {
        @Override
        public void allow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            licenseResult(0 , 1);
        }

        @Override
        public void dontAllow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            licenseResult(1 , 1);
        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                return;
            }
        }   	
    }
    
	/**
	 * Receives 1 with the product ID when an Amazon purchase succeeds and 0 when it fails.
	 */
	public static native void amazonPaymentResult(int paymentResult, String requestId);

	/**
	 * Maps each Amazon purchase request ID to the product ID it was started for. Entries are
	 * looked up but never removed.
	 */
	public Map<String, String> requestIds;
	
	public void RequestPayment(final String id) {
		// The returned request ID is stored with the product, so GameObserver's later response can
		// be traced back to it.
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {	 
			@Override
			public void run() {
				String requestId = PurchasingManager.initiatePurchaseRequest(id);
				requestIds.put(requestId,  id);
			}
		});
	}
	public void OnPurchaseGotten(String requestId) 
	{
		final String id = requestIds.get(requestId);
		Log.e(TAG, "OnPurchaseGotten " + requestId + " " + id);
		amazonPaymentResult(1, id);
		
	}
	
	public void OnPurchaseError(String requestId) 
	{
		// An unknown request ID, such as the empty ID saved for an unhandled status, yields null,
		// and that null is passed on as the product ID.
		final String id = requestIds.get(requestId);
		Log.e(TAG, "OnPurchaseError " + requestId + " " + id);
		amazonPaymentResult(0, id);
		
	}
	
    /**
     * Buy consumable
     * 
     * @param productName
     */
	public void buyFortumoConsumable(String productName, String serviceID, String secretKey, String displayString) {
		Log.e(TAG, "buyFortumoConsumable");
		Log.e(TAG, "productName = [" + productName + "]");
		Log.e(TAG, "serviceId = [" + serviceID + "]");
		Log.e(TAG, "appSecret = [***]");
		Log.e(TAG, "displayString = [" + displayString + "]");

		// The extras are read by MyFortumoActivivy. The two buy methods differ only in the
		// consumable flag.
		final Intent intent = new Intent(this, com.solvito.MyFortumoActivivy.class);
		
		// productID used as product name
		intent.putExtra("productName", productName);
		intent.putExtra("serviceId", serviceID);
		intent.putExtra("appSecret", secretKey);
		intent.putExtra("displayString", displayString);
		intent.putExtra("consumable", true);
		
		startActivity(intent);
	}

	/**
	 * Buy non-consumable
	 *
	 * @param productName
	 */
	public void buyFortumoNonConsumable(String productName, String serviceID, String secretKey, String displayString) {
		Log.e(TAG, "buyFortumoNonConsumable");
		Log.e(TAG, "productName = [" + productName + "]");
		Log.e(TAG, "serviceId = [" + serviceID + "]");
		Log.e(TAG, "appSecret = [***]");
		Log.e(TAG, "displayString = [" + displayString + "]");

		final Intent intent = new Intent(this, com.solvito.MyFortumoActivivy.class);

		// productID used as product name
		intent.putExtra("productName", productName);
		intent.putExtra("serviceId", serviceID);
		intent.putExtra("appSecret", secretKey);
		intent.putExtra("displayString", displayString);
		intent.putExtra("consumable", false);

		startActivity(intent);
	}

	public void getFortumoNonConsumablePaymentStatus(String productName, String serviceID, String secretKey) {
		// The static method takes serviceID, secretKey and productName in that order, which
		// differs from this method's own parameter order.
		MyFortumoActivivy.getNonConsumablePaymentStatus(serviceID, secretKey, productName);
	}
	
	/**
	 * called when payment is canceled
	 * @param paymentCode
	 */
	public void onFortumoPaymentCanceled(String paymentCode) {
		Log.e(TAG, "onFortumoPaymentCanceled " + paymentCode);
		fortumoPaymentResult(-1, paymentCode);
	}
	
	/**
	 * called when payment successfully completed
	 * @param paymentCode
	 */
	public void onFortumoPaymentSuccess(String paymentCode) {
		Log.e(TAG, "onFortumoPaymentSuccess " + paymentCode);
		fortumoPaymentResult(1, paymentCode);
	}
	
	/**
	 * called when payment failed
	 * @param paymentCode
	 */
	public void onFortumoPaymentFailed(String paymentCode) {
		Log.e(TAG, "onFortumoPaymentFailed " + paymentCode);
		fortumoPaymentResult(0, paymentCode);
	}
	
	/**
	 * pending
	 * @param paymentCode
	 */
	public void onFortumoPaymentPending(String paymentCode) {
		Log.e(TAG, "onFortumoPaymentPending " + paymentCode);
		fortumoPaymentResult(-2, paymentCode);
	}
	
	/**
	 * check payment status
	 * @param status
	 * @param paymentCode
	 */
	public void onFortumoPaymentStatusResponse(int status, String paymentCode) {
		Log.e(TAG, "onFortumoPaymentStatusResponse " + paymentCode);
		fortumoPaymentStatusResponse(status, paymentCode);
	}

	/**
	 * fortumoPaymentResult receives 1 for success, 0 for failure, -1 for cancellation and -2 for a
	 * pending payment, as set by the onFortumoPayment methods above.
	 */
	public static native void fortumoPaymentResult(int paymentResult, String paymentCode);
	public static native void fortumoPaymentStatusResponse(int paymnetResult, String paymentCode);
    
	/**
	 * Null until IabInit runs. IabRestorePurchases must only be called after IabInit.
	 */
	private IabHelper mIabHelper = null;
	/**
	 * Describe the one purchase in progress. Every purchase and consume callback reports against
	 * mIabCurrentSku, so a second IabRequestPayment before the first finishes changes which SKU
	 * those results are reported under.
	 */
	private String mIabCurrentSku = new String();
	private boolean mIabCurrentIsConsumable = false;
	
	/**
	 * Filled by IabSendProductInfo. During restore, SKUs without an entry are treated as
	 * non-consumable.
	 */
	private Map<String, IabPurchaseInfo> mIabPurchaseInfo = new HashMap<String, IabPurchaseInfo>();
	/**
	 * Restored consumable purchases waiting while one consumeAsync is still running.
	 */
	private List<Purchase> lIabConsumeQueue = new ArrayList<Purchase>();

	/**
	 * Passed to launchPurchaseFlow so that IabHelper can recognise the matching onActivityResult.
	 */
	static final int RC_REQUEST = 10001; // arbitrary code for request
	IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// On failure, response code 7 is reported as 1 for a non-consumable. For a consumable
			// with a purchase object, it is consumed first. Every other failure reports 0.
			if (result.isFailure())
			{
				Log.d(TAG,"Error purchasing: " + result);
				
				if (result.getResponse() == 7)
				{
					if (mIabCurrentIsConsumable && (purchase != null))
					{
						mIabHelper.consumeAsync(purchase, mIabConsumeFinishedListener);
					}
					else
					{
						onIabPaymentResultStaticCallback(mIabCurrentSku, 1);
					}
				}
				else
				{
					onIabPaymentResultStaticCallback(mIabCurrentSku, 0);
				}
				return;
			}
			if (!verifyDeveloperPayload(purchase))
			{
				Log.d(TAG,"Error purchasing. Authenticity verification failed.");
				onIabPaymentResultStaticCallback(mIabCurrentSku, 0);
				return;
			}

			Log.d(TAG,"Purchase successful.");
			
			// A consumable is consumed before anything is reported, so its final 1 or 0 comes from
			// mIabConsumeFinishedListener. A failed consume reports 0 even though the purchase
			// went through.
			if (mIabCurrentIsConsumable && (purchase != null))
			{
				mIabHelper.consumeAsync(purchase, mIabConsumeFinishedListener);
			}
			else
			{
				onIabPaymentResultStaticCallback(mIabCurrentSku, 1);
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mIabConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Log.d(TAG,"Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess())
			{
				Log.d(TAG, "Consumption successful. Provisioning.");
				onIabPaymentResultStaticCallback(mIabCurrentSku, 1);
			}
			else
			{
				onIabPaymentResultStaticCallback(mIabCurrentSku, 0);
			}
			Log.d(TAG,"End consumption flow.");
		}
	};

	/**
	 * Consumes restored purchases one at a time. Each completion removes the last queued purchase
	 * and consumes it with this same listener, and the chain stops when the queue is empty. For
	 * example, with three restored consumables, the first is consumed directly and the other two
	 * follow, last queued first. Results are only logged and never sent to native code.
	 */
	IabHelper.OnConsumeFinishedListener mIabConsumeAfterRestoreFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Log.d(TAG,"Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess())
			{
				Log.d(TAG, "Consumption successful " + mIabCurrentSku);
			}
			else
			{
				Log.d(TAG, "Consumption error " + mIabCurrentSku);
			}
			Log.d(TAG,"End consumption flow.");
			
			// Consume the queued purchases one at a time
			if (lIabConsumeQueue.size() > 0)
			{
				Log.d(TAG,"Is queue for consume with size " + lIabConsumeQueue.size());
				
				int index = lIabConsumeQueue.size() - 1;
				Purchase p = lIabConsumeQueue.get(index);
				lIabConsumeQueue.remove(p);
				
				Log.d(TAG,"Consume purchase: " + p.getSku());
				
				mIabHelper.consumeAsync(p, mIabConsumeAfterRestoreFinishedListener);
			}
		}
	};
	
	IabHelper.QueryInventoryFinishedListener mIabGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Log.d(TAG,"Query inventory finished.");

			if (result.isFailure())
			{
				Log.d(TAG,"Query inventory failure");
				return;
			}

			Log.d(TAG,"Query inventory was successful.");

			// Ensures only one consumeAsync is started from this loop. Later consumables go into
			// lIabConsumeQueue for the restore listener to drain.
			boolean isConsumed = false;
			
			List<Purchase> lPurchases = new ArrayList<Purchase>();
			lPurchases.addAll(inventory.getAllPurchases());
			
			for(int i = 0; i < lPurchases.size(); i++)
			{
				Purchase p = lPurchases.get(i);
				
				String sku = p.getSku();
				Log.d(TAG,"Restore purchase: " + sku);
				
				IabPurchaseInfo info = mIabPurchaseInfo.get(sku);
				if( (info != null) && info.consumable )
				{
					if (!isConsumed)
					{
						Log.d(TAG,"Consume after restore purchase: " + sku);
						mIabHelper.consumeAsync(p, mIabConsumeAfterRestoreFinishedListener);
						isConsumed = true;
					}
					else
					{
						Log.d(TAG,"Add purchase to consume queue " + sku);
						lIabConsumeQueue.add(p);
					}
				}
				else
				{
					// Non-consumable or unregistered SKUs are reported as restored. Consumables
					// are never reported here.
					onIabRestoreResultStaticCallback(sku, 1);
				}
			}
		}
	};

	public void IabInit(String base64PublicKey)
	{
		Log.d(TAG,"IabInit");

		mIabHelper = new IabHelper(this, base64PublicKey);
		
		mIabHelper.enableDebugLogging(true);

		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG,"onIabSetupFinished");
				if (!result.isSuccess())
				{
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					// Native code receives 0 when setup fails and 1 when it succeeds.
					onIabSetupFinishedStaticCallback(0);
				}
				else
				{
					Log.d(TAG, "Setup successful.");
					onIabSetupFinishedStaticCallback(1);
					Log.d(TAG, "Start restore purchases");
					// Restore starts right after setup succeeds. Only SKUs registered by then are
					// consumed rather than reported.
					mIabHelper.queryInventoryAsync(mIabGotInventoryListener);
				}
			}

			@Override
			public void onIabServiceDisconected()
			{
				Log.d(TAG,"onIabServiceDisconected");	
				onIabServiceDisconectedStaticCallback();
			}
		});
	}

	public void IabRequestPayment(String sku, boolean isConsumable)
	{
		Log.d(TAG, "IabRequestPayment" + sku);
		// The SKU and flag are stored before the helper check. If IabInit has not run, no purchase
		// flow starts and no result callback follows.
		mIabCurrentSku = new String(sku);
		mIabCurrentIsConsumable = isConsumable;
		if (mIabHelper != null)
		{
			// Starts the flow with an empty developer payload. The result arrives in
			// mIabPurchaseFinishedListener after onActivityResult passes it to IabHelper.
			mIabHelper.launchPurchaseFlow(this, mIabCurrentSku, RC_REQUEST, mIabPurchaseFinishedListener, "");
	    }
	}

	public void IabRestorePurchases()
	{
		mIabHelper.queryInventoryAsync(mIabGotInventoryListener);
	}

	private class IabPurchaseInfo
	{
		public boolean consumable;
	}

	/**
	 * Registering the same SKU again replaces its entry. A restore query only considers SKUs that
	 * were registered before it completed.
	 */
	public void IabSendProductInfo(String sku, boolean consumable)
	{
		Log.d(TAG, "IabSendProductInfo " + sku + "consumable = " + consumable);

		IabPurchaseInfo info = new IabPurchaseInfo();
		info.consumable = consumable;
		mIabPurchaseInfo.put(sku, info);
	}

	boolean verifyDeveloperPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();

		return true;
	}

	public static native void onIabSetupFinishedStaticCallback(int result);
	/**
	 * Receives the SKU with 1 for a successful purchase or 0 for a failed one.
	 */
	public static native void onIabPaymentResultStaticCallback(String sku, int paymentResult);
	public static native void onIabRestoreResultStaticCallback(String sku, int paymentResult);
	public static native void onIabServiceDisconectedStaticCallback();

}
