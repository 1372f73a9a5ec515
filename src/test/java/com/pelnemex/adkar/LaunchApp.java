/*
 * Starts the app the way the launcher would and prints what the first screen shows. It takes the
 * package's launch intent, loads the named class as an Activity, and runs it through create, start
 * and resume. It then prints the component, the three time labels and any toasts shown. It asserts
 * nothing, so it fails only when the launch itself throws.
 */
package com.pelnemex.adkar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start on this machine: does the launcher's part under Robolectric and prints what the
 * first screen shows. Its name keeps it out of `mvn test`; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launch.getComponent().flattenToShortString());
		for (int id : new int[] {R.id.textView1, R.id.textView2, R.id.textView3}) {
			System.out.println("  label: " + ((TextView) screen.findViewById(id)).getText());
		}
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// getField reads the shadow's field named "text" by reflection, so it depends on that
			// field name in the Robolectric shadow.
			System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
	}
}
