package landanix.core.bse.client.sync;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The files that a synchronizer found to upload (local to remote) and to download
 * 
 */
public class DiffReport implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name = null;

	private final List<String> uploads = new ArrayList<String>();

	private final List<String> downloads = new ArrayList<String>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<String> getUploads()
	{
		return uploads;
	}

	public List<String> getDownloads()
	{
		return downloads;
	}
}
