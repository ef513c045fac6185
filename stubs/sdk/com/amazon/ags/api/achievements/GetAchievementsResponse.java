// Stand-in for Amazon's GameCircle SDK (not served): the player's achievements.
package com.amazon.ags.api.achievements;

import java.util.List;

public class GetAchievementsResponse
{
	private final List<Achievement> mAchievements;

	GetAchievementsResponse(List<Achievement> achievements)
	{
		mAchievements = achievements;
	}

	/**
	 * Always false in this stub, unlike GameCircle's.
	 */
	public boolean isError()
	{
		return false;
	}

	public List<Achievement> getAchievementsList()
	{
		return mAchievements;
	}
}
