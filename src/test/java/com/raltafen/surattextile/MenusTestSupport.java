/*
 * Provides setup and driving helpers for the UI tests built on BackendTestBase. Accounts,
 * categories, products and catalogs are made by backend calls that pass admin_id 1. Screens are
 * driven by typing, clicking and reading the latest dialog. A customer becomes usable only after
 * the activation link, read back from the backend log, has been opened. Call counts also come from
 * that log, so a test can prove a form sent nothing. The static seq counter, together with
 * System.nanoTime, keeps generated names and e-mails distinct within a run.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertNotNull;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the wishlist, profile and menu tests: accounts, shop data, screens and dialogs. */
public abstract class MenusTestSupport extends BackendTestBase {
	/**
	 * The password every customer() account registers with, and that login tests type.
	 */
	static final String PW = "secret1";
	/**
	 * Shared by customer() and category() and never reset, so each call gets a new number within a
	 * run.
	 */
	static int seq;

	/** Registers a customer, opens the mailed activation link and returns the e-mail. */
	static String customer() throws Exception {
		String email = "cust" + (++seq) + System.nanoTime() % 100000 + "@shop.test";
		// The device id is this app's own, so later logins from the screens run from a device the
		// account already knows.
		call("register", "name", "Cust " + seq, "email", email, "password", PW, "device_type", "android",
				"device_token", "", "deviceid", com.raltafen.surattextile.utils.Commonfunction.getDeviceId(RuntimeEnvironment.getApplication()), "admin_id", "1");
		// Pattern.quote escapes the dots in the address, and the lazy match takes the first
		// activation URL on that mail line, because "." does not cross a newline.
		Matcher m = Pattern.compile("MAIL to=" + Pattern.quote(email) + " .*?(http://\\S+/activate\\?code=\\w+)").matcher(serverLog());
		assertNotNull("activation mail", m.find() ? m.group(1) : null);
		// Reading the response code is what sends the GET, so the activation happens here; the
		// body is never read.
		HttpURLConnection c = (HttpURLConnection) new URL(m.group(1)).openConnection();
		c.getResponseCode();
		c.disconnect();
		return email;
	}

	/** Logs in through Loginactivity (opened with the given intent) and returns the screen it starts. */
	static Intent login(Intent opener, String email, String pw) throws Exception {
		final Activity login = start(Loginactivity.class, opener);
		type(login, R.id.email_id, email);
		type(login, R.id.password, pw);
		click(login, R.id.login);
		final Intent[] next = new Intent[1];
		// The intent started by the login screen is captured inside the condition; a login that
		// starts nothing fails once await's 15 seconds run out.
		await(() -> (next[0] = nextStarted(login)) != null);
		return next[0];
	}

	static UsersessionmanagerPreferences session() {
		// A new wrapper on the application context reads whatever session the last login stored.
		return new UsersessionmanagerPreferences(RuntimeEnvironment.getApplication());
	}

	static String userId() {
		return session().getUserId();
	}

	static String category() {
		// optString returns "" when the reply lacks cat_id, so a failed add gives an empty id
		// rather than an exception.
		return call("add_category", "name", "Cat" + (++seq) + System.nanoTime(), "admin_id", "1").optString("cat_id");
	}

	static String product(String cat, String name) {
		// Every product gets the same rate 250, unit m, quantity 5 and no image; only the name and
		// category vary.
		return call("add_product", "product_name", name, "category_id", cat, "rate", "250", "unit_name", "m",
				"qty", "5", "privacy_type", "1", "product_visible", "0", "product_image", "", "admin_id", "1")
				.optString("product_id");
	}

	static String liveCatalog(String cat, String name) {
		String id = call("add_catalog", "catalog_name", name, "category_id", cat, "rate", "1200", "qty", "4",
				"catalog_code", "C-" + name, "catalog_desc", "desc", "catalog_image", "", "admin_id", "1")
				.optString("catalog_id");
		// A catalog is added, then made live by a second call, and the id from the first reply is
		// used for both.
		call("make_catalog_live", "catalog_id", id, "admin_id", "1");
		return id;
	}

	static JSONObject wishlist(String endpoint, String start) {
		return call(endpoint, "user_id", userId(), "start_limit", start, "admin_id", "1");
	}

	static <T extends View> T v(Activity a, int id) {
		// Unchecked cast: the caller's expected view type must match the view with that id, or the
		// cast fails at the point of use.
		return (T) a.findViewById(id);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the latest dialog_ios dialog (Commonfunction and the screens' own). */
	static String dialogText() {
		Dialog d = dialog();
		// Returns null when there is no dialog yet or the latest one has no text_msg view, so
		// callers can poll it safely inside await.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.text_msg);
		return t == null ? null : t.getText().toString();
	}

	static void dialogClick(int id) {
		dialog().findViewById(id).performClick();
	}

	/** A plain host activity with a left menu drawer, for an adapter's rows. */
	static MenuDrawer drawer(Activity host) {
		// Attaches a left drawer placed behind the content, opened by dragging the content.
		return MenuDrawer.attach(host, MenuDrawer.Type.BEHIND, net.simonvt.menudrawer.Position.LEFT,
				MenuDrawer.MENU_DRAG_CONTENT);
	}

	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Count of the stand-in's log lines for one endpoint. */
	static int calls(String endpoint) throws Exception {
		// The trailing space in the pattern keeps an endpoint from also counting longer endpoints
		// that start with the same name.
		Matcher m = Pattern.compile("HTTP POST /ws/" + endpoint + " ").matcher(serverLog());
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	static byte[] png() throws Exception {
		// A new 40×30 RGB image starts black, which gives a small valid PNG for upload tests.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String cls(Intent i) {
		// Drops the leading dot of a short class name, so ".Loginactivity" becomes
		// "Loginactivity"; null when there is no intent or component.
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}

	/** Taps the side-menu row with this label and returns what it started (waiting for mail rows). */
	static Intent row(android.widget.BaseAdapter menu, Activity host, String label) throws Exception {
		for (int i = 0; i < menu.getCount(); i++) {
			// Rows are matched by getItem equality with the label, and the row view is built with
			// a ListView parent on the host before it is clicked.
			if (menu.getItem(i).equals(label)) {
				menu.getView(i, null, new android.widget.ListView(host)).performClick();
				final Intent[] next = new Intent[1];
				await(() -> (next[0] = nextStarted(host)) != null);
				return next[0];
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** The country dialog's list, once loaded. */
	static android.widget.ListView countryList() throws Exception {
		// The dialog, its list and the list's adapter may appear only after the click, so all four
		// are awaited before the list is returned.
		await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.country_listview) != null
				&& ((android.widget.ListView) dialog().findViewById(R.id.country_listview)).getAdapter() != null);
		return (android.widget.ListView) dialog().findViewById(R.id.country_listview);
	}

	/** Opens a screen's country picker and taps the named country. */
	static void pickCountry(Activity a, String search, String name) throws Exception {
		click(a, R.id.btn_country);
		android.widget.ListView list = countryList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built through getView and matched by its country_name text;
			// performItemClick then passes the position as the id too.
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.country_name)).getText().toString().equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no country " + name);
	}
}
