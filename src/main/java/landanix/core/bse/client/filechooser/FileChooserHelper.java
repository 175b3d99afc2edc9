/*
 * Keeps one process-wide list of selected strings that getInstance hands out and resetSelection
 * empties.
 */
package landanix.core.bse.client.filechooser;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Holds the file chooser's selection
 * 
 */
public class FileChooserHelper
{
	private static final FileChooserHelper instance = new FileChooserHelper();

	private final List<String> selection = new ArrayList<String>();

	public static FileChooserHelper getInstance()
	{
		return instance;
	}

	public void resetSelection()
	{
		selection.clear();
	}
}
