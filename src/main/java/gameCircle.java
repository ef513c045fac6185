/*
 * Wraps the Amazon GameCircle client for native code. gameCircleInitialize starts client setup on
 * the UI thread, and InitAmazonCallback either stores the client with its leaderboard and
 * achievement sub-clients and sets gsInit, or maps the failure status to a response code. Every
 * other public method first calls checkInit and returns without effect while gsInit is false.
 * Score and achievement requests are posted to the UI thread and report asynchronously through the
 * private native callbacks, 0 for success and 1 for error; the overlay methods run on the caller's
 * thread and report nothing.
 */
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.EnumSet;
import java.util.List;

class gameCircle 
{

	// Response codes
	public static final int S3E_GAMECIRCLE_RESP_OK 					= 0;
	/**
	 * ERROR and CANNOT_BIND share the value 1; they stay apart only because the init callback
	 * sends CANNOT_BIND while the score and achievement callbacks send ERROR.
	 */
	public static final int S3E_GAMECIRCLE_RESP_ERROR 					= 1;
	public static final int S3E_GAMECIRCLE_RESP_CANNOT_BIND			= 1;
	public static final int S3E_GAMECIRCLE_RESP_CANNOT_AUTHORIZE 		= 2;
	public static final int S3E_GAMECIRCLE_RESP_NOT_AUTHORIZED 		= 3;
	public static final int S3E_GAMECIRCLE_RESP_NOT_AUTHENTICATED 		= 4;

	/**
	 * The client fields are filled only in onServiceReady, together with gsInit, so checkInit
	 * keeps every method from touching them before that callback has run.
	 */
	AmazonGames agsClient;
	LeaderboardsClient lbClient;
	AchievementsClient acClient;
	/**
	 * Set to true once in onServiceReady and never reset in this class.
	 */
	boolean	gsInit = false;
	
    public class InitAmazonCallback implements AmazonGamesCallback 
	{
        @Override
        public void onServiceReady(final AmazonGamesClient amazonGamesClient)
		{
	    	Log.i("gameCircle", "onServiceReady()");
			
	        // The clients are stored before gsInit is set, so any method passing checkInit finds
	        // all three fields filled.
	        agsClient = amazonGamesClient;
	        
			lbClient = agsClient.getLeaderboardsClient();
			acClient = agsClient.getAchievementsClient();
	    	gsInit = true;
			
			Log.i("gameCircle", "////// AmazonGamesClient initialized //////");
			
			// Native code learns of success only through this call with 0.
			gameCircle.native_onResponseCallback(S3E_GAMECIRCLE_RESP_OK);

        }
        @Override
        public void onServiceNotReady(AmazonGamesStatus status) {
	    	Log.i("gameCircle", "onServiceNotReady()");
	    	
        	// Each known failure maps to its own code from 1 to 4; any other status is only
        	// logged, and native code then receives no response at all.
        	switch (status)
		    {
		    case CANNOT_BIND:
		    	Log.i("gameCircle", "onServiceNotReady: CANNOT_BIND");
		    	gameCircle.native_onResponseCallback(S3E_GAMECIRCLE_RESP_CANNOT_BIND);
		    	break;
		    case CANNOT_AUTHORIZE:
		    	Log.i("gameCircle", "onServiceNotReady: CANNOT_AUTHORIZE");
		    	gameCircle.native_onResponseCallback(S3E_GAMECIRCLE_RESP_CANNOT_AUTHORIZE);
		    	break;
		    case NOT_AUTHORIZED:
		    	Log.i("gameCircle", "onServiceNotReady: NOT_AUTHORIZED");
		    	gameCircle.native_onResponseCallback(S3E_GAMECIRCLE_RESP_NOT_AUTHORIZED);
		    	break;
		    case NOT_AUTHENTICATED:
		    	Log.i("gameCircle", "onServiceNotReady: NOT_AUTHENTICATED");
		    	gameCircle.native_onResponseCallback(S3E_GAMECIRCLE_RESP_NOT_AUTHENTICATED);
		    	break;
		    default:
		    	Log.i("gameCircle", "onServiceNotReady: reason: " + status);
		    	break;
		    }
        }
    }
    
	public void gameCircleInitialize()
	{
    	Log.i("gameCircle", "gameCircleInitialize()");

        // Setup is posted to the UI thread and this method returns before the service is ready, so
        // callers must wait for the response callback before using other methods.
        LoaderActivity.m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
		    	// Requests achievements, leaderboards and Whispersync; the callback receives the
		    	// initialized client.
		    	EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards, AmazonGamesFeature.Whispersync);
		        AmazonGamesClient.initialize(LoaderActivity.m_Activity, new InitAmazonCallback(), myGameFeatures);
        	}
        });
	}
	
	public boolean checkInit() 
	{
    	if( gsInit == false )
    	{
	    	Log.i("gameCircle", "checkInit: not initialized");
    	}
	    return gsInit;
	}
	
	// ============== Leaderboard methods ==============
    public void gameCircleSendScore(final String leaderBoardID, final long scoreValue, final String userData)
	{
    	Log.i("gameCircle", "gameCircleSendScore() LeadBoardID=" + leaderBoardID + ",score=" + scoreValue + ",userData=" + userData);
    	
		// Before initialization the score is dropped and no score callback is sent.
		if( checkInit() == false)
			return;

        LoaderActivity.m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		lbClient.submitScore(leaderBoardID, scoreValue, userData).setCallback(new AGResponseCallback<SubmitScoreResponse>() {
        			
        			@Override
        			public void onComplete(SubmitScoreResponse response)
        			{
        		    	// One native score callback per completed submission: 1 on error, 0 on
        		    	// success.
        		    	if(response.isError())
        		    	{
        		    		Log.i("gameCircle", "submitScore error");
        		    		gameCircle.native_onSendScoreCallback(S3E_GAMECIRCLE_RESP_ERROR);
        		    	}
        		    	else 
        		    	{
        		    		Log.i("gameCircle", "submitScore success");
        		    		gameCircle.native_onSendScoreCallback(S3E_GAMECIRCLE_RESP_OK);
        		    	}
                	}
                });
        	}
        });
	}
	
    public void gameCircleShowLeaderboardsOverlay()
	{
    	Log.i("gameCircle", "gameCircleShowLeaderboardsOverlay()");

		if( checkInit() == false)
			return;

		// Runs directly on the calling thread, unlike the submit and update calls, which are
		// posted to the UI thread.
		lbClient.showLeaderboardsOverlay();
	}

    // ============== Achievements methods ==============
    public void gameCircleSendAchievementUpdate(final String achievementID, final float value)
	{
    	Log.i("gameCircle", "gameCircleSendAchievementUpdate() Ach=" + achievementID + ", val=" + value);
    	
		if( checkInit() == false)
			return;

        LoaderActivity.m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
		    	// The float value goes unchanged to updateProgress, and the outcome is reported
		    	// once through native_onSendAchievmentsCallback with 1 or 0.
		    	acClient.updateProgress(achievementID,value,this).setCallback(new AGResponseCallback<UpdateProgressResponse>() {
					
					@Override
					public void onComplete(UpdateProgressResponse result)
					{
    			    	if(result.isError())
    			    	{
    			    		Log.i("gameCircle", "sendAchievementUpdate error");
    			    		gameCircle.native_onSendAchievmentsCallback(S3E_GAMECIRCLE_RESP_ERROR);
    			    	}
    			    	else 
    			    	{
    			    		Log.i("gameCircle", "sendAchievementUpdate success");
    			    		gameCircle.native_onSendAchievmentsCallback(S3E_GAMECIRCLE_RESP_OK);
    			    	}
					}
				});
        	}
        });
	}
	
    public void gameCircleShowAchievementsOverlay()
	{
    	Log.i("gameCircle", "gameCircleShowAchievementsOverlay()");

		if( checkInit() == false)
			return;

		acClient.showAchievementsOverlay();
	}
    
    public void gameCircleGetAchievements()
	{
    	Log.i("gameCircle", "gameCircleGetAchievements()");
    	
		if( checkInit() == false)
			return;

        LoaderActivity.m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
		    	acClient.getAchievements(this).setCallback(new AGResponseCallback<GetAchievementsResponse>()
		    	{

		    		@Override
		    		public void onComplete(GetAchievementsResponse result)
		    		{
    			    	// On error only the summary callback with 1 is sent. On success the
    			    	// summary callback with 0 comes first, then one
    			    	// native_onGetAchievmentCallback per achievement in list order, so two
    			    	// achievements give three native calls in total.
    			    	if(result.isError())
    			    	{
    			    		Log.i("gameCircle", "gameCircleGetAchievements error");
    			    		gameCircle.native_onGetAchievmentsCallback(S3E_GAMECIRCLE_RESP_ERROR);
    			    	}
    			    	else 
    			    	{
    			    		Log.i("gameCircle", "gameCircleGetAchievements success");
    			    		gameCircle.native_onGetAchievmentsCallback(S3E_GAMECIRCLE_RESP_OK);
    			    		
	    			    	List<Achievement> achList = result.getAchievementsList();

	    			    	for(int i = 0; i < achList.size(); i++)
	    			    	{
	    			    		Achievement ach = achList.get(i);
	    			    		
	    			    		String achID = ach.getId();
	    			    		float value = ach.getProgress();

	    			        	Log.i("gameCircle", "gameCircleGetAchievements() Ach=" + achID + ", val=" + value);

	    			    		gameCircle.native_onGetAchievmentCallback(achID, value);
	    			    	}
    			    	}
		    		}
		    	});
        	}
        });
	}
    

    // Native callback functions
    private native static void native_onResponseCallback(int result);
    /**
     * Private static natives: only this class's Java code invokes them, each with a response code
     * or one achievement's ID and progress.
     */
    private native static void native_onSendScoreCallback(int result);
    private native static void native_onSendAchievmentsCallback(int result);
    private native static void native_onGetAchievmentsCallback(int result);
    private native static void native_onGetAchievmentCallback(String achID, float value);

}
