/*
 * Checks the rules the retail screens rest on: paging state, behaviour with the network off, cart
 * quantity limits, and refreshes after server-side changes. It reuses RetailBrowsingTest's
 * helpers. Loaded rows are counted through DashboardActivity's static productlist. online()
 * records the active network the first time it is called and hands it back when turned on. Every
 * test that goes offline must switch back on before it next talks to the backend.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.costum.android.widget.PullAndLoadListView;
import com.raltafen.surattextile.utils.MycartPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the retail screens rest on: paging, filters and the dropdown, cart quantities, guest versus customer wishlist. */
public class RetailRulesTest extends RetailTestSupport {

	static PullAndLoadListView products(android.app.Activity a) throws Exception {
		// Same wait as RetailBrowsingTest: at least one product row beyond the adapter's two extra
		// entries.
		return RetailBrowsingTest.products(a);
	}

	static void online(boolean on) {
		// Off sets no active network, so the app sees no connection; on restores the network
		// recorded in saved.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (saved == null) saved = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? saved : null);
	}
	/**
	 * Filled on the first call and kept for the rest of the run, across tests.
	 */
	static NetworkInfo saved;

	@Test
	public void pagingFollowsTheRowsHeldStopsWhileSearchingAndKeepsTheCategory() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		final PullAndLoadListView list = products(d);
		((EditText) d.findViewById(R.id.edit_search)).setText("kurti");
		await(() -> names(list).equals("Cotton Kurti 4,Cotton Kurti 3,Cotton Kurti 2,Cotton Kurti 1"));
		list.onLoadMore(); // no paging while the search box holds text
		settle(500);
		// The load was ignored: productlist still holds the single page of 10.
		assertEquals(10, DashboardActivity.productlist.size());
		((EditText) d.findViewById(R.id.edit_search)).setText("");
		list.onLoadMore(); // the footer was closed, so paging works again
		// 10 + 2 = 12 once paging resumes.
		await(() -> DashboardActivity.productlist.size() == 12);

		final ListView cats = (ListView) d.findViewById(R.id.cat_listview);
		d.findViewById(R.id.layout_category).performClick();
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 3);
		// Index 1 is Sarees, which has 8 products: fewer than a page, so there is nothing more to
		// load.
		tap(cats, 1);
		await(() -> names(list).equals("Silk Saree 8,Silk Saree 7,Silk Saree 6,Silk Saree 5,Silk Saree 4,Silk Saree 3,Silk Saree 2,Silk Saree 1"));
		list.onLoadMore(); // the next page is asked within the category, and there is none
		await(() -> "No more products.".equals(ShadowToast.getTextOfLatestToast()));
		// The empty answer adds no rows; the category's 8 remain.
		assertEquals(8, DashboardActivity.productlist.size());
	}

	@Test
	public void aCategoryListThatCouldNotOpenLeavesProductTapsWorking() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		PullAndLoadListView list = products(d);
		online(false);
		// Offline, the category dropdown refuses to open and shows the no-internet toast.
		d.findViewById(R.id.layout_category).performClick();
		assertEquals(d.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		online(true);
		// A product tap afterwards must still open the detail with that row's name.
		tap(list, 1);
		assertEquals("Cotton Kurti 3", nextStarted(d).getStringExtra("product_name"));

		loginCustomer("dropdown@example.test");
		AllProductWithCategoryActivity home = start(AllProductWithCategoryActivity.class);
		online(false);
		home.findViewById(R.id.layout_category).performClick();
		online(true);
		AllProduct all = open(RetailBrowsingTest.tab(home, "All"));
		tap(products(all), 0);
		Intent opened = nextStarted(all);
		// A missing start is compared as null, so the test fails on the assertion rather than on a
		// null intent.
		assertEquals("Cotton Kurti 4", opened == null ? null : opened.getStringExtra("product_name"));
	}

	@Test
	public void cartQuantityStepsStayWithin0To100AndUnpricedOrVanishedProductsAreHandled() throws Exception {
		ProductDetailActivity p = RetailBrowsingTest.detail(0, "Cotton Kurti 4");
		EditText qty = (EditText) p.findViewById(R.id.edit_qty_num);
		qty.setText("");
		// From an empty field Up gives "0", not 1. Down never goes below 0 and disables itself
		// there.
		p.findViewById(R.id.btn_up).performClick();
		assertEquals("0", qty.getText().toString());
		p.findViewById(R.id.btn_down).performClick();
		assertEquals("0", qty.getText().toString());
		assertFalse(p.findViewById(R.id.btn_down).isEnabled());
		qty.setText("100");
		// 100 is the ceiling: Up leaves it unchanged and disables itself, and Down then gives 99.
		p.findViewById(R.id.btn_up).performClick();
		assertEquals("100", qty.getText().toString());
		assertFalse(p.findViewById(R.id.btn_up).isEnabled());
		p.findViewById(R.id.btn_down).performClick();
		assertEquals("99", qty.getText().toString());
		qty.setText("2");
		p.findViewById(R.id.btn_ok).performClick(); // no price: rate "-", total 0
		JSONObject item = new JSONArray(new MycartPreference(p).getCartArray()).getJSONObject(0);
		assertEquals("-", item.getString("rate"));
		assertEquals(0.0, item.getDouble("product_total_amount"), 0);

		// a product removed after the list was loaded cannot be put in the cart
		String gone = product("Georgette Saree", sarees, "900", "piece", "1", "0", "");
		DashboardActivity d = start(DashboardActivity.class);
		PullAndLoadListView list = products(d);
		// The product is deleted on the server after the list was loaded, so the row still shows
		// it.
		call("update_product", "product_id", gone, "is_delete", "1");
		tap(list, 0);
		final ProductDetailActivity q = open(nextStarted(d));
		// The detail's fetch reports the product missing.
		await(() -> "No Product found".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) q.findViewById(R.id.edit_qty_num)).setText("1");
		q.findViewById(R.id.btn_ok).performClick();
		assertEquals("Sorry ! Product Not Availble", ShadowToast.getTextOfLatestToast());
		// The refused add leaves only the earlier Cotton Kurti 4 entry.
		assertEquals(1, new JSONArray(new MycartPreference(q).getCartArray()).length());
	}

	@Test
	public void offlineTheGuestHeartStillWorksLocallyButTheCustomerHeartNeedsTheServer() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		tap(products(d), 4);
		// The intent is captured while online, so the same intent can be opened once as guest and
		// again as customer.
		Intent toSaree = nextStarted(d);
		online(false);
		ProductDetailActivity guest = open(toSaree);
		// Offline, the name shown comes from the intent the list row passed, not from the server.
		assertEquals("Silk Saree 8", text(guest.findViewById(R.id.text_product_name))); // from the list row
		guest.findViewById(R.id.favourite_img).performClick();
		assertEquals("Product added to wishlist", ShadowToast.getTextOfLatestToast());
		// The guest's heart only writes the local table, so it works offline.
		assertEquals(1, RetailBrowsingTest.favouriteRows("-", ids.get("Silk Saree 8")));

		online(true);
		String uid = loginCustomer("offline@example.test");
		online(false);
		ProductDetailActivity customer = open(toSaree);
		customer.findViewById(R.id.favourite_img).performClick();
		// The customer's heart needs the server: offline it shows the no-internet toast and writes
		// neither the local table nor the server wishlist.
		assertEquals(customer.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(0, RetailBrowsingTest.favouriteRows(uid, ids.get("Silk Saree 8")));
		online(true);
		assertEquals("0", call("get_wishlist_retail", "user_id", uid, "start_limit", "0").getString("response_code"));
	}

	@Test
	public void aFailedRefreshSaysSoAndTheNextRefreshBringsTheProductsBack() throws Exception {
		loginCustomer("refresh@example.test");
		AllProductWithCategoryActivity home = start(AllProductWithCategoryActivity.class);
		PrivateProducts priv = open(RetailBrowsingTest.tab(home, "Private"));
		final PullAndLoadListView list = products(priv);
		String lehenga = ids.get("Private Lehenga");
		// Hiding the only private product leaves the Private tab's refresh with nothing to show.
		call("hide_product", "pro_id", lehenga, "is_hide", "1");
		try {
			layout(priv);
			pullDown(list);
			// Item 0 is the header. After the empty refresh, item 1 is the "No Products Available"
			// string instead of a product map.
			await(() -> "No Products Available".equals(list.getAdapter().getItem(1)));
		} finally {
			// Unhidden in finally so the rest of the suite sees the product again.
			call("hide_product", "pro_id", lehenga, "is_hide", "0");
		}
		layout(priv);
		pullDown(list);
		// The next refresh puts a product map back at position 1.
		await(() -> list.getAdapter().getItem(1) instanceof java.util.Map);
		assertEquals("Private Lehenga", names(list));
	}
}
