/*
 * Shared setup and helpers for the wholesale and cart tests. seed() runs once per class and adds
 * two categories, eleven live catalogs and one catalog that is never published. It keeps their ids
 * in static fields that subclasses read, and tests refill those fields by calling seed() again
 * after a server restart. The data helpers post to the server through call() and return the new
 * id. The app helpers read the cart preferences, open screens, wait for their progress dialogs and
 * find dialogs through Robolectric's record of the latest dialog.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.costum.android.widget.PullAndLoadListView;
import com.raltafen.surattextile.adapter.WhLazyAdapter;
import com.raltafen.surattextile.adapter.WhadminLeftmenuadapter;
import com.raltafen.surattextile.adapter.Whleftmenuadapter;
import com.raltafen.surattextile.adapter.WhsubadminLeftmenuadapter;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.MyWholesalecartPreference;
import com.raltafen.surattextile.utils.MycartPreference;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Catalogs, products and accounts made through the stand-in's endpoints, plus the steps the
 * wholesale and cart tests share.
 */
public abstract class WholesaleTestSupport extends BackendTestBase {
	/**
	 * Base64 text sent as the image of every catalog and of each product made with product();
	 * plainProduct() sends none.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	/**
	 * Ids filled by seed(); silkImage holds the catalog_image value the server returns for Silk
	 * Line.
	 */
	static String sarees, suits, silk, cotton, silkImage;

	@BeforeClass
	public static void seed() throws Exception {
		sarees = category("Sarees");
		suits = category("Suits");
		// Nine one-piece catalogs plus Cotton Days and Silk Line make eleven live catalogs at
		// seeding, one more than the wholesale list's first page of ten, so a second page exists.
		for (int i = 1; i <= 9; i++) {
			live(catalog("Bulk " + i, suits, "100", 1, "B-" + i, "bulk"));
		}
		cotton = catalog("Cotton Days", suits, "800", 1, "CD-2", "Daily cotton");
		product("Cotton One", suits, cotton);
		live(cotton);
		silk = catalog("Silk Line", sarees, "1200", 2, "SL-1", "Pure silk set");
		product("Silk Red", sarees, silk);
		product("Silk Blue", sarees, silk);
		live(silk);
		// Hidden Set is never made live, so it stays out of the wholesale list.
		product("Hidden One", suits, catalog("Hidden Set", suits, "500", 1, "H-1", "not live"));
		silkImage = call("get_catalog_detail", "catalog_id", silk).getJSONArray("data").getJSONObject(0)
				.getString("catalog_image");
	}

	// ---------------------------------------------------------------- data, as the admin screens send it
	static String category(String name) throws Exception {
		return call("add_category", "name", name).getString("cat_id");
	}

	/**
	 * qty is sent as text; the method returns the server's catalog_id.
	 */
	static String catalog(String name, String cat, String rate, int qty, String code, String desc) throws Exception {
		return call("add_catalog", "catalog_name", name, "category_id", cat, "rate", rate, "qty", "" + qty,
				"catalog_code", code, "catalog_desc", desc, "catalog_image", PNG).getString("catalog_id");
	}

	static String product(String name, String cat, String catalogId) throws Exception {
		return call("add_product", "product_name", name, "category_id", cat, "rate", "100", "qty", "5",
				"unit_name", "pc", "privacy_type", "1", "catalog_id", catalogId, "product_image", PNG)
				.getString("product_id");
	}

	/**
	 * An empty catalog_id makes a product that belongs to no catalog; wholesaleOnly is sent as the
	 * wholesale_only flag, "0" or "1" in these tests.
	 */
	static String plainProduct(String name, String rate, String wholesaleOnly) throws Exception {
		return call("add_product", "product_name", name, "category_id", sarees, "rate", rate, "qty", "5",
				"unit_name", "pc", "privacy_type", "1", "wholesale_only", wholesaleOnly, "catalog_id", "")
				.getString("product_id");
	}

	static void live(String catalogId) {
		call("make_catalog_live", "catalog_id", catalogId);
	}

	// ---------------------------------------------------------------- app helpers
	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static UsersessionmanagerPreferences session() {
		return new UsersessionmanagerPreferences(ctx());
	}

	static JSONArray wholesaleCart() throws Exception {
		return new JSONArray(new MyWholesalecartPreference(ctx()).getCartArray());
	}

	static JSONArray retailCart() throws Exception {
		return new JSONArray(new MycartPreference(ctx()).getCartArray());
	}

	/** A retail item as ProductDetailActivity's add-to-cart stores it. */
	static void putRetailItem(String pid, String name, String rate, String qty) throws Exception {
		// The total is qty × rate as a float string, so qty "1" and rate "99.5" store "99.5". The
		// item is appended to the array read fresh from the preference, which keeps earlier items.
		JSONObject o = new JSONObject().put(Constant_strings.PRODUCT_ID, pid).put(Constant_strings.PRODUCT_NAME, name)
				.put(Constant_strings.RATE, rate).put(Constant_strings.PRODUCT_QTY, qty)
				.put(Constant_strings.PRODUCT_TOTAL_AMOUNT, String.valueOf(Float.parseFloat(qty) * Float.parseFloat(rate)))
				.put(Constant_strings.PRODUCT_VISIBLE, "1").put(Constant_strings.WHOLESALE_ONLY, "0").put("finalurl", "");
		new MycartPreference(ctx()).saveCartArray(retailCart().put(o).toString());
	}

	/** Starts a screen and waits until the progress dialog its first load opened is dismissed. */
	static <T extends Activity> T startAndSettle(Class<T> cls, Intent intent) throws Exception {
		// The dialog shown before the start is recorded so that a dialog left over from an earlier
		// screen is not taken for this screen's progress dialog; if no new dialog appears, the
		// method returns at once.
		Dialog before = latestDialog();
		T a = start(cls, intent);
		Dialog p = latestDialog();
		if (p != null && p != before) {
			await(() -> !p.isShowing());
		}
		return a;
	}

	static WholesaleActivity wholesale() throws Exception {
		WholesaleActivity a = startAndSettle(WholesaleActivity.class, new Intent());
		// WhLazyAdapter.items is static, shared by every list instance, and holds ten rows once
		// the first page has loaded.
		await(() -> WhLazyAdapter.items != null && WhLazyAdapter.items.size() == 10);
		return a;
	}

	/** Taps the catalog row of that name in the wholesale list and opens the detail it starts. */
	static CatalogDetailActivity openCatalog(WholesaleActivity a, String name) throws Exception {
		PullAndLoadListView list = (PullAndLoadListView) a.findViewById(R.id.wholesale_product_list);
		int p = 0;
		// A linear search by name; a name missing from the loaded items runs past the end and
		// throws.
		while (!name.equals(WhLazyAdapter.items.get(p).get(Constant_strings.CATALOG_NAME))) {
			p++;
		}
		// List positions are one ahead of item indices, so item p is clicked at p + 1, with the
		// adapter's id for that position.
		list.performItemClick(null, p + 1, list.getAdapter().getItemId(p + 1));
		Intent i = nextStarted(a);
		assertEquals(CatalogDetailActivity.class.getName(), i.getComponent().getClassName());
		return startAndSettle(CatalogDetailActivity.class, i);
	}

	static void addToWholesaleCart(String name) throws Exception {
		CatalogDetailActivity d = openCatalog(wholesale(), name);
		// btn_ok on the catalog detail adds the catalog to the cart that wholesaleCart() reads.
		d.findViewById(R.id.btn_ok).performClick();
	}

	static Object menuAdapter(WholesaleActivity a) throws Exception {
		// The side-menu drawer is held in the private field mMenuDrawer, so it is read by
		// reflection; its menu view is a ListView, and that list's adapter is returned.
		java.lang.reflect.Field f = WholesaleActivity.class.getDeclaredField("mMenuDrawer");
		f.setAccessible(true);
		return ((ListView) ((MenuDrawer) f.get(a)).getMenuView()).getAdapter();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The country picker's list, once the picker is open and its countries have come. */
	static ListView countryList() throws Exception {
		await(() -> latestDialog() != null && latestDialog().findViewById(R.id.country_listview) != null
				&& ((ListView) latestDialog().findViewById(R.id.country_listview)).getAdapter() != null);
		return (ListView) latestDialog().findViewById(R.id.country_listview);
	}

	/** The message of the latest app dialog, or "" while the latest is a progress dialog. */
	static String dialogText() {
		// Only the app's own message dialogs have a text_msg view; a progress dialog or no dialog
		// gives "", so await() can poll this without throwing.
		View v = latestDialog() == null ? null : latestDialog().findViewById(R.id.text_msg);
		return v == null ? "" : text(v);
	}

	static void yes() {
		// Throws if no dialog has been shown; call it right after a tap that opens a yes/no
		// dialog.
		latestDialog().findViewById(R.id.btn_yes).performClick();
	}

	/** Registers and activates an account through the mailed link, as a user would. */
	static void account(String email) throws Exception {
		// Each account gets the password secret1, which login() types.
		call("register", "name", "Buyer", "email", email, "password", "secret1", "deviceid",
				com.raltafen.surattextile.utils.Commonfunction.getDeviceId(ctx()));
		// The activation code is read from the server log after this email; the loop keeps the
		// last match, so the latest registration for that address wins.
		Matcher m = Pattern.compile(Pattern.quote(email) + ".*?activate\\?code=([0-9a-f]+)").matcher(serverLog());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		// Opening the stream and reading one byte is enough to send the GET request that activates
		// the account.
		try (InputStream in = new URL(BASE + "/activate?code=" + code).openStream()) {
			in.read();
		}
	}

	/** Logs in on the login screen (opened with the given intent); returns what it started. */
	static Intent login(Intent intent, String email) throws Exception {
		Loginactivity l = start(Loginactivity.class, intent);
		((EditText) l.findViewById(R.id.email_id)).setText(email);
		((EditText) l.findViewById(R.id.password)).setText("secret1");
		// Waits first for the session to be marked logged in and then for the login screen to
		// finish, before reading the activity it started.
		l.findViewById(R.id.login).performClick();
		await(() -> session().getUserLogin());
		await(() -> l.isFinishing());
		return nextStarted(l);
	}

	/**
	 * Catalog names in the current order of the static item list.
	 */
	static List<String> names() {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < WhLazyAdapter.items.size(); i++) {
			n.add(WhLazyAdapter.items.get(i).get(Constant_strings.CATALOG_NAME));
		}
		return n;
	}

}
