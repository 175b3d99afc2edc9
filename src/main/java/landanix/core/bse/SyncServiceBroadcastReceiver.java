/*
 * Forwards every broadcast it receives to SyncServiceBackground as queued work.
 */
package landanix.core.bse;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import landanix.core.bse.client.util.LogHelper;

public class SyncServiceBroadcastReceiver extends BroadcastReceiver {

	private final static String TAG = SyncServiceBroadcastReceiver.class.getName();
	
	public void onReceive(Context context, Intent intent)
	{    
		LogHelper.d(TAG, "onReceive");
		
		// Sets the component on the received intent itself, so the intent points at the background
		// service in this package before it is enqueued.
		SyncServiceBackground.enqueueWork(context, intent.setComponent(new ComponentName(context.getPackageName(), SyncServiceBackground.class.getName())));
	}
}
