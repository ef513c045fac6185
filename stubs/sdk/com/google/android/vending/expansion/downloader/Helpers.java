// Stand-in for Google's expansion-file downloader library (not served): names and places of
// expansion files.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	/** "main" or "patch", the version, the package and ".obb", e.g. main.1.com.example.obb. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The path of the file in the app's expansion folder, Android/obb/<package> on shared storage. */
	public static String generateSaveFileName(Context c, String fileName)
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName() + "/" + fileName).getPath();
	}

	/** True when the file is in the expansion folder with exactly fileSize bytes. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists())
		{
			if (file.length() == fileSize)
				return true;
			if (deleteFileOnMismatch)
				file.delete();
		}
		return false;
	}
}
