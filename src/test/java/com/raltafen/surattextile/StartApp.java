/*
 * Starts a local Python server as a child process and copies saved preferences into the app's
 * SharedPreferences. It then creates the splash activity under Robolectric, advances the paused
 * main looper past the splash delay, and builds whichever activity the splash started, from that
 * activity's own intent. The reached screen's visible texts are printed, its view tree is laid out
 * at 480x800 and drawn into a PNG, and the preferences are written back so the next run starts
 * from them. The finally block destroys the server process.
 */
package com.raltafen.surattextile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Constant_strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start command (README): the backend stand-in with its data kept under target/, the
 * launcher activity under Robolectric, the splash's delay, then the screen it reached, printed
 * and saved as target/start-screen.png. The app's preferences are kept between runs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Outputs sit under the "target" folder of project.basedir, or of the working directory
		// when that property is unset; the server script is resolved from target's parent.
		File target = new File(System.getProperty("project.basedir", "."), "target");
		target.mkdirs();
		ProcessBuilder pb = new ProcessBuilder("python3", new File(target.getParentFile(), "stubs/server/server.py").getPath(),
				"--port", "8642", "--db", new File(target, "start-backend.db").getPath(),
				"--log", new File(target, "start-backend.log").getPath());
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process server = pb.start();
		try {
			// Blocks until the server writes its first line or closes its output, then echoes that
			// line, so the activity is not built before that point; readLine gives null, printed
			// as "null", if the process ends without output.
			System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine());
			File state = new File(target, "start-prefs.properties");
			SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constant_strings.App_prefs, Context.MODE_PRIVATE);
			if (state.exists()) {
				Properties p = new Properties();
				p.load(new FileInputStream(state));
				SharedPreferences.Editor e = prefs.edit();
				for (String k : p.stringPropertyNames()) {
					String v = p.getProperty(k);
					// Properties hold only strings, so the type is recovered from the value:
					// "true" and "false" become booleans and everything else a string, so a stored
					// number comes back as a string.
					if (v.equals("true") || v.equals("false")) e.putBoolean(k, Boolean.parseBoolean(v)); else e.putString(k, v);
				}
				// commit writes synchronously, so the restored values are in place before the
				// splash's onCreate can read them.
				e.commit();
			}
			Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			BackendTestBase.settle(500);
			// In PAUSED looper mode delayed posts do not run by themselves; advancing the clock
			// three seconds lets the splash's timer start its next activity.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
			Intent next = shadowOf(splash).getNextStartedActivity();
			// The next screen is rebuilt from the recorded intent's class name with that intent,
			// so it gets the extras the splash chose.
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			BackendTestBase.settle(3000);
			View root = screen.getWindow().getDecorView();
			System.out.println("Screen reached: " + screen.getClass().getSimpleName());
			printTexts(root);
			// Laid out once so that list rows ask for their images, then again once they came.
			for (int pass = 0; pass < 2; pass++) {
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 480, 800);
				BackendTestBase.settle(1500);
			}
			Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			FileOutputStream png = new FileOutputStream(new File(target, "start-screen.png"));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			Properties p = new Properties();
			for (Map.Entry<String, ?> en : prefs.getAll().entrySet()) {
				// String.valueOf turns booleans into "true"/"false", which the loading loop maps
				// back to booleans.
				p.setProperty(en.getKey(), String.valueOf(en.getValue()));
			}
			p.store(new FileOutputStream(state), "app preferences kept between starts");
		} finally {
			server.destroy();
			// waitFor after destroy makes the test end only once the server has exited.
			server.waitFor();
		}
	}

	/**
	 * Walks the tree depth first; an INVISIBLE or GONE view is skipped with its whole subtree, and
	 * any TextView subclass, such as a Button or EditText, with non-empty text is printed.
	 */
	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
		}
	}
}
