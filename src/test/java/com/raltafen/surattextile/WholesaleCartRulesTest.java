/*
 * Drives the cart and wholesale screens under Robolectric against a local server that the tests
 * start and stop, and checks the rules those screens enforce. Each test first builds its data
 * through server calls or the shared cart preferences. It then opens a screen with startAndSettle
 * so the first load has finished, acts through views and list rows, and waits with await for
 * replies that arrive asynchronously. Cart rows are rebuilt from the list adapter on each row()
 * call, so fields are looked up again after a change. Tests that stop the server restart and
 * reseed it in a finally block.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.raltafen.surattextile.adapter.WhLazyAdapter;
import com.raltafen.surattextile.utils.Constant_strings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the wholesale and cart screens rest on: quantity limits and row totals, the order form's
 * checks and a refused order, availability marks from check_order, and list paging and empty
 * results.
 */
public class WholesaleCartRulesTest extends WholesaleTestSupport {

	/**
	 * Opens the cart with an empty intent and returns only after the progress dialog of its first
	 * load has closed, so row views and stock marks reflect the server's reply.
	 */
	static MycartActivity2 cart() throws Exception {
		return startAndSettle(MycartActivity2.class, new Intent());
	}

	/**
	 * Builds row i of the given cart list straight from its adapter with no recycled view, so each
	 * call returns a new view; callers fetch the row again after a change rather than holding the
	 * old one.
	 */
	static View row(MycartActivity2 c, int listId, int i) {
		ListView l = (ListView) c.findViewById(listId);
		return l.getAdapter().getView(i, null, l);
	}

	@Test
	public void quantityLimitsAndRoundedTotals() throws Exception {
		putRetailItem(plainProduct("Tee", "99.5", "0"), "Tee", "99.5", "1");
		addToWholesaleCart("Silk Line");
		MycartActivity2 c = cart();

		((EditText) row(c, R.id.retail_cart, 0).findViewById(R.id.text_qty)).setText("3");
		// Typing 3 into the Tee row re-prices it at once: 3 × 99.5 = 298.5, stored rounded as
		// 299.0, and the footer adds the Silk Line row's 1200 to give 1499.0.
		assertEquals("299.0", retailCart().getJSONObject(0).getString(Constant_strings.PRODUCT_TOTAL_AMOUNT));
		assertEquals("1499.0", text(c.findViewById(R.id.total_amount)));

		// digits typed past an int's reach leave the last stored quantity, which the send refuses
		EditText tee = (EditText) row(c, R.id.retail_cart, 0).findViewById(R.id.text_qty);
		EditText lot = (EditText) row(c, R.id.wholesale_cart, 0).findViewById(R.id.text_qty);
		// Appending one character at a time sends each intermediate text through the row's
		// quantity handling; once the digits pass 2147483647 the text no longer parses as an int.
		for (char k : "12345678901".toCharArray()) {
			tee.append("" + k);
			lot.append("" + k);
		}
		c.findViewById(R.id.btn_send_order).performClick();
		assertEquals("Please Enter Proper Qty. Qty limit up to 100.", dialogText());
		// Resetting Tee to 3 leaves only the wholesale row out of range for the checks that
		// follow.
		tee.setText("3");

		EditText qty = (EditText) row(c, R.id.wholesale_cart, 0).findViewById(R.id.text_qty);
		// Zero is refused on the field itself with an error and a 0.0 row total, and the send
		// still stops at the limit dialog.
		qty.setText("0");
		assertEquals("Enter quantity", qty.getError().toString());
		assertEquals("0.0", wholesaleCart().getJSONObject(0).getString(Constant_strings.CATALOG_TOTAL_AMOUNT));
		c.findViewById(R.id.btn_send_order).performClick();
		assertEquals("Please Enter Proper Qty. Qty limit up to 100.", dialogText());
		((EditText) row(c, R.id.wholesale_cart, 0).findViewById(R.id.text_qty)).setText("101");
		// 101 is the first value above the limit, so it is refused the same way.
		c.findViewById(R.id.btn_send_order).performClick();
		assertEquals("Please Enter Proper Qty. Qty limit up to 100.", dialogText());
		assertNull(shadowOf(c).peekNextStartedActivity());

		((EditText) row(c, R.id.wholesale_cart, 0).findViewById(R.id.text_qty)).setText("100");
		// 100, the highest quantity accepted, passes every check; with no one logged in, the send
		// opens the login screen instead of placing an order.
		c.findViewById(R.id.btn_send_order).performClick();
		await(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(Loginactivity.class.getName(), nextStarted(c).getComponent().getClassName());

		// Emptying the cart goes through a yes/no dialog; after it, the send stops at the
		// empty-cart message.
		c.findViewById(R.id.btn_empty_cart).performClick();
		yes();
		c.findViewById(R.id.btn_send_order).performClick();
		assertEquals("Cart is Empty!", dialogText());
	}

	@Test
	public void orderFormChecksAndRefusedOrder() throws Exception {
		account("form@shop.test");
		// The buyer logs in before ordering anything, so the order inquiry screen shows its empty
		// view; this is the baseline for the no-order check at the end.
		login(new Intent(), "form@shop.test");
		MyorderInquiry none = start(MyorderInquiry.class);
		await(() -> none.findViewById(R.id.no_product_found).getVisibility() == View.VISIBLE);

		String lot = catalog("Refused Lot", suits, "300", 1, "RL", "soon gone");
		product("Refused One", suits, lot);
		live(lot);
		addToWholesaleCart("Refused Lot");
		MycartActivity2 c = cart();
		EditText mobile = (EditText) c.findViewById(R.id.edit_mob_number);
		EditText address = (EditText) c.findViewById(R.id.shipping_address);
		View send = c.findViewById(R.id.btn_send_order);

		// Until a country is picked the button reads CODE. The send checks run in order, mobile
		// number, country code, number length, then address, and each failure stops the send.
		assertEquals("CODE", text(c.findViewById(R.id.btn_country)));
		send.performClick();
		assertEquals(c.getString(R.string.mob_number), mobile.getError().toString());
		mobile.setText("9876543");
		send.performClick();
		assertEquals(c.getString(R.string.country_code), dialogText());

		c.findViewById(R.id.btn_country).performClick();
		countryList().performItemClick(null, 0, 0);
		// 21 digits exceed the number-length limit, which is reported on the field and not in a
		// dialog.
		mobile.setText("123456789012345678901");
		send.performClick();
		assertEquals(c.getString(R.string.mob_number_limit), mobile.getError().toString());
		mobile.setText("9876543");
		// An address made only of spaces counts as empty.
		address.setText("   ");
		send.performClick();
		assertEquals("Please Enter Shipping Address", address.getError().toString());

		// Hiding the lot on the server after it went into the cart makes the final send fail on
		// availability, and the refusal dialog names the lot.
		call("hide_catalog", "catalog_id", lot, "is_hide", "1");
		address.setText("1 Mill Road");
		send.performClick();
		await(() -> dialogText().contains("Refused Lot"));
		assertTrue(dialogText().contains("out of stock"));
		// The refused order leaves the cart's one row in place, and get_my_orders still answers
		// response code 0 for this user.
		assertEquals(1, wholesaleCart().length());
		assertEquals("0", call("get_my_orders", "user_id", session().getUserId(), "start_limit", "0")
				.getString("response_code"));
	}

	@Test
	public void availabilityMarksFromCheckOrder() throws Exception {
		// Plain Tee is a retail item with wholesale_only 0 and Bulk Tee one with wholesale_only 1;
		// Marked Lot starts with one product, and Gone Lot is hidden after it is carted.
		String tee = plainProduct("Plain Tee", "50", "0");
		putRetailItem(tee, "Plain Tee", "50", "1");
		putRetailItem(plainProduct("Bulk Tee", "40", "1"), "Bulk Tee", "40", "1");
		String marked = catalog("Marked Lot", suits, "200", 2, "ML", "grows");
		product("Marked One", suits, marked);
		live(marked);
		String gone = catalog("Gone Lot", suits, "250", 1, "GL", "goes");
		product("Gone One", suits, gone);
		live(gone);
		addToWholesaleCart("Marked Lot");
		addToWholesaleCart("Gone Lot");
		// This product is added after Marked Lot went into the cart, so the cart's stored count no
		// longer matches the server's.
		product("Marked Two", suits, marked);
		call("hide_catalog", "catalog_id", gone, "is_hide", "1");

		MycartActivity2 c = cart();
		// Among retail rows, the ordinary product shows as in stock and the wholesale-only one as
		// out of stock.
		assertEquals(View.GONE, row(c, R.id.retail_cart, 0).findViewById(R.id.out_of_stock).getVisibility());
		assertEquals(View.VISIBLE, row(c, R.id.retail_cart, 1).findViewById(R.id.out_of_stock).getVisibility());
		View markedRow = row(c, R.id.wholesale_cart, 0);
		// The changed count is shown as the server's 2 in red, while the lot itself stays in stock
		// and the hidden Gone Lot row is marked.
		assertEquals("2", text(markedRow.findViewById(R.id.product_count)));
		assertEquals(Color.RED, ((TextView) markedRow.findViewById(R.id.product_count)).getCurrentTextColor());
		assertEquals(View.GONE, markedRow.findViewById(R.id.out_of_stock).getVisibility());
		assertEquals(View.VISIBLE, row(c, R.id.wholesale_cart, 1).findViewById(R.id.out_of_stock).getVisibility());

		// After Plain Tee is hidden, a second open of the cart marks its row, and Marked Lot's
		// count is now black; the red appears only on the open that first sees the change.
		call("hide_product", "pro_id", tee, "is_hide", "1");
		MycartActivity2 again = cart();
		assertEquals(View.VISIBLE, row(again, R.id.retail_cart, 0).findViewById(R.id.out_of_stock).getVisibility());
		assertEquals(Color.BLACK, ((TextView) row(again, R.id.wholesale_cart, 0).findViewById(R.id.product_count))
				.getCurrentTextColor());

		// a guest's order of what is gone is refused before the login screen
		again.findViewById(R.id.btn_send_order).performClick();
		// The refusal dialog says not available and no activity is started, so this check runs
		// before a guest is sent to log in.
		await(() -> dialogText().contains("not available"));
		assertNull(shadowOf(again).peekNextStartedActivity());
	}

	@Test
	public void catalogPagingAndRefreshWithoutAReply() throws Exception {
		// Starts with the first page of ten catalogs in the static WhLazyAdapter.items.
		WholesaleActivity a = wholesale();
		PullAndLoadListView list = (PullAndLoadListView) a.findViewById(R.id.wholesale_product_list);
		// a pull while a page loads is turned away, and the next pull refreshes
		list.onLoadMore();
		// A refresh right after onLoadMore is ignored while the page loads, so the count reaches
		// 11 instead of falling back to 10; the later refresh reloads only the first page.
		list.onRefresh();
		await(() -> WhLazyAdapter.items.size() == 11);
		list.onRefresh();
		await(() -> WhLazyAdapter.items.size() == 10);

		// with no reply, neither the footer nor the pull header stays busy
		stopServer();
		try {
			// Load-more and refresh both get no reply; waiting for the latest dialog to close
			// shows that the refresh's progress dialog is dismissed rather than left open.
			list.onLoadMore();
			settle(1000);
			list.onRefresh();
			Dialog wait = latestDialog();
			await(() -> !wait.isShowing());
		} finally {
			// The server comes back and seed() reruns the class's seeding before paging is checked
			// again with the same 10 and 11 counts.
			startServer();
			seed();
		}
		list.onLoadMore();
		await(() -> WhLazyAdapter.items.size() == 11);
		list.onRefresh();
		await(() -> WhLazyAdapter.items.size() == 10);
	}

	@Test
	public void shareAndInquiryWithoutTheImageSendNothing() throws Exception {
		// Opens Silk Line's detail, taps the first gallery picture and starts the product detail
		// screen that it requested; the Sarees category name shows that screen has loaded.
		CatalogDetailActivity d = openCatalog(wholesale(), "Silk Line");
		((Gallery) d.findViewById(R.id.Gallery01)).performItemClick(null, 0, 0);
		ProductDetailCatalog p = start(ProductDetailCatalog.class, nextStarted(d));
		await(() -> "Sarees".equals(text(p.findViewById(R.id.text_category_name))));
		String retry = p.getString(R.string.internet_slow);
		// With the server down, the inquiry button only toasts the slow-connection text and starts
		// nothing.
		stopServer();
		try {
			p.findViewById(R.id.btn_send_inquiry).performClick();
			await(() -> retry.equals(ShadowToast.getTextOfLatestToast()));
			assertNull(nextStarted(p));

			// Sharing from the catalog detail needs a reply too: its progress dialog closes, the
			// same text appears in a dialog, and no share screen is started.
			d.findViewById(R.id.share_whatsapp).performClick();
			Dialog wait = latestDialog();
			await(() -> retry.equals(dialogText()));
			assertFalse(wait.isShowing());
			assertNull(nextStarted(d));
		} finally {
			// Restarts and reseeds as in the paging test, so later tests still find the seeded
			// catalogs.
			startServer();
			seed();
		}
	}

	@Test
	public void catalogPagingEndAndEmptyCategory() throws Exception {
		// An extra category with no catalogs is added before the list opens, so the category
		// picker includes it.
		category("Empty Shelf");
		WholesaleActivity a = wholesale();
		PullAndLoadListView list = (PullAndLoadListView) a.findViewById(R.id.wholesale_product_list);
		list.onLoadMore();
		await(() -> WhLazyAdapter.items.size() > 10);
		// held is the count once every page has loaded; one more load-more is answered with the No
		// more catalogs toast and leaves the count unchanged.
		int held = WhLazyAdapter.items.size();
		list.onLoadMore();
		await(() -> "No more catalogs.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(held, WhLazyAdapter.items.size());

		// A refresh resets the list to the first page of ten.
		list.onRefresh();
		await(() -> WhLazyAdapter.items.size() == 10);

		a.findViewById(R.id.layout_category).performClick();
		ListView cats = (ListView) a.findViewById(R.id.cat_listview);
		// The picker's adapter arrives asynchronously and must hold four rows before position 3
		// can be tapped.
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 4);
		cats.performItemClick(null, 3, 3);
		// The chosen category has no catalogs, so the static item list empties and the no-product
		// view shows.
		await(() -> WholesaleActivity.no_product_found.getVisibility() == View.VISIBLE);
		assertEquals(0, WhLazyAdapter.items.size());
	}
}
