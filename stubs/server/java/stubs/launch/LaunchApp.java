// Run harness, not part of the app: launches the app's launcher activity under Robolectric and prints its screens.
package stubs.launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> cover = Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cover.asSubclass(Activity.class), launcher).setup().get();
		Intent next = run(activity, 10000);
		print(activity);
		if (next == null) {
			throw new AssertionError("the cover screen opened nothing");
		}
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		run(home, 5000);
		print(home);
	}

	/** Lets background work and delayed posts run for up to ms; returns the first activity started. */
	private static Intent run(Activity activity, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		Intent started = null;
		while (started == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			started = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(100);
		}
		return started;
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			Drawable d = ((ImageView) view).getDrawable();
			System.out.println("  [image " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
