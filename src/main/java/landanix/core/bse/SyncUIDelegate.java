/*
 * Turns sync events into UI on its activity and builds the HTML body of a report. Each event is
 * reposted to the Handler. A toast event then shows a toast, the all-completed event opens
 * SyncReportActivity and finishes the activity, and any event with a synchronizer appends a status
 * line.
 */
package landanix.core.bse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import landanix.core.bse.client.core.TransferController;
import landanix.core.bse.client.sync.DiffReport;

/**
 * 
 * Shows the SyncEvents in its activity, and the HTML of the reports
 * 
 */
public class SyncUIDelegate implements SyncListener
{
	private final Activity activity;

	private final Handler handler;

	public SyncUIDelegate(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}

	// events arrive on the service's worker thread
	@Override
	public void syncOperation(final SyncEvent event)
	{
		// Moves the view work onto the Handler's looper, which is the main thread for the Handler
		// S3TransferActivity creates.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				showEvent(event);
			}
		});
	}

	private void showEvent(SyncEvent event)
	{
		if (event.getEventID() == SyncEvent.SYNC_TOAST)
		{
			Toast.makeText(activity, event.getMsg(), Toast.LENGTH_LONG).show();
		}
		else if (event.getEventID() == SyncEvent.SYNC_ALL_COMPLETED)
		{
			Intent intent = new Intent(activity, SyncReportActivity.class);

			SyncService.serializeReports(intent, event.getReports(), true);

			activity.startActivity(intent);

			activity.finish();
		}
		else if (event.getSynchronizer() != null)
		{
			// The event id indexes the sync_events string array, so that array needs an entry for
			// every id that carries a synchronizer; e.g. upload completed after 2 of 2 files gives
			// "local: uploaded 2/2".
			String line = event.getSynchronizer().getName() + ": " + activity.getResources().getStringArray(R.array.sync_events)[event.getEventID()];

			TransferController controller = event.getTransferController();

			if (controller != null)
			{
				line += " " + controller.getDone() + "/" + controller.getCount();
			}

			((TextView) activity.findViewById(R.id.transfer_status)).append(line + "\n");
		}
	}

	/**
	 * One heading per report, the no-difference text when both lists are empty, then the upload
	 * and download lists; names and paths are HTML-encoded, so "a&b.jpg" becomes "a&amp;b.jpg".
	 */
	public String getFinalReportContent(List<DiffReport> diffs)
	{
		StringBuilder content = new StringBuilder();

		for (DiffReport diff : diffs)
		{
			content.append("<h3>").append(TextUtils.htmlEncode(diff.getName())).append("</h3>");

			if (diff.getUploads().isEmpty() && diff.getDownloads().isEmpty())
			{
				content.append(activity.getString(R.string.sync_process_review_report_full_item_nodiff));
			}

			appendFiles(content, R.string.sync_process_review_report_upload, diff.getUploads());
			appendFiles(content, R.string.sync_process_review_report_download, diff.getDownloads());
		}

		return content.toString();
	}

	private void appendFiles(StringBuilder content, int title, List<String> files)
	{
		// An empty list adds neither its title nor a list.
		if (files.isEmpty())
		{
			return;
		}

		content.append("<p>").append(activity.getString(title)).append("</p><ul>");

		for (String file : files)
		{
			content.append("<li>").append(TextUtils.htmlEncode(file)).append("</li>");
		}

		content.append("</ul>");
	}
}
