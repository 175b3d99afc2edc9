/*
 * Shows an HTML report of synchronization differences that arrive in the launching intent, in a
 * full-size window that reuses the about layout. loadUI reads a date and a comma-separated list of
 * extra keys, turns each key's serialized DiffReport into a named entry and has SyncUIDelegate
 * render the list. It then puts a header and that content into the report template and loads the
 * result into the WebView. The back button only finishes the activity.
 */
package landanix.core.bse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import landanix.core.bse.client.sync.DiffReport;
import landanix.core.bse.client.util.Conf;
import landanix.core.bse.client.util.LogHelper;

/**
 * 
 * Permits to show the synchronization diff report of an Account/Synchronizer
 * 
 */
public class SyncReportActivity extends Activity {
	
	private static final String TAG = SyncReportActivity.class.getName();
	
	/**
	 * Extra that holds a comma-separated list of extra keys, each key naming a serialized
	 * DiffReport extra.
	 */
	public static final String SYNCREPORTS = "reports";	
	/**
	 * Extra with the report date text; when it is absent, an in-progress label is shown in its
	 * place.
	 */
	public static final String SYNCREPORTSDATE = "reportsdate";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		LogHelper.d(TAG, "onCreate");
		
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
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		LogHelper.d(TAG, "onDestroy");
	}
	
	public void loadUI()
	{
		if (Conf.FLAG_BLUR_BEHIND_ENABLED)
		{
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);		
		}		
		
		setContentView(R.layout.about);
		
		WindowManager.LayoutParams p = getWindow().getAttributes();
		
	    p.width = WindowManager.LayoutParams.FILL_PARENT; 
	    p.height = WindowManager.LayoutParams.FILL_PARENT; 
	    getWindow().setAttributes(p);
	    
		View aboutView = findViewById(R.id.about);
				
		Button okbutton = aboutView.findViewById(R.id.about_button_back);
		
		okbutton.setText(R.string.sync_process_review_close);
		
		OnClickListener okbuttonListener = new OnClickListener() 
		{
			@Override
        	public void onClick(View v) 
			{		
				closeUI();
        	}	
		};
		
		okbutton.setOnClickListener(okbuttonListener);	
		
		Intent intent = this.getIntent();
		
		String date = intent.getStringExtra(SYNCREPORTSDATE);
		
		if (date == null)
		{
			date = getString(R.string.sync_process_review_report_full_inprogress);
		}
		
		String report = getString(R.string.sync_process_review_report_full);
		
		// The template must contain {0}, because the splice below relies on this position.
		int pos = report.indexOf("{0}");		
		
		String reportHeader = "<p>"+ MessageFormat.format(getString(R.string.sync_process_review_title), date) + "</p>";
		
		String reports = intent.getStringExtra(SYNCREPORTS);
		
		String reportContent = "";
		
		if (reports != null && reports.length() > 0)
		{		
			List<DiffReport> diffs = new ArrayList<DiffReport>();
			
			// Example: a reports value of a,b reads extras a and b; a key with no extra is
			// skipped, and each report found is named after its key.
			StringTokenizer st = new StringTokenizer(reports, ",");
			
			while (st.hasMoreTokens())
			{
				String key = st.nextToken();
				
				Serializable data = intent.getSerializableExtra(key);
				
				if (data != null)
				{
					DiffReport diff = (DiffReport) data;
					
					diff.setName(key);
					
					diffs.add(diff);
				}
			}
						
			// Created here on the UI thread, where loadUI runs, and handed to SyncUIDelegate.
			Handler handler = new Handler();
			
			SyncUIDelegate uiDelegate = new SyncUIDelegate(this, handler);
			
			reportContent = uiDelegate.getFinalReportContent(diffs);
		}
		else
		{
			// An empty or missing key list shows the no-differences message instead of rendered
			// reports.
			reportContent = getString(R.string.sync_process_review_report_full_item_nodiff);
		}
		
		reportContent = reportHeader + reportContent;
		
		// Plain substring replacement, unlike MessageFormat, leaves quotes and braces in the
		// template and the report HTML as they are; only the first {0} is replaced.
		report = report.substring(0, pos) + reportContent + report.substring(pos + "{0}".length());		
				
		WebView webView = aboutView.findViewById(R.id.about_help);		
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.loadDataWithBaseURL("http://www.product.example", report, "text/html", "UTF-8", "http://www.product.example");
		webView.setClickable(true);
		webView.requestFocus();
	}
	
	public void closeUI()
	{
		finish();
	}
}
