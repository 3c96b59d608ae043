/*
 * Exercises the admin's product and catalog forms under Robolectric. Each test starts a screen,
 * fills or clicks its views, then checks the toast or dialog the screen shows and what the backend
 * returns through call. Test data is made through call before a screen starts, so the screen picks
 * it up on its own load, and await polls until an asynchronous load or save has landed. Two
 * categories are added once per class and the Suits id is kept in the static catId, which setUp
 * also copies into AdminCatalogProductTest.catId before every test.
 */
package com.raltafen.surattextile;

import static com.raltafen.surattextile.AdminCatalogProductTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.raltafen.surattextile.utils.Constant_strings;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the admin's catalog and product screens rest on: form checks, pictures, slots, visibility. */
public class AdminFormRulesTest extends BackendTestBase {

	/**
	 * Id of the Suits category, shared by all tests of the class; firstCategoryOfAnEmptyListShows
	 * sets it back to null so the next setUp adds Suits and Sarees again.
	 */
	static String catId;

	@Before
	public void setUp() throws Exception {
		// Static fields keep their values between tests in one JVM, so both flags are cleared here
		// rather than inheriting what an earlier test's screens left.
		AdminCatalogView.hiddenflag = false;
		com.raltafen.surattextile.adapter.AdminCatalogViewAdapter.hiddenflag = false;
		if (catId == null) {
			// Suits goes in first and Sarees second, so a form's category spinner holds a prompt
			// at position 0, Suits at 1 and Sarees at 2; hence the getCount() == 3 waits and
			// setSelection(1) giving catId.
			catId = call("add_category", "name", "Suits").getString("cat_id");
			call("add_category", "name", "Sarees");
		}
		AdminCatalogProductTest.catId = catId;
	}

	static int productCount() throws Exception {
		JSONObject r = call("get_all_products_admin", "category_id", "all");
		// Any response_code other than "1" counts as zero products, so the count also works before
		// any product exists.
		return r.getString("response_code").equals("1") ? r.getJSONArray("data").length() : 0;
	}

	/** Clicks Save and returns the toast it gave (null when the form went to the stand-in). */
	static String save(Activity a) {
		// Cleared first so a toast from an earlier click is not returned; a null result means this
		// click showed no toast.
		ShadowToast.reset();
		a.findViewById(R.id.btn_save).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void productFormChecksEachFieldBeforeSending() throws Exception {
		// The frontcategoryname extra makes the form preselect Sarees once the spinner fills.
		AdminAddProduct form = start(AdminAddProduct.class, new Intent().putExtra("frontcategoryname", "Sarees"));
		Spinner cat = (Spinner) form.findViewById(R.id.spinner_category);
		await(() -> cat.getCount() == 3);
		assertEquals("Sarees", cat.getSelectedItem());
		int before = productCount();
		// The checks run in order: name, category, rate, quantity, picture. Each save fixes only
		// the field before it, so the next message in the chain shows.
		assertEquals("Please enter the product name.", save(form));
		type(form, R.id.edit_product_name, "Chiffon");
		cat.setSelection(0);
		assertEquals("Please select a category.", save(form));
		cat.setSelection(1);
		type(form, R.id.edit_rate, "12a");
		// "12a" does not parse as a number, so the rate check fails.
		assertEquals("Please enter a valid rate.", save(form));
		type(form, R.id.edit_rate, "12.50");
		// "2.5" is refused as a quantity, while an empty quantity at the next step passes and the
		// picture check is reached.
		type(form, R.id.edit_qty, "2.5");
		assertEquals("Please enter a valid quantity.", save(form));
		type(form, R.id.edit_qty, "");
		assertEquals("Please choose a picture.", save(form));
		// None of the refused saves reached the backend.
		assertEquals(before, productCount());
		pickPicture(form);
		// The private radio is stored as privacy_type "0" and the wholesale checkbox as
		// wholesale_only "1", as the asserts below check.
		form.findViewById(R.id.radio_private).performClick();
		form.findViewById(R.id.check_wholesale_only).performClick();
		save(form);
		// A successful save finishes the form.
		await(() -> form.isFinishing());
		JSONObject p = null;
		// The form does not hand back the new id, so the product is found by its name.
		org.json.JSONArray all = call("get_all_products_admin", "category_id", "all").getJSONArray("data");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("name").equals("Chiffon")) {
				p = productDetail(all.getJSONObject(i).getString("product_id"));
			}
		}
		// The rate is stored exactly as typed, "12.50", not reformatted.
		assertEquals("12.50", p.getString("rate"));
		assertEquals("0", p.getString("privacy_type"));
		assertEquals("1", p.getString("wholesale_only"));
		assertEquals(catId, p.getString("category_id"));
	}

	@Test
	public void catalogFormChecksEachFieldAndShowsTheStandInsRefusal() throws Exception {
		// "All" names no category, so the spinner stays on the prompt at position 0.
		AdminAddCatalog form = start(AdminAddCatalog.class, new Intent().putExtra("frontcategoryname", "All"));
		Spinner cat = (Spinner) form.findViewById(R.id.spinner_category);
		await(() -> cat.getCount() == 3);
		assertEquals(0, cat.getSelectedItemPosition());
		// Check order here: name, code, number of products (at least 1, so "0" fails), category,
		// picture.
		assertEquals("Please enter the catalog name.", save(form));
		type(form, R.id.edit_catalog_name, "Bridal");
		assertEquals("Please enter the catalog code.", save(form));
		type(form, R.id.edit_catalog_code, "BR-1");
		type(form, R.id.edit_no_of_products, "0");
		assertEquals("Please enter the number of products (at least 1).", save(form));
		type(form, R.id.edit_no_of_products, "2");
		assertEquals("Please select a category.", save(form));
		cat.setSelection(1);
		assertEquals("Please choose a picture.", save(form));

		// a catalog's size can't go below the products it holds: the stand-in's message, form stays
		String kid = call("add_catalog", "catalog_name", "Bridal Two", "catalog_code", "BR-2", "category_id", catId,
				"qty", "2", "catalog_image", "AQID").getString("catalog_id");
		// Two products fill the catalog's qty of 2.
		product("Bridal Piece A", kid);
		product("Bridal Piece B", kid);
		// The edit screen reads its fields from a list of maps in the admincatalogdetail_list
		// extra; the keys are copied straight from get_catalog_detail.
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject d = call("get_catalog_detail", "catalog_id", kid).getJSONArray("data").getJSONObject(0);
		for (String k : new String[] { "catalog_name", "catalog_code", "catalog_desc", "rate", "qty", "category_name",
				"category_id", "product_count", "catalog_show", "admin_email", "catalog_image" }) {
			map.put(k, d.getString(k));
		}
		java.util.ArrayList<HashMap<String, String>> list = new java.util.ArrayList<HashMap<String, String>>();
		list.add(map);
		AdminUpdateCatalog edit = start(AdminUpdateCatalog.class, new Intent()
				.putExtra("admincatalogdetail_list", list).putExtra(Constant_strings.CATALOG_ID, kid));
		// The edit screen selects the catalog's own category once its spinner loads.
		await(() -> "Suits".equals(((Spinner) edit.findViewById(R.id.spinner_category)).getSelectedItem()));
		// One is below the two products the catalog already holds.
		type(edit, R.id.edit_no_of_products, "1");
		// The local checks all pass, so no toast; the refusal comes back from the backend as a
		// dialog and the screen stays open.
		assertNull(save(edit));
		await(() -> "This catalog already has 2 products.".equals(dialogText()));
		assertFalse(edit.isFinishing());
	}

	/** The picked picture is what the zoom shows; an edit without a new picture keeps the stored one. */
	@Test
	public void picturesZoomAndAreKeptWhenNoneIsPicked() throws Exception {
		AdminAddProduct add = start(AdminAddProduct.class, new Intent());
		pickPicture(add);
		add.findViewById(R.id.product_image).performClick();
		// A newly picked picture on the add form opens the zoom with zoomdetail 1.
		assertEquals(1, started(ImageZoomActivity.class).getIntExtra("zoomdetail", 0));

		String kid = catalog("Zoom Set", "2");
		String pid = call("add_product", "product_name", "Zoom One", "category_id", catId, "catalog_id", kid,
				"product_image", android.util.Base64.encodeToString(new byte[] { 1, 2, 3 }, 0)).getString("product_id");
		String stored = productDetail(pid).getString("product_image");
		AdminCatalogView view = start(AdminCatalogView.class, new Intent().putExtra(Constant_strings.CATALOG_ID, kid)
				.putExtra(Constant_strings.CATALOG_NAME, "Zoom Set").putExtra("category_id", catId).putExtra("cat_name", "Suits"));
		await(() -> AdminCatalogView.grid_catalog.getAdapter() != null);
		// Tile 0 holds the stored product; its click starts AdminUpdateProduct, whose intent is
		// then used to start that screen.
		tile(AdminCatalogView.grid_catalog, 0).performClick();
		AdminUpdateProduct edit = start(AdminUpdateProduct.class, started(AdminUpdateProduct.class));
		// The update screen copies the stored picture and the product id into its statics
		// product_img and productid2.
		assertEquals(stored, AdminUpdateProduct.product_img);
		assertEquals(pid, AdminUpdateProduct.productid2);
		edit.findViewById(R.id.product_image).performClick();
		// With no new picture picked, clicking the picture on the edit screen opens the
		// ACTION_PICK picker instead of the zoom.
		assertEquals(android.content.Intent.ACTION_PICK, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
		type(edit, R.id.edit_product_name, "Zoom One Edited");
		save(edit);
		await(() -> edit.isFinishing());
		// Saving without a new picture keeps the stored picture and the catalog link.
		assertEquals(stored, productDetail(pid).getString("product_image"));
		assertEquals(kid, productDetail(pid).getString("catalog_id"));

		AdminUpdateProduct edit2 = start(AdminUpdateProduct.class, edit.getIntent());
		pickPicture(edit2);
		edit2.findViewById(R.id.product_image).performClick();
		// After a new pick, the edit screen opens the zoom with zoomdetail 3 and holds the picture
		// in bm.
		assertEquals(3, started(ImageZoomActivity.class).getIntExtra("zoomdetail", 0));
		assertNotNull(AdminUpdateProduct.bm);
	}

	/** A full catalog has no empty slot; a slot form for a catalog filled meanwhile gets the refusal. */
	@Test
	public void catalogSlotsFollowItsSize() throws Exception {
		// Size 2 with one product leaves exactly one empty slot.
		String kid = catalog("Pair", "2");
		product("Pair Left", kid);
		AdminCatalogView view = start(AdminCatalogView.class, new Intent().putExtra(Constant_strings.CATALOG_ID, kid)
				.putExtra(Constant_strings.CATALOG_NAME, "Pair").putExtra("category_id", catId).putExtra("cat_name", "Suits"));
		await(() -> AdminCatalogView.grid_catalog.getAdapter() != null);
		// The grid shows as many tiles as the catalog's size: one product plus one empty slot.
		assertEquals(2, AdminCatalogView.grid_catalog.getAdapter().getCount());
		// Tile 1 is the empty slot; it opens the add form with the catalog's category, Suits,
		// selected.
		tile(AdminCatalogView.grid_catalog, 1).performClick();
		AdminAddProduct form = start(AdminAddProduct.class, started(AdminAddProduct.class));
		assertEquals("Suits", ((Spinner) form.findViewById(R.id.spinner_category)).getSelectedItem());
		// The catalog is filled behind the open form's back, so its save meets a full catalog.
		product("Pair Right", kid);
		type(form, R.id.edit_product_name, "Pair Third");
		pickPicture(form);
		save(form);
		// The backend refuses with a dialog and the form stays open.
		await(() -> "This catalog already has all its 2 products.".equals(dialogText()));
		assertFalse(form.isFinishing());
		AdminCatalogView full = start(AdminCatalogView.class, view.getIntent());
		await(() -> AdminCatalogView.grid_catalog.getAdapter() != null);
		// Still two tiles, with slot 1 now the product added directly, so no empty slot remains.
		assertEquals(2, AdminCatalogView.grid_catalog.getAdapter().getCount());
		assertEquals("Pair Right", tileName(AdminCatalogView.grid_catalog, 1));
	}

	/** Making a catalog live in its view shows on the list's row; deleting one of its products hides it. */
	@Test
	public void catalogVisibilityFollowsTheCatalogViewAndProductDeletes() throws Exception {
		String kid = catalog("Summer", "1");
		product("Summer Top", kid);
		// A controller is kept so the list screen can be paused, stopped and later restarted to
		// reload its rows.
		ActivityController<AdminManageCatalog> c = Robolectric.buildActivity(AdminManageCatalog.class).setup();
		await(() -> rowNamed(AdminManageCatalog.admincataloglist, "Summer") != null);
		AdapterView<?> lv = (AdapterView<?>) c.get().findViewById(R.id.listcatalog_product);
		// Rows are found by name, since catalogs from other tests share the list.
		row(lv, names(AdminManageCatalog.admincataloglist).indexOf("Summer")).performClick();
		Intent open = started(AdminCatalogView.class);
		c.pause().stop();
		start(AdminCatalogView.class, open);
		// Waits for both the make_it_live button and the grid, so the click below reaches a loaded
		// screen.
		await(() -> AdminCatalogView.make_it_live.getVisibility() == View.VISIBLE && AdminCatalogView.grid_catalog.getAdapter() != null);
		AdminCatalogView.make_it_live.performClick();
		await(() -> "Your catalog is live now.".equals(dialogText()));
		// Restarting the list screen reloads its rows, which now show catalog_visible "0" for the
		// live catalog.
		c.restart().start().resume();
		assertEquals("0", rowNamed(AdminManageCatalog.admincataloglist, "Summer").get("catalog_visible"));

		AdminManageProducts products = start(AdminManageProducts.class);
		await(() -> rowNamed(AdminManageProducts.adminproductlist, "Summer Top") != null);
		AdapterView<?> plv = (AdapterView<?>) products.findViewById(R.id.list_product);
		row(plv, names(AdminManageProducts.adminproductlist).indexOf("Summer Top")).findViewById(R.id.btn_delete).performClick();
		// The catalog is live and this is its only product, so deleting it asks for confirmation
		// with a warning.
		assertTrue(dialogText().startsWith("If you delete this product then your catalog will be hidden."));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		await(() -> "Product deleted successfully. Its catalog has been hidden.".equals(dialogText()));
		// After the delete the catalog's catalog_show reads "1", the hidden state this test
		// expects.
		assertEquals("1", call("get_catalog_detail", "catalog_id", kid).getJSONArray("data").getJSONObject(0).getString("catalog_show"));
	}

	/** The first category added to an empty list shows at once, with no false error. */
	@Test
	public void firstCategoryOfAnEmptyListShows() throws Exception {
		// A fresh server with no categories, as the no_category_found wait below requires.
		startServer();
		// Makes the next setUp add its two categories again on the fresh server.
		catId = null;
		AdminManageCategory screen = start(AdminManageCategory.class);
		await(() -> screen.findViewById(R.id.no_category_found).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.btn_add_category).performClick();
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_category_name)).setText("Velvet");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await(() -> "Category added successfully.".equals(dialogText()));
		// After a pause the success dialog is still the latest one, so no error dialog followed
		// it.
		settle(300);
		assertEquals("Category added successfully.", dialogText());
		assertEquals(View.GONE, screen.findViewById(R.id.no_category_found).getVisibility());
		AdapterView<?> lv = (AdapterView<?>) screen.findViewById(R.id.list_allcategory);
		assertEquals("Velvet", ((HashMap<?, ?>) ((android.widget.Adapter) unwrap(lv)).getItem(0)).get("category_name"));
	}
}
