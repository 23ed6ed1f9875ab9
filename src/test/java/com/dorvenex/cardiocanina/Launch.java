/*
 * start resolves the package's launch intent and passes it to show. show builds the activity,
 * drains the looper, prints visible text through print and saves a PNG. The loop then follows what
 * each shown screen started until a screen starts nothing.
 */
package com.dorvenex.cardiocanina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: opens the app as the launcher does, lets the splash's 2.5 s pass, follows each screen
 * it starts, prints what each shows and writes it to target/NAME.png.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dorvenex.cardiocanina");
		Activity shown = show(next);
		((Splash) shown).waitThread.join();
		// Only the first start each screen queued is followed, because shown then moves on to the
		// new screen.
		while ((next = shadowOf(shown).getNextStartedActivity()) != null)
			shown = show(next);
	}

	private Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		View root = a.getWindow().getDecorView();
		System.out.println("Screen: " + type.getSimpleName());
		print(root);
		// The size comes from the decor view that setup laid out; a zero width or height makes
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/" + type.getSimpleName() + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return a;
	}

	private void print(View v) {
		// Invisible or gone views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
