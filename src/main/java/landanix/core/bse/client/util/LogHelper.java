/*
 * Forwards debug, info and error messages with their tag, plus an error's throwable, to
 * android.util.Log.
 */
package landanix.core.bse.client.util;

import android.util.Log;

/**
 * 
 * Log helper over android.util.Log
 * 
 */
public class LogHelper
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg, Throwable throwable)
	{
		Log.e(tag, msg, throwable);
	}
}
