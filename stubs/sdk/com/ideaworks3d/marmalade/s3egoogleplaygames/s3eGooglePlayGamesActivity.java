// Stand-in for the Marmalade engine's Google Play games activity (a host, not rebuilt): the
// lifecycle calls pass on to LoaderActivity, and activity results are logged as the engine's.
package com.ideaworks3d.marmalade.s3egoogleplaygames;

import android.content.Intent;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

public class s3eGooglePlayGamesActivity extends LoaderActivity
{
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("s3eGooglePlayGamesActivity", "onActivityResult " + requestCode + " " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
