package landanix.core.bse;

/**
 * 
 * SyncEvent propagated to listeners should be asynchronously handled
 * 
 */
public interface SyncListener {

	/**
	 * Called once per event. Per the interface contract, handling should be asynchronous rather
	 * than blocking the notifier.
	 */
	void syncOperation(SyncEvent event);
}
