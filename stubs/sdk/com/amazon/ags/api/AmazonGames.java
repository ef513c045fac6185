// Stand-in for Amazon's GameCircle SDK (not served): the game service once it is ready.
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

public interface AmazonGames
{
	LeaderboardsClient getLeaderboardsClient();

	AchievementsClient getAchievementsClient();
}
