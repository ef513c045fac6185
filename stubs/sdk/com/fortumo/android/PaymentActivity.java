// Stand-in for the Fortumo payment SDK's PaymentActivity (not served): makePayment asks the
// stand-in service (Fortumo) for the outcome and answers later on the main thread through one of
// the four callbacks.
package com.fortumo.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class PaymentActivity extends Activity
{
	protected void makePayment(PaymentRequest request)
	{
		Log.i("Fortumo", "makePayment " + (request.consumable ? "consumable " : "non-consumable ") + request.productName
				+ " on " + request.serviceId + ": " + request.displayString);
		final int status = Fortumo.pay(request);
		final PaymentResponse response = new PaymentResponse(request.productName);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (status == Fortumo.MESSAGE_STATUS_BILLED)
				{
					onPaymentSuccess(response);
				}
				else if (status == Fortumo.MESSAGE_STATUS_PENDING)
				{
					onPaymentPending(response);
				}
				else if (status == Fortumo.MESSAGE_STATUS_CANCELLED)
				{
					onPaymentCanceled(response);
				}
				else
				{
					onPaymentFailed(response);
				}
			}
		});
	}

	protected abstract void onPaymentSuccess(PaymentResponse paymentResponse);

	protected abstract void onPaymentFailed(PaymentResponse paymentResponse);

	protected abstract void onPaymentCanceled(PaymentResponse paymentResponse);

	protected abstract void onPaymentPending(PaymentResponse paymentResponse);
}
