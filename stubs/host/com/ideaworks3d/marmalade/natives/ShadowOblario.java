// Stand-in for the engine's native side of oblario: records each native call.
package com.ideaworks3d.marmalade.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "oblario")
public class ShadowOblario
{
	@Implementation
	protected static void onConfirmPurchaseNative()
	{
		NativeCalls.record("onConfirmPurchaseNative");
	}

	@Implementation
	protected static void onCancelPurchaseNative()
	{
		NativeCalls.record("onCancelPurchaseNative");
	}

	@Implementation
	protected static void onInvalidRequestNative()
	{
		NativeCalls.record("onInvalidRequestNative");
	}
}
