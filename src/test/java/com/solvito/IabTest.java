/*
 * Runs MainActivity's Iab calls through IabHelper against InAppBillingService. The service signs
 * purchase data with a fresh RSA key whose public half is passed to IabInit. Each test checks the
 * ordered list of native callbacks with expect, which clears them after checking.
 */
package com.solvito;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.ideaworks3d.marmalade.natives.NativeCalls;
import com.lornevo.revengespirit.Host;
import com.lornevo.revengespirit.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

// Google Play billing v3 through MainActivity's calls, against the billing service stand-in.
@RunWith(RobolectricTestRunner.class)
public class IabTest
{
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	KeyPair keys;
	Main main;

	@Before
	public void setUp() throws Exception
	{
		InAppBillingService.reset();
		// A new key pair for each test. The service signs with the private key, and init passes
		// the public key, so signatures verify unless a test changes the signing key.
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		InAppBillingService.setSigningKey(keys.getPrivate());
		// Bound under the same action and package that IabHelper.startSetup uses, so that its
		// bindService finds this service.
		Host.bindService(InAppBillingService.class, new Intent(BIND).setPackage("com.android.vending"));
		main = Host.launchMain().get();
		NativeCalls.clear();
	}

	void init()
	{
		// NO_WRAP keeps the key on one line, and IabHelper's Base64.DEFAULT decoding accepts it.
		main.IabInit(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		Host.idle();
	}

	// The host runs Google Play's purchase screen for the buy intent and delivers its result.
	void buy(String sku, boolean consumable)
	{
		main.IabRequestPayment(sku, consumable);
		// Turns the started buy activity into the result the purchase screen would give. It is
		// delivered with the request code the activity used, as the host activity would do.
		ActivityResult r = InAppBillingService.buyResult(shadowOf(main).getNextStartedActivity());
		main.onActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, r.getResultCode(), r.getResultData());
		Host.idle();
	}

	void restore()
	{
		main.IabRestorePurchases();
		Host.idle();
	}

	static void expect(String... calls)
	{
		// The comparison is exact and ordered. Clearing afterwards means each expect sees only the
		// calls since the previous one.
		assertEquals(Arrays.asList(calls), NativeCalls.get());
		NativeCalls.clear();
	}

	@Test
	public void initRestoresOwnedAndConsumesConsumables()
	{
		// gold and gems are declared consumable before init, so setup consumes them and only level
		// is restored.
		InAppBillingService.own("gold");
		InAppBillingService.own("gems");
		InAppBillingService.own("level");
		main.IabSendProductInfo("gold", true);
		main.IabSendProductInfo("gems", true);
		init();
		expect("onIabSetupFinishedStaticCallback(1)", "onIabRestoreResultStaticCallback(level, 1)");
		// Declaring them non-consumable afterwards changes nothing, and restore still reports only
		// level.
		main.IabSendProductInfo("gold", false);
		main.IabSendProductInfo("gems", false);
		restore();
		expect("onIabRestoreResultStaticCallback(level, 1)");
	}

	@Test
	public void noBillingService()
	{
		// The bind fails, so setup reports 0 and a payment fails at once with 0.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
		init();
		main.IabRequestPayment("level", false);
		expect("onIabSetupFinishedStaticCallback(0)", "onIabPaymentResultStaticCallback(level, 0)");
	}

	@Test
	public void payments()
	{
		init();
		NativeCalls.clear();
		// Buying level before it is sold reports 0. Once it is sold, buying reports 1, and buying
		// the owned item again also reports 1.
		buy("level", false);
		InAppBillingService.sell("level");
		buy("level", false);
		buy("level", false);
		restore();
		expect("onIabPaymentResultStaticCallback(level, 0)", "onIabPaymentResultStaticCallback(level, 1)",
				"onIabPaymentResultStaticCallback(level, 1)", "onIabRestoreResultStaticCallback(level, 1)");
		// gold is sold and gems is already owned. The gold and first gems buys report 1, the
		// second gems buy reports 0, and restore lists only level.
		InAppBillingService.sell("gold");
		InAppBillingService.own("gems");
		buy("gold", true);
		buy("gems", true);
		buy("gems", true);
		restore();
		expect("onIabPaymentResultStaticCallback(gold, 1)", "onIabPaymentResultStaticCallback(gems, 1)",
				"onIabPaymentResultStaticCallback(gems, 0)", "onIabRestoreResultStaticCallback(level, 1)");
	}

	@Test
	public void badSignatureIsNoPurchase() throws Exception
	{
		init();
		// After init the service signs with another key, so verification against the IabInit key
		// fails: the purchase reports 0 and restore reports nothing.
		InAppBillingService.setSigningKey(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		InAppBillingService.sell("level");
		buy("level", false);
		restore();
		expect("onIabSetupFinishedStaticCallback(1)", "onIabPaymentResultStaticCallback(level, 0)");
	}

	@Test
	public void serviceGoneAndOtherResults()
	{
		init();
		List<ServiceConnection> c = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
		// Disconnecting the most recently bound connection makes the disconnect callback reach
		// native code.
		c.get(c.size() - 1).onServiceDisconnected(null);
		// A result with request code 5 matches no pending purchase, so the activity only logs it.
		main.onActivityResult(5, -1, null);
		expect("onIabSetupFinishedStaticCallback(1)", "onIabServiceDisconectedStaticCallback()");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("s3eGooglePlayGamesActivity");
		assertEquals("onActivityResult 5 -1", logs.get(logs.size() - 1).msg);
	}
}
