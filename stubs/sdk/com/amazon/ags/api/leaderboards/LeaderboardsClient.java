// Stand-in for Amazon's GameCircle SDK (not served): leaderboards kept in memory (the best score
// of each); an empty or missing leaderboard id is answered as an error.
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
	private final Map<String, Long> mBestScores = new HashMap<String, Long>();

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score, Object... userData)
	{
		if (leaderboardId == null || leaderboardId.isEmpty())
			return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(true));
		mBestScores.merge(leaderboardId, score, Math::max);
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(false));
	}

	/**
	 * Only logs in this stub; GameCircle opens the leaderboards overlay.
	 */
	public void showLeaderboardsOverlay()
	{
		Log.i("AmazonGames", "Leaderboards overlay shown");
	}
}
