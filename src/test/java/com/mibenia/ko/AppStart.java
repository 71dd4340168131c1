package com.mibenia.ko;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (README: mvn -B -q test -Dtest=AppStart), no test: runs the app under Robolectric, its host here,
 * against the stand-in backend, started twice as on a new phone, and prints each screen it reaches with the texts
 * its views show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestNet.start();
		// frames only as the clock moves: the guide's hints repeat for ever
		ShadowChoreographer.setPaused(true);
		// The first run takes the first-start path. The second takes the path a returning user
		// sees, because preferences persist within the test.
		for (int run = 1; run <= 2; run++) {
			System.out.println("==== start " + run);
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Each screen is followed to the next one it starts, until a screen starts none.
			while (intent != null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
				// 3 s of looper time lets delayed posts, such as the splash's wait, run. Then the
				// answers are awaited, and one more second lets their effects show.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				TestNet.settle();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				System.out.println("---- " + screen.getName());
				print(activity.getWindow().getDecorView());
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing()) {
						System.out.println("---- dialog");
						print(dialog.getWindow().getDecorView());
					}
				}
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	// the texts of the view and the shown views in it, list rows included
	private static void print(View view) {
		// A hidden view and everything under it are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
