/*
 * Checks oblario's purchase flow against the stubbed InGamePurchaseService. Each request binds by
 * the BIND action and sends the service a message, and the service's answer leads to a native
 * callback that NativeCalls records. setUp launches Main, clears the recorded calls and sets the
 * partner, site, game and user values that the later assertions expect to find in GameSettings and
 * in each request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.ideaworks3d.marmalade.natives.NativeCalls;
import com.lornevo.revengespirit.Host;
import com.oblario.igp.GameSettings;
import com.oblario.igp.InGamePurchaseService;
import com.oblario.igp.PurchaseServiceClient;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class oblarioTest
{
	private static final String BIND = "com.oblario.igp.InGamePurchaseService.BIND";
	private Activity activity;
	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh oblario.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	private oblario o = new oblario();

	@Before
	public void setUp()
	{
		activity = Host.launchMain().get();
		NativeCalls.clear();
		assertEquals(0, o.Oblario_InitParams("p", "s", "g", "u1"));
	}

	private InGamePurchaseService service()
	{
		// Every bind made with this intent connects to the returned instance, whose received list
		// collects the messages sent to it in order.
		return Host.bindService(InGamePurchaseService.class, new Intent(BIND));
	}

	private static boolean logged(String start)
	{
		// Matches by prefix, unlike the substring count in the other tests.
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith(start));
	}

	private static String get(Bundle d, String... keys)
	{
		// Joins the values of the com.oblario.igp.-prefixed keys, each followed by a space. For
		// keys pn and sn holding p and s it gives "p s ", and a missing key shows as "null ".
		String s = "";
		for (String k : keys)
			s += d.getString("com.oblario.igp." + k) + " ";
		return s;
	}

	@Test
	public void requestIsCancelledOrInvalid()
	{
		assertEquals(ItemGranter.class, GameSettings.ITEM_GRANTER);
		assertEquals("p s g ", GameSettings.PARTNER_NAME + " " + GameSettings.SITE_NAME + " " + GameSettings.GAME_NAME + " ");
		InGamePurchaseService s = service();
		// Returns 0 once the bind is made. After idle, the first message is expected to carry what
		// 1, the partner, site and game values, the sku and user id, and a nonce.
		assertEquals(0, o.Oblario_RequestPurchaseItem("sku1"));
		Host.idle();
		Bundle d = s.received.get(0).getData();
		assertEquals(1, s.received.get(0).what);
		assertEquals("p s g sku1 u1 ", get(d, "pn", "sn", "gn", "i", "uid"));
		assertTrue(d.containsKey("com.oblario.igp.nonce"));
		s.callInvalid();
		o.Oblario_RequestPurchaseItem("sku1");
		Host.idle();
		// The first request, made before approve or callInvalid, is expected to end in a cancel;
		// the one after callInvalid is expected to end in an invalid request.
		assertEquals(Arrays.asList("onCancelPurchaseNative()", "onInvalidRequestNative()"), NativeCalls.get());
		// a second request unbinds the first client, still bound
		int unbound = shadowOf(app).getUnboundServiceConnections().size();
		// No idle runs between these two requests. The count is compared with a baseline because
		// the earlier requests in this test may already have unbound, so only the difference of
		// one is checked.
		o.Oblario_RequestPurchaseItem("sku1");
		o.Oblario_RequestPurchaseItem("sku1");
		assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void noService()
	{
		// Makes binding by this action fail, so the request is expected to return 1 and log the
		// bind error.
		shadowOf(app).declareActionUnbindable(BIND);
		assertEquals(1, o.Oblario_RequestPurchaseItem("sku1"));
		assertTrue(logged("RequestPurchaseItem bind error"));
	}

	@Test
	public void approvedChecksSignature() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		KeyPair pair = g.generateKeyPair();
		// The public key's standard X.509 encoding is set in Base64 on one line (NO_WRAP), so an
		// answer signed with the matching private key is expected to verify.
		GameSettings.PUBLIC_SIGNATURE_KEY = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		InGamePurchaseService s = service();
		s.approve(pair.getPrivate());
		o.Oblario_RequestPurchaseItem("sku1");
		Host.idle();
		// Message 0 is the request and message 1 the reply after a good signature, which is
		// expected to be what 4 and to log the item grant.
		assertEquals(4, s.received.get(1).what);
		assertTrue(logged("grantItem {"));
		// signed with another key
		s.approve(g.generateKeyPair().getPrivate());
		o.Oblario_RequestPurchaseItem("sku1");
		Host.idle();
		// Reset before the assertions, so a failing assertion below cannot leave this key set for
		// later tests.
		GameSettings.PUBLIC_SIGNATURE_KEY = "";
		// Messages 2 and 3 are the second request and its reply. The bad signature is expected to
		// give what 6 with the "Purchase failed" text.
		assertEquals(6, s.received.get(3).what);
		assertEquals("Purchase failed ", get(s.received.get(3).getData(), "error_text"));
		// Both answers are expected to confirm natively, so the signature result shows only in the
		// reply to the service, what 4 or what 6.
		assertEquals(Arrays.asList("onConfirmPurchaseNative()", "onConfirmPurchaseNative()"), NativeCalls.get());
	}

	@Test
	public void startServiceSendsStartMessage()
	{
		InGamePurchaseService s = service();
		// Clears the started services so that getNextStartedService returns the one started by
		// startService.
		shadowOf(app).clearStartedServices();
		PurchaseServiceClient.startService(activity, "sku2");
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals("ItemGranter sku2 ", i.getComponent().getClassName() + " " + get(i.getExtras(), "i"));
		// Runs ItemGranter as Android would, with flags 0 and start id 1. It is expected to send
		// the bound service what 5 with the sku and to cancel natively.
		Robolectric.buildService(ItemGranter.class, i).create().startCommand(0, 1);
		Host.idle();
		assertEquals(5, s.received.get(0).what);
		assertEquals("sku2 ", get(s.received.get(0).getData(), "i"));
		assertEquals(Arrays.asList("onCancelPurchaseNative()"), NativeCalls.get());
	}
}
