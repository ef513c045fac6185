// Stand-in for Google's licensing library (not served): the policy kept by the licence server.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy
{
	/**
	 * Both arguments are ignored, unlike Google's policy, which loads its saved state through
	 * them.
	 */
	public ServerManagedPolicy(Context context, Obfuscator obfuscator)
	{
	}
}
