// Stand-in for the Marmalade engine's LoaderActivity (a host, not rebuilt): it shows the
// engine's frame and hands out the engine's thread; no engine runs behind it.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity
{
	public static LoaderActivity m_Activity;

	FrameLayout m_FrameLayout;
	private final LoaderThread m_LoaderThread = new LoaderThread(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_Activity = this;
		m_FrameLayout = new FrameLayout(this);
		setContentView(m_FrameLayout);
	}

	public LoaderThread LoaderThread()
	{
		return m_LoaderThread;
	}
}
