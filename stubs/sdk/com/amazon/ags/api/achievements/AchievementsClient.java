// Stand-in for Amazon's GameCircle SDK (not served): achievement progress kept in memory, in the
// order first updated; an empty or missing achievement id is answered as an error.
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient
{
	private final Map<String, Float> mProgress = new LinkedHashMap<String, Float>();

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete, Object... userData)
	{
		if (achievementId == null || achievementId.isEmpty())
			return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(true));
		mProgress.put(achievementId, percentComplete);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(false));
	}

	public AGResponseHandle<GetAchievementsResponse> getAchievements(Object... userData)
	{
		List<Achievement> achievements = new ArrayList<Achievement>();
		for (Map.Entry<String, Float> entry : mProgress.entrySet())
			achievements.add(new Achievement(entry.getKey(), entry.getValue()));
		return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(achievements));
	}

	/**
	 * Only logs in this stub; GameCircle opens the achievements overlay.
	 */
	public void showAchievementsOverlay()
	{
		Log.i("AmazonGames", "Achievements overlay shown");
	}
}
