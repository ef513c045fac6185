// Stand-in for Amazon's GameCircle SDK (not served): the callback that gets a request's answer.
package com.amazon.ags.api;

public interface AGResponseCallback<T>
{
	void onComplete(T result);
}
