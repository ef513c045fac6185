// Stand-in for Android's own rule on implicit service intents, which Robolectric's ContextImpl
// shadow refuses at every target: Android refuses them only for apps targeting Android 5 or newer.
package com.lornevo.revengespirit;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class ShadowServiceIntentContextImpl extends ShadowContextImpl
{
	@Override
	@Implementation
	protected void validateServiceIntent(Intent service)
	{
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
		{
			super.validateServiceIntent(service);
		}
	}
}
