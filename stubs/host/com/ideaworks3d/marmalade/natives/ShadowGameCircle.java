// Stand-in for the engine's native side of gameCircle: records each native call.
package com.ideaworks3d.marmalade.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "gameCircle")
public class ShadowGameCircle
{
	@Implementation
	protected static void native_onResponseCallback(int result)
	{
		NativeCalls.record("native_onResponseCallback", result);
	}

	@Implementation
	protected static void native_onSendScoreCallback(int result)
	{
		NativeCalls.record("native_onSendScoreCallback", result);
	}

	@Implementation
	protected static void native_onSendAchievmentsCallback(int result)
	{
		NativeCalls.record("native_onSendAchievmentsCallback", result);
	}

	@Implementation
	protected static void native_onGetAchievmentsCallback(int result)
	{
		NativeCalls.record("native_onGetAchievmentsCallback", result);
	}

	@Implementation
	protected static void native_onGetAchievmentCallback(String achID, float value)
	{
		NativeCalls.record("native_onGetAchievmentCallback", achID, value);
	}
}
