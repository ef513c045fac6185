// The start: Robolectric is the Android host. Main is launched as Android would launch it, the
// download service that it binds is created, and the log and the native calls are printed.
package com.lornevo.revengespirit;

import android.content.Intent;

import com.evrerio.s3eGoogleAPKDownloader.s3eGoogleAPKDownloaderService;
import com.ideaworks3d.marmalade.natives.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		Host.bindService(s3eGoogleAPKDownloaderService.class,
				new Intent(RuntimeEnvironment.getApplication(), s3eGoogleAPKDownloaderService.class));
		Host.launchMain();
		System.out.println("Native calls: " + (NativeCalls.get().isEmpty() ? "none" : ""));
		for (String call : NativeCalls.get())
			System.out.println("  " + call);
	}
}
