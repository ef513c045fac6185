// Stand-in for Amazon's GameCircle SDK (not served): the answer to a score submission.
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse
{
	private final boolean mError;

	SubmitScoreResponse(boolean error)
	{
		mError = error;
	}

	public boolean isError()
	{
		return mError;
	}
}
