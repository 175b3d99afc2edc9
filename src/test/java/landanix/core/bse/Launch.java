/*
 * Runs the app's launcher activity under Robolectric, waits until the main looper has a task
 * queued, advances the clock, then builds the activity the first one started. For each activity it
 * prints the class name, then walks the view tree, printing the text of visible text views and the
 * class name of other visible leaf views.
 */
package landanix.core.bse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the start: the host's part, printing each activity shown with the texts on its screen
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();

		// setup takes the activity through create, start and resume before its views are read.
		Activity splash = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

		waitSplash(1500);
		// The returned intent is the one the splash started when its posted task ran during
		// idleFor.
		show(shadowOf(splash).getNextStartedActivity());
	}

	// lets millis pass once the splash's thread has posted its close
	static void waitSplash(long millis) throws InterruptedException
	{
		// A zero time means nothing is queued yet, so this polls with real sleeps and has no time
		// limit.
		while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero())
		{
			Thread.sleep(10);
		}

		// Advances the paused main-looper clock by millis and runs every task due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Activity show(Intent intent) throws Exception
	{
		// The intent must name an explicit component; asSubclass throws if the class is not an
		// Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

		System.out.println(activity.getClass().getSimpleName());

		print(activity.getWindow().getDecorView());

		return activity;
	}

	private static void print(View view)
	{
		// A hidden text view falls through to the last branch, which also checks isShown, so
		// nothing is printed for it.
		if (view instanceof TextView && view.isShown())
		{
			System.out.println("  " + ((TextView) view).getText());
		}
		else if (view instanceof ViewGroup)
		{
			// Groups are walked without a visibility check, since isShown on each child already
			// reflects hidden ancestors.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
		else if (view.isShown())
		{
			System.out.println("  [" + view.getClass().getSimpleName() + "]");
		}
	}
}
