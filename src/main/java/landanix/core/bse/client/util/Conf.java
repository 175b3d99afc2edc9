/*
 * Holds a build flag and the application's cache folders, and empties the external-storage cache
 * folder while keeping the folder itself.
 */
package landanix.core.bse.client.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 
 * Application configuration: flags and folders
 * 
 */
public class Conf
{
	public static final boolean FLAG_BLUR_BEHIND_ENABLED = false;

	public static File getApplicationCacheFolder(boolean create)
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "landanix.core.bse/cache");

		// With create false the File is returned whether or not the folder exists.
		if (create && !folder.exists())
		{
			folder.mkdirs();
		}

		return folder;
	}

	// the folder stays: its modification time is the time of the last cleaning
	public static void cleanApplicationCacheFolder()
	{
		File folder = getApplicationCacheFolder(false);

		deleteContents(folder);

		folder.setLastModified(System.currentTimeMillis());
	}

	public static File getExternalApplicationCacheFolder(Context context)
	{
		return context.getExternalCacheDir();
	}

	/**
	 * Recurses before each delete so a folder is already empty when File.delete, which fails on a
	 * non-empty folder, is called on it.
	 */
	private static void deleteContents(File folder)
	{
		File[] files = folder.listFiles();

		if (files != null)
		{
			for (File file : files)
			{
				deleteContents(file);

				file.delete();
			}
		}
	}
}
