package landanix.core.bse;

/**
 * 
 * Tells whether the sync service is synchronizing now
 * 
 */
public class ServiceController
{
	private volatile boolean running = false;

	public boolean isRunning()
	{
		return running;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}
}
