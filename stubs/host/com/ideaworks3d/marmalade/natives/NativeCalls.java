// Stand-in for the engine's native side: every native method of the project is answered by a
// shadow here, which records the call (name and arguments, in order) in one list and logs it.
package com.ideaworks3d.marmalade.natives;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeCalls
{
	private static final List<String> calls = new CopyOnWriteArrayList<String>();

	static void record(String name, Object... args)
	{
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0)
				call.append(", ");
			call.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
		}
		String entry = call.append(')').toString();
		calls.add(entry);
		Log.i("NativeCalls", entry);
	}

	/** The calls made so far, in order, e.g. "amazonPaymentResult(1, sku1)". */
	public static List<String> get()
	{
		return new ArrayList<String>(calls);
	}

	public static void clear()
	{
		calls.clear();
	}
}
