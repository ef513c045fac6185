/*
 * Supplies the expansion downloader library with the licensing public key, read from a bundled
 * asset, along with the salt and the alarm receiver class name.
 */
package com.evrerio.s3eGoogleAPKDownloader;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class s3eGoogleAPKDownloaderService extends DownloaderService {
    private static final String LOG_TAG = "s3eGoogleAPKDownloaderService_JAVA";

    // Placeholder salt; replace with the application's own random bytes
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public String getPublicKey() {
        // If opening or reading the asset fails, the exception is logged and this initial value is
        // returned.
        String key = "";
        try {
            AssetManager assetManager = getAssets();
            InputStream input = assetManager.open("google_lic_pub_key.txt");
            // The buffer is sized from available() and then filled by one read call.
            int size = input.available();
            byte[] buffer = new byte[size];

            input.read(buffer);
            input.close();

            key = new String(buffer);
        }
        catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "getPublicKey FileNotFoundException");
        }
        catch (IOException e) {
            Log.d(LOG_TAG, "getPublicKey IOException");
        }
        Log.d(LOG_TAG, "getPublicKey " + key);
        return key;
    }
    @Override
    public byte[] getSALT() {
        return SALT;
    }
    @Override
    public String getAlarmReceiverClassName() {
        // Gives the library the name of the receiver class it uses for its alarms.
        return s3eGoogleAPKDownloaderAlarmReceiver.class.getName();
    }
}
