package landanix.core.bse;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import landanix.core.bse.client.util.LogHelper;

/**
 * 
 * The account's local and remote folder, and "Synchronize", which opens S3TransferActivity
 * 
 */
public class SettingsActivity extends PreferenceActivity
{
	private final static String TAG = SettingsActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LogHelper.d(TAG, "onCreate");

		addPreferencesFromResource(R.xml.settings);
	}
}
