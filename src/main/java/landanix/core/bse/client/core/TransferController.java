/*
 * Copies each listed relative path from one folder to the same path under another, counting
 * finished copies so listeners can show progress as done out of count.
 */
package landanix.core.bse.client.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * 
 * Copies relative paths from one folder to another, keeping their modification times
 * 
 */
public class TransferController
{
	private final File fromFolder;

	private final File toFolder;

	private final List<String> files;

	private int done = 0;

	public TransferController(File fromFolder, File toFolder, List<String> files)
	{
		this.fromFolder = fromFolder;
		this.toFolder = toFolder;
		this.files = files;
	}

	public void transfer() throws IOException
	{
		for (String path : files)
		{
			File target = new File(toFolder, path);

			// Creates the parent folders that a nested path such as sub/only_local needs on the
			// target side.
			target.getParentFile().mkdirs();

			Files.copy(new File(fromFolder, path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);

			// Counts only completed copies: if a copy throws, done stays at the number copied
			// before it.
			done++;
		}
	}

	public int getCount()
	{
		return files.size();
	}

	public int getDone()
	{
		return done;
	}
}
