/*
 * Carries out one synchronization per intent for a WakefulIntentService. It copies the intent's
 * extras into an options map and reads both folders from default shared preferences. It then
 * mirrors them with Sync and runs the upload and download controllers. Each step goes as a
 * SyncEvent to every listener on the calling thread, framed by the STARTED, STOPPED, FAILED or
 * CONFIGURATION broadcasts. The shared ServiceController reports running only while a configured
 * sync is under way.
 */
package landanix.core.bse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import landanix.core.bse.client.core.TransferController;
import landanix.core.bse.client.core.WakefulIntentService;
import landanix.core.bse.client.sync.DiffReport;
import landanix.core.bse.client.sync.Sync;
import landanix.core.bse.client.util.LogHelper;

/**
 * 
 * Does the work of SyncService and SyncServiceBackground: runs the account's synchronizer, tells
 * the listeners each step and sends the service's broadcasts
 * 
 */
public class SyncServiceDelegate
{
	private final static String TAG = SyncServiceDelegate.class.getName();

	/**
	 * Differs from the ongoing notification's id 1 in WakefulIntentService, so cancelling that one
	 * when the work ends leaves the report notification in place.
	 */
	private static final int NOTIFICATION_REPORT = 2;

	private final WakefulIntentService service;

	/**
	 * Listeners are added and removed from the main thread while the worker thread iterates; a
	 * copy-on-write list gives each iteration a snapshot, so there is no
	 * ConcurrentModificationException.
	 */
	private final List<SyncListener> listeners = new CopyOnWriteArrayList<SyncListener>();

	private final ServiceController serviceController = new ServiceController();

	private Class<?> serviceActivity = null;

	/**
	 * Made in the service's constructor: the service has no Context until its onCreate.
	 */
	public SyncServiceDelegate(WakefulIntentService service)
	{
		this.service = service;
	}

	public void onCreate()
	{
		LogHelper.d(TAG, "onCreate");
	}

	public void onStartCommand(Intent intent, int flags, int startId)
	{
		LogHelper.d(TAG, "onStartCommand " + intent);
	}

	public void onDestroy()
	{
		notifyListeners(new SyncEvent(SyncEvent.SYNC_DESTROY, null, 0));
	}

	public void addListener(SyncListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(SyncListener listener)
	{
		listeners.remove(listener);
	}

	public void processWakefulWork(Intent intent)
	{
		// Every extra goes into the map handed to each event, so listeners can read flags such as
		// SYNCFORCED; with no extras the map stays empty.
		HashMap<Object, Object> options = new HashMap<Object, Object>();

		Bundle extras = intent.getExtras();

		if (extras != null)
		{
			for (String key : extras.keySet())
			{
				options.put(key, extras.get(key));
			}
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);

		String localFolder = preferences.getString("sync_local_folder", "");
		String remoteFolder = preferences.getString("sync_remote_folder", "");

		// With either folder unset the sync never starts: no STARTED broadcast, running stays
		// false, and listeners get a toast event instead.
		if (localFolder.isEmpty() || remoteFolder.isEmpty())
		{
			broadcast(SyncService.SYNCACTION_CONFIGURATION);

			notifyListeners(new SyncEvent(SyncEvent.SYNC_TOAST, service.getString(R.string.sync_configuration_missing), 0));

			return;
		}

		// Set outside the try so the finally resets it on every later path, including a failed
		// mirror or copy.
		serviceController.setRunning(true);

		try
		{
			broadcast(SyncService.SYNCACTION_STARTED);

			Sync sync = new Sync(new File(localFolder).getName(), new File(localFolder), new File(remoteFolder));

			notify(SyncEvent.SYNC_STARTED, sync, null, null, options);
			notify(SyncEvent.SYNC_MIRROR_STARTED, sync, null, null, options);

			// Must come before the controller getters, which return null until mirror has made
			// them.
			DiffReport report = sync.mirror();

			notify(SyncEvent.SYNC_MIRROR_COMPLETED, sync, report, null, options);
			notify(SyncEvent.SYNC_REPORT, sync, report, null, options);

			notify(SyncEvent.SYNC_UPLOAD_STARTED, sync, report, sync.getUploadController(), options);
			sync.getUploadController().transfer();
			notify(SyncEvent.SYNC_UPLOAD_COMPLETED, sync, report, sync.getUploadController(), options);

			notify(SyncEvent.SYNC_DOWNLOAD_STARTED, sync, report, sync.getDownloadController(), options);
			sync.getDownloadController().transfer();
			notify(SyncEvent.SYNC_DOWNLOAD_COMPLETED, sync, report, sync.getDownloadController(), options);

			notify(SyncEvent.SYNC_SINGLE_COMPLETED, sync, report, null, options);

			List<DiffReport> reports = new ArrayList<DiffReport>();

			reports.add(report);

			notifyListeners(new SyncEvent(SyncEvent.SYNC_ALL_COMPLETED, reports, serviceController, options));

			// the report notification is posted unless the intent says false
			if (!Boolean.FALSE.equals(options.get(SyncService.SYNCNOTIFICATIONREPORT)))
			{
				Intent reportIntent = new Intent(service, SyncReportActivity.class);

				serializeReports(reportIntent, reports, true);

				WakefulIntentService.notify(service, NOTIFICATION_REPORT, reportIntent, R.string.sync_notification_report, false);
			}

			broadcast(SyncService.SYNCACTION_STOPPED);
		}
		catch (Exception e)
		{
			// Any exception from mirror or a transfer ends here: FAILED is broadcast instead of
			// STOPPED, no report notification is posted, and the message reaches listeners as a
			// toast.
			LogHelper.e(TAG, e.getMessage(), e);

			broadcast(SyncService.SYNCACTION_FAILED);

			notifyListeners(new SyncEvent(SyncEvent.SYNC_TOAST, e.getMessage(), 0));
		}
		finally
		{
			serviceController.setRunning(false);
		}
	}

	public ServiceController getServiceController()
	{
		return serviceController;
	}

	public Class<?> getServiceActivity()
	{
		return serviceActivity;
	}

	public void setServiceActivity(Class<?> serviceActivity)
	{
		this.serviceActivity = serviceActivity;
	}

	/**
	 * Stores each report as a serializable extra keyed by its own name and joins the names with
	 * commas under SYNCREPORTS, e.g. reports named photos and notes give "photos,notes". Two
	 * reports with one name share a key, so the later extra replaces the earlier. fullSync adds
	 * the current date and time in the default locale's format.
	 */
	public static void serializeReports(Intent intent, List<DiffReport> diffs, boolean fullSync)
	{
		List<String> names = new ArrayList<String>();

		for (DiffReport diff : diffs)
		{
			intent.putExtra(diff.getName(), diff);

			names.add(diff.getName());
		}

		intent.putExtra(SyncReportActivity.SYNCREPORTS, TextUtils.join(",", names));

		if (fullSync)
		{
			intent.putExtra(SyncReportActivity.SYNCREPORTSDATE, DateFormat.getDateTimeInstance().format(new Date()));
		}
	}

	private void notify(int eventID, Sync sync, DiffReport report, TransferController controller, HashMap<Object, Object> options)
	{
		notifyListeners(new SyncEvent(eventID, sync, report, serviceController, controller, options));
	}

	private void broadcast(String action)
	{
		service.sendBroadcast(new Intent(action));
	}

	private void notifyListeners(SyncEvent event)
	{
		for (SyncListener listener : listeners)
		{
			listener.syncOperation(event);
		}
	}
}
