/*
 * Robolectric tests that drive the app over temporary local and remote folders. They cover the
 * splash screen's launch and cache cleaning, a sync started from settings, a direct sync with its
 * event order, broadcasts and report notification, configuration and copy failures, the report
 * page, and a sync at boot. Helpers build the account's files with fixed modification times and
 * store the folders in default preferences. Every SyncEvent is recorded in steps as its id, then
 * done/count when there is a transfer controller, then the message when there is one.
 */
package landanix.core.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import landanix.core.bse.client.core.TransferController;
import landanix.core.bse.client.sync.DiffReport;
import landanix.core.bse.client.util.Conf;

@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	private final List<String> steps = new ArrayList<String>();

	// a file only on each side, one newer on each side, and one of the same time and other contents
	private File[] account() throws IOException
	{
		// Index 0 is the local folder and index 1 the remote one, in every helper below.
		File[] account = { temporary.newFolder("local"), temporary.newFolder("remote") };

		write(account[0], "sub/only_local", "L", 1);
		write(account[1], "only_remote", "R", 1);
		write(account[0], "newer_local", "new", 3);
		write(account[1], "newer_local", "old", 2);
		write(account[0], "newer_remote", "old", 2);
		write(account[1], "newer_remote", "new", 3);
		write(account[0], "same", "local", 1);
		write(account[1], "same", "remote", 1);

		return account;
	}

	private static void assertSynchronized(File[] account) throws IOException
	{
		for (File folder : account)
		{
			// After a sync both sides must hold the newer copy of every differing file.
			assertEquals("L R new new", read(folder, "sub/only_local") + " " + read(folder, "only_remote") + " " + read(folder, "newer_local") + " " + read(folder, "newer_remote"));
		}

		// Same-time files are left alone even though their contents differ, so each side keeps its
		// own text.
		assertEquals("local remote", read(account[0], "same") + " " + read(account[1], "same"));
	}

	private static void write(File folder, String path, String text, int time) throws IOException
	{
		File file = new File(folder, path);

		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		// Times are in milliseconds, so 1, 2 and 3 become 1,000,000,000, 2,000,000,000 and
		// 3,000,000,000 ms and compare in that order.
		file.setLastModified(time * 1000000000L);
	}

	private static String read(File folder, String path) throws IOException
	{
		return new String(Files.readAllBytes(new File(folder, path).toPath()));
	}

	private File[] setAccount() throws IOException
	{
		File[] account = account();

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync_local_folder", account[0].getPath()).putString("sync_remote_folder", account[1].getPath()).commit();

		return account;
	}

	private SyncService service()
	{
		// Only created, never started: tests call processWakefulWork directly on the test thread,
		// so events reach the listener synchronously.
		SyncService service = Robolectric.buildService(SyncService.class).create().get();

		service.addListener(new SyncListener()
		{
			@Override
			public void syncOperation(SyncEvent event)
			{
				TransferController controller = event.getTransferController();

				steps.add(event.getEventID() + (controller == null ? "" : " " + controller.getDone() + "/" + controller.getCount()) + (event.getMsg() == null ? "" : " " + event.getMsg()));
			}
		});

		return service;
	}

	private String broadcast(int index)
	{
		// Robolectric records every sent broadcast in order, so the index is the broadcast's
		// position across the whole test.
		return shadowOf(app).getBroadcastIntents().get(index).getAction();
	}

	private void assertReportNotification()
	{
		// The first posted notification is the report one, since no ongoing notification remains
		// after the work; its saved intent is recovered from the PendingIntent.
		Intent report = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent();

		assertEquals(SyncReportActivity.class.getName(), report.getComponent().getClassName());
		// SYNCREPORTS holds the single report's name, which is also the key of its serialized
		// extra.
		DiffReport diff = (DiffReport) report.getSerializableExtra(report.getStringExtra(SyncReportActivity.SYNCREPORTS));

		// Sorted paths: newer_local and sub/only_local are only or newer locally, newer_remote and
		// only_remote the reverse, and same has equal times so it appears in neither.
		assertEquals("[newer_local, sub/only_local] [newer_remote, only_remote]", diff.getUploads() + " " + diff.getDownloads());
	}

	@Test
	public void splashOpensSettingsWithActionIdAndFcmExtras() throws Exception
	{
		var controller = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("fcm_message", "hello").putExtra("other", "x")).setup();
		SplashActivity splash = controller.get();

		assertEquals("Maple Ridge 4.7.1", ((TextView) splash.findViewById(R.id.splash_text)).getText().toString());

		// left before its 1.5 s end, the splash opens nothing until it restarts
		Launch.waitSplash(0);
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		Intent settings = shadowOf(splash).getNextStartedActivity();

		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The action id begins with none- and the splash finishes as it opens settings; of the
		// launch extras only fcm_message is passed on.
		assertTrue(settings.getStringExtra("action_id").startsWith("none-") && splash.isFinishing());
		assertEquals("hello", settings.getStringExtra("fcm_message"));
		assertFalse(settings.hasExtra("other"));
	}


	@Test
	public void splashCleansCacheOnlyWhenLastCleanedOverSevenDaysAgo() throws Exception
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
		File cache = Conf.getApplicationCacheFolder(true);
		File cached = new File(cache, "cached");

		cached.createNewFile();
		// 6 days (518,400,000 ms) is inside the seven-day limit, so cleanCache keeps the file; 8
		// days (691,200,000 ms) is past it, so the contents go but the folder stays.
		cache.setLastModified(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
		splash.cleanCache();

		assertTrue(cached.exists());

		cache.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		splash.cleanCache();

		assertFalse(cached.exists());
		assertTrue(cache.exists());
	}


	@Test
	public void transferFromSettingsSynchronizesAndOpensReport() throws Exception
	{
		File[] account = account();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		((EditTextPreference) settings.findPreference("sync_local_folder")).setText(account[0].getPath());
		((EditTextPreference) settings.findPreference("sync_remote_folder")).setText(account[1].getPath());
		// Position 2 is the third preference, after the two folder fields; the test expects it to
		// start S3TransferActivity.
		settings.getListView().performItemClick(null, 2, 0);

		SyncService service = service();

		// Makes bindService hand back this service's binder, so the activity's onServiceConnected
		// receives this same instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SyncService.class), new ComponentName(app, SyncService.class), service.onBind(null));

		Intent transfer = shadowOf(settings).getNextStartedActivity();

		assertEquals(S3TransferActivity.class.getName(), transfer.getComponent().getClassName());

		S3TransferActivity activity = Robolectric.buildActivity(S3TransferActivity.class, transfer).setup().get();

		// Runs the queued connection callback, which registers the UI delegate and, with the
		// service idle, starts the sync.
		shadowOf(Looper.getMainLooper()).idle();

		// the host records the bind first, then the start
		shadowOf(app).getNextStartedService();

		// This start intent carries SYNCNOTIFICATIONREPORT false, so no report notification is
		// expected below.
		Intent started = shadowOf(app).getNextStartedService();

		// Runs on the test thread; the delegate's posts to the main looper run during the
		// following idle.
		service.processWakefulWork(started);
		shadowOf(Looper.getMainLooper()).idle();

		String status = ((TextView) activity.findViewById(R.id.transfer_status)).getText().toString();

		// Each line is the synchronizer's name, the folder name local, then the sync_events text
		// for the event id.
		assertTrue(status.startsWith("local: started\n") && status.contains("local: uploaded 2/2\n") && status.endsWith("local: completed\n"));

		Intent report = shadowOf(activity).getNextStartedActivity();

		assertEquals(SyncReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("local", report.getStringExtra(SyncReportActivity.SYNCREPORTS));
		assertTrue(activity.isFinishing());
		// Empty because the report notification was turned off, and processWakefulWork, called
		// directly, posts no ongoing one.
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}


	@Test
	public void synchronizesAndTellsEachStep() throws Exception
	{
		File[] account = setAccount();

		SyncService service = service();

		service.processWakefulWork(new Intent());

		assertSynchronized(account);
		// Events in the order the delegate sends them: started 1, mirror started 3 and completed
		// 4, report 2, upload 5 and 6, download 7 and 8 (each with done/count over two files),
		// single completed 9, all completed 10.
		assertEquals(Arrays.asList("1", "3", "4", "2", "5 0/2", "6 2/2", "7 0/2", "8 2/2", "9", "10"), steps);
		assertEquals(SyncService.SYNCACTION_STARTED, broadcast(0));
		assertEquals(SyncService.SYNCACTION_STOPPED, broadcast(1));
		// The plain intent has no SYNCNOTIFICATIONREPORT extra, so the report notification is
		// posted.
		assertReportNotification();
	}


	@Test
	public void missingAccountFailureAndDestroyReachListeners() throws Exception
	{
		SyncService service = service();

		// With no folders in preferences only CONFIGURATION is broadcast, and a toast event with
		// id 11 carries the missing-configuration text.
		service.processWakefulWork(new Intent());

		assertEquals(SyncService.SYNCACTION_CONFIGURATION, broadcast(0));
		assertEquals("11 " + app.getString(R.string.sync_configuration_missing), steps.get(0));

		File[] account = setAccount();

		// a file where the other side has a folder cannot be copied
		write(account[0], "clash", "file", 2);
		write(account[1], "clash/file", "file", 1);
		// The upload of clash comes first in path order, and copying it onto a non-empty folder
		// throws. FAILED is therefore the third broadcast, after CONFIGURATION and STARTED, and
		// the last step is a toast.
		service.processWakefulWork(new Intent());

		assertEquals(SyncService.SYNCACTION_FAILED, broadcast(2));
		assertTrue(steps.get(steps.size() - 1).startsWith("11 "));

		service.onDestroy();

		// onDestroy sends id 0 with no message and no controller.
		assertEquals("0", steps.get(steps.size() - 1));
	}


	private static String reportPage(Intent intent)
	{
		SyncReportActivity activity = Robolectric.buildActivity(SyncReportActivity.class, intent).setup().get();

		// Back must finish the report activity; the helper checks this for every page it loads.
		activity.findViewById(R.id.about_button_back).performClick();

		assertTrue(activity.isFinishing());

		return shadowOf((WebView) activity.findViewById(R.id.about_help)).getLastLoadDataWithBaseURL().data;
	}


	@Test
	public void reportShowsReportsAndCloses()
	{
		DiffReport changed = new DiffReport();
		DiffReport unchanged = new DiffReport();
		Intent intent = new Intent();

		changed.setName("photos");
		changed.getUploads().add("a&b.jpg");
		changed.getDownloads().add("sub/c.jpg");
		unchanged.setName("notes");
		// photos has one file in each list and notes none, so the page shows both lists for photos
		// and the no-differences text for notes.
		SyncService.serializeReports(intent, Arrays.asList(changed, unchanged), true);

		String page = reportPage(intent);

		assertTrue(page.startsWith("<html><body><p>Synchronization report: " + intent.getStringExtra(SyncReportActivity.SYNCREPORTSDATE) + "</p>"));
		assertTrue(page.contains("<h3>photos</h3><p>To upload (local to remote):</p><ul><li>a&amp;b.jpg</li></ul><p>To download (remote to local):</p><ul><li>sub/c.jpg</li></ul><h3>notes</h3><p>No differences.</p>"));

		intent = new Intent();
		// Without fullSync no date is stored, and the page heading ends with in progress instead.
		SyncService.serializeReports(intent, Arrays.asList(changed), false);

		assertTrue(reportPage(intent).contains("in progress</p><h3>photos</h3>"));
		// An intent with no reports at all gives just the heading and the no-differences text.
		assertTrue(reportPage(new Intent()).endsWith("in progress</p><p>No differences.</p></body></html>"));
	}


	@Test
	public void bootSynchronizesInBackground() throws Exception
	{
		File[] account = setAccount();

		// The receiver turns the boot broadcast into a service start that keeps the boot action.
		new SyncServiceBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		Intent started = shadowOf(app).getNextStartedService();

		assertEquals(Intent.ACTION_BOOT_COMPLETED, started.getAction());

		// startCommand hands the intent to the IntentService's worker thread, so the test polls
		// below for the end of the work.
		SyncServiceBackground service = Robolectric.buildService(SyncServiceBackground.class, started).create().startCommand(0, 1).get();

		// Waits at most 500 × 10 ms, five seconds, for the service to stop itself after its only
		// intent.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++)
		{
			Thread.sleep(10);
		}

		assertSynchronized(account);
		// The wake lock taken around the work must be released once the work is done.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertReportNotification();
	}
}
