// Stand-in for the Marmalade engine's LoaderAPI (a host, not rebuilt): static access to the
// engine's activity and its frame.
package com.ideaworks3d.marmalade;

import android.widget.FrameLayout;

public class LoaderAPI
{
	public static LoaderActivity getActivity()
	{
		return LoaderActivity.m_Activity;
	}

	public static FrameLayout getFrameLayout()
	{
		return LoaderActivity.m_Activity.m_FrameLayout;
	}
}
