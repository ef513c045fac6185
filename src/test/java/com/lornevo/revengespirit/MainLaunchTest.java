/*
 * Launches Main once with the downloader service bound and checks that the launch wires up the
 * engine view, the downloader connection and the purchase observer.
 */
package com.lornevo.revengespirit;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.evrerio.s3eGoogleAPKDownloader.s3eGoogleAPKDownloaderService;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.solvito.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest
{
	@Test
	public void launchShowsTheEngineConnectsTheDownloaderAndAsksForTheUser()
	{
		// Binding first gives the downloader client a service to connect to, which is what logs
		// onServiceConnected.
		Host.bindService(s3eGoogleAPKDownloaderService.class,
				new Intent(RuntimeEnvironment.getApplication(), s3eGoogleAPKDownloaderService.class));
		Main main = Host.launchMain().get();

		// The launched activity must be registered in both static slots, and the engine's frame
		// layout must be the first child of the content view.
		assertSame(main, LoaderActivity.m_Activity);
		assertSame(main, MainActivity.GetMainActivity());
		assertSame(LoaderAPI.getFrameLayout(), ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(logged("Abs_s3eGoogleAPKDownloader", "onServiceConnected"));
		// Messages are matched exactly, spelling included, so any change to the logged text breaks
		// these checks.
		assertTrue(logged("GameObserver", "onSdkAvailable recieved: Response -true"));
		assertTrue(logged("GameObserver", "GetUserIdAsyncTask onPostExecute true"));
	}

	private static boolean logged(String tag, String msg)
	{
		// Scans every captured log entry for an exact tag and message match.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.equals(tag) && item.msg.equals(msg))
				return true;
		return false;
	}
}
