/*
 * Walks through start and account flows using the app's real screens against a local HTTP server.
 * The helpers read the app's preferences file, fill in and click views, read the newest message
 * dialog, and find started activities. They also run the splash through its delay and read
 * activation or reset links from the server's mail log to open them as a browser would. Tests
 * cover first-run routing, the forced upgrade, sign-up and activation, resending links, login and
 * its refusals, password reset, access-problem reports, logout from each side menu, and a blocked
 * user caught on resume.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.MycartPreference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start and account through the app's own screens, against the stand-in. */
public class StartAccountTest extends BackendTestBase {

	// ------------------------------------------------------------ helpers

	static SharedPreferences prefs() {
		// This is the same preferences file the app writes its login, first-run and version keys
		// to, so tests can set up state and read results from it.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant_strings.App_prefs, Context.MODE_PRIVATE);
	}

	static String device() {
		// The app's own device id, which the server binds to an account at registration; logging
		// in with a different id is refused.
		return Commonfunction.getDeviceId(RuntimeEnvironment.getApplication());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	/** The text of the app's message dialog (dialog_ios) on top, or null. */
	static String dialogText() {
		// Only the latest dialog is checked, and only while it is showing, so a dismissed dialog
		// counts as none.
		Dialog d = ShadowDialog.getLatestDialog();
		View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.text_msg);
		return t == null ? null : text(t);
	}

	/** Clicks a view and waits for a new message dialog; returns its text. */
	static String clickForDialog(Activity a, int id) throws Exception {
		final Dialog before = ShadowDialog.getLatestDialog();
		click(a, id);
		// Comparing against the dialog that existed before the click keeps a stale dialog from an
		// earlier step from being mistaken for the reply.
		await(() -> ShadowDialog.getLatestDialog() != before && dialogText() != null);
		return dialogText();
	}

	/** The next started activity of the given class (skipping others), or null. */
	static Intent started(Activity a, Class<?> cls) {
		// Each nextStarted call takes one intent off the activity's started queue, so any intents
		// skipped on the way to the match are gone for later checks.
		for (Intent i = nextStarted(a); i != null; i = nextStarted(a)) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	static Intent awaitStarted(Activity a, Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		// Waits for screens that start only after a network reply, such as login or sign-up.
		await(() -> (found[0] = started(a, cls)) != null);
		return found[0];
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		// Builds the activity that the intent names, with the intent's extras, through the base
		// start helper.
		return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	/** Launches the splash, lets its 3 s pass and returns where it sent the user. */
	static Intent runSplash() throws Exception {
		SplashScreenActivity s = start(SplashScreenActivity.class);
		// The first pause lets the splash's network calls run; idling the main looper by 3 s then
		// fires its delayed hand-off, after which it must have finished.
		settle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(s.isFinishing());
		return nextStarted(s);
	}

	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	static void loggedIn(String uid, String type, String name) {
		// FirstInstall "1" skips the intro, so the splash routes by the login flag and user type
		// alone.
		prefs().edit().putString("FirstInstall", "1").putBoolean(Constant_strings.IS_USER_LOGIN, true)
				.putString("usertype", type).putString(Constant_strings.USER_ID, uid)
				.putString(Constant_strings.USER_NAME, name).commit();
	}

	/** The newest link of the given kind ("activate"/"reset") mailed to an address. */
	static String link(String email, String kind) throws Exception {
		// The lazy ".*?" matches from each mail line to the first link of that kind after it, and
		// keeping the last match gives the newest mail, for example the second activation link
		// after a resend.
		Matcher m = Pattern.compile("MAIL to=" + Pattern.quote(email) + " .*?(http://\\S+/" + kind + "\\?code=\\w+)")
				.matcher(serverLog());
		String last = null;
		while (m.find()) {
			last = m.group(1);
		}
		assertNotNull("no " + kind + " link mailed to " + email, last);
		return last;
	}

	/** An HTTP GET as a mail reader's browser makes it: the page, or the status for an error. */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A non-200 reply returns its code as text, so an old activation link can be checked as
		// "404".
		if (c.getResponseCode() != 200) {
			return String.valueOf(c.getResponseCode());
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads until read returns -1 at end of stream, so it stops on -1 rather than on 0.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	static String register(String name, String email, String password, String deviceid) throws Exception {
		JSONObject r = call("register", "name", name, "email", email, "password", password, "deviceid", deviceid,
				"device_type", "android", "device_token", "", "admin_id", "1");
		// response_code "1" means success; the message in r's text shows up in the failure report.
		assertEquals(r.toString(), "1", r.getString("response_code"));
		return r.getString("user_id");
	}

	/** A registered and activated customer; returns its user id. */
	static String customer(String name, String email, String password, String deviceid) throws Exception {
		String uid = register(name, email, password, deviceid);
		// Opening the mailed link activates the account, as a browser would, and the page must say
		// so.
		assertTrue(get(link(email, "activate")).contains("activated"));
		return uid;
	}

	static JSONArray devices(String uid) {
		// Returns null when the admin detail reply has no devices array, which deviceRow checks
		// before looping.
		return call("get_user_detail_admin", "user_id", uid, "admin_id", "1").optJSONArray("devices");
	}

	static JSONObject deviceRow(String uid, String deviceid) throws Exception {
		JSONArray d = devices(uid);
		for (int i = 0; d != null && i < d.length(); i++) {
			if (deviceid.equals(d.getJSONObject(i).getString("device_id"))) {
				return d.getJSONObject(i);
			}
		}
		return null;
	}

	static String today() {
		// The dd-MM-yyyy form must match how the app stores today_date, since tests compare the
		// two for equality.
		return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
	}

	// ------------------------------------------------------------ tests

	@Test
	public void startRoutesFirstRunGuestCustomerAndAdmin() throws Exception {
		Intent i = runSplash();
		assertEquals(IntroductionSlideshowActivity.class.getName(), cls(i));
		IntroductionSlideshowActivity intro = open(i);
		// The intro has three pages: two Next taps reach the last page, whose button reads "Get
		// Started" and must not start anything yet.
		click(intro, R.id.btn_next);
		click(intro, R.id.btn_next);
		assertEquals("Get Started", text(intro.findViewById(R.id.btn_next)));
		assertNull(nextStarted(intro));
		click(intro, R.id.btn_next);
		assertEquals(DashboardActivity.class.getName(), cls(nextStarted(intro)));
		// Finishing the intro sets FirstInstall to "1", so the next splash goes straight to the
		// dashboard.
		assertEquals("1", prefs().getString("FirstInstall", "0"));
		assertEquals(DashboardActivity.class.getName(), cls(runSplash()));

		String uid = customer("Asha", "asha@example.com", "secret1", "phone-asha");
		loggedIn(uid, "2", "Asha");
		assertEquals(AllProductWithCategoryActivity.class.getName(), cls(runSplash()));
		// The splash reports the device token in the background, so the test waits for this
		// device's row to appear.
		await(() -> deviceRow(uid, device()) != null);     // update_device_token recorded this device

		String admin = call("login", "email", "admin@surattextile.test", "password", "admin123").getString("user_id");
		loggedIn(admin, "1", "Admin");
		assertEquals(AdminHomeScreen.class.getName(), cls(runSplash()));
	}

	@Test
	public void dailyVersionCheckOpensForcedUpgrade() throws Exception {
		// The server now reports version "5", which is higher than the app's, so the daily check
		// forces the upgrade; the finally block restores "1" for later tests.
		startServer("5");
		try {
			prefs().edit().putString("FirstInstall", "1").commit();
			Intent i = runSplash();
			await(() -> "5".equals(prefs().getString("latest_app_version", "")));
			assertEquals(today(), prefs().getString("today_date", ""));
			DashboardActivity dash = open(i);
			// The dashboard finishes itself and opens the upgrade screen as soon as it sees the
			// higher stored version.
			assertTrue(dash.isFinishing());
			Intent up = started(dash, AppVersionUpgrade.class);
			assertNotNull(up);
			AppVersionUpgrade upgrade = open(up);
			assertEquals("Update Available", text(upgrade.findViewById(R.id.txtTitle)));
			click(upgrade, R.id.btn_upgrade);
			assertEquals("market://details?id=com.raltafen.surattextile", nextStarted(upgrade).getData().toString());

			loggedIn("2", "2", "Someone");
			AllProductWithCategoryActivity home = start(AllProductWithCategoryActivity.class);
			// The logged-in home runs the same check, so a customer is sent to the upgrade screen
			// too.
			assertTrue(home.isFinishing());
			assertNotNull(started(home, AppVersionUpgrade.class));
		} finally {
			startServer("1");
		}
	}

	@Test
	public void signUpThenActivateThroughMailedLink() throws Exception {
		Loginactivity login = start(Loginactivity.class);
		click(login, R.id.signup);
		SignUpActivity signup = open(started(login, SignUpActivity.class));
		type(signup, R.id.name, "Ravi");
		type(signup, R.id.email_id, "ravi@example.com");
		// A 3-character password is refused on the device before any sign-up request.
		type(signup, R.id.password, "abc");
		click(signup, R.id.sign_up);
		assertEquals("Password needs at least 6 characters", String.valueOf(error(signup, R.id.password)));
		type(signup, R.id.password, "secret1");
		click(signup, R.id.sign_up);
		// Registration goes over the network, so the test waits for the activation screen to
		// start.
		Intent act = awaitStarted(signup, AccountActivation.class);
		assertTrue(signup.isFinishing());
		AccountActivation activation = open(act);
		assertEquals("Welcome Ravi ,You have successfully registered.", dialogText());
		assertEquals("ravi@example.com", text(activation.findViewById(R.id.edit_email_address)));

		// a second sign-up with the same address is refused by the server
		SignUpActivity again = start(SignUpActivity.class);
		type(again, R.id.name, "Ravi K");
		type(again, R.id.email_id, "ravi@example.com");
		type(again, R.id.password, "secret2");
		assertEquals("This email is already registered.", clickForDialog(again, R.id.sign_up));
		assertFalse(again.isFinishing());

		// Login fails with response_code "0" before activation and succeeds after the mailed link
		// is opened.
		assertEquals("0", call("login", "email", "ravi@example.com", "password", "secret1", "deviceid", device())
				.getString("response_code"));
		assertTrue(get(link("ravi@example.com", "activate")).contains("activated"));
		assertEquals("1", call("login", "email", "ravi@example.com", "password", "secret1", "deviceid", device())
				.getString("response_code"));
	}

	@Test
	public void resendActivationLinkFromActivationAndLogin() throws Exception {
		register("Nila", "nila@example.com", "secret1", "phone-nila");
		String first = link("nila@example.com", "activate");
		AccountActivation activation = start(AccountActivation.class,
				new Intent().putExtra("email", "nila@example.com").putExtra("name", "Nila"));
		click(activation, R.id.btn_resend_link);
		assertTrue(activation.isFinishing());
		ResendActivationLink resend = open(started(activation, ResendActivationLink.class));
		assertEquals("nila@example.com", text(resend.findViewById(R.id.edit_email)));
		assertEquals("A new activation link has been sent to your email.", clickForDialog(resend, R.id.btn_send));
		String second = link("nila@example.com", "activate");
		// A resend issues a new code and kills the old one, which now answers 404 while the new
		// one activates.
		assertNotEquals(first, second);
		assertEquals("404", get(first));
		assertTrue(get(second).contains("activated"));

		Loginactivity login = start(Loginactivity.class);
		click(login, R.id.resend_link);
		ResendActivationLink fromLogin = open(started(login, ResendActivationLink.class));
		// Opened from login the screen has no email extra, so the field starts empty and an empty
		// send fails validation.
		assertEquals("", text(fromLogin.findViewById(R.id.edit_email)));
		click(fromLogin, R.id.btn_send);
		assertEquals("Please enter a valid e-mail address", String.valueOf(error(fromLogin, R.id.edit_email)));
		type(fromLogin, R.id.edit_email, "nila@example.com");
		assertEquals("This account is already active. Please log in.", clickForDialog(fromLogin, R.id.btn_send));
	}

	Loginactivity loginScreen(Intent extras, String email, String password) {
		Loginactivity login = start(Loginactivity.class, extras);
		type(login, R.id.email_id, email);
		type(login, R.id.password, password);
		return login;
	}

	@Test
	public void logInCustomerAdminAndRefusals() throws Exception {
		customer("Kiran", "kiran@example.com", "secret1", device());
		Intent fromMenu = new Intent().putExtra("loginid", "2");
		// The extra loginid "2" marks a login opened from the side menu; after a customer logs in,
		// the screen routes to the retail home.
		Loginactivity login = loginScreen(fromMenu, "kiran@example.com", "");
		click(login, R.id.login);
		assertEquals("Password needs at least 6 characters", String.valueOf(error(login, R.id.password)));
		type(login, R.id.password, "wrong12");
		// A wrong password shows the server's message in a dialog and leaves the login flag unset.
		assertEquals("Invalid email or password.", clickForDialog(login, R.id.login));
		assertFalse(prefs().getBoolean(Constant_strings.IS_USER_LOGIN, false));
		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		awaitStarted(login, AllProductWithCategoryActivity.class);
		assertTrue(login.isFinishing());
		assertTrue(prefs().getBoolean(Constant_strings.IS_USER_LOGIN, false));
		assertEquals("Kiran", prefs().getString(Constant_strings.USER_NAME, ""));
		assertEquals("2", prefs().getString("usertype", ""));
		assertFalse(prefs().contains(Constant_strings.KEY_PASSWORD));   // the password is not written to the preferences file

		// sent back to the cart, or to the wishlist through the product list
		click(login = loginScreen(new Intent().putExtra("my_cart", "1"), "kiran@example.com", "secret1"), R.id.login);
		awaitStarted(login, MycartActivity.class);
		click(login = loginScreen(new Intent().putExtra("isSavelistScn", true), "kiran@example.com", "secret1"), R.id.login);
		Intent back = awaitStarted(login, AllProductWithCategoryActivity.class);
		// With isSavelistScn the retail home is opened first, and it then forwards to the
		// wishlist.
		assertNotNull(started(open(back), FavouriteProducts.class));

		// Clearing the preferences logs the customer out, so the admin login starts from a clean
		// state.
		prefs().edit().clear().commit();
		click(login = loginScreen(fromMenu, "admin@surattextile.test", "admin123"), R.id.login);
		awaitStarted(login, AdminHomeScreen.class);
		assertEquals("1", prefs().getString("usertype", ""));

		prefs().edit().clear().commit();
		// The account is registered but its link is never opened, so login is refused as not
		// activated.
		register("Lata", "lata@example.com", "secret1", device());
		assertTrue(clickForDialog(login = loginScreen(fromMenu, "lata@example.com", "secret1"), R.id.login)
				.contains("not activated"));
		// The account is bound to another device id at registration, so logging in from this
		// device is refused.
		customer("Dev", "dev@example.com", "secret1", "dev-first-phone");
		assertTrue(clickForDialog(login = loginScreen(fromMenu, "dev@example.com", "secret1"), R.id.login)
				.contains("device is not allowed"));
		assertFalse(prefs().getBoolean(Constant_strings.IS_USER_LOGIN, false));
	}

	@Test
	public void forgotPasswordMailsAWorkingReset() throws Exception {
		customer("Sara", "sara@example.com", "secret1", device());
		Loginactivity login = start(Loginactivity.class);
		click(login, R.id.forgot_pass);
		ForgotPasswordActivity forgot = open(started(login, ForgotPasswordActivity.class));
		type(forgot, R.id.edit_email_id, "sara@");
		click(forgot, R.id.btn_submit);
		assertEquals("Please enter a valid e-mail address", String.valueOf(error(forgot, R.id.edit_email_id)));
		// A well-formed but unknown address gets the server's refusal; pressing OK on that dialog
		// keeps the screen open so the user can retry.
		type(forgot, R.id.edit_email_id, "nobody@example.com");
		assertEquals("No account found for this email.", clickForDialog(forgot, R.id.btn_submit));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertFalse(forgot.isFinishing());
		type(forgot, R.id.edit_email_id, "sara@example.com");
		assertEquals("A password reset link has been sent to your email.", clickForDialog(forgot, R.id.btn_submit));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Pressing OK after a successful request closes the forgot-password screen.
		assertTrue(forgot.isFinishing());

		// The reset page shows the generated password in bold, and it is pulled out here to prove
		// it works for login.
		Matcher m = Pattern.compile("new password is: <b>(\\w+)</b>").matcher(get(link("sara@example.com", "reset")));
		assertTrue(m.find());
		assertEquals("1", call("login", "email", "sara@example.com", "password", m.group(1), "deviceid", device())
				.getString("response_code"));
	}

	@Test
	public void cantAccessAccountReportsTheReason() throws Exception {
		String uid = customer("Om", "om@example.com", "secret1", "om-old-phone");
		Loginactivity login = start(Loginactivity.class);
		click(login, R.id.cant_aceess_my_account);
		CantAcessAccountActivity cant = open(started(login, CantAcessAccountActivity.class));
		type(cant, R.id.edit_email, "om");
		click(cant, R.id.btn_submit);
		assertEquals("Please enter a valid e-mail address", String.valueOf(error(cant, R.id.edit_email)));
		type(cant, R.id.edit_email, "om@example.com");
		assertEquals("Your request has been sent. The shop will contact you soon.", clickForDialog(cant, R.id.btn_submit));
		// After a successful report the email field is emptied.
		assertEquals("", text(cant.findViewById(R.id.edit_email)));
		// The report is stored on this device's row with the default reason; a row for this device
		// exists even though the account was registered from another id.
		assertEquals("I changed my device", deviceRow(uid, device()).getString("reason"));

		// Choosing radio0 changes the reason sent with the next report.
		cant.findViewById(R.id.radio0).performClick();
		type(cant, R.id.edit_email, "om@example.com");
		clickForDialog(cant, R.id.btn_submit);
		assertEquals("I forgot my password", deviceRow(uid, device()).getString("reason"));
	}

	/** Taps the side-menu row with the given label. */
	static void tapRow(Activity a, String field, String label) throws Exception {
		// Each activity keeps its menu adapter in a differently named private field, so the caller
		// passes the name and reflection reads it.
		java.lang.reflect.Field f = a.getClass().getDeclaredField(field);
		f.setAccessible(true);
		BaseAdapter menu = (BaseAdapter) f.get(a);
		for (int p = 0; p < menu.getCount(); p++) {
			if (label.equals(menu.getItem(p))) {
				menu.getView(p, null, new ListView(a)).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	void assertLoggedOut(Activity a) {
		assertFalse(prefs().getBoolean(Constant_strings.IS_USER_LOGIN, false));
		// Logout must also empty the saved cart, which is stored as JSON text.
		assertEquals("[]", new MycartPreference(a).getCartArray());
		assertTrue(a.isFinishing());
		// Logout must end on the dashboard as well as clearing the login flag.
		assertNotNull(started(a, DashboardActivity.class));
	}

	@Test
	public void logOutFromEachSideMenu() throws Exception {
		String admin = call("login", "email", "admin@surattextile.test", "password", "admin123").getString("user_id");
		loggedIn(admin, "1", "Admin");
		// A non-empty cart is saved first, so the logout check can show it was emptied.
		new MycartPreference(RuntimeEnvironment.getApplication()).saveCartArray("[{}]");
		AdminHomeScreen home = start(AdminHomeScreen.class);
		tapRow(home, "mAdapter", "Sign Out");
		assertLoggedOut(home);

		// The session is restored after each logout, because the previous Sign Out cleared it.
		loggedIn(admin, "1", "Admin");
		WholesaleActivity wholesale = start(WholesaleActivity.class);
		tapRow(wholesale, "whadminLeftmenuadapter", "Sign Out");
		assertLoggedOut(wholesale);

		String uid = customer("Uma", "uma@example.com", "secret1", device());
		loggedIn(uid, "2", "Uma");
		new MycartPreference(RuntimeEnvironment.getApplication()).saveCartArray("[{},{}]");
		wholesale = start(WholesaleActivity.class);
		tapRow(wholesale, "whsubadminLeftmenuadapter", "Logout");
		assertLoggedOut(wholesale);
		// The splash after a logout goes to the dashboard and not the intro, so logout leaves
		// FirstInstall in place.
		assertEquals(DashboardActivity.class.getName(), cls(runSplash()));   // no intro again after a logout
	}

	@Test
	public void blockedCustomerIsLoggedOutOnResume() throws Exception {
		String uid = customer("Tara", "tara@example.com", "secret1", device());
		loggedIn(uid, "2", "Tara");
		ActivityController<AllProductWithCategoryActivity> c = Robolectric.buildActivity(AllProductWithCategoryActivity.class).setup();
		// The first resume after setup runs the block check; a 1.5 s wait with no dialog shows an
		// active user passes it.
		settle(1500);
		assertNull(dialogText());

		assertEquals("1", call("block_user", "admin_id", "1", "user_id", uid, "device_type", "android", "is_block", "1")
				.getString("response_code"));
		// Pausing and resuming runs the check again, which now finds the user blocked.
		c.pause().resume();
		await(() -> dialogText() != null);
		assertEquals("Sorry!! You are blocked.If any query, Contact Us.", dialogText());
		Dialog blocked = ShadowDialog.getLatestDialog();
		blocked.onBackPressed(); // back does not get a blocked user past the dialog
		assertTrue(blocked.isShowing());
		// Only the dialog's OK button logs the user out and leaves the screen.
		blocked.findViewById(R.id.btn_ok).performClick();
		assertLoggedOut(c.get());
	}
}
