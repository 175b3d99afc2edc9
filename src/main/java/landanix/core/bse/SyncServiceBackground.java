/*
 * A job-queue counterpart of SyncService: the same kind of SyncServiceDelegate handles lifecycle,
 * listeners and work, while intents arrive through enqueueWork under one fixed job id.
 */
package landanix.core.bse;

import android.content.Context;
import android.content.Intent;

import landanix.core.bse.client.core.WakefulIntentServiceBackground;

public class SyncServiceBackground extends WakefulIntentServiceBackground{

	private final static String TAG = SyncServiceBackground.class.getName();
	
	/**
	 * Job id used by every enqueueWork call from this class.
	 */
	static int SERVICE_JOB_ID = 50;
	
	private SyncServiceDelegate delegate = null; 

	public SyncServiceBackground() 
	{
		super(TAG);
		
		delegate = new SyncServiceDelegate(this);
	}
	
	public static void enqueueWork(Context context, Intent intent) 
	{
		enqueueWork(context, SyncServiceBackground.class, SERVICE_JOB_ID, intent);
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
		delegate.onStartCommand(intent, flags, startId);
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() 
	{	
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
	
	@Override
	public Class<?> getServiceActivity() 
	{
		// Unlike SyncService, this has no fallback and returns whatever the delegate holds, which
		// may be null.
		return delegate.getServiceActivity();
	}

	@Override
	public void setServiceActivity(Class<?> serviceActivity) 
	{
		delegate.setServiceActivity(serviceActivity);
	}
	
}
