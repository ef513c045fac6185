/*
 * Drives the Main activity through its licence check and its expansion-file paths under
 * Robolectric. Results are read from the calls NativeCalls records and from the services started
 * on the application's shadow.
 */
package com.evrerio.s3eGoogleAPKDownloader;

import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.ideaworks3d.marmalade.natives.NativeCalls;
import com.lornevo.revengespirit.Host;
import com.lornevo.revengespirit.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LicenceAndExpansionTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private Main launch()
	{
		// Launching makes native calls and service starts of its own. Both are cleared so that
		// each test sees only what it triggers.
		Main m = Host.launchMain().get();
		NativeCalls.clear();
		shadowOf(app).clearStartedServices();
		return m;
	}

	private List<String> licence()
	{
		// Keeps only licence results, so other native calls made during launch do not affect the
		// comparison.
		return NativeCalls.get().stream().filter(c -> c.startsWith("licenseResult")).toList();
	}

	private Intent nextStarted()
	{
		// Removes and returns the next started-service intent, or returns null when none is left.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void licenceIsRefused()
	{
		ActivityController<Main> c = Host.launchMain();
		// The first check on a fresh activity reports (1, 1) after idling. The rest of the test
		// shows that later checks add no second result: one on the same activity before it
		// finishes, one on a new activity destroyed before idling, and one from launching yet
		// another activity.
		c.get().checkLicense("QUJD");
		Host.idle();
		assertEquals(List.of("licenseResult(1, 1)"), licence());
		c.get().checkLicense("QUJD");
		c.get().finish();
		Host.idle();
		c = Host.launchMain();
		c.get().checkLicense("QUJD");
		c.pause().stop().destroy();
		Host.idle();
		Host.launchMain().pause().stop().destroy();
		assertEquals(List.of("licenseResult(1, 1)"), licence());
	}

	private File obb()
	{
		// The main expansion file name for version 1 of this package. Parent directories are
		// created so the test can write the file.
		File f = new File(Helpers.generateSaveFileName(app, "main.1." + app.getPackageName() + ".obb"));
		f.getParentFile().mkdirs();
		return f;
	}

	@Test
	public void presentFileCompletesAndIsValidated() throws Exception
	{
		Main m = launch();
		File f = obb();
		// A STORED zip entry needs its size and CRC set before putNextEntry, because
		// ZipOutputStream does not compute them for stored data.
		byte[] data = "expansion data".getBytes();
		CRC32 crc = new CRC32();
		crc.update(data);
		ZipEntry e = new ZipEntry("a");
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		e.setCrc(crc.getValue());
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f)))
		{
			z.putNextEntry(e);
			z.write(data);
		}
		List<String> done = List.of("native_onDownloadCompleteCallback(" + f.getPath() + ")");
		// The size passed equals the file's byte length, so the download counts as already done:
		// the completion callback fires at once and no download service is started.
		m.s3eGoogleAPKDownloaderInitialize(1, (int) f.length());
		assertEquals(done, NativeCalls.get());
		assertNull(nextStarted());
		NativeCalls.clear();
		// Two STATE_COMPLETED changes still leave a single completion callback, so a repeated
		// completion is not reported again.
		m.onDownloadStateChanged(STATE_COMPLETED);
		m.onDownloadStateChanged(STATE_COMPLETED);
		assertEquals(done, NativeCalls.get());
		NativeCalls.clear();
		((s3eGoogleAPKDownloader) m).validateXAPKZipFiles();
		// Validation runs in the background. Idling lets it finish, and it reports completion
		// again when every CRC matches.
		Host.idle();
		assertEquals(done, NativeCalls.get());
		NativeCalls.clear();
		byte[] all = Files.readAllBytes(f.toPath());
		// ISO-8859-1 maps each byte to one char, so the text index equals the byte offset.
		// Flipping the low bit of the first data byte breaks the stored CRC, and validation then
		// reports nothing.
		all[new String(all, "ISO-8859-1").indexOf("expansion")] ^= 1;
		Files.write(f.toPath(), all);
		((s3eGoogleAPKDownloader) m).validateXAPKZipFiles();
		Host.idle();
		assertEquals(List.of(), NativeCalls.get());
	}

	@Test
	public void missingFileDownloadIsRefusedPausedAndContinued()
	{
		// The service is bound before launch so that the activity's downloader client can connect.
		// onStartCommand is then called directly with the intent the activity started.
		s3eGoogleAPKDownloaderService s = Host.bindService(s3eGoogleAPKDownloaderService.class,
				new Intent(app, s3eGoogleAPKDownloaderService.class));
		Main m = launch();
		// 609024 bytes are expected but no file exists, so a service start is requested.
		m.s3eGoogleAPKDownloaderInitialize(1, 609024);
		Intent started = nextStarted();
		assertEquals(s3eGoogleAPKDownloaderService.class.getName(), started.getComponent().getClassName());
		s.onStartCommand(started, 0, 1);
		Host.idle();
		// The service run ends in a single response callback with code 1.
		assertEquals(List.of("native_onResponseCallback(1)"), NativeCalls.get());
		// Cancelling shows up only as a paused-by-request log line.
		m.s3eGoogleAPKDownloaderCancelDownload();
		Host.idle();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("IDownloaderClient.STATE_PAUSED_BY_REQUEST:")));
		// Initializing again while paused starts no service but repeats response 1.
		m.s3eGoogleAPKDownloaderInitialize(1, 609024);
		Host.idle();
		assertNull(nextStarted());
		assertEquals(List.of("native_onResponseCallback(1)", "native_onResponseCallback(1)"), NativeCalls.get());
	}

	@Test
	public void otherSizeUnconnectedCancelStatesProgressAndAlarm() throws Exception
	{
		Main m = launch();
		File f = obb();
		// Two bytes do not match the expected 609024, so a service start is still requested.
		// Cancelling before initialize, with nothing connected, is tolerated.
		Files.write(f.toPath(), new byte[] {1, 2});
		m.s3eGoogleAPKDownloaderCancelDownload();
		m.s3eGoogleAPKDownloaderInitialize(1, 609024);
		assertNotNull(nextStarted());
		f.delete();
		// 304512 of 609024 bytes is reported as progress 0.5.
		m.onDownloadProgress(new DownloadProgressInfo(609024, 304512, 0, 0));
		// These five state changes produce four response callbacks, with codes 1 through 4 in
		// order.
		for (int state : new int[] {STATE_COMPLETED, STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION,
				STATE_PAUSED_SDCARD_UNAVAILABLE, STATE_FAILED_SDCARD_FULL, STATE_FAILED_CANCELED})
			m.onDownloadStateChanged(state);
		assertEquals(List.of("native_onDownloadUpdate(0.5)", "native_onResponseCallback(1)", "native_onResponseCallback(2)",
				"native_onResponseCallback(3)", "native_onResponseCallback(4)"), NativeCalls.get());
		// Any intent will do, because the receiver ignores it. With the file deleted, the download
		// service is started again.
		new s3eGoogleAPKDownloaderAlarmReceiver().onReceive(app, new Intent());
		assertEquals(s3eGoogleAPKDownloaderService.class.getName(), nextStarted().getComponent().getClassName());
	}
}
