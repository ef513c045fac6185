// Stand-in for Amazon's GameCircle SDK (not served): the features a game asks for.
package com.amazon.ags.api;

public enum AmazonGamesFeature
{
	Achievements, Leaderboards, Whispersync
}
