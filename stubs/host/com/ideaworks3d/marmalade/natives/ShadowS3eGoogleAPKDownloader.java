// Stand-in for the engine's native side of s3eGoogleAPKDownloader: records each native call.
package com.ideaworks3d.marmalade.natives;

import com.evrerio.s3eGoogleAPKDownloader.s3eGoogleAPKDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

@Implements(s3eGoogleAPKDownloader.class)
public class ShadowS3eGoogleAPKDownloader extends ShadowActivity
{
	@Implementation
	protected static void native_onDownloadCompleteCallback(String filepath)
	{
		NativeCalls.record("native_onDownloadCompleteCallback", filepath);
	}

	@Implementation
	protected static void native_onResponseCallback(int res)
	{
		NativeCalls.record("native_onResponseCallback", res);
	}

	@Implementation
	protected static void native_onDownloadUpdate(float progress)
	{
		NativeCalls.record("native_onDownloadUpdate", progress);
	}

	@Resetter
	public static void reset()
	{
		NativeCalls.clear();
	}
}
