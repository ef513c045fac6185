// Stand-in for the Android host's own part, which Robolectric leaves to the caller: launching
// Main, creating a service that is bound, and running the main looper and background tasks.
package com.lornevo.revengespirit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Host
{
	private static PausedExecutorService background;

	/** Launches Main with the launcher intent through onCreate, onStart and onResume. */
	public static ActivityController<Main> launchMain()
	{
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), Main.class);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).create().start().resume();
		idle();
		return controller;
	}

	/** Runs the main looper and the background tasks until neither has work left. */
	public static void idle()
	{
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (background != null && background.runAll() > 0);
	}

	/** Creates the service as Android would, and connects each bind made with this intent to it. */
	public static <T extends Service> T bindService(Class<T> serviceClass, Intent intent)
	{
		T service = Robolectric.buildService(serviceClass, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), serviceClass), service.onBind(intent));
		return service;
	}
}
