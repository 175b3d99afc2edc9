/*
 * Runs each intent's work on the IntentService worker thread under a partial wake lock. While it
 * runs, an ongoing notification opens the service activity, if one is set. Subclasses supply the
 * work and the activity. When the work ends, even by an exception, the lock is released and the
 * ongoing notification cancelled.
 */
package landanix.core.bse.client.core;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import landanix.core.bse.R;

/**
 * 
 * An IntentService that holds a wake lock, and shows its service activity's notification, while
 * it works
 * 
 */
public abstract class WakefulIntentService extends IntentService
{
	private final static String TAG = WakefulIntentService.class.getName();

	private static final String CHANNEL_ID = "landanix.core.bse";

	private static final int NOTIFICATION_ONGOING = 1;

	public WakefulIntentService(String name)
	{
		super(name);
	}

	public abstract void processWakefulWork(Intent intent);

	public abstract Class<?> getServiceActivity();

	public abstract void setServiceActivity(Class<?> activityClass);

	/**
	 * Ongoing notifications cannot be swiped away and stay after a tap; the others cancel on tap.
	 * The id is also the PendingIntent request code, so the ongoing and report notifications keep
	 * separate intents, and FLAG_UPDATE_CURRENT puts the latest extras into an existing one.
	 */
	public static void notify(Context context, int id, Intent intent, int text, boolean ongoing)
	{
		NotificationManager manager = context.getSystemService(NotificationManager.class);

		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

		manager.notify(id, new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(text))
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		PowerManager.WakeLock lock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

		lock.acquire();

		Class<?> serviceActivity = getServiceActivity();

		if (serviceActivity != null)
		{
			notify(this, NOTIFICATION_ONGOING, new Intent(this, serviceActivity), R.string.sync_notification_running, true);
		}

		try
		{
			processWakefulWork(intent);
		}
		finally
		{
			getSystemService(NotificationManager.class).cancel(NOTIFICATION_ONGOING);

			lock.release();
		}
	}
}
