/*
 * Compares the files under a local and a remote folder by relative path and modification time,
 * producing a DiffReport of uploads and downloads. mirror must run first: it also builds the
 * upload and download TransferControllers, which the getters return and which stay null before it.
 */
package landanix.core.bse.client.sync;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import landanix.core.bse.client.core.TransferController;

/**
 * 
 * One account's synchronizer of its local and remote folder
 * 
 */
public class Sync
{
	private final String name;

	private final File localFolder;

	private final File remoteFolder;

	private TransferController uploadController = null;

	private TransferController downloadController = null;

	public Sync(String name, File localFolder, File remoteFolder)
	{
		this.name = name;
		this.localFolder = localFolder;
		this.remoteFolder = remoteFolder;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * A file only local, or newer locally, is to upload; only remote, or newer remotely, to
	 * download; with the same modification time on both sides, nothing.
	 */
	public DiffReport mirror()
	{
		// Sorted maps make the report lists come out in path order, e.g. newer_local before
		// sub/only_local.
		Map<String, Long> localFiles = new TreeMap<String, Long>();
		Map<String, Long> remoteFiles = new TreeMap<String, Long>();

		list(localFolder, "", localFiles);
		list(remoteFolder, "", remoteFiles);

		DiffReport report = new DiffReport();

		report.setName(name);

		for (Map.Entry<String, Long> file : localFiles.entrySet())
		{
			Long remoteModified = remoteFiles.get(file.getKey());

			if (remoteModified == null || file.getValue() > remoteModified)
			{
				report.getUploads().add(file.getKey());
			}
		}

		for (Map.Entry<String, Long> file : remoteFiles.entrySet())
		{
			Long localModified = localFiles.get(file.getKey());

			if (localModified == null || file.getValue() > localModified)
			{
				report.getDownloads().add(file.getKey());
			}
		}

		// The controllers hold the report's own lists, so they copy exactly the paths the returned
		// report names.
		uploadController = new TransferController(localFolder, remoteFolder, report.getUploads());
		downloadController = new TransferController(remoteFolder, localFolder, report.getDownloads());

		return report;
	}

	public TransferController getUploadController()
	{
		return uploadController;
	}

	public TransferController getDownloadController()
	{
		return downloadController;
	}

	/**
	 * Walks the tree depth-first and keys each file by its path below the root with "/"
	 * separators, e.g. sub/only_local. A folder that cannot be listed, such as a missing one, adds
	 * nothing, so every file on the other side is then transferred.
	 */
	private static void list(File folder, String prefix, Map<String, Long> files)
	{
		File[] children = folder.listFiles();

		if (children == null)
		{
			return;
		}

		for (File child : children)
		{
			if (child.isDirectory())
			{
				list(child, prefix + child.getName() + "/", files);
			}
			else
			{
				files.put(prefix + child.getName(), child.lastModified());
			}
		}
	}
}
