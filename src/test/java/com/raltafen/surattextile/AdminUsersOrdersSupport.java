package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Data the admin screens work on, made the way customers make it through the app's calls
 * (register, activation link, login with a device id, orders, design requests), plus the admin's
 * session as Loginactivity stores it and small ways to read the screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AdminRealFilterShadow.class)
public abstract class AdminUsersOrdersSupport extends BackendTestBase {
	static final String PASSWORD = "secret1";

	static {
		// On Android, URL.getContent() of an image is its InputStream (the design detail casts it so);
		// the desktop JVM would hand back an AWT image source instead.
		try {
			URLConnection.setContentHandlerFactory(mime -> !mime.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier test class in this JVM
		}
	}

	/** Each test starts from an empty stand-in, so ids, audiences and lists are its own. */
	@Before
	public void freshStandIn() throws Exception {
		startServer();
		logStart = serverLog().length();
	}

	static int logStart;

	/** What the stand-in logged during this test (the log file outlives restarts). */
	static String testLog() throws Exception {
		return serverLog().substring(logStart);
	}

	/** Logs the admin in at the stand-in and stores the session the way Loginactivity does. */
	static void adminSession() throws Exception {
		JSONObject r = call("login", "email", "admin@surattextile.test", "password", "admin123", "deviceid", "admin-phone",
				"device_type", "android", "device_token", "", "admin_id", "1");
		assertEquals("1", r.getString("response_code"));
		UsersessionmanagerPreferences p = new UsersessionmanagerPreferences(RuntimeEnvironment.getApplication());
		p.setUserEmail("admin@surattextile.test");
		p.setUserPassword("admin123");
		p.setUserID(r.getString("user_id"));
		p.setUserName(r.getString("name"));
		p.setUserType(r.getString("user_type"));
		p.setUserLogin(true);
		p.setShippingAddress(r.getString("shipping_address"));
	}

	/** Registers, opens the mailed activation link and logs in from the device; returns user_id. */
	static String customer(String name, String email, String device, String token) throws Exception {
		assertEquals("1", call("register", "name", name, "email", email, "password", PASSWORD, "deviceid", device,
				"device_type", "android", "device_token", token).getString("response_code"));
		Matcher m = Pattern.compile("MAIL to=" + Pattern.quote(email) + " .*?(http://\\S+/activate\\?code=\\w+)")
				.matcher(testLog());
		assertTrue(m.find());
		String link = m.group(1);
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
		JSONObject r = login(email, device, token);
		assertEquals("1", r.getString("response_code"));
		return r.getString("user_id");
	}

	static JSONObject login(String email, String device, String token) {
		return call("login", "email", email, "password", PASSWORD, "deviceid", device, "device_type", "android",
				"device_token", token, "admin_id", "1");
	}

	/** A small JPEG made with Bitmap.compress, base64 as the app's upload screens send it. */
	static String jpeg(int color) {
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	static String category(String name) throws Exception {
		return call("add_category", "name", name, "admin_id", "1").getString("cat_id");
	}

	static String product(String cat, String name, String rate, String catalogId) throws Exception {
		JSONObject r = call("add_product", "product_name", name, "category_id", cat, "rate", rate, "qty", "5",
				"privacy_type", "1", "catalog_id", catalogId, "product_image", jpeg(Color.BLUE), "admin_id", "1");
		assertEquals(r.toString(), "1", r.getString("response_code"));
		return r.getString("product_id");
	}

	/** A live catalog holding the named products; returns catalog_id. */
	static String catalog(String cat, String name, String... products) throws Exception {
		String k = call("add_catalog", "catalog_name", name, "category_id", cat, "rate", "900", "qty",
				String.valueOf(products.length), "catalog_image", jpeg(Color.RED), "admin_id", "1").getString("catalog_id");
		for (String p : products) {
			product(cat, p, "450", k);
		}
		assertEquals("1", call("make_catalog_live", "catalog_id", k, "admin_id", "1").getString("response_code"));
		return k;
	}

	/** send_order with one product line (and a catalog line when catalogId is given); returns order_id. */
	static String order(String uid, String productId, String qty, String catalogId) throws Exception {
		int total = Integer.parseInt(qty) * 100 + (catalogId == null ? 0 : 900);
		JSONObject r = call("send_order", "user_id", uid, "total_bill", String.valueOf(total), "country_id", "1",
				"mobile_no", "98250" + uid, "shipping_add", "Ring Road, Surat", "device_type", "android", "admin_id", "1",
				"products", "[{\"product_id\":\"" + productId + "\",\"qty\":\"" + qty + "\",\"rate\":\"100\"}]",
				"catalogs", catalogId == null ? "[]" : "[{\"catalog_id\":\"" + catalogId + "\",\"catalog_qty\":\"1\",\"rate\":\"900\"}]",
				"is_admin", "0");
		assertEquals(r.toString(), "1", r.getString("response_code"));
		return r.getString("order_id");
	}

	static void design(String email, String desc) throws Exception {
		assertEquals("1", call("request_design_quote", "email_id", email, "description", desc, "design_image",
				jpeg(Color.GREEN)).getString("response_code"));
	}

	/** Lays the screen out tall enough that every list row is a child view. */
	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 30000);
	}

	/** The row view at a list position (headers count). */
	static View row(Activity a, ListView lv, int position) {
		layout(a);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static String rowText(Activity a, ListView lv, int position, int id) {
		return text(row(a, lv, position).findViewById(id));
	}

	static void clickRow(Activity a, ListView lv, int position) {
		lv.performItemClick(row(a, lv, position), position, lv.getItemIdAtPosition(position));
	}

	/** Text of the latest dialog's view with the given id, or null. */
	static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || d.findViewById(id) == null) {
			return null;
		}
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void waitFor(Callable<Boolean> cond, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!cond.call() && System.currentTimeMillis() < end) {
			settle(100);
		}
		assertTrue("condition not reached in " + millis + " ms", cond.call());
	}

	/** The intent inside the chooser the activity started last. */
	static Intent chosen(Activity a) {
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
