package landanix.core.bse.client.core;

import android.content.Context;
import android.content.Intent;

/**
 * 
 * A WakefulIntentService that is handed its work from outside, such as a broadcast receiver
 * 
 */
public abstract class WakefulIntentServiceBackground extends WakefulIntentService
{
	public WakefulIntentServiceBackground(String name)
	{
		super(name);
	}

	// the host starts the service, which processes the work off the main thread
	public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work)
	{
		context.startService(work.setClass(context, cls));
	}
}
