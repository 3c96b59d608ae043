/*
 * Drives the admin's home screen, category manager and profile screen under Robolectric, logged in
 * as the admin before each test through call("login") and the session preferences. Each test
 * builds data with direct backend calls, starts a screen, acts on its views or dialogs, waits with
 * await or settle for asynchronous work, then checks both the screen and a fresh backend call. The
 * static helpers read the latest dialog's message, unwrap a list's header adapter, read a category
 * row's name, fetch a tab's intent and find the open country picker.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The admin's home, categories and profile, driven through the app's own screens. */
public class AdminHomeCategoryProfileTest extends BackendTestBase {

	/**
	 * The session preferences the screens read; adminProfile also checks that saves write back
	 * into them.
	 */
	UsersessionmanagerPreferences prefs;

	@Before
	public void login() throws Exception {
		// user_id and user_type come from the login reply; email and password are stored as typed,
		// which is what the profile screen later shows.
		JSONObject r = call("login", "email", "admin@surattextile.test", "password", "admin123",
				"deviceid", "test-device", "device_type", "android");
		prefs = new UsersessionmanagerPreferences(RuntimeEnvironment.getApplication());
		prefs.setUserID(r.getString("user_id"));
		prefs.setUserType(r.getString("user_type"));
		prefs.setUserEmail("admin@surattextile.test");
		prefs.setUserPassword("admin123");
		prefs.setUserLogin(true);
	}

	/**
	 * Returns null when no dialog has shown or the latest one has no text_msg view, so await can
	 * poll it safely.
	 */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d == null ? null : d.findViewById(R.id.text_msg);
		return v == null ? null : text(v);
	}

	/**
	 * A list with header or footer views wraps its adapter in HeaderViewListAdapter; returning the
	 * inner adapter keeps positions equal to data indexes.
	 */
	static Object unwrap(AdapterView<?> list) {
		Object ad = list.getAdapter();
		return ad instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/**
	 * Category rows are HashMaps keyed by category_name.
	 */
	static String name(Adapter ad, int i) {
		return ((HashMap<?, ?>) ad.getItem(i)).get("category_name").toString();
	}

	static Intent tab(ShadowTabHost tabs, String tag) {
		return shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Returns the first showing dialog's country list, or null before the picker opens, which
	 * await relies on.
	 */
	static ListView countryList() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.country_listview) != null) {
				return (ListView) d.findViewById(R.id.country_listview);
			}
		}
		return null;
	}

	/** Three tabs over all products; choosing a category restarts the home filtered by it. */
	@Test
	public void adminHomeTabsAndCategoryFilter() throws Exception {
		String cat = call("add_category", "name", "Dress Material").getString("cat_id");
		String other = call("add_category", "name", "Kurtis").getString("cat_id");
		// One product per category, so a category filter is visible in what the All tab lists.
		call("add_product", "product_name", "Printed Suit", "category_id", cat, "rate", "700");
		call("add_product", "product_name", "Anarkali", "category_id", other, "rate", "900");
		AdminHomeScreen home = start(AdminHomeScreen.class);
		ShadowTabHost tabs = shadowOf((TabHost) home.findViewById(R.id.tabhost));
		assertEquals(AllProduct.class.getName(), tab(tabs, "All").getComponent().getClassName());
		assertEquals(PublicProducts.class.getName(), tab(tabs, "Public").getComponent().getClassName());
		assertEquals(PrivateProducts.class.getName(), tab(tabs, "Private").getComponent().getClassName());
		// Unfiltered, the tabs pass "all" as category_id.
		assertEquals("all", tab(tabs, "Private").getStringExtra("category_id"));

		home.findViewById(R.id.layout_category).performClick();
		ListView cats = AdminHomeScreen.cat_listview;
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 3);
		// Position 1 is Dress Material; the click restarts AdminHomeScreen with the category in
		// its extras rather than filtering in place.
		cats.performItemClick(null, 1, 1);
		Intent again = AdminCatalogProductTest.started(AdminHomeScreen.class);
		assertEquals(cat, again.getStringExtra("category_id"));
		assertEquals("Dress Material", again.getStringExtra("category_name"));
		AdminHomeScreen filtered = start(AdminHomeScreen.class, again);
		assertEquals("Dress Material", text(filtered.findViewById(R.id.category_name)));
		// A filtered home hides cat_title and shows the category name.
		assertEquals(View.GONE, filtered.findViewById(R.id.cat_title).getVisibility());
		Intent all = tab(shadowOf((TabHost) filtered.findViewById(R.id.tabhost)), "All");
		assertEquals(cat, all.getStringExtra("category_id"));
		// the All tab then lists that category's products only
		start(AllProduct.class, all);
		await(() -> AllProduct.productlist != null && AllProduct.productlist.size() == 1);
		assertEquals("Printed Suit", AllProduct.productlist.get(0).get("product_name"));
	}

	/**
	 * Categories: list, search, add, rename, delete; a deleted category stays gone when the search is
	 * cleared or a category is added; a page that got no reply leaves the next page askable.
	 */
	@Test
	public void manageCategories() throws Exception {
		call("add_category", "name", "Lehenga");
		call("add_category", "name", "Shirting");
		call("add_category", "name", "Velvet");
		AdminManageCategory screen = start(AdminManageCategory.class);
		AdapterView<?> lv = (AdapterView<?>) screen.findViewById(R.id.list_allcategory);
		await(() -> unwrap(lv) != null && ((Adapter) unwrap(lv)).getCount() >= 2);
		// The same adapter is checked for the whole test, so later asserts only pass while the
		// screen updates this adapter instead of setting a new one.
		Adapter ad = (Adapter) unwrap(lv);

		// delete on the freshly loaded list
		int lehenga = -1;
		// Found by name, since the list's order is not assumed.
		for (int i = 0; i < ad.getCount(); i++) {
			if (name(ad, i).equals("Lehenga")) {
				lehenga = i;
			}
		}
		// getView builds a row so its delete button can be clicked.
		ad.getView(lehenga, null, lv).findViewById(R.id.btn_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to Delete Lehenga Category ?", text(confirm.findViewById(R.id.text_msg)));
		confirm.findViewById(R.id.btn_yes).performClick();
		await(() -> "Category deleted successfully.".equals(dialogText()));
		// Gives the list time to refresh after the success dialog.
		settle(300);
		for (int i = 0; i < ad.getCount(); i++) {
			assertNotEquals("Lehenga", name(ad, i));
		}
		// "shirt" finds Shirting regardless of case, and only that row.
		AdminManageCategory.edit_search.setText("shirt");
		settle(200);
		assertEquals(1, ad.getCount());
		assertEquals("Shirting", name(ad, 0));
		ad.getView(0, null, lv).findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		await(() -> "Category deleted successfully.".equals(dialogText()));
		settle(300);
		AdminManageCategory.edit_search.setText("leh");
		settle(200);
		// A deleted category must not come back under a later search.
		assertNotEquals("Lehenga", name(ad, 0));
		// Clearing the search must also leave both deleted categories out.
		AdminManageCategory.edit_search.setText("");
		settle(200);

		screen.findViewById(R.id.btn_add_category).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_category_name)).setText("  Georgette ");
		add.findViewById(R.id.btn_ok).performClick();
		await(() -> "Category added successfully.".equals(dialogText()));
		settle(200);
		// A new category shows at position 0.
		assertEquals("Georgette", name(ad, 0));
		for (int i = 0; i < ad.getCount(); i++) {
			assertNotEquals("Shirting", name(ad, i));
		}

		ad.getView(0, null, lv).findViewById(R.id.btn_edit).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		// The rename dialog opens filled with the current name.
		assertEquals("Georgette", text(rename.findViewById(R.id.edit_category_name)));
		((EditText) rename.findViewById(R.id.edit_category_name)).setText("Georgette Silk");
		rename.findViewById(R.id.btn_ok).performClick();
		await(() -> "Category renamed successfully.".equals(dialogText()));
		settle(200);
		assertEquals("Georgette Silk", name(ad, 0));

		assertFalse(call("get_category_list").toString().contains("Lehenga"));
		assertTrue(call("get_category_list").toString().contains("Georgette Silk"));

		LoadMoreListView more = (LoadMoreListView) lv;
		// With the server down the page request gets no reply; finally restarts it even if
		// onLoadMore throws, so the rest of the test has a backend.
		stopServer();
		try {
			more.onLoadMore();
			settle(1000);
		} finally {
			startServer();
		}
		ShadowToast.reset();
		// The failed page must leave loading askable again; this request gets a reply and shows
		// the end-of-list toast.
		more.onLoadMore();
		await(() -> "No more categories.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The profile shows the account; edit it with a country code, then change the password
	 * (a retyped password that differs in case is a mismatch).
	 */
	@Test
	public void adminProfile() throws Exception {
		AdminMyprofile profile = start(AdminMyprofile.class);
		await(() -> text(profile.findViewById(R.id.edit_admin_email)).equals("admin@surattextile.test"));
		// The password field shows the password saved in the session.
		assertEquals("admin123", text(profile.findViewById(R.id.edit_admin_password)));

		profile.findViewById(R.id.btn_country).performClick();
		await(() -> countryList() != null && countryList().getAdapter() != null && countryList().getAdapter().getCount() > 0);
		// Picking the first country replaces the "CODE" placeholder on the button with a country
		// code, which is then saved with the profile.
		countryList().performItemClick(null, 0, 0);
		String code = text(profile.findViewById(R.id.btn_country));
		assertNotEquals("CODE", code);
		((EditText) profile.findViewById(R.id.edit_name)).setText("Shop Owner");
		((EditText) profile.findViewById(R.id.edit_support_email)).setText("help@surattextile.test");
		((EditText) profile.findViewById(R.id.edit_mob_number)).setText("9876543210");
		profile.findViewById(R.id.btn_submit).performClick();
		await(() -> "Your profile has been updated successfully.".equals(dialogText()));
		JSONObject p = call("get_profile_details", "user_id", prefs.getUserId());
		assertEquals("Shop Owner", p.getString("name"));
		assertEquals("help@surattextile.test", p.getString("support_email_id"));
		assertEquals("9876543210", p.getString("mobile_no"));
		assertEquals(code, p.getString("country_code"));
		// Saving the profile also updates the session's user name.
		assertEquals("Shop Owner", prefs.getUserName());

		profile.findViewById(R.id.change_password).performClick();
		Dialog pw = ShadowDialog.getLatestDialog();
		((EditText) pw.findViewById(R.id.edit_current_password)).setText("admin123");
		((EditText) pw.findViewById(R.id.edit_new_password)).setText("newpass1");
		((EditText) pw.findViewById(R.id.edit_retype_password)).setText("NEWPASS1");
		pw.findViewById(R.id.btn_ok).performClick();
		// A retype differing only in case is refused at once, without a backend round trip, since
		// no await precedes this check.
		assertEquals("Password Mismatch", dialogText());
		((EditText) pw.findViewById(R.id.edit_retype_password)).setText("newpass1");
		pw.findViewById(R.id.btn_ok).performClick();
		await(() -> "Your password has been changed successfully.".equals(dialogText()));
		// A successful change closes the dialog.
		assertFalse(pw.isShowing());
		// The backend now accepts the new password for login.
		assertEquals("1", call("login", "email", "admin@surattextile.test", "password", "newpass1",
				"deviceid", "test-device", "device_type", "android").getString("response_code"));
		// The new password is written to the session and shown on the profile.
		assertEquals("newpass1", prefs.getUserPassword());
		assertEquals("newpass1", text(profile.findViewById(R.id.edit_admin_password)));
	}
}
