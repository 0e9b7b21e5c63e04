package com.highsoft.gzmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.highsoft.gzmobile.function.MainFunctionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not a test (its name keeps it out of the plain test run):
 * {@code mvn -B test -Dtest=StartExample} starts the stub server, the launcher StratActivity and
 * the home grid it opens, and saves a PNG of each screen under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h960dp-xhdpi")
public class StartExample extends AppTestBase {

	@Test
	public void start() throws Exception {
		StratActivity splash = Robolectric.buildActivity(StratActivity.class).setup().get();
		File splashPng = save(splash, "start-splash.png");
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		MainFunctionActivity home = Robolectric
				.buildActivity(MainFunctionActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		File homePng = save(home, "start-home.png");
		System.out.println("Server:      " + System.getProperty("gzmobile.server"));
		System.out.println("Splash:      " + splashPng.getAbsolutePath());
		System.out.println("Home grid:   " + homePng.getAbsolutePath());
	}

	/** Lays the screen out at the display's size and draws it into target/NAME. */
	private static File save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
