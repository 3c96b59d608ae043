/*
 * Checks the rules behind the start and account screens: form validation that stops before any
 * network call, a slow-connection toast when no reply comes, splash and intro routing by first
 * run, login and user type, and a version fetch made at most once per day. requests counts one
 * endpoint's hits in the server log, so a test can prove a screen made no call, or exactly one.
 * The version test first fills latest_app_version through the splash, then sets it directly to
 * show which stored values make showUpdateDialog force the upgrade screen.
 */
package com.raltafen.surattextile;

import static com.raltafen.surattextile.StartAccountTest.click;
import static com.raltafen.surattextile.StartAccountTest.cls;
import static com.raltafen.surattextile.StartAccountTest.error;
import static com.raltafen.surattextile.StartAccountTest.loggedIn;
import static com.raltafen.surattextile.StartAccountTest.open;
import static com.raltafen.surattextile.StartAccountTest.prefs;
import static com.raltafen.surattextile.StartAccountTest.runSplash;
import static com.raltafen.surattextile.StartAccountTest.started;
import static com.raltafen.surattextile.StartAccountTest.today;
import static com.raltafen.surattextile.StartAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltafen.surattextile.utils.Commonfunction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the start and account screens rest on: validation, routing, the daily version check. */
public class StartAccountRulesTest extends BackendTestBase {

	/**
	 * Counts the log lines of the form "HTTP <method> <endpoint> "; the trailing space keeps
	 * "/ws/login" from also matching a longer path that starts with it, and Pattern.quote keeps
	 * the path literal.
	 */
	static int requests(String endpoint) throws Exception {
		Matcher m = Pattern.compile("HTTP \\w+ " + Pattern.quote(endpoint) + " ").matcher(serverLog());
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	@Test
	public void accountFormsStopAtTheFirstBadFieldWithoutARequest() throws Exception {
		// The three endpoints are summed once before and once after; an equal total means no form
		// sent a request.
		int before = requests("/ws/register") + requests("/ws/login") + requests("/ws/resend_activation_link");
		SignUpActivity signup = start(SignUpActivity.class);
		// A blank name with a bad email must flag only the name, which shows validation stops at
		// the first bad field.
		type(signup, R.id.name, "  ");
		type(signup, R.id.email_id, "x");
		click(signup, R.id.sign_up);
		assertEquals("Please enter your name", String.valueOf(error(signup, R.id.name)));
		assertNull(error(signup, R.id.email_id));
		type(signup, R.id.name, "Ravi");
		type(signup, R.id.email_id, "ravi@example");
		click(signup, R.id.sign_up);
		assertEquals("Please enter a valid e-mail address", String.valueOf(error(signup, R.id.email_id)));
		type(signup, R.id.email_id, "ravi@example.com");
		// The padded password counts as too short, so it is trimmed before its length is checked:
		// "abc12" is 5 characters, one below the minimum of 6.
		type(signup, R.id.password, "  abc12 ");
		click(signup, R.id.sign_up);
		assertEquals("Password needs at least 6 characters", String.valueOf(error(signup, R.id.password)));

		Loginactivity login = start(Loginactivity.class);
		type(login, R.id.email_id, "ravi.example.com");
		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		assertEquals("Please enter a valid e-mail address", String.valueOf(error(login, R.id.email_id)));
		type(login, R.id.email_id, "ravi@example.com");
		type(login, R.id.password, "   ");
		click(login, R.id.login);
		assertNotNull(error(login, R.id.password));

		ResendActivationLink resend = start(ResendActivationLink.class, new Intent().putExtra("email", "ravi@@example.com"));
		click(resend, R.id.btn_send);
		assertEquals("Please enter a valid e-mail address", String.valueOf(error(resend, R.id.edit_email)));
		// Gives any request a background thread might have started time to reach the log before
		// the recount.
		settle(300);
		assertEquals(before, requests("/ws/register") + requests("/ws/login") + requests("/ws/resend_activation_link"));
	}

	@Test
	public void resendWithoutAReplyToastsASlowConnection() throws Exception {
		// With the server down the resend gets no reply, and the screen must toast a slow
		// connection rather than fail silently.
		stopServer();
		try {
			ResendActivationLink resend = start(ResendActivationLink.class, new Intent().putExtra("email", "ravi@example.com"));
			click(resend, R.id.btn_send);
			await(() -> "Internet is slow, please try again".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restarting in finally keeps later tests in the class working even if the toast never
			// appears.
			startServer();
		}
	}

	@Test
	public void splashAndIntroRouteByLoginAndUserType() throws Exception {
		loggedIn("9", "2", "C");
		// FirstInstall "0" marks a first run; it is written after loggedIn, which sets it to "1",
		// so the intro wins even for a logged-in user.
		prefs().edit().putString("FirstInstall", "0").commit();
		Intent i = runSplash();
		assertEquals(IntroductionSlideshowActivity.class.getName(), cls(i));   // first run wins over the login
		IntroductionSlideshowActivity intro = open(i);
		click(intro, R.id.btn_skip);
		assertEquals(AllProductWithCategoryActivity.class.getName(), cls(started(intro, AllProductWithCategoryActivity.class)));
		assertTrue(intro.isFinishing());

		prefs().edit().putString("FirstInstall", "0").putString("usertype", "1").commit();
		// FirstInstall is reset to "0" so the intro shows again, this time routing a user of type
		// "1" to the admin home on skip.
		click(intro = open(runSplash()), R.id.btn_skip);
		assertNotNull(started(intro, AdminHomeScreen.class));

		prefs().edit().putString("usertype", "3").commit();
		// No FirstInstall reset is needed here, because after the skips the splash goes straight
		// to the home chosen by user type.
		assertEquals(AllProductWithCategoryActivity.class.getName(), cls(runSplash()));   // any type but "1"
		prefs().edit().putString("usertype", "1").commit();
		assertEquals(AdminHomeScreen.class.getName(), cls(runSplash()));
		prefs().edit().putBoolean("IsUserLoggedIn", false).commit();
		assertEquals(DashboardActivity.class.getName(), cls(runSplash()));
	}

	@Test
	public void versionIsFetchedOncePerDayAndOnlyAHigherOneForcesTheUpgrade() throws Exception {
		int before = requests("/version");
		// A today_date equal to today means the version was already checked today, so the splash
		// must not call /version and latest_app_version stays empty.
		prefs().edit().putString("FirstInstall", "1").putString("today_date", today()).commit();
		runSplash();
		settle(500);
		assertEquals(before, requests("/version"));
		assertEquals("", prefs().getString("latest_app_version", ""));

		// An old date makes the splash fetch the version; the server here reports "1", and the
		// fetch also stamps today_date with today's date.
		prefs().edit().putString("today_date", "01-01-2000").commit();
		runSplash();
		await(() -> "1".equals(prefs().getString("latest_app_version", "")));
		assertEquals(before + 1, requests("/version"));
		assertEquals(today(), prefs().getString("today_date", ""));
		// The third splash on the same day must make no further request, so the count stays at
		// before + 1.
		runSplash();
		settle(500);
		assertEquals(before + 1, requests("/version"));

		// None of these stored values counts as newer than the installed app, whether it is equal,
		// empty, lower or not a number, so the screen stays open and no upgrade screen starts.
		for (String stored : new String[] { "1", "", "0.5", "abc" }) {
			prefs().edit().putString("latest_app_version", stored).commit();
			Loginactivity screen = start(Loginactivity.class);
			Commonfunction.showUpdateDialog(screen);
			assertFalse(stored, screen.isFinishing());
			assertNull(stored, started(screen, AppVersionUpgrade.class));
		}
		// The trailing newline does not stop "2" being read as a higher version, so
		// showUpdateDialog finishes the screen and opens the upgrade screen with clear-top.
		prefs().edit().putString("latest_app_version", "2\n").commit();
		Loginactivity screen = start(Loginactivity.class);
		Commonfunction.showUpdateDialog(screen);
		assertTrue(screen.isFinishing());
		Intent up = started(screen, AppVersionUpgrade.class);
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
