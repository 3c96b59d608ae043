package com.raltafen.surattextile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raltafen.surattextile.utils.JSONParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts a fresh backend stand-in (stubs/server/server.py, in memory) on the port the app's
 * URL strings name, for each test class, and gives the tests ways to wait for the app's
 * background calls and to drive the stand-in the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class BackendTestBase {
	static final String BASE = "http://127.0.0.1:8642";
	static Process server;
	static File log;

	@BeforeClass
	public static void startServer() throws Exception {
		startServer("1");
	}

	static void startServer(String latestVersion) throws Exception {
		stopServer();
		File target = new File(System.getProperty("project.basedir", "."), "target");
		target.mkdirs();
		log = new File(target, "backend-test.log");
		ProcessBuilder pb = new ProcessBuilder("python3", new File(target.getParentFile(), "stubs/server/server.py").getPath(),
				"--port", "8642", "--latest-version", latestVersion, "--log", log.getPath());
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		server = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line = out.readLine();
		assertTrue("stand-in did not start: " + line, line != null && line.startsWith("READY"));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
			server = null;
		}
	}

	/** What the stand-in wrote to its log (mails, pushes). */
	static String serverLog() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	/** A POST to an endpoint of the stand-in, made the way the app makes it. */
	static JSONObject call(String endpoint, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new JSONParser().makeHttpRequestReturnJsonObject(BASE + "/ws/" + endpoint, "POST", params);
	}

	/** Runs the main looper and waits for background work until the condition holds. */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached in time", condition.call());
	}

	/** Lets queued and background work settle for a while. */
	static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** The next activity the given one started, or null. */
	static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static ShadowApplication app() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
	}
}
