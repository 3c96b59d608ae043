/*
 * Robolectric tests that drive the admin's catalog and product screens through clicks, typing and
 * started intents, against a backend reached through call with a service name and key/value pairs.
 * Each test logs in as the admin and stores the session in preferences, so the screens act as that
 * admin. Started screens are not launched automatically: a test captures each intent with started
 * and then starts the activity itself. Checks look both at the screens' static row lists and
 * adapters and at the backend's own replies.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.costum.android.widget.PullAndLoadListView;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin's catalog and product screens, driven through the app itself. */
public class AdminCatalogProductTest extends BackendTestBase {

	/**
	 * Static, so one Sarees category is shared by every test in the class; the offline test makes
	 * its own and resets this to null afterwards.
	 */
	static String catId;


	@Before
	public void login() throws Exception {
		// the screens' static flags live as long as the process; each test starts as a fresh one
		AdminCatalogView.hiddenflag = false;
		com.raltafen.surattextile.adapter.AdminCatalogViewAdapter.hiddenflag = false;
		// The reply supplies user_id and user_type, which are written to the session preferences
		// together with the credentials, so screens started afterwards see a logged-in admin.
		JSONObject r = call("login", "email", "admin@surattextile.test", "password", "admin123",
				"deviceid", "test-device", "device_type", "android");
		UsersessionmanagerPreferences p = new UsersessionmanagerPreferences(RuntimeEnvironment.getApplication());
		p.setUserID(r.getString("user_id"));
		p.setUserType(r.getString("user_type"));
		p.setUserEmail("admin@surattextile.test");
		p.setUserPassword("admin123");
		p.setUserLogin(true);
		// Created only while null, so later tests reuse the category made by the first one.
		if (catId == null) {
			catId = call("add_category", "name", "Sarees").getString("cat_id");
		}
	}

	/**
	 * Rate 100 and qty 5 in the shared category; the tests pass "" as catalogId for a product
	 * outside any catalog. Returns the new product_id.
	 */
	static String product(String name, String catalogId) throws Exception {
		return call("add_product", "product_name", name, "category_id", catId, "rate", "100", "qty", "5",
				"catalog_id", catalogId, "product_image", "").getString("product_id");
	}

	/**
	 * The code is "C-" plus the name, e.g. "C-Lot01"; qty is the number of slots the catalog grid
	 * shows, as catalogView checks with "3".
	 */
	static String catalog(String name, String qty) throws Exception {
		return call("add_catalog", "catalog_name", name, "catalog_code", "C-" + name, "category_id", catId,
				"rate", "900", "qty", qty).getString("catalog_id");
	}

	/** Answers the gallery pick the screen asked for with a small JPEG file. */
	static void pickPicture(Activity a) throws Exception {
		// An 8x8 JPEG written to a temp file is enough for the screen to load a picture.
		File f = File.createTempFile("pick", ".jpg");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		a.findViewById(R.id.btn_choose_image).performClick();
		// The click must have asked for an ACTION_PICK result; the answer carries the file's URI
		// as its data, as a gallery reply would.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Builds a fresh row view without recycling, so its buttons act on row i of the adapter's
	 * current rows; while a search is active, i counts filtered rows.
	 */
	static View row(AdapterView<?> list, int i) {
		return ((android.widget.Adapter) unwrap(list)).getView(i, null, list);
	}

	/**
	 * Pull-to-refresh lists wrap the adapter in a HeaderViewListAdapter; unwrapping gives the
	 * app's own adapter, so counts and positions leave out header and footer rows.
	 */
	static Object unwrap(AdapterView<?> list) {
		Object ad = list.getAdapter();
		if (ad instanceof android.widget.HeaderViewListAdapter) {
			return ((android.widget.HeaderViewListAdapter) ad).getWrappedAdapter();
		}
		return ad;
	}

	/**
	 * Waits for the app to start the given screen. The started-activity queue is shared by all
	 * screens and also holds the gallery picks, which are skipped.
	 */
	static Intent started(Class<?> cls) throws Exception {
		// A one-element array, because the lambda can only capture effectively final locals.
		final Intent[] found = new Intent[1];
		await(() -> {
			Intent i;
			// Intents that do not match, such as gallery picks and other screens, are taken off
			// the queue and dropped; the loop stops at the first match, so later intents stay
			// queued.
			while (found[0] == null && (i = app().getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The newest dialog's text_msg; null when no dialog has shown or it has no such view.
	 */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d == null ? null : d.findViewById(R.id.text_msg);
		return v == null ? null : text(v);
	}

	/**
	 * Names in list order, so indexOf gives a position that row() can use.
	 */
	static java.util.List<String> names(java.util.List<HashMap<String, String>> rows) {
		java.util.List<String> n = new java.util.ArrayList<String>();
		for (HashMap<String, String> r : rows) {
			n.add(r.get("name"));
		}
		return n;
	}

	/**
	 * The first row with that name, or null if there is none.
	 */
	static HashMap<String, String> rowNamed(java.util.List<HashMap<String, String>> rows, String name) {
		for (HashMap<String, String> r : rows) {
			if (name.equals(r.get("name"))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The first element of the reply's data array.
	 */
	static JSONObject productDetail(String id) throws Exception {
		return call("get_product_detail", "pro_id", id).getJSONArray("data").getJSONObject(0);
	}

	/** Products: list, add, edit, hide and unhide, search, delete, refresh. */
	@Test
	public void manageProducts() throws Exception {
		// A loose product that serves as the target for the search and delete steps below.
		product("Cotton Kurti", "");
		AdminManageProducts list = start(AdminManageProducts.class);
		// The list loads asynchronously; adminproductlist fills once the reply has arrived.
		await(() -> rowNamed(AdminManageProducts.adminproductlist, "Cotton Kurti") != null);

		// add
		list.findViewById(R.id.btn_add_product).performClick();
		Intent add = started(AdminAddProduct.class);
		AdminAddProduct form = start(AdminAddProduct.class, add);
		// Waits for the spinner to hold more than one entry, so that setSelection(1) has a
		// category to pick.
		await(() -> ((Spinner) form.findViewById(R.id.spinner_category)).getCount() > 1);
		type(form, R.id.edit_product_name, "Silk Saree");
		type(form, R.id.edit_rate, "1250");
		type(form, R.id.edit_unit, "piece");
		((Spinner) form.findViewById(R.id.spinner_category)).setSelection(1);
		pickPicture(form);
		assertNotNull(AdminAddProduct.bm);
		form.findViewById(R.id.btn_save).performClick();
		// After a successful save the form finishes and starts the list again; that intent is
		// captured next.
		await(() -> form.isFinishing());
		Intent back = started(AdminManageProducts.class);
		list = start(AdminManageProducts.class, back);
		await(() -> rowNamed(AdminManageProducts.adminproductlist, "Silk Saree") != null);
		assertEquals("1250", rowNamed(AdminManageProducts.adminproductlist, "Silk Saree").get("rate"));
		// An uploaded picture gives a product_img containing "thumb_p_".
		assertTrue(rowNamed(AdminManageProducts.adminproductlist, "Silk Saree").get("product_img").contains("thumb_p_"));

		// edit
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.list_product);
		// With no search active, the position in adminproductlist equals the adapter position.
		int i = names(AdminManageProducts.adminproductlist).indexOf("Silk Saree");
		row(lv, i).findViewById(R.id.btn_edit).performClick();
		AdminUpdateProduct edit = start(AdminUpdateProduct.class, started(AdminUpdateProduct.class));
		assertEquals("Silk Saree", text(edit.findViewById(R.id.edit_product_name)));
		assertFalse(com.raltafen.surattextile.adapter.AdminAllproductAdapter.flag);
		// The spinner is set to the product's category only after the categories have loaded.
		await(() -> ((Spinner) edit.findViewById(R.id.spinner_category)).getSelectedItemPosition() > 0);
		type(edit, R.id.edit_product_name, "Silk Saree Red");
		type(edit, R.id.edit_rate, "1300");
		edit.findViewById(R.id.btn_save).performClick();
		await(() -> edit.isFinishing());
		list = start(AdminManageProducts.class, started(AdminManageProducts.class));
		await(() -> rowNamed(AdminManageProducts.adminproductlist, "Silk Saree Red") != null);
		HashMap<String, String> red = rowNamed(AdminManageProducts.adminproductlist, "Silk Saree Red");
		assertEquals("1300", red.get("rate"));
		// Saving without picking a new picture keeps the existing thumbnail.
		assertTrue(red.get("product_img").contains("thumb_p_"));

		// hide, then unhide
		lv = (AdapterView<?>) list.findViewById(R.id.list_product);
		i = names(AdminManageProducts.adminproductlist).indexOf("Silk Saree Red");
		View r = row(lv, i);
		ToggleButton t = (ToggleButton) r.findViewById(R.id.toggleButton1);
		// For products, checked means visible; a hidden product has product_visible "1" and a
		// visible one "0".
		assertTrue(t.isChecked());
		t.performClick();
		await(() -> "Product hidden successfully.".equals(dialogText()));
		assertEquals("1", productDetail(red.get("product_id")).getString("product_visible"));
		// The row map is updated in place as well as on the server; red is the very map held in
		// the list.
		assertEquals("1", red.get("product_visible"));
		// A freshly built row must show the new state.
		t = (ToggleButton) row(lv, i).findViewById(R.id.toggleButton1);
		assertFalse(t.isChecked());
		t.performClick();
		await(() -> "Product is visible now.".equals(dialogText()));
		assertEquals("0", productDetail(red.get("product_id")).getString("product_visible"));
		assertEquals("0", red.get("product_visible"));

		// search
		EditText search = (EditText) list.findViewById(R.id.edit_search);
		search.setText("kurti");
		// settle gives the filter time to publish its result. Only Cotton Kurti contains "kurti"
		// case-insensitively, so one row remains.
		settle(200);
		ListAdapter ad = (ListAdapter) unwrap(lv);
		assertEquals(1, ad.getCount());

		// delete
		search.setText("");
		// Clearing the search restores every row, so positions in adminproductlist match the
		// adapter again.
		settle(200);
		i = names(AdminManageProducts.adminproductlist).indexOf("Cotton Kurti");
		String kurti = AdminManageProducts.adminproductlist.get(i).get("product_id");
		// Delete asks first; the confirm dialog names the product.
		row(lv, i).findViewById(R.id.btn_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(text(confirm.findViewById(R.id.text_msg)).startsWith("Are you sure you want to Delete Cotton Kurti"));
		confirm.findViewById(R.id.btn_yes).performClick();
		await(() -> "Product deleted successfully.".equals(dialogText()));
		// The backend answers response_code "0" for a product that no longer exists.
		assertEquals("0", call("get_product_detail", "pro_id", kurti).getString("response_code"));
		assertNull(rowNamed(AdminManageProducts.adminproductlist, "Cotton Kurti")); // paging builds on it
		search.setText("kurti");
		settle(200);
		// The expression is 0 when the filtered list is empty and also when no shown row is named
		// Cotton Kurti.
		assertEquals(0, ((android.widget.Adapter) unwrap(lv)).getCount() == 0 ? 0 : countNamed(lv, "Cotton Kurti"));

		// filter by category
		String kurtis = call("add_category", "name", "Kurtis").getString("cat_id");
		call("add_product", "product_name", "Chikan Kurti", "category_id", kurtis, "rate", "450");
		list.findViewById(R.id.layout_category).performClick();
		ListView cats = (ListView) list.findViewById(R.id.cat_listview);
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() >= 3);
		// The last entry is the new Kurtis category, so the list narrows to Chikan Kurti alone.
		cats.performItemClick(null, cats.getAdapter().getCount() - 1, cats.getAdapter().getCount() - 1);
		await(() -> AdminManageProducts.adminproductlist.size() == 1
				&& "Chikan Kurti".equals(AdminManageProducts.adminproductlist.get(0).get("name")));
		assertEquals("Kurtis", text(list.findViewById(R.id.category_name)));
		// Entry 0 brings back every category, as the reappearance of Silk Saree Red from Sarees
		// shows.
		cats.performItemClick(null, 0, 0);
		await(() -> rowNamed(AdminManageProducts.adminproductlist, "Silk Saree Red") != null);

		// refresh brings in a product added elsewhere
		search.setText("");
		// Added behind the screen's back, so only the pull-to-refresh can bring it in.
		product("Linen Shirt", "");
		((com.costum.android.widget.PullAndLoadListView) lv).onRefresh();
		await(() -> rowNamed(AdminManageProducts.adminproductlist, "Linen Shirt") != null);
		search.setText("linen");
		settle(200);
		// Exactly once: the refresh must not leave a duplicate row.
		assertEquals(1, countNamed(lv, "Linen Shirt"));
	}

	/** The catalog list, paging, search, refresh, hide and unhide. */
	@Test
	public void manageCatalogs() throws Exception {
		// Eleven catalogs, Lot01 to Lot11 through %02d, with four slots each.
		for (int n = 1; n <= 11; n++) {
			catalog(String.format("Lot%02d", n), "4");
		}
		AdminManageCatalog list = start(AdminManageCatalog.class);
		// The first page stops at 10 rows, so onLoadMore has to fetch the next page before Lot01
		// appears.
		await(() -> AdminManageCatalog.admincataloglist.size() == 10);
		com.costum.android.widget.PullAndLoadListView lv =
				(com.costum.android.widget.PullAndLoadListView) list.findViewById(R.id.listcatalog_product);
		lv.onLoadMore();
		await(() -> rowNamed(AdminManageCatalog.admincataloglist, "Lot01") != null);

		// hide toggle: checked = hidden; a new catalog is hidden
		int i = names(AdminManageCatalog.admincataloglist).indexOf("Lot11");
		HashMap<String, String> lot = AdminManageCatalog.admincataloglist.get(i);
		ToggleButton t = (ToggleButton) row(lv, i).findViewById(R.id.toggleButton1);
		assertTrue(t.isChecked());
		t.performClick();
		await(() -> "Catalog is live now.".equals(dialogText()));
		assertEquals("0", lot.get("catalog_visible"));
		assertFalse(((ToggleButton) row(lv, i).findViewById(R.id.toggleButton1)).isChecked());
		// The front list shows only live catalogs.
		assertTrue(call("get_catalog_list_front").toString().contains("Lot11"));
		row(lv, i).findViewById(R.id.toggleButton1).performClick();
		await(() -> "Catalog hidden successfully.".equals(dialogText()));
		assertEquals("1", lot.get("catalog_visible"));
		assertEquals("1", call("get_catalog_detail", "catalog_id", lot.get("catalog_id"))
				.getJSONArray("data").getJSONObject(0).getString("catalog_show"));

		// search (prefix), refresh, search again
		EditText search = (EditText) list.findViewById(R.id.edit_search);
		// "lot1" matches only Lot10 and Lot11, because "lot01" does not contain it, which gives 2
		// rows.
		search.setText("lot1");
		settle(200);
		assertEquals(2, ((android.widget.Adapter) unwrap(lv)).getCount());
		catalog("Lot12", "2");
		// The refresh runs while a search text is set; searching again must find Lot12 once.
		lv.onRefresh();
		await(() -> rowNamed(AdminManageCatalog.admincataloglist, "Lot12") != null);
		search.setText("lot12");
		settle(200);
		assertEquals(1, countNamed(lv, "Lot12"));
	}

	/** Add a catalog from the list's button, then edit it from its row. */
	@Test
	public void addAndEditCatalog() throws Exception {
		AdminManageCatalog list = start(AdminManageCatalog.class);
		// Gives the list time to load before the add button is used.
		settle(300);
		list.findViewById(R.id.btn_add_catalog).performClick();
		AdminAddCatalog form = start(AdminAddCatalog.class, started(AdminAddCatalog.class));
		await(() -> ((Spinner) form.findViewById(R.id.spinner_category)).getCount() > 1);
		type(form, R.id.edit_catalog_name, "Wedding Set");
		type(form, R.id.edit_catalog_code, "WS-1");
		type(form, R.id.edit_description, "Six silk sarees");
		type(form, R.id.edit_rate, "5400");
		type(form, R.id.edit_no_of_products, "6");
		((Spinner) form.findViewById(R.id.spinner_category)).setSelection(1);
		pickPicture(form);
		form.findViewById(R.id.btn_save).performClick();
		await(() -> form.isFinishing());
		Intent back = started(AdminManageCatalog.class);
		list = start(AdminManageCatalog.class, back);
		await(() -> rowNamed(AdminManageCatalog.admincataloglist, "Wedding Set") != null);
		HashMap<String, String> ws = rowNamed(AdminManageCatalog.admincataloglist, "Wedding Set");
		// A new catalog starts hidden, with catalog_visible "1".
		assertEquals("1", ws.get("catalog_visible"));
		assertEquals("WS-1", ws.get("code"));
		// An uploaded picture gives a catalog_img containing "c_".
		assertTrue(ws.get("catalog_img").contains("c_"));

		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.listcatalog_product);
		row(lv, names(AdminManageCatalog.admincataloglist).indexOf("Wedding Set")).findViewById(R.id.btn_edit).performClick();
		AdminUpdateCatalog edit = start(AdminUpdateCatalog.class, started(AdminUpdateCatalog.class));
		assertFalse(com.raltafen.surattextile.adapter.AdminAllCatalogAdapter.flag);
		assertEquals("6", text(edit.findViewById(R.id.edit_no_of_products)));
		// The edit screen must preselect position 1, the category picked when the catalog was
		// added.
		await(() -> ((Spinner) edit.findViewById(R.id.spinner_category)).getSelectedItemPosition() == 1);
		type(edit, R.id.edit_catalog_name, "Wedding Set Gold");
		type(edit, R.id.edit_rate, "6000");
		edit.findViewById(R.id.btn_save).performClick();
		await(() -> edit.isFinishing());
		start(AdminManageCatalog.class, started(AdminManageCatalog.class));
		await(() -> rowNamed(AdminManageCatalog.admincataloglist, "Wedding Set Gold") != null);
		// The catalog rate comes back with two decimals, so the typed 6000 reads "6000.00".
		assertEquals("6000.00", rowNamed(AdminManageCatalog.admincataloglist, "Wedding Set Gold").get("rate"));
	}

	/**
	 * A fresh tile view, built without recycling, for the grid position i.
	 */
	static View tile(android.widget.GridView g, int i) {
		return g.getAdapter().getView(i, null, g);
	}

	static String tileName(android.widget.GridView g, int i) {
		return text(tile(g, i).findViewById(R.id.product_name));
	}

	/** The catalog's grid: add into an empty slot, edit, make live, hide and delete a product. */
	@Test
	public void catalogView() throws Exception {
		// Three slots and one product, so the grid shows the product first, followed by empty "Add
		// Product" slots.
		String kid = catalog("Festive", "3");
		product("Festive One", kid);
		AdminManageCatalog list = start(AdminManageCatalog.class);
		await(() -> rowNamed(AdminManageCatalog.admincataloglist, "Festive") != null);
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.listcatalog_product);
		row(lv, names(AdminManageCatalog.admincataloglist).indexOf("Festive")).performClick();
		AdminCatalogView view = start(AdminCatalogView.class, started(AdminCatalogView.class));
		// The grid is static on the screen and is read again after each restart; the array lets
		// the lambdas see the replacement.
		final android.widget.GridView[] g = { AdminCatalogView.grid_catalog };
		await(() -> g[0].getAdapter() != null && g[0].getAdapter().getCount() == 3);
		assertEquals("Festive One", tileName(g[0], 0));
		assertEquals("Add Product", tileName(g[0], 1));
		// An empty slot cannot be deleted.
		assertFalse(tile(g[0], 2).findViewById(R.id.btn_delete).isEnabled());

		// add into the empty slot
		tile(g[0], 1).performClick();
		Intent add = started(AdminAddProduct.class);
		// Adding from a slot passes isCatalog, and the form then disables the category spinner.
		assertTrue(add.getBooleanExtra("isCatalog", false));
		AdminAddProduct form = start(AdminAddProduct.class, add);
		assertFalse(form.findViewById(R.id.spinner_category).isEnabled());
		type(form, R.id.edit_product_name, "Festive Two");
		pickPicture(form);
		form.findViewById(R.id.btn_save).performClick();
		await(() -> form.isFinishing());
		view = start(AdminCatalogView.class, started(AdminCatalogView.class));
		g[0] = AdminCatalogView.grid_catalog;
		await(() -> g[0].getAdapter() != null && "Festive Two".equals(tileName(g[0], 1)));
		assertEquals("Add Product", tileName(g[0], 2));

		// edit a filled slot
		tile(g[0], 1).performClick();
		AdminUpdateProduct edit = start(AdminUpdateProduct.class, started(AdminUpdateProduct.class));
		assertFalse(com.raltafen.surattextile.adapter.AdminCatalogViewAdapter.flag);
		type(edit, R.id.edit_product_name, "Festive Two Blue");
		edit.findViewById(R.id.btn_save).performClick();
		await(() -> edit.isFinishing());
		view = start(AdminCatalogView.class, started(AdminCatalogView.class));
		g[0] = AdminCatalogView.grid_catalog;
		await(() -> g[0].getAdapter() != null && "Festive Two Blue".equals(tileName(g[0], 1)));
		// The second product in the catalog's list must carry the catalog's id, so the edit kept
		// it in the catalog.
		assertEquals(kid, productDetail(call("get_catalog_products", "catalog_id", kid).getJSONArray("products")
				.getJSONObject(1).getString("product_id")).getString("catalog_id"));

		// make it live
		assertEquals(View.VISIBLE, AdminCatalogView.make_it_live.getVisibility());
		AdminCatalogView.make_it_live.performClick();
		await(() -> "Your catalog is live now.".equals(dialogText()));
		assertEquals(View.VISIBLE, AdminCatalogView.make_it_live_disable.getVisibility());
		assertTrue(call("get_catalog_list_front").toString().contains("Festive"));

		// hiding a product hides the catalog again
		ToggleButton t = (ToggleButton) tile(g[0], 0).findViewById(R.id.toggleButton1);
		assertTrue(t.isChecked());
		t.performClick();
		await(() -> "Product hidden. Its catalog has been hidden too.".equals(dialogText()));
		assertFalse(((ToggleButton) tile(g[0], 0).findViewById(R.id.toggleButton1)).isChecked());
		assertEquals(View.VISIBLE, AdminCatalogView.make_it_live.getVisibility());
		assertFalse(call("get_catalog_list_front").toString().contains("Festive"));

		// delete a product: its slot is empty again
		tile(g[0], 1).findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		await(() -> "Product deleted successfully. Its catalog has been hidden.".equals(dialogText()));
		await(() -> "Add Product".equals(tileName(AdminCatalogView.grid_catalog, 1)));
	}

	/**
	 * The catalog and product lists: one that started offline fills on a refresh; a refresh pulled while a page
	 * loads ends; a page that found no connection or got no reply leaves the next page askable.
	 */
	@Test
	public void adminListsRecoverFromOfflineStartsAndFailedPages() throws Exception {
		// Starts the server and makes a category on it; the finally block resets catId so the next
		// login makes a new one.
		startServer();
		catId = call("add_category", "name", "Sarees").getString("cat_id");
		try {
			catalog("Spare", "2");
			product("Spare One", "");
			// Both screens start without a connection, so their lists begin empty.
			RetailRulesTest.online(false);
			AdminManageCatalog cl = start(AdminManageCatalog.class);
			AdminManageProducts pl = start(AdminManageProducts.class);
			RetailRulesTest.online(true);
			PullAndLoadListView clv = (PullAndLoadListView) cl.findViewById(R.id.listcatalog_product);
			PullAndLoadListView plv = (PullAndLoadListView) pl.findViewById(R.id.list_product);
			// Once online again, a refresh alone must fill each list.
			clv.onRefresh();
			plv.onRefresh();
			await(() -> unwrap(clv) != null && countNamed(clv, "Spare") == 1
					&& unwrap(plv) != null && countNamed(plv, "Spare One") == 1);

			product("Late One", "");
			// A refresh pulled while a page is loading must end; the second refresh, after
			// settling, must show Late One exactly once.
			plv.onLoadMore();
			plv.onRefresh();
			settle(300);
			plv.onRefresh();
			await(() -> countNamed(plv, "Late One") == 1);

			// Pages asked for offline, and then with the server stopped, must fail without
			// blocking later pages.
			RetailRulesTest.online(false);
			clv.onLoadMore();
			plv.onLoadMore();
			RetailRulesTest.online(true);
			stopServer();
			clv.onLoadMore();
			plv.onLoadMore();
			settle(1000);
			startServer();
			ShadowToast.reset();
			// With the server back, the next page goes through and reports the end through a
			// toast, which shows that the failed pages left paging open.
			clv.onLoadMore();
			await(() -> "No more catalogs.".equals(ShadowToast.getTextOfLatestToast()));
			plv.onLoadMore();
			await(() -> "No more products.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restarts the server if a failure left it stopped, so later tests still have a
			// backend.
			if (server == null) {
				startServer();
			}
			catId = null;
		}
	}

	/**
	 * Counts the rows the adapter shows now, after any filter, whose "name" matches.
	 */
	static int countNamed(AdapterView<?> lv, String name) {
		android.widget.Adapter ad = (android.widget.Adapter) unwrap(lv);
		int n = 0;
		for (int i = 0; i < ad.getCount(); i++) {
			if (name.equals(((HashMap<?, ?>) ad.getItem(i)).get("name"))) {
				n++;
			}
		}
		return n;
	}
}
