/*
 * Makes sure the app's expansion file is on storage and reports the outcome to native code through
 * three native callbacks. Native code calls s3eGoogleAPKDownloaderInitialize with a version code
 * and size; that call overwrites the single xAPKS entry and checks the file. It then either
 * reports completion at once or asks the downloader service to start. The client stub created in
 * onCreate connects in onStart and disconnects in onStop. While connected, the service drives
 * onDownloadStateChanged and onDownloadProgress, which turn states into error codes or completion
 * callbacks and progress into a fraction. validateXAPKZipFiles separately checks every zip entry's
 * CRC in the background and can be stopped through mCancelValidation, which onDestroy sets.
 */
package com.evrerio.s3eGoogleAPKDownloader;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.ideaworks3d.marmalade.s3egoogleplaygames.s3eGooglePlayGamesActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class s3eGoogleAPKDownloader
        extends s3eGooglePlayGamesActivity
        implements IDownloaderClient
{
    /**
     * Describes one expected expansion file: main or patch, the version code it belongs to, and
     * its exact byte length. Helpers uses all three to build the file name and to check the file
     * by size.
     */
    private static class XAPKFile {
        public boolean mIsMain;
        public int mFileVersion;
        public long mFileSize;
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
    /**
     * Holds the last state passed to onDownloadStateChanged; setState writes it only when it
     * changes.
     */
    private int mState;     
    /**
     * Proxy to the downloader service; it stays null until onServiceConnected, so pause and
     * continue requests check for null first.
     */
    private IDownloaderService mRemoteService;
    /**
     * Created in onCreate; its connect and disconnect calls follow onStart and onStop.
     */
    private IStub mDownloaderClientStub;
    /**
     * Set by onDestroy and polled by the validation task after each chunk it reads.
     */
    private boolean mCancelValidation;

    /**
     * Becomes true after s3eGoogleAPKDownloaderCancelDownload sends a pause request, so the next
     * initialize call resumes the download instead of requesting a new one.
     */
    private boolean mStatePaused = false;
    /**
     * Lets STATE_COMPLETED send completion callbacks only once per initialize call;
     * s3eGoogleAPKDownloaderInitialize clears it.
     */
    private boolean mStateDownloaded = false;

    /**
     * Weight of each new sample in the moving average of validation speed. With an average of 100
     * bytes/ms and a sample of 200, the new average is 0.005*200 + 0.995*100 = 100.5.
     */
    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Int codes passed to native_onResponseCallback when a download state is reported as an error.
     */
    private static class GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR {
        public static final int
        UNKNOWN                  = 1,
        WIFI_DISABLED            = 2,
        SDCARD_UNAVAILABLE       = 3,
        SDCARD_FULL              = 4;
    }

    /**
     * Completion receives the full save path of an expansion file, the response callback receives
     * one of the error codes above, and the update callback receives a progress fraction.
     */
    private static native void native_onDownloadCompleteCallback(String filepath);
    private static native void native_onResponseCallback(int res);
    private static native void native_onDownloadUpdate(float progress);

    private static final String LOG_TAG = "Abs_s3eGoogleAPKDownloader";
    /**
     * Holds one entry. s3eGoogleAPKDownloaderInitialize overwrites index 0 with the caller's
     * version code and size, so these literals apply only until that call.
     */
    private static final XAPKFile[] xAPKS = {
        new XAPKFile(
            true, //  File is main or patch
            1, // The version of the APK that the file was uploaded against
            609024L // The length of the file in bytes
        )
    };

    /**
     * Set in onStart so static code can reach the running activity.
     */
    public static s3eGoogleAPKDownloader m_Activity = null;

    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
        }
    }

    /**
     * Returns true only if each expected file exists under its generated name with exactly the
     * expected size; the false argument keeps a mismatched file instead of deleting it. An empty
     * array would give true.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Checks in the background that every zip entry's CRC matches its stored value. The result is
     * reported to native code only on success, with one completion callback per file; a failure or
     * cancellation sends nothing.
     */
    void validateXAPKZipFiles() {
        AsyncTask<Object, DownloadProgressInfo, Boolean> task = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.d(LOG_TAG, "onPreExecute");
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // A missing or wrongly sized file fails the whole validation before any zip is
                // opened.
                for (XAPKFile xf : xAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(s3eGoogleAPKDownloader.this, xf.mIsMain, xf.mFileVersion);

                    if (!Helpers.doesFileExist(s3eGoogleAPKDownloader.this, fileName, xf.mFileSize, false)) {
                        return false;
                    }

                     String saveFileName = Helpers.generateSaveFileName(s3eGoogleAPKDownloader.this, fileName);
                     Log.d(LOG_TAG, "doInBackground " + saveFileName);
                     ZipResourceFile zrf;

                     // A 256 KiB buffer, reused for every entry of the file.
                     byte[] buf = new byte[1024*256];
                     try {
                         zrf = new ZipResourceFile(saveFileName);
                         ZipEntryRO[] zipEntries = zrf.getAllEntries();

                         /**
                         * First calculate the total compressed length
                         */
                         long totalCompressedLength = 0;
                         // The sum of compressed sizes is the total against which progress is
                         // reported.
                         for (ZipEntryRO entry : zipEntries) {
                             totalCompressedLength += entry.mCompressedLength;
                         }
                         float averageVerifySpeed = 0;
                         long totalBytesRemaining = totalCompressedLength;
                         long timeRemaining;

                         /**
                          * Then calculate a CRC for every file in the
                          * Zip file, comparing it to what is stored in
                          * the Zip directory. Note that for compressed
                          * Zip files we must extract the contents to
                          * do this comparison.
                          */
                         for (ZipEntryRO entry : zipEntries) {
                             
                             // Entries whose stored CRC is -1 are skipped and add no progress.
                             if (-1 != entry.mCRC32) {
                                 long length = entry.mUncompressedLength;
                                 CRC32 crc = new CRC32();
                                 DataInputStream dis = null;
                                 try {
                                     dis = new DataInputStream(
                                         zrf.getInputStream(entry.mFileName));
                                     
                                     long startTime = SystemClock.uptimeMillis();
                                     while (length > 0) {
                                         // Reads min(remaining, buffer length) bytes each time; a
                                         // 600 KiB entry is read as 256, 256 and 88 KiB.
                                         int seek = (int) (length > buf.length ? buf.length : length);
                                         dis.readFully(buf, 0, seek);
                                         crc.update(buf, 0, seek);
                                         length -= seek;
                                         long currentTime = SystemClock.uptimeMillis();
                                         long timePassed = currentTime - startTime;
                                         totalBytesRemaining -= seek;
                                         // A chunk that took 0 ms gives no speed sample, which
                                         // avoids dividing by zero, but its bytes still count
                                         // toward totalBytesRemaining.
                                         if (timePassed > 0) {
                                             float currentSpeedSample = (float) seek / timePassed;
                                             // The first sample seeds the average, since blending
                                             // it with 0 would pull the average far too low.
                                             if (0 != averageVerifySpeed) {
                                                 averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
                                             } else {
                                                 averageVerifySpeed = currentSpeedSample;
                                             }
                                             // Speed is in bytes per millisecond, so the estimate
                                             // is in milliseconds: 1,000,000 bytes left at 500
                                             // bytes/ms gives 2000.
                                             timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                                             this.publishProgress(new DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalBytesRemaining, timeRemaining, averageVerifySpeed));
                                         }
                                         // Resetting here makes each speed sample cover only the
                                         // latest chunk.
                                         startTime = currentTime;
                                         // The cancel flag is checked after each chunk. A
                                         // validation stopped early sends no completion callbacks.
                                         if (mCancelValidation) {
                                           return false;
                                         }
                                     }
                                     
                                     // One mismatched entry fails the whole validation.
                                     if (crc.getValue() != entry.mCRC32) {
                                         Log.e("LVLDL",
                                             "CRC does not match for entry: " + entry.mFileName);
                                         Log.e("LVLDL",
                                             "In file: " + entry.getZipFileName());
                                         return false;
                                     }
                                 } finally {
                                     // Closes the stream on every exit, including the early
                                     // returns for cancellation and CRC mismatch.
                                     if (null != dis) {
                                         dis.close();
                                     }
                                 }
                             }
                         }
                     } catch (IOException e) {
                        // Any I/O error while opening or reading the zip counts as a failed
                        // validation.
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Progress during validation is only logged, not forwarded to native code.
                Log.d(LOG_TAG, "onProgressUpdate mOverallTotal= " + values[0].mOverallTotal + " mOverallProgress=" + values[0].mOverallProgress + " mTimeRemaining=" + values[0].mTimeRemaining  + " mCurrentSpeed=" + values[0].mCurrentSpeed);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Log.d(LOG_TAG, "onPostExecute " + result);
                // Rebuilds each save path the same way doInBackground did, so native code receives
                // the same paths that were checked.
                if (result == true) {
                    for (XAPKFile xf : xAPKS) {
                        String fileName = Helpers.getExpansionAPKFileName(s3eGoogleAPKDownloader.this, xf.mIsMain, xf.mFileVersion);
                        String saveFileName = Helpers.generateSaveFileName(s3eGoogleAPKDownloader.this, fileName);
                        Log.d(LOG_TAG, "onPostExecute native_onDownloadCompleteCallback " + saveFileName);
                        native_onDownloadCompleteCallback(saveFileName);
                    }
                }
                super.onPostExecute(result);
            }
        };

        // Starts the background work; the pre-execute, progress and post-execute callbacks run on
        // the main thread.
        task.execute(new Object());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");

        // Creating the stub here lets onStart connect it.
        initializeDownloadUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart");
        m_Activity = this;
        
        // The stub may be null if onCreate did not create it; then onStart makes no connection.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop");
        if (null != mDownloaderClientStub) {
            // Disconnects before super.onStop, while the activity is still in a fully started
            // state.
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.d(LOG_TAG, "onServiceConnected");
        // After building the proxy, the activity sends its own messenger so that the service
        // delivers state and progress updates to this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    private void initializeDownloadUI() {
        Log.d(LOG_TAG, "initializeDownloadUI");
        // Binds the client stub to s3eGoogleAPKDownloaderService, the same service class that
        // initialize starts.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, s3eGoogleAPKDownloaderService.class);
    }

    /**
     * Turns each service state into a native callback: failures and some pauses send an error
     * code, completion sends file paths, and the other states only log.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        Log.d(LOG_TAG, "onDownloadStateChanged newState = " + newState);
        setState(newState);
        switch (newState) {
        case IDownloaderClient.STATE_IDLE:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_IDLE:");
            // STATE_IDLE means the service is listening, so it's
            // safe to start making calls via mRemoteService.
            break;
        case IDownloaderClient.STATE_FETCHING_URL:
            // fetching URL information and metadata
            Log.d(LOG_TAG, "IDownloaderClient.STATE_FETCHING_URL:");
            break;
        case IDownloaderClient.STATE_CONNECTING:
            // connecting to the server
            Log.d(LOG_TAG, "IDownloaderClient.STATE_CONNECTING:");
            break;
        case IDownloaderClient.STATE_DOWNLOADING:
            // actively downloading content
            Log.d(LOG_TAG, "IDownloaderClient.STATE_DOWNLOADING:");
            break;

        case IDownloaderClient.STATE_COMPLETED:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_COMPLETED:");
            // Ignores a repeated COMPLETED once completion has been reported for this initialize
            // call.
            if (!mStateDownloaded) {
                // Checks the files on disk again. If they are missing or the wrong size, UNKNOWN
                // is reported and mStateDownloaded stays false, so a later COMPLETED checks again.
                if (expansionFilesDelivered()) {
                    mStateDownloaded = true;
                    Log.d(LOG_TAG, "IDownloaderClient.STATE_COMPLETED: expansionFilesDelivered");
                    for (XAPKFile xf : xAPKS) {
                        String fileName = Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion));
                        Log.d(LOG_TAG, "IDownloaderClient.STATE_COMPLETED: native_onDownloadCompleteCallback " + fileName);
                        native_onDownloadCompleteCallback(fileName);
                    }
                } else {
                    Log.d(LOG_TAG, "IDownloaderClient.STATE_COMPLETED: !expansionFilesDelivered");
                    native_onResponseCallback(GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR.UNKNOWN);
                }
            }
            break;
        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_PAUSED_BY_REQUEST:");
            break;
        // Only the WiFi-disabled variant sends an error code; the plain need-cellular pause below
        // only logs.
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:");
            native_onResponseCallback(GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR.WIFI_DISABLED);
            break;
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:");
            break;
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:");
            native_onResponseCallback(GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR.SDCARD_UNAVAILABLE);
            break;
        case IDownloaderClient.STATE_PAUSED_ROAMING:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_PAUSED_ROAMING:");
            break;
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_FAILED_UNLICENSED:");
            native_onResponseCallback(GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR.UNKNOWN);
            break;
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_FAILED_FETCHING_URL:");
            native_onResponseCallback(GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR.UNKNOWN);
            break;
        case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_FAILED_SDCARD_FULL:");
            native_onResponseCallback(GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR.SDCARD_FULL);
            break;
        case IDownloaderClient.STATE_FAILED_CANCELED:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_FAILED_CANCELED:");
            break;
        case IDownloaderClient.STATE_FAILED:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_FAILED:");
            native_onResponseCallback(GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR.UNKNOWN);
            break;
        default:
            Log.d(LOG_TAG, "IDownloaderClient.STATE_UNKNOWN:");
            // Any state not listed above is reported as UNKNOWN.
            native_onResponseCallback(GOOGLE_PACKAGE_DOWNLOADER_RESPONSE_DOWNLOAD_ERROR.UNKNOWN);
            break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Log.d(LOG_TAG, "onDownloadProgress mOverallTotal= " + progress.mOverallTotal + " mOverallProgress=" + progress.mOverallProgress + " mTimeRemaining=" + progress.mTimeRemaining  + " mCurrentSpeed=" + progress.mCurrentSpeed);
        // Gives a fraction from 0 to 1: 300000 of 609024 bytes gives about 0.49. A total of 0
        // makes float division give NaN or infinity.
        float p = (float)progress.mOverallProgress / progress.mOverallTotal;
        Log.d(LOG_TAG, "onDownloadProgress native_onDownloadUpdate " + p);
        native_onDownloadUpdate(p);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes a running validation task stop after its current chunk.
        mCancelValidation = true;
        Log.d(LOG_TAG, "onDestroy");
    }

    /**
     * Entry point called with the expected version code and byte size; it replaces the single
     * expected file before any check.
     */
    public void s3eGoogleAPKDownloaderInitialize(int versionCode, int packSize) {
        Log.d(LOG_TAG, "s3eGoogleAPKDownloaderInitialize versionCode=" + versionCode + " packSize=" + packSize);

        xAPKS[0].mIsMain = true;
        xAPKS[0].mFileVersion = versionCode;
        xAPKS[0].mFileSize = packSize;

        // Clearing this lets a later COMPLETED state send completion callbacks again.
        mStateDownloaded = false;

        if (!expansionFilesDelivered()) {
            Log.d(LOG_TAG, "!expansionFilesDelivered()");
            // After a pause, resumes the existing download. If the service is not connected, the
            // flag is still cleared and no request is sent.
            if (mStatePaused) {
                mStatePaused = false;
                if (mRemoteService != null) {
                    mRemoteService.requestContinueDownload();
                }
            } else {
                try {
                    Log.d(LOG_TAG, "Dowload 1");
                    // Build an Intent to start this activity from the Notification
                    Intent notifierIntent = getIntent();
                    // Builds an intent that reopens this activity from the download notification,
                    // copying the action and categories of the intent that launched it.
                    Intent intent = new Intent(this, getClass());

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.setAction(notifierIntent.getAction());


                    if (notifierIntent.getCategories() != null)
                    {
                        for (String category : notifierIntent.getCategories())
                            intent.addCategory(category);

                    }

                    Log.d(LOG_TAG, "Dowload 2");

                    // Build PendingIntent used to open this activity
                    PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Log.d(LOG_TAG, "Dowload 3");

                    // Request to start the download
                    int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                        pendingIntent, s3eGoogleAPKDownloaderService.class);
                    Log.d(LOG_TAG, "Dowload 4");


                    // Nothing to download
                    if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                        // When no download is required, this branch only logs and sends no native
                        // callback.
                        Log.d(LOG_TAG, "Dowload 5");
                    } 
                } catch (PackageManager.NameNotFoundException e) {
                    // The failure is only logged; native code receives no callback.
                    Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
                    e.printStackTrace();
                }
            }

        } else {
            Log.d(LOG_TAG, "s3eGoogleAPKDownloaderInitialize: expansionFilesDelivered()");
            // The files are already present, so completion is reported at once without contacting
            // the service.
            for (XAPKFile xf : xAPKS) {
                String fileName = Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion));
                Log.d(LOG_TAG, "s3eGoogleAPKDownloaderInitialize:  native_onDownloadCompleteCallback " + fileName);
                native_onDownloadCompleteCallback(fileName);
            }
        }
    }

    public void s3eGoogleAPKDownloaderCancelDownload() {
        // Pauses only when the service is connected; otherwise mStatePaused stays false and the
        // next initialize call requests a new download.
        if (mRemoteService != null) {
            Log.d(LOG_TAG, "s3eGoogleAPKDownloaderCancelDownload");
            mRemoteService.requestPauseDownload();
            mStatePaused = true;
        }
    }
}
