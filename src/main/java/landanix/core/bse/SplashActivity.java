/*
 * Shows a splash image, does some cleanup on a worker thread, then opens SettingsActivity after a
 * fixed 1500 ms delay. onCreate calls loadUI, which builds the view, creates the Handler and
 * closeUITask, and starts a thread that posts the delayed close and then resets the file chooser
 * selection and runs cleanCache. onStop cancels the pending close and onRestart posts it again, so
 * loadUI must have run before either of them. closeUI passes selected launch extras on to the next
 * screen and finishes the splash.
 */
package landanix.core.bse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;

import landanix.core.bse.client.filechooser.FileChooserHelper;
import landanix.core.bse.client.filechooser.TFileUIUtil;
import landanix.core.bse.client.util.Conf;
import landanix.core.bse.client.util.LogHelper;

/**
 * 
 * Splash screen
 * 
 */
public class SplashActivity extends Activity 
{	
	private final static String TAG = SplashActivity.class.getName();

	/**
	 * Maximum cache age in ms: 7 × 24 × 60 × 60 × 1000 = 604,800,000, one week, which fits in int
	 * before it is widened to long.
	 */
	private final static long CACHETTL = 7 * 24 * 60 * 60 * 1000;

	private Handler handler;

	private Runnable closeUITask;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		LogHelper.d(TAG, "onCreate");
		
		LogHelper.i(TAG, "Loading Maple Ridge 4.7.1 ");
		loadUI();		    
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
    	LogHelper.d(TAG, "onStart");
	}
	
	@Override
	public void onRestart() 
	{
		super.onRestart();
		
    	LogHelper.d(TAG, "onRestart");
    	
    	// Posts again the close that onStop removed, so a splash that is shown again still moves
    	// on 1500 ms later.
    	handler.postDelayed(closeUITask, 1500);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	
		LogHelper.d(TAG, "onResume");
	}	

	@Override
	public void onPause()
	{
		super.onPause();
	
		LogHelper.d(TAG, "onPause");
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();

		LogHelper.d(TAG, "onStop");
		
		// Removes the pending close so the next screen is not launched while the splash is
		// stopped.
		handler.removeCallbacks(closeUITask);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		LogHelper.d(TAG, "onDestroy");
	}
	
	public void loadUI()
	{
		setContentView(R.layout.splash);
		
		// getActionBar returns null when the theme has no action bar, so it is checked before
		// hiding.
		if (getActionBar() != null) 
		{
			getActionBar().hide();
		}
		
		final TextView splashText = findViewById(R.id.splash_text);
		
		if (splashText != null)
		{
			String template = getResources().getString(R.string.splash_label);
			// Puts the label into the {0} slot of the splash_label string resource.
			splashText.setText(MessageFormat.format(template, "Maple Ridge 4.7.1"));
		}
				
		float screenDensity = this.getResources().getDisplayMetrics().density;
		
		int screenW = this.getResources().getDisplayMetrics().widthPixels;
		int screenH = this.getResources().getDisplayMetrics().heightPixels;
				
		LogHelper.i(TAG, "Density: " + screenDensity + " Screen dimensions: " + screenW + "x" + screenH);
				
		ImageView splashImage = findViewById(R.id.splash_image);
				
		// release the placeholder bitmap before loading the splash image
		((BitmapDrawable) splashImage.getDrawable()).getBitmap().recycle();
							
		splashImage.setImageDrawable(TFileUIUtil.loadImageDrawable("drawable://" + R.drawable.splash, 
																			this, 
																			false,
																			true,
																			"center",
																			false,
																			null,
																			0,
																			0));
				
		splashText.setVisibility(View.GONE);
		
		splashImage.setScaleType(ScaleType.CENTER);
		
		// closeUI is wrapped in a single Runnable so the same object can be both posted and
		// removed by onStop.
		closeUITask = new Runnable() 
		{
		    @Override
		    public void run()
		    {											  
		    	closeUI();					  
		    }
		};
				
		handler = new Handler();		 
				
		// The close is posted before the cleanup starts, so the splash leaves after 1500 ms
		// however long the cleanup takes, or 1500 ms after a stopped splash restarts. The Handler
		// was created on the UI thread, so closeUI runs there.
		new Thread()
		{
			@Override
			public void run()
			{
				handler.postDelayed(closeUITask, 1500);
												
				// Any exception from the reset, the cleaning or the folder lookup is logged and
				// ends the thread, while the close posted above still runs.
				try
				{	
					FileChooserHelper.getInstance().resetSelection();
					
					cleanCache();
					
					File eCacheFolder = Conf.getExternalApplicationCacheFolder(SplashActivity.this);
					
					if (eCacheFolder != null)
					{
						LogHelper.d(TAG, "External cache folder: " + eCacheFolder.getAbsolutePath());
					}
				}
				catch (Exception e) 
				{
					LogHelper.e(TAG, e.getMessage(), e);
				}
			}
		}.start();
	}
	
	/**
	 * Treats the cache folder's last-modified time as the last cleaning time and cleans only when
	 * that time is older than CACHETTL; a null or missing folder is left alone. Example: 8 days
	 * gives 691,200,000 ms, which is above 604,800,000, so the folder is cleaned; 6 days gives
	 * 518,400,000 ms and nothing happens.
	 */
	public void cleanCache()
	{
		File appCacheFolder = Conf.getApplicationCacheFolder(false);
					
		if (appCacheFolder != null && appCacheFolder.exists())
		{
			long lastModified = appCacheFolder.lastModified();
					
			long timeSinceModified = System.currentTimeMillis() - lastModified;
					
			LogHelper.d(TAG, "Last cache cleaning interval: " + timeSinceModified + " ms (Max is " + CACHETTL + ")");
			
			if (timeSinceModified > CACHETTL)
			{
				Conf.cleanApplicationCacheFolder();		
			}
		}
	}
	
	/**
	 * Starts SettingsActivity with a new action_id. From the launching intent it copies only
	 * extras whose key begins with fcm_, casting each value to String, and then it finishes the
	 * splash.
	 */
	public void closeUI()
	{
		Intent intent = new Intent();
			
		intent.setClass(SplashActivity.this, SettingsActivity.class);	
			
		// we generate a relatively unique ID
		String actionid = "none-" + System.currentTimeMillis();
			
		intent.putExtra("action_id", actionid);
			
		if (this.getIntent() != null && this.getIntent().getExtras() != null)
		{
			Iterator<String> keys = this.getIntent().getExtras().keySet().iterator();
				
			while (keys.hasNext())
			{
				String key = keys.next();
					
				Object val = this.getIntent().getExtras().get(key);
										
				if (key.startsWith("fcm_"))
				{
					intent.putExtra(key, (String) val);	
				}
			}
		}
			
		startActivity(intent);	
	    					    
	    finish();
	}	
}
