/*
 * Wraps the billing service's AIDL interface. startSetup binds the service and keeps the binder in
 * mService, and every later call goes through service(), which throws BILLING_UNAVAILABLE while
 * nothing is bound. Inventory queries and consumption run on an AsyncTask through Job, which turns
 * a thrown IabException into the result handed to the listener. A purchase starts in
 * launchPurchaseFlow, which stores the request code and listener, and ends in
 * handleActivityResult, which the host activity must call from onActivityResult. Purchase data
 * becomes a Purchase only after verifiedPurchase checks its signature against the stored key.
 */
package com.lornevo.viewer.googleplayinappbillingapi3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing, version 3, for "inapp" items: binds the billing service, lists
 * the owned purchases, runs the purchase flow and consumes purchases. Every purchase's data
 * must carry a valid signature of the app's public key. Listeners are called on the main thread.
 */
public class IabHelper
{
	/**
	 * Codes 0 and up come from the billing service; the negative IABHELPER_ codes are made by this
	 * class for failures that have no service response.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	static final String TAG = "IabHelper";
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);

		void onIabServiceDisconected();
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	/**
	 * Base64 text of an X.509-encoded RSA public key, decoded again on every verification.
	 */
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Set when the service connects and cleared on disconnect; it stays null until startSetup's
	 * connection arrives.
	 */
	IInAppBillingService mService;
	/**
	 * Together with mPurchaseListener this marks the one pending purchase that
	 * handleActivityResult will accept.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// Keeping the application context means the helper and its service binding do not hold a
		// caller's activity alive.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	void logDebug(String msg)
	{
		if (mDebugLog)
		{
			Log.d(TAG, msg);
		}
	}

	/**
	 * The result normally arrives later through the connection. If binding fails outright, the
	 * listener is called before this method returns.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					// Asks whether API version 3 supports "inapp" items for this package. Any
					// non-zero answer is reported as not available, and the result keeps that
					// code.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "In-app billing v3 is not available."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				mService = null;
				// Later calls through service() fail after this. If the system reconnects the
				// binding, onServiceConnected runs again and the setup listener is called a second
				// time.
				listener.onIabServiceDisconected();
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package makes the service intent explicit, which bindService requires on
		// newer platform versions.
		intent.setPackage("com.android.vending");
		// bindService returns false when no service matches the intent. Setup then fails at once
		// with BILLING_UNAVAILABLE (3).
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Returns the connected service or throws, so callers never handle a null service themselves.
	 */
	IInAppBillingService service() throws IabException
	{
		if (mService == null)
		{
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
		}
		return mService;
	}

	/** Returns the purchase if its data carries a valid signature of the app's key. */
	Purchase verifiedPurchase(String purchaseData, String signature) throws IabException
	{
		// The key and verifier are rebuilt on each call. Any exception, such as bad key text, a
		// bad or null Base64 signature, or purchase JSON without productId or purchaseToken, is
		// logged and ends in the same VERIFICATION_FAILED (-1003) exception as a wrong signature.
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes());
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
			{
				return new Purchase(purchaseData);
			}
		}
		catch (Exception e)
		{
			logDebug("Purchase check failed: " + e);
		}
		throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed: " + purchaseData);
	}

	/**
	 * Blocks on the service, so queryInventoryAsync calls it from Job's background thread.
	 */
	Inventory queryInventory() throws IabException
	{
		try
		{
			// The null last argument is the continuation token, asking for the owned list from its
			// start.
			Bundle owned = service().getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				throw new IabException(response, "Querying owned items failed.");
			}
			ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			Inventory inventory = new Inventory();
			// Data and signatures are paired by index. One failed verification throws out of the
			// loop, so the query returns no partial inventory.
			for (int i = 0; i < data.size(); i++)
			{
				inventory.mPurchases.add(verifiedPurchase(data.get(i), signatures.get(i)));
			}
			return inventory;
		}
		catch (RemoteException e)
		{
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.", e);
		}
	}

	/** Runs the operation in the background and reports its result on the main thread. */
	abstract class Job extends AsyncTask<Void, Void, IabResult>
	{
		/**
		 * Returns the success message that becomes an OK result. A thrown IabException is turned
		 * into the result instead, so onPostExecute gets its IabResult either way.
		 */
		abstract String run() throws IabException;

		@Override
		protected IabResult doInBackground(Void... params)
		{
			try
			{
				return new IabResult(BILLING_RESPONSE_RESULT_OK, run());
			}
			catch (IabException e)
			{
				return e.getResult();
			}
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		new Job()
		{
			// Written on the background thread and read in onPostExecute. It stays null when the
			// query fails, so the listener then gets a null inventory along with the failure
			// result.
			Inventory mInventory;

			@Override
			String run() throws IabException
			{
				mInventory = queryInventory();
				return "Inventory refresh successful.";
			}

			@Override
			protected void onPostExecute(IabResult result)
			{
				listener.onQueryInventoryFinished(result, mInventory);
			}
		}.execute();
	}

	/**
	 * Runs on the caller's thread and blocks on getBuyIntent. Any failure before the purchase
	 * screen opens goes to the listener right away, with a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData)
	{
		logDebug("Launching purchase flow for " + sku);
		try
		{
			Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				throw new IabException(response, "Unable to buy item " + sku);
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the screen starts so that handleActivityResult can match its result.
			// If starting fails, the catch below clears the listener so that no result is
			// accepted.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The empty fill-in Intent and zero flags add nothing to the buy intent. The screen's
			// answer comes back through the activity's onActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IabException e)
		{
			// A non-OK buy-intent response, or an unconnected service, reaches the listener with
			// that code.
			listener.onIabPurchaseFinished(e.getResult(), null);
		}
		catch (RemoteException | SendIntentException e)
		{
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Purchase not started: " + e), null);
		}
	}

	/** Takes the purchase screen's result; returns false if the result is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result is taken only for the pending request code, and only once: the listener is
		// cleared before it is called, so a repeated delivery returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// Example: RESULT_OK with data that has no RESPONSE_CODE extra counts as 0, success. Any
		// other resultCode, or null data, counts as USER_CANCELED (1), for instance when the user
		// backs out of the screen.
		int response = (resultCode == Activity.RESULT_OK && data != null)
				? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) : BILLING_RESPONSE_RESULT_USER_CANCELED;
		IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
				? "Purchase successful." : "Purchase not made.");
		Purchase purchase = null;
		try
		{
			// A purchase comes with success; "already owned" may bring the owned purchase along.
			if (response == BILLING_RESPONSE_RESULT_OK || (data != null && data.hasExtra(RESPONSE_INAPP_PURCHASE_DATA)))
			{
				// If the data has no valid signature or does not parse, the result is replaced by
				// VERIFICATION_FAILED with a null purchase, even when the response said success.
				purchase = verifiedPurchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			}
		}
		catch (IabException e)
		{
			result = e.getResult();
		}
		logDebug("Purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Consumes the purchase by its token on a background thread. The listener receives the same
	 * Purchase object back together with the result.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Job()
		{
			@Override
			String run() throws IabException
			{
				try
				{
					// A blocking remote call, safe here because Job runs run() off the main
					// thread.
					int response = service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					if (response != BILLING_RESPONSE_RESULT_OK)
					{
						throw new IabException(response, "Error consuming " + purchase.getSku());
					}
					return "Consumed " + purchase.getSku();
				}
				catch (RemoteException e)
				{
					throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.", e);
				}
			}

			@Override
			protected void onPostExecute(IabResult result)
			{
				listener.onConsumeFinished(purchase, result);
			}
		}.execute();
	}
}
