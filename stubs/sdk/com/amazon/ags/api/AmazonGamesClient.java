// Stand-in for Amazon's GameCircle SDK (not served): initialize answers ready (SERVICE_CONNECTED)
// unless a test calls setStatus with a not-ready status; each client keeps its data in memory.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames
{
	private static AmazonGamesStatus sStatus = AmazonGamesStatus.SERVICE_CONNECTED;

	private final LeaderboardsClient mLeaderboardsClient = new LeaderboardsClient();
	private final AchievementsClient mAchievementsClient = new AchievementsClient();

	/** A test's own call: the status the next initialize answers. */
	public static void setStatus(AmazonGamesStatus status)
	{
		sStatus = status;
	}

	/**
	 * Ignores the activity and features, unlike GameCircle; the answer is only the status set by
	 * setStatus.
	 */
	public static void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		final AmazonGamesStatus status = sStatus;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (status == AmazonGamesStatus.SERVICE_CONNECTED)
				callback.onServiceReady(new AmazonGamesClient());
			else
				callback.onServiceNotReady(status);
		});
	}

	@Override
	public LeaderboardsClient getLeaderboardsClient()
	{
		return mLeaderboardsClient;
	}

	@Override
	public AchievementsClient getAchievementsClient()
	{
		return mAchievementsClient;
	}
}
