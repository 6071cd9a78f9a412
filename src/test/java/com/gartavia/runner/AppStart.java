// The app's start here (not a test; run by stubs/start): IApplication and the launcher activity under
// Robolectric against the backend replacement; prints the screen after the splash and saves it as a PNG.
package com.gartavia.runner;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;

/**
 * NATIVE graphics make drawing the decor view fill the bitmap with real pixels.
 */
@RunWith(RunnerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The finally stops the shared server whether or not a step fails.
		try {
			System.out.println("Application: " + TestApp.app().getClass().getName()
					+ ", server " + System.getProperty("runner.server"));
			// The package manager supplies the launch intent, so whichever activity the manifest
			// marks to launch is the one built.
			Intent launch = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
			Activity logo = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
			System.out.println("Launcher: " + logo.getClass().getName());
			// A one-slot array lets the lambda keep the intent, because getNextStartedActivity
			// consumes it.
			Intent[] next = new Intent[1];
			TestApp.idleUntil(() -> (next[0] = shadowOf(TestApp.app()).getNextStartedActivity()) != null);
			Activity screen = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
			// Runs posted work on the main looper so the screen's first loads finish before it is
			// printed.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			System.out.println("Screen: " + screen.getClass().getName());
			View decor = screen.getWindow().getDecorView();
			printTexts(decor);
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png").getAbsoluteFile();
			try (OutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("PNG: " + png);
		} finally {
			RunnerTestRunner.SERVER.stop();
		}
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static void printTexts(View v) {
		// Hidden views and their subtrees are skipped; non-empty texts print indented, and empty
		// EditTexts print their hint in brackets.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) {
				System.out.println("  " + t.getText());
			} else if (t instanceof EditText && t.getHint() != null) {
				System.out.println("  [" + t.getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
