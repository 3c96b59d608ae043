package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltafen.surattextile.adapter.LazyAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the retail tests: one catalogue of products made through the stand-in's own
 * add_category / add_product calls (as the admin screens send them), the app's static screen
 * state reset as a fresh process would have it, and a customer logged in the way Loginactivity
 * stores it.
 */
public abstract class RetailTestSupport extends BackendTestBase {
	/** product name → id; filled once per stand-in (per test class). */
	static Map<String, String> ids;
	static String sarees, kurtis;

	@Before
	public void freshProcessState() throws Exception {
		DashboardActivity.firstclick = true; DashboardActivity.secondclick = false; DashboardActivity.list = "list";
		AllProduct.firstclick = true; AllProduct.secondclick = false; AllProduct.list = "list"; AllProduct.fromscreen = false;
		PublicProducts.firstclick = true; PublicProducts.secondclick = false; PublicProducts.list = "list"; PublicProducts.fromscreen = false;
		PrivateProducts.firstclick = true; PrivateProducts.secondclick = false; PrivateProducts.list = "list"; PrivateProducts.fromscreen = false;
		AllProductWithCategoryActivity.cat_click = true;
		LazyAdapter.noflag = false;
		ProductDetailActivity.no_product = "";
		if (ids == null) {
			catalogue();
		}
	}

	@BeforeClass
	public static void newStandIn() {
		ids = null;
	}

	/**
	 * Sarees: Silk Saree 1..8 (public), Private Lehenga (private), Hidden Dupatta (hidden).
	 * Kurtis: Cotton Kurti 1..4 (public; Kurti 4 without a price, a unit or an image).
	 * Listed newest first, so the dashboard's first page is Kurti 4..1 then Saree 8..3.
	 */
	static void catalogue() {
		ids = new HashMap<String, String>();
		sarees = call("add_category", "name", "Sarees").optString("cat_id");
		kurtis = call("add_category", "name", "Kurtis").optString("cat_id");
		String img = jpeg(Color.BLUE);
		for (int i = 1; i <= 8; i++) {
			product("Silk Saree " + i, sarees, String.valueOf(1000 + i), "piece", "1", "0", img);
		}
		product("Private Lehenga", sarees, "5000", "piece", "0", "0", img);
		product("Hidden Dupatta", sarees, "300", "piece", "1", "1", img);
		for (int i = 1; i <= 3; i++) {
			product("Cotton Kurti " + i, kurtis, String.valueOf(400 + i), "meter", "1", "0", img);
		}
		product("Cotton Kurti 4", kurtis, "0", "", "1", "0", "");
	}

	static String product(String name, String cat, String rate, String unit, String privacy, String hidden, String img) {
		JSONObject r = call("add_product", "product_name", name, "category_id", cat, "rate", rate, "unit_name", unit,
				"product_desc", name + " description", "qty", "25", "is_qty_display", "1", "product_visible", hidden,
				"privacy_type", privacy, "wholesale_only", "0", "catalog_id", "", "product_image", img);
		assertEquals(r.toString(), "1", r.optString("response_code"));
		ids.put(name, r.optString("product_id"));
		return r.optString("product_id");
	}

	/** A small JPEG of one colour, base64 as the admin screens send product_image. */
	static String jpeg(int color) {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Registers, activates through the mailed link and logs in a customer, then stores what Loginactivity stores. */
	static String loginCustomer(String email) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String device = Commonfunction.getDeviceId(ctx);
		call("register", "name", "Asha", "email", email, "password", "secret1", "deviceid", device, "device_type", "android");
		Matcher m = Pattern.compile("(http://\\S+/activate\\?code=\\w+)").matcher(serverLog());
		String link = null;
		while (m.find()) link = m.group(1);
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		InputStream in = c.getInputStream();
		while (in.read() != -1) { }
		in.close();
		JSONObject r = call("login", "email", email, "password", "secret1", "deviceid", device, "device_type", "android",
				"device_token", "", "admin_id", "1");
		assertEquals(r.toString(), "1", r.getString("response_code"));
		UsersessionmanagerPreferences p = new UsersessionmanagerPreferences(ctx);
		p.setUserEmail(email);
		p.setUserPassword("secret1");
		p.setUserID(r.getString("user_id"));
		p.setUserName(r.getString("name"));
		p.setUserType(r.getString("user_type"));
		p.setUserLogin(true);
		return r.getString("user_id");
	}

	/** Product names in the rows an adapter view shows (header and footer rows left out). */
	static String names(AdapterView<?> v) {
		StringBuilder sb = new StringBuilder();
		int headers = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0;
		int footers = v instanceof ListView ? ((ListView) v).getFooterViewsCount() : 0;
		for (int i = headers; i < v.getAdapter().getCount() - footers; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> row = (HashMap<String, String>) v.getAdapter().getItem(i);
			sb.append(sb.length() > 0 ? "," : "").append(row.get("product_name"));
		}
		return sb.toString();
	}

	/** The row view the adapter builds for position (after headers), as the screen draws it. */
	static View row(AdapterView<?> v, int index) {
		int headers = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0;
		return v.getAdapter().getView(index + headers, null, v);
	}

	/** A tap on the row at index (after headers), as the list reports it to its listener. */
	static void tap(AdapterView<?> v, int index) {
		int headers = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0;
		int pos = index + headers;
		assertTrue(v.performItemClick(row(v, index), pos, v.getAdapter().getItemId(pos)));
	}

	/** A layout pass of the screen (what the device's next frame does for views that asked for one). */
	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The product names the list's drawn rows show, after a layout pass. */
	static String shown(Activity a, ViewGroup list) {
		layout(a);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(R.id.product_name);
			if (name != null) sb.append(sb.length() > 0 ? "," : "").append(((android.widget.TextView) name).getText());
		}
		return sb.toString();
	}

	/** A finger dragging the list down (scrolling it back to its top, then pulling on) and letting go. */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		int y = 5;
		for (int i = 1; i <= 150; i++) {
			y += 20;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		assertTrue("no screen started", i != null);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	static int drawableRes(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
