// Stand-in for Amazon's GameCircle SDK (not served): the handle of a request; the callback set
// on it gets the answer later on the main thread.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T>
{
	private final T mResponse;

	public AGResponseHandle(T response)
	{
		mResponse = response;
	}

	public void setCallback(final AGResponseCallback<T> callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(mResponse));
	}
}
