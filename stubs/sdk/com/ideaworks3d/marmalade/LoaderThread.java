// Stand-in for the Marmalade engine's thread (a host, not rebuilt): tasks for the OS thread run
// on the activity's UI thread.
package com.ideaworks3d.marmalade;

public class LoaderThread
{
	private final LoaderActivity m_Activity;

	LoaderThread(LoaderActivity activity)
	{
		m_Activity = activity;
	}

	public void runOnOSThread(Runnable runnable)
	{
		m_Activity.runOnUiThread(runnable);
	}
}
