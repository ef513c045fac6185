/*
 * Tests MainActivity's Fortumo payments. A buy call starts MyFortumoActivivy, which the test
 * builds from the started intent, and the outcome set on Fortumo becomes a fortumoPaymentResult
 * native call. Non-consumable status is checked by polling for its callback.
 */
package com.solvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fortumo.android.Fortumo;
import com.ideaworks3d.marmalade.natives.NativeCalls;
import com.lornevo.revengespirit.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FortumoTest
{
	private MainActivity main;

	@Before
	public void setUp()
	{
		// The reset comes before launching, so outcomes set by another test cannot reach the new
		// activity.
		Fortumo.reset();
		main = Host.launchMain().get();
		NativeCalls.clear();
	}

	// The host's part: start the activity MainActivity asked for, then let the payment answer.
	private MyFortumoActivivy startPayment()
	{
		// Takes the intent MainActivity started from its shadow and runs the payment activity
		// through setup. Idling then delivers the answer.
		MyFortumoActivivy pay = Robolectric.buildActivity(MyFortumoActivivy.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.idle();
		return pay;
	}

	private List<String> status(String product) throws InterruptedException
	{
		NativeCalls.clear();
		main.getFortumoNonConsumablePaymentStatus(product, "svc", "secret");
		// Waits up to 250 × 20 ms, about 5 seconds, because the status answer can arrive after the
		// call returns.
		for (int i = 0; i < 250 && NativeCalls.get().isEmpty(); i++)
			Thread.sleep(20);
		return NativeCalls.get();
	}

	@Test
	public void buyConsumableReportsEachOutcome()
	{
		main.buyFortumoConsumable("gold100", "svc", "secret", "100 gold");
		MyFortumoActivivy pay = startPayment();
		// The payment activity's first content view shows the text Fortumo.
		assertEquals("Fortumo", ((TextView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		boolean paid = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			paid |= item.msg.equals("makePayment consumable gold100 on svc: 100 gold");
		assertTrue(paid);
		// The payment activity finishes itself once the payment is made.
		assertTrue(pay.isFinishing());
		// Expected codes: the first buy, with no outcome set, reports 0. BILLED reports 1, PENDING
		// reports -2 and CANCELLED reports -1.
		for (int outcome : new int[] { Fortumo.MESSAGE_STATUS_BILLED, Fortumo.MESSAGE_STATUS_PENDING, Fortumo.MESSAGE_STATUS_CANCELLED })
		{
			Fortumo.setPaymentOutcome("gold100", outcome);
			main.buyFortumoConsumable("gold100", "svc", "secret", "100 gold");
			startPayment();
		}
		assertEquals(Arrays.asList("fortumoPaymentResult(0, gold100)", "fortumoPaymentResult(1, gold100)",
				"fortumoPaymentResult(-2, gold100)", "fortumoPaymentResult(-1, gold100)"), NativeCalls.get());
	}

	@Test
	public void nonConsumableIsBilledAfterPayment() throws InterruptedException
	{
		// Before any payment, the item reports status 0. After a billed purchase, it reports 1.
		assertEquals(Arrays.asList("fortumoPaymentStatusResponse(0, sword)"), status("sword"));
		Fortumo.setPaymentOutcome("sword", Fortumo.MESSAGE_STATUS_BILLED);
		main.buyFortumoNonConsumable("sword", "svc", "secret", "Sword");
		startPayment();
		assertEquals(Arrays.asList("fortumoPaymentStatusResponse(1, sword)"), status("sword"));
	}

	@Test
	public void configurationChangeAsksPortrait()
	{
		main.buyFortumoConsumable("gold100", "svc", "secret", "100 gold");
		MyFortumoActivivy pay = startPayment();
		pay.onConfigurationChanged(new Configuration());
		// A configuration change, whatever it contains, makes the payment activity ask for
		// portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pay.getRequestedOrientation());
	}
}
