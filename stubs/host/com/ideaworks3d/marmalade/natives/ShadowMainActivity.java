// Stand-in for the engine's native side of MainActivity: records each native call.
package com.ideaworks3d.marmalade.natives;

import com.solvito.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowS3eGoogleAPKDownloader
{
	@Implementation
	protected void licenseResult(int response, int reason)
	{
		NativeCalls.record("licenseResult", response, reason);
	}

	@Implementation
	protected static void amazonPaymentResult(int paymentResult, String requestId)
	{
		NativeCalls.record("amazonPaymentResult", paymentResult, requestId);
	}

	@Implementation
	protected static void fortumoPaymentResult(int paymentResult, String paymentCode)
	{
		NativeCalls.record("fortumoPaymentResult", paymentResult, paymentCode);
	}

	@Implementation
	protected static void fortumoPaymentStatusResponse(int paymnetResult, String paymentCode)
	{
		NativeCalls.record("fortumoPaymentStatusResponse", paymnetResult, paymentCode);
	}

	@Implementation
	protected static void onIabSetupFinishedStaticCallback(int result)
	{
		NativeCalls.record("onIabSetupFinishedStaticCallback", result);
	}

	@Implementation
	protected static void onIabPaymentResultStaticCallback(String sku, int paymentResult)
	{
		NativeCalls.record("onIabPaymentResultStaticCallback", sku, paymentResult);
	}

	@Implementation
	protected static void onIabRestoreResultStaticCallback(String sku, int paymentResult)
	{
		NativeCalls.record("onIabRestoreResultStaticCallback", sku, paymentResult);
	}

	@Implementation
	protected static void onIabServiceDisconectedStaticCallback()
	{
		NativeCalls.record("onIabServiceDisconectedStaticCallback");
	}
}
