/*
 * A service built on WakefulIntentService that passes each lifecycle call, listener change and
 * work intent to a SyncServiceDelegate created in the constructor. Clients that bind get the
 * service object through SyncServiceBinder, and through it they can add listeners or reach the
 * ServiceController. The action constants start with the class name, which keeps them distinct
 * from other actions.
 */
package landanix.core.bse;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import landanix.core.bse.client.core.WakefulIntentService;
import landanix.core.bse.client.sync.DiffReport;
import landanix.core.bse.client.util.LogHelper;

/**
 * 
 * Implements a Sync service to pre-process Account synchronizer operations.
 * Work is forwarded to a SyncServiceDelegate.
 *
 */
public class SyncService extends WakefulIntentService {
	
	private final static String TAG = SyncService.class.getName();
		
	public static final int SYNC_DEFAULT_TIME_OFFSET = 0; 
		
	public static final String SYNCFORCED = "syncforced"; 
	
	public static final String SYNCSCHEDULE = "syncschedule"; 
	
	public static final String SYNCALL = "syncall"; 
	
	public static final String SYNCNOTIFICATIONREPORT = "syncnotificationreport"; 
	
	public static final String SYNCACTION_STARTED = SyncService.class.getName() + ".action.SYNC_STARTED";
	
	public static final String SYNCACTION_STOPPED = SyncService.class.getName() + ".action.SYNC_STOPPED";
	
	public static final String SYNCACTION_FAILED = SyncService.class.getName() + ".action.SYNC_FAILED";
	
	public static final String SYNCACTION_CONFIGURATION = SyncService.class.getName() + ".action.SYNC_CONFIGURATION";
	
	private IBinder binder = new SyncServiceBinder();
	
	private SyncServiceDelegate delegate = null; 
		
	/**
	 * Local binder whose getService returns this same service object, so callers can use it
	 * directly.
	 */
	public class SyncServiceBinder extends Binder
	{
		public SyncService getService()
		{
			return SyncService.this;
		}
	}
	
	public SyncService()
	{
		super(TAG);
		
		// The delegate exists before onCreate, so every lifecycle callback can forward to it right
		// away.
		delegate = new SyncServiceDelegate(this); 
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		LogHelper.d(TAG, "onBind");
		
		return binder;
	}
		
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		delegate.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The delegate sees each start before the base class handles it, and the base class's
		// result is what gets returned.
		delegate.onStartCommand(intent, flags, startId);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() 
	{
		// The delegate is shut down before the base service is torn down.
		delegate.onDestroy();
		
		super.onDestroy();
	}	
	
	public void addListener(SyncListener listener) 
	{
		delegate.addListener(listener);
	}
	
	public void removeListener(SyncListener listener) 
	{
		delegate.removeListener(listener);
	}
	
	@Override
	public void processWakefulWork(Intent intent) 
	{
		delegate.processWakefulWork(intent);
	}
	
	public ServiceController getServiceController()
	{
		return delegate.getServiceController();
	}
	
	/**
	 * Synchronized on the SyncService class, so concurrent callers serialize reports one at a
	 * time.
	 */
	public static synchronized void serializeReports(Intent intent, List<DiffReport> diffs, boolean fullSync)
	{		
		SyncServiceDelegate.serializeReports(intent, diffs, fullSync);
	}
	
	@Override
	public Class<?> getServiceActivity() 
	{
		// Falls back to S3TransferActivity when the delegate has no activity set.
		Class<?> serviceActivity = delegate.getServiceActivity();
		
		if (serviceActivity != null)
		{
			return serviceActivity;
		}
		
		return S3TransferActivity.class;
	}

	@Override
	public void setServiceActivity(Class<?> activityClass) 
	{
		delegate.setServiceActivity(activityClass);
	}
}
