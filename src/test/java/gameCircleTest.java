/*
 * Drives gameCircle against the in-memory GameCircle stubs under Robolectric and compares the
 * native callbacks that NativeCalls records, in order, with expected lists. The stubbed SDK
 * answers each request through a post to the main looper, so a test runs Host.idle before it
 * checks anything. One idle runs all queued answers in the order they were posted.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;
import com.ideaworks3d.marmalade.natives.NativeCalls;
import com.lornevo.revengespirit.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class gameCircleTest
{
	private static long logged(String text)
	{
		// Counts the messages that contain the text anywhere, so both overlay messages match
		// "overlay shown".
		return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
	}

	private static gameCircle launch(AmazonGamesStatus status)
	{
		// The order matters. Main is launched first, then the calls it made are cleared so they
		// stay out of the expected lists. The status is set last because the stub reads it when
		// initialize is called, and since it is static, each test sets its own.
		Host.launchMain();
		NativeCalls.clear();
		AmazonGamesClient.setStatus(status);
		return new gameCircle();
	}

	@Test
	public void readyServiceAnswersScoresAchievementsAndOverlays()
	{
		gameCircle gc = launch(AmazonGamesStatus.SERVICE_CONNECTED);
		gc.gameCircleInitialize();
		Host.idle();
		// Asked before any update, so the stub's list is empty and only the summary callback, with
		// 0, is expected.
		gc.gameCircleGetAchievements();
		Host.idle();
		gc.gameCircleSendScore("lb1", 10, "x");
		// The stub treats an empty leaderboard id as an error, so this call is expected to give
		// native_onSendScoreCallback(1).
		gc.gameCircleSendScore("", 10, "x");
		gc.gameCircleSendAchievementUpdate("a1", 50);
		gc.gameCircleSendAchievementUpdate("a2", 100);
		// The stub lists achievements in first-update order, so a1 and then a2 follow the summary
		// callback.
		gc.gameCircleGetAchievements();
		gc.gameCircleShowLeaderboardsOverlay();
		gc.gameCircleShowAchievementsOverlay();
		Host.idle();
		assertEquals(asList("native_onResponseCallback(0)", "native_onGetAchievmentsCallback(0)",
				"native_onSendScoreCallback(0)", "native_onSendScoreCallback(1)", "native_onSendAchievmentsCallback(0)",
				"native_onSendAchievmentsCallback(0)", "native_onGetAchievmentsCallback(0)",
				"native_onGetAchievmentCallback(a1, 50.0)", "native_onGetAchievmentCallback(a2, 100.0)"), NativeCalls.get());
		assertEquals(2, logged("overlay shown"));
	}

	@Test
	public void callsBeforeInitAndNotReadyStatusesAnswerAsTheGameHandlesThem()
	{
		gameCircle gc = launch(AmazonGamesStatus.CANNOT_BIND);
		gc.gameCircleSendScore("lb1", 10, "x");
		gc.gameCircleSendAchievementUpdate("a1", 50);
		gc.gameCircleGetAchievements();
		gc.gameCircleShowLeaderboardsOverlay();
		gc.gameCircleShowAchievementsOverlay();
		// Covers every status except SERVICE_CONNECTED, so gc is never initialized here; the five
		// not-ready answers are expected to give exactly four response callbacks, 1 to 4.
		for (AmazonGamesStatus status : AmazonGamesStatus.values())
		{
			if (status == AmazonGamesStatus.SERVICE_CONNECTED)
				continue;
			AmazonGamesClient.setStatus(status);
			gc.gameCircleInitialize();
			Host.idle();
		}
		// No initialize follows, so this score is still refused. The five calls before the loop
		// plus this one give the six "not initialized" logs, and none of them gives a native
		// callback.
		AmazonGamesClient.setStatus(AmazonGamesStatus.SERVICE_CONNECTED);
		gc.gameCircleSendScore("lb1", 10, "x");
		Host.idle();
		assertEquals(6, logged("checkInit: not initialized"));
		assertEquals(asList("native_onResponseCallback(1)", "native_onResponseCallback(2)", "native_onResponseCallback(3)",
				"native_onResponseCallback(4)"), NativeCalls.get());
	}
}
