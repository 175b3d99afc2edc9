/*
 * Binds to SyncService when created, and once connected registers a SyncUIDelegate so the sync's
 * steps and final report appear on this screen. If the service is not already synchronizing, it
 * starts a forced full sync with the report notification turned off. If a sync is already running,
 * the screen only listens. Destroying the activity removes the listener and unbinds.
 */
package landanix.core.bse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import landanix.core.bse.client.util.LogHelper;

/**
 * 
 * Shows the running sync, starting one when none runs, and then its report
 * 
 */
public class S3TransferActivity extends Activity
{
	private final static String TAG = S3TransferActivity.class.getName();

	/**
	 * Set only between onServiceConnected and onServiceDisconnected; stays null if the connection
	 * never arrives.
	 */
	private SyncService service = null;

	private SyncUIDelegate uiDelegate = null;

	private final ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			service = ((SyncService.SyncServiceBinder) binder).getService();

			service.addListener(uiDelegate);

			if (!service.getServiceController().isRunning())
			{
				Intent intent = new Intent(S3TransferActivity.this, SyncService.class);

				intent.putExtra(SyncService.SYNCFORCED, true);
				intent.putExtra(SyncService.SYNCALL, true);

				// this screen shows the report itself
				intent.putExtra(SyncService.SYNCNOTIFICATIONREPORT, false);

				startService(intent);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			service = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LogHelper.d(TAG, "onCreate");

		setContentView(R.layout.transfer);

		// Made before bindService because onServiceConnected registers it; the Handler is tied to
		// the looper of the thread running onCreate, the main thread.
		uiDelegate = new SyncUIDelegate(this, new Handler());

		bindService(new Intent(this, SyncService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy()
	{
		if (service != null)
		{
			service.removeListener(uiDelegate);
		}

		unbindService(connection);

		super.onDestroy();
	}
}
