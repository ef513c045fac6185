/*
 * Runs a payment through the Fortumo SDK. onCreate reads a product name, service id, app secret,
 * display text and consumable flag from the launching intent's extras, builds a payment request
 * from them and starts it at once. The SDK then calls one of four result callbacks, each of which
 * logs, passes the product name to the matching MainActivity handler and closes this screen. A
 * separate static helper queries a non-consumable purchase's status on a new thread and hands the
 * numeric status to MainActivity in the same way.
 */
package com.solvito;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;

public class MyFortumoActivivy extends PaymentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A plain text label gives the activity something to show while the payment runs.
		TextView text = new TextView(this);        
		text.setText("Fortumo");        
		setContentView(text);

		Bundle extras = getIntent().getExtras();
		String productName = extras.getString("productName");
		String serviceId = extras.getString("serviceId");
		String appSecret = extras.getString("appSecret");
		String displayString = extras.getString("displayString");
		// Bundle.getBoolean returns false when the key is absent, so a launch without "consumable"
		// requests a non-consumable purchase.
		Boolean consumable = extras.getBoolean("consumable");

		PaymentRequestBuilder builder = new PaymentRequestBuilder();
		builder.setConsumable(consumable);
		builder.setProductName(productName);
		builder.setService(serviceId, appSecret);
		builder.setDisplayString(displayString);
		// The request is sent as soon as the activity is created, so the launching intent must
		// already carry every extra read above.
		makePayment(builder.build());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each configuration change pins the screen back to portrait orientation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// Queries the status on a background thread and reports it to the main activity
	public static void getNonConsumablePaymentStatus(final String serviceId, final String appSecret, final String billingId) {
		Runnable task = new Runnable() {
			public void run() {
				// This runs on the new thread, so the caller is not held up by the query, and the
				// result is passed on from that same background thread rather than the UI thread.
				int status = Fortumo.getNonConsumablePaymentStatus(MainActivity.GetMainActivity(), serviceId, appSecret, billingId);
				MyFortumoActivivy.onPaymentStatusResponse(status, billingId);
			}
		};
		
		(new Thread(task)).start();
	}

	// Make consumable payment
	public void makeConsumablePayment(String productName, String serviceId, String appSecret, String displayString) {
		// Builds the same request as onCreate, but takes its values as arguments and fixes the
		// consumable flag to true.
		PaymentRequestBuilder builder = new PaymentRequestBuilder();
		builder.setConsumable(true);
		builder.setProductName(productName);
		builder.setService(serviceId, appSecret);
		builder.setDisplayString(displayString);
		makePayment(builder.build());
	}

	// Make non-consumable payment
	public void makeNonConsumablePayment(String productName, String serviceId, String appSecret, String displayString) {
		PaymentRequestBuilder builder = new PaymentRequestBuilder();
		builder.setConsumable(false);
		builder.setProductName(productName);
		builder.setService(serviceId, appSecret);
		builder.setDisplayString(displayString);
		makePayment(builder.build());
	}

	@Override
	protected void onPaymentCanceled(PaymentResponse paymentResponse) {
		Log.e("JAVA", "onPaymentCanceled");
		MainActivity.GetMainActivity().onFortumoPaymentCanceled(paymentResponse.getProductName());
		// Calling finish after each outcome, pending included, closes the payment screen and
		// returns to the previous activity.
		finish();
	}

	@Override
	protected void onPaymentSuccess(PaymentResponse paymentResponse) {
		Log.e("JAVA", "onPaymentSuccess");
		MainActivity.GetMainActivity().onFortumoPaymentSuccess(paymentResponse.getProductName());
		finish();
	}

	@Override
	protected void onPaymentFailed(PaymentResponse paymentResponse) {
		Log.e("JAVA", "onPaymentFailed");
		MainActivity.GetMainActivity().onFortumoPaymentFailed(paymentResponse.getProductName());
		finish();
	}

	@Override
	protected void onPaymentPending(PaymentResponse paymentResponse) {
		Log.e("JAVA", "onPaymentPending");
		MainActivity.GetMainActivity().onFortumoPaymentPending(paymentResponse.getProductName());
		finish();
	}
	
	/**
	 * Runs on whichever thread calls it. When called from the status query, MainActivity's handler
	 * is therefore invoked off the UI thread.
	 */
	protected static void onPaymentStatusResponse(int status, String productName) {
		MainActivity.GetMainActivity().onFortumoPaymentStatusResponse(status, productName);
	}
}
