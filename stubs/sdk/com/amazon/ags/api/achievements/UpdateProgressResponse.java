// Stand-in for Amazon's GameCircle SDK (not served): the answer to an achievement update.
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse
{
	private final boolean mError;

	UpdateProgressResponse(boolean error)
	{
		mError = error;
	}

	public boolean isError()
	{
		return mError;
	}
}
