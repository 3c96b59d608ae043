/*
 * Robolectric tests that drive the wholesale screens against a running server whose catalogs and
 * products the WholesaleTestSupport base class creates. Results are checked in three places: the
 * views, the carts read back through wholesaleCart() and retailCart(), and the server itself,
 * queried directly with call() to see what the app sent. Static state is read directly
 * (WhLazyAdapter.items, WholesaleActivity.no_product_found), and session() switches login and user
 * type, which decide menus, shipping fields and purchase rights. The wishlist test stops the
 * server and, in a finally block, restarts it and calls seed() again.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import android.graphics.BitmapFactory;
import android.net.Uri;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Paths;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Wholesale catalogs, catalog detail, carts and orders, through the app's own screens,
 * on catalogs and products created through the stand-in's admin endpoints.
 */
public class WholesaleCartOrderTest extends WholesaleTestSupport {
	@Test
	public void catalogListFilterSearchPagingMenus() throws Exception {
		WholesaleActivity a = wholesale();
		PullAndLoadListView list = (PullAndLoadListView) a.findViewById(R.id.wholesale_product_list);
		assertEquals("Silk Line", names().get(0));
		assertFalse(names().contains("Hidden Set"));
		// Adapter position 1 shows names() entry 0, because position 0 holds the pull list's
		// header row; the same +1 offset is used when a row is clicked further down.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Silk Line", text(row.findViewById(R.id.product_name)));
		assertEquals("SL-1", text(row.findViewById(R.id.code_catalog)));
		// The view with id rating holds the catalog's amount, the same "1200.00" the info screen
		// and the order total show for this catalog.
		assertEquals("1200.00", text(row.findViewById(R.id.rating)));
		assertEquals("2 Products", text(row.findViewById(R.id.text_item)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_img).getVisibility());
		assertTrue(menuAdapter(a) instanceof Whleftmenuadapter);

		// Loading one more page brings the static item list to 11 entries, the last being "Bulk
		// 1".
		list.onLoadMore();
		await(() -> WhLazyAdapter.items.size() == 11);
		assertEquals("Bulk 1", names().get(10));

		EditText search = (EditText) a.findViewById(R.id.edit_search);
		// Upper-case "COTTON" still finds "Cotton Days", so the search is case-insensitive; each
		// step awaits because results arrive asynchronously.
		search.setText("COTTON");
		await(() -> names().equals(java.util.Arrays.asList("Cotton Days")));
		search.setText("nothing like it");
		await(() -> WholesaleActivity.no_product_found.getVisibility() == View.VISIBLE);
		// Clearing the search brings back the full paged list of 11.
		search.setText("");
		await(() -> WhLazyAdapter.items.size() == 11);

		a.findViewById(R.id.layout_category).performClick();
		ListView cats = (ListView) a.findViewById(R.id.cat_listview);
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 3);
		// Choosing the second of the three categories leaves only the one catalog in it and puts
		// its name in the header.
		cats.performItemClick(null, 1, 1);
		await(() -> names().equals(java.util.Arrays.asList("Silk Line")));
		assertEquals("Sarees", text(a.findViewById(R.id.category_name)));

		// The menu adapter is picked when the activity is created, so a fresh WholesaleActivity is
		// built after each change of user type: "2" gives the sub-admin menu, "1" the admin menu
		// with the cart button hidden.
		session().setUserLogin(true);
		session().setUserType("2");
		assertTrue(menuAdapter(wholesale()) instanceof WhsubadminLeftmenuadapter);
		session().setUserType("1");
		WholesaleActivity admin = wholesale();
		assertTrue(menuAdapter(admin) instanceof WhadminLeftmenuadapter);
		assertEquals(View.GONE, admin.findViewById(R.id.cart_btn).getVisibility());
	}

	@Test
	public void catalogDetailProductInfoAndBack() throws Exception {
		WholesaleActivity a = wholesale();
		CatalogDetailActivity d = openCatalog(a, "Silk Line");
		assertEquals("Silk Line", text(d.findViewById(R.id.catalog_name)));
		assertEquals("Pure silk set", d.getIntent().getStringExtra("cdesc"));
		assertEquals(silkImage, d.getIntent().getStringExtra("finalurl"));
		Gallery g = (Gallery) d.findViewById(R.id.Gallery01);
		assertEquals(2, g.getAdapter().getCount());

		// Gallery position 1 opens that product's detail; the category name is filled in
		// asynchronously, hence the await.
		g.performItemClick(null, 1, 1);
		ProductDetailCatalog p = start(ProductDetailCatalog.class, nextStarted(d));
		await(() -> "Sarees".equals(text(p.findViewById(R.id.text_category_name))));
		assertEquals("Silk Blue", text(p.findViewById(R.id.text_product_name)));

		d.findViewById(R.id.info_catalog_btn).performClick();
		// The info button finishes the catalog detail and starts the info screen in its place, and
		// that screen's own info button leads back to a new detail.
		assertTrue(d.isFinishing());
		CatalogdetailActivity2 info = start(CatalogdetailActivity2.class, nextStarted(d));
		assertEquals("Silk Line", text(info.findViewById(R.id.catalog_name)));
		assertEquals("1200.00", text(info.findViewById(R.id.rating)));
		assertEquals("2", text(info.findViewById(R.id.total_products)));
		assertEquals("Pure silk set", text(info.findViewById(R.id.description)));
		assertEquals("Sarees", text(info.findViewById(R.id.category_name)));

		info.findViewById(R.id.info_catalog_btn).performClick();
		Intent back = nextStarted(info);
		assertEquals(CatalogDetailActivity.class.getName(), back.getComponent().getClassName());
		CatalogDetailActivity again = startAndSettle(CatalogDetailActivity.class, back);
		again.findViewById(R.id.btn_ok).performClick();
		// the image survives the round trip into the cart entry
		assertEquals(silkImage, wholesaleCart().getJSONObject(0).getString("finalurl"));
	}

	@Test
	public void addCatalogToWholesaleCart() throws Exception {
		CatalogDetailActivity d = openCatalog(wholesale(), "Cotton Days");
		d.findViewById(R.id.btn_ok).performClick();
		// The cart counter on the detail screen follows the entry just added.
		assertEquals("1", text(d.findViewById(R.id.item_count_wh)));
		JSONObject item = wholesaleCart().getJSONObject(0);
		assertEquals(cotton, item.getString(Constant_strings.CATALOG_ID));
		assertEquals("800.00", item.getString(Constant_strings.CATALOG_TOTAL_AMOUNT));
		assertEquals("1", item.getString(Constant_strings.PRODUCT_COUNT));
		assertEquals("0", item.getString(Constant_strings.CATALOG_VISIBLE));

		// A second add of the same catalog is refused with a toast and leaves the cart at one
		// entry.
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("Catalog already in Cart", ShadowToast.getTextOfLatestToast());
		assertEquals(1, wholesaleCart().length());

		// With user type "1", adding is refused with the admin toast and the cart is unchanged.
		session().setUserLogin(true);
		session().setUserType("1");
		CatalogDetailActivity admin = openCatalog(wholesale(), "Silk Line");
		admin.findViewById(R.id.btn_ok).performClick();
		assertEquals("Admin, You can not purchase Product", ShadowToast.getTextOfLatestToast());
		assertEquals(1, wholesaleCart().length());
	}

	@Test
	public void wholesaleWishlistHeart() throws Exception {
		// guest: the local table, then the wishlist screen opens the detail with the image name
		CatalogDetailActivity d = openCatalog(wholesale(), "Silk Line");
		d.findViewById(R.id.favourite_img).performClick();
		assertEquals("Catalog added to wishlist", ShadowToast.getTextOfLatestToast());
		FavouriteCatalogs fav = start(FavouriteCatalogs.class);
		ListView favList = (ListView) fav.findViewById(R.id.list_favourites);
		await(() -> favList.getAdapter() != null && favList.getAdapter().getCount() > 0);
		favList.performItemClick(null, 0, 0);
		Intent open = nextStarted(fav);
		assertEquals(silkImage, open.getStringExtra("finalurl"));
		d.findViewById(R.id.favourite_img).performClick();
		assertEquals("Catalog deleted from wishlist", ShadowToast.getTextOfLatestToast());

		// offline, before the detail could load, the guest heart still keeps the catalog
		WholesaleActivity a = wholesale();
		PullAndLoadListView list = (PullAndLoadListView) a.findViewById(R.id.wholesale_product_list);
		// names() index plus one for the header row gives the adapter position to click.
		int row = names().indexOf("Bulk 2") + 1;
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		Intent toBulk = nextStarted(a);
		// The active network is saved, removed to make the app offline while the detail is created
		// and the heart pressed, then restored at once so the later screens and calls run online.
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		CatalogDetailActivity off = start(CatalogDetailActivity.class, toBulk);
		off.findViewById(R.id.favourite_img).performClick();
		shadowOf(cm).setActiveNetworkInfo(net);
		assertEquals("Catalog added to wishlist", ShadowToast.getTextOfLatestToast());
		ListView kept = (ListView) start(FavouriteCatalogs.class).findViewById(R.id.list_favourites);
		// The count must exceed the footer count so that at least one real row has arrived before
		// row 0 is read.
		await(() -> kept.getAdapter() != null && kept.getAdapter().getCount() > kept.getFooterViewsCount());
		assertEquals("Bulk 2", text(kept.getAdapter().getView(0, null, kept).findViewById(R.id.catalog_name)));
		off.findViewById(R.id.favourite_img).performClick();
		assertEquals("Catalog deleted from wishlist", ShadowToast.getTextOfLatestToast());

		// logged in: the stand-in's wishlist follows the heart
		account("heart@shop.test");
		login(new Intent(), "heart@shop.test");
		CatalogDetailActivity u = openCatalog(wholesale(), "Cotton Days");
		u.findViewById(R.id.favourite_img).performClick();
		await(() -> "Catalog added to wishlist".equals(ShadowToast.getTextOfLatestToast()));
		// The server's own wishlist is queried to confirm the heart reached it; after removal it
		// answers response_code "0".
		JSONObject w = call("get_wishlist_wholesale", "user_id", session().getUserId(), "start_limit", "0");
		assertEquals(cotton, w.getJSONArray("data").getJSONObject(0).getString("catalog_id"));
		u.findViewById(R.id.favourite_img).performClick();
		await(() -> "Catalog deleted from wishlist".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", call("get_wishlist_wholesale", "user_id", session().getUserId(), "start_limit", "0")
				.getString("response_code"));

		// a removal that gets no reply keeps the catalog marked
		u.findViewById(R.id.favourite_img).performClick();
		await(() -> "Catalog added to wishlist".equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, the removal gets no reply and the latest toast stays "added";
		// the finally block restarts the server and seeds it, even if the assertion fails.
		stopServer();
		try {
			u.findViewById(R.id.favourite_img).performClick();
			settle(1000);
			assertEquals("Catalog added to wishlist", ShadowToast.getTextOfLatestToast());
		} finally {
			startServer();
			seed();
		}
	}

	@Test
	public void shareToWhatsAppAndMailInquiryFromInfoScreen() throws Exception {
		// A phone's /sdcard is its external storage; the screen writes to the one and reads the other.
		File sdcard = new File("/sdcard");
		// made records whether the test created /sdcard, so that only then is the folder removed
		// again.
		boolean made = sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		CatalogDetailActivity d = openCatalog(wholesale(), "Silk Line");
		try {
			d.findViewById(R.id.share_whatsapp).performClick();
			// A one-element array lets the await lambda capture the started intent, which a local
			// variable cannot be reassigned to from inside it.
			Intent[] got = new Intent[1];
			await(() -> (got[0] = nextStarted(d)) != null);
			// The started intent is a chooser; the actual send intent travels in its EXTRA_INTENT,
			// aimed at a single messaging app package.
			Intent wa = got[0].getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("com.whatsapp", wa.getPackage());
			Uri uri = wa.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("file:///sdcard/myimage.jpg", uri.toString());
			// Decoding the file proves the screen actually wrote a readable image at the shared
			// path.
			assertTrue(BitmapFactory.decodeFile(uri.getPath()) != null);
		} finally {
			new File(sdcard, "myimage.jpg").delete();
			if (made) sdcard.delete();
		}
		d.findViewById(R.id.info_catalog_btn).performClick();
		CatalogdetailActivity2 info = start(CatalogdetailActivity2.class, nextStarted(d));
		info.findViewById(R.id.btn_send_inquiry).performClick();
		Intent chooser = nextStarted(info);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The inquiry mail goes to the admin address the server reports through get_admin_detail.
		assertEquals(call("get_admin_detail").getString("admin_email"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Silk Line  Inquiry"));
	}

	@Test
	public void cartQuantitiesRemoveEmptyAndOlderCart() throws Exception {
		putRetailItem("999", "Retail Tee", "99.5", "2");
		addToWholesaleCart("Silk Line");
		addToWholesaleCart("Cotton Days");
		WholesaleActivity w = wholesale();
		w.findViewById(R.id.cart_btn).performClick();
		MycartActivity2 c = startAndSettle(MycartActivity2.class, nextStarted(w));
		assertEquals("2199.0", text(c.findViewById(R.id.total_amount)));

		ListView wl = (ListView) c.findViewById(R.id.wholesale_cart);
		View silkRow = wl.getAdapter().getView(0, null, wl);
		((EditText) silkRow.findViewById(R.id.text_qty)).setText("3");
		assertEquals("3", wholesaleCart().getJSONObject(0).getString(Constant_strings.CATALOG_QTY));
		assertEquals("3600.0", wholesaleCart().getJSONObject(0).getString(Constant_strings.CATALOG_TOTAL_AMOUNT));
		assertEquals("4599.0", text(c.findViewById(R.id.total_amount)));

		// Removing the second row (Cotton Days, 800) after confirming leaves 4599 - 800 = 3799.0.
		wl.getAdapter().getView(1, null, wl).findViewById(R.id.text_delete).performClick();
		yes();
		assertEquals(1, wholesaleCart().length());
		assertEquals("3799.0", text(c.findViewById(R.id.total_amount)));

		// Emptying clears both the retail and the wholesale cart, and the send button disappears.
		c.findViewById(R.id.btn_empty_cart).performClick();
		yes();
		assertEquals(0, retailCart().length() + wholesaleCart().length());
		assertEquals(View.GONE, c.findViewById(R.id.btn_send_order).getVisibility());

		// the older retail cart, opened as its callers open it
		putRetailItem("999", "Retail Tee", "99.5", "2");
		// The older cart screen takes a "mycartid" extra of "1".
		Intent older = new Intent(ctx(), MycartActivity.class).putExtra("mycartid", "1");
		MycartActivity m = start(MycartActivity.class, older);
		// 2 x 99.5 gives the 199.0 bill.
		assertEquals("199.0", text(m.findViewById(R.id.total_product_bill)));
		ListView ml = (ListView) m.findViewById(R.id.list_mycart);
		((EditText) ml.getAdapter().getView(0, null, ml).findViewById(R.id.text_qty)).setText("3");
		assertEquals("299.0", text(m.findViewById(R.id.total_product_bill)));
		ml.getAdapter().getView(0, null, ml).findViewById(R.id.text_delete).performClick();
		yes();
		// Deleting the only row shows the empty-cart layout.
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_empty_my_cart).getVisibility());
	}

	@Test
	public void sendOrderLoggedIn() throws Exception {
		account("buyer@shop.test");
		login(new Intent(), "buyer@shop.test");
		addToWholesaleCart("Silk Line");
		MycartActivity2 c = startAndSettle(MycartActivity2.class, new Intent());
		// Shipping fields show only for a logged-in user; for a guest they are GONE.
		assertEquals(View.VISIBLE, c.findViewById(R.id.shipping_layout).getVisibility());

		c.findViewById(R.id.btn_country).performClick();
		// Picking the first country replaces the "CODE" placeholder with a real dialing code.
		countryList().performItemClick(null, 0, 0);
		String code = text(c.findViewById(R.id.btn_country));
		assertFalse("CODE".equals(code));

		EditText mobile = (EditText) c.findViewById(R.id.edit_mob_number);
		// A five-digit number is rejected with the mob_number_limit2 error, and the server still
		// reports no orders for this user.
		mobile.setText("12345");
		((EditText) c.findViewById(R.id.shipping_address)).setText("12 Ring Road, Surat");
		c.findViewById(R.id.btn_send_order).performClick();
		assertEquals(c.getString(R.string.mob_number_limit2), mobile.getError().toString());
		assertEquals("0", call("get_my_orders", "user_id", session().getUserId(), "start_limit", "0").getString("response_code"));

		mobile.setText("9876543210");
		c.findViewById(R.id.btn_send_order).performClick();
		// A successful send empties the cart and stores the mobile number and country code in the
		// session.
		await(() -> dialogText().startsWith("Your order has been sent"));
		assertEquals(0, wholesaleCart().length());
		assertEquals("9876543210", session().getMobileNo());
		assertEquals(code, session().getCountryCode());

		JSONObject orders = call("get_my_orders", "user_id", session().getUserId(), "start_limit", "0");
		String orderId = orders.getJSONArray("data").getJSONObject(0).getString("order_id");
		JSONObject detail = call("get_order_detail", "order_id", orderId);
		assertEquals("9876543210", detail.getString("mobile_no"));
		assertEquals("12 Ring Road, Surat", detail.getString("shipping_add"));
		// One Silk Line at 1200 gives total_bill "1200"; total_pro "2" is the number of products
		// in that catalog.
		assertEquals("1200", detail.getString("total_bill"));
		JSONObject line = detail.getJSONArray("catalogs").getJSONObject(0);
		assertEquals(silk, line.getString("catalog_id"));
		assertEquals("1", line.getString("qty"));
		assertEquals("2", line.getString("total_pro"));

		// the older retail cart sends at once when a contact is stored, and keeps it
		putRetailItem(plainProduct("Tee", "99.5", "0"), "Tee", "99.5", "2");
		MycartActivity m = start(MycartActivity.class, new Intent(ctx(), MycartActivity.class).putExtra("mycartid", "1"));
		// A contact is already stored in the session, so the button reads "Order Now" and the
		// click sends straight away; OK then opens the order list.
		assertEquals("Order Now", text(m.findViewById(R.id.btn_send_order)));
		m.findViewById(R.id.btn_send_order).performClick();
		await(() -> latestDialog().findViewById(R.id.responce_msg) != null
				&& text(latestDialog().findViewById(R.id.responce_msg)).startsWith("Your order has been sent"));
		latestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(MyorderInquiry.class.getName(), nextStarted(m).getComponent().getClassName());
		assertEquals(0, retailCart().length());
		assertEquals(code, session().getCountryCode());
		assertEquals("9876543210", session().getMobileNo());
		orders = call("get_my_orders", "user_id", session().getUserId(), "start_limit", "0");
		detail = call("get_order_detail", "order_id", orders.getJSONArray("data").getJSONObject(0).getString("order_id"));
		assertEquals("9876543210", detail.getString("mobile_no"));
		// 2 x 99.5 gives total_bill "199".
		assertEquals("199", detail.getString("total_bill"));
		assertEquals("2", detail.getJSONArray("products").getJSONObject(0).getString("qty"));

		// there the first order asks for the contact; the next one sends the contact it stored
		account("older@shop.test");
		session().setUserLogin(false);
		login(new Intent(), "older@shop.test");
		String cap = plainProduct("Cap", "50", "0");
		putRetailItem(cap, "Cap", "50", "1");
		start(MycartActivity.class, new Intent(ctx(), MycartActivity.class).putExtra("mycartid", "1"))
				.findViewById(R.id.btn_send_order).performClick();
		Dialog form = latestDialog();
		form.findViewById(R.id.btn_country).performClick();
		countryList().performItemClick(null, 0, 0);
		((EditText) form.findViewById(R.id.edit_mob_number)).setText("9123456780");
		form.findViewById(R.id.btn_confirm).performClick();
		await(() -> latestDialog().findViewById(R.id.responce_msg) != null);
		Dialog sent = latestDialog();
		// The second order for this user goes out without the form, using the stored contact;
		// comparing with the earlier dialog makes the await wait for a new reply.
		putRetailItem(cap, "Cap", "50", "1");
		start(MycartActivity.class, new Intent(ctx(), MycartActivity.class).putExtra("mycartid", "1"))
				.findViewById(R.id.btn_send_order).performClick();
		await(() -> latestDialog() != sent && latestDialog().findViewById(R.id.responce_msg) != null
				&& text(latestDialog().findViewById(R.id.responce_msg)).startsWith("Your order has been sent"));
		orders = call("get_my_orders", "user_id", session().getUserId(), "start_limit", "0");
		// Both orders are on the server, and entry 0 carries the number typed in the form.
		assertEquals(2, orders.getJSONArray("data").length());
		detail = call("get_order_detail", "order_id", orders.getJSONArray("data").getJSONObject(0).getString("order_id"));
		assertEquals("9123456780", detail.getString("mobile_no"));
	}

	@Test
	public void sendOrderAsGuestThroughLogin() throws Exception {
		// The account exists but the user is not logged in, so the cart acts as a guest's.
		account("guest@shop.test");
		addToWholesaleCart("Cotton Days");
		MycartActivity2 c = startAndSettle(MycartActivity2.class, new Intent());
		assertEquals(View.GONE, c.findViewById(R.id.shipping_layout).getVisibility());
		c.findViewById(R.id.btn_send_order).performClick();
		// Sending as a guest opens the login screen while the cart activity stays alive.
		await(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent toLogin = nextStarted(c);
		assertEquals(Loginactivity.class.getName(), toLogin.getComponent().getClassName());
		assertFalse(c.isFinishing());

		// After login the home screen forwards onward; started intents are drained until the
		// cart's, which becomes null if none is found.
		Intent home = login(toLogin, "guest@shop.test");
		Activity h = start(AllProductWithCategoryActivity.class, home);
		Intent cart = nextStarted(h);
		while (cart != null && !MycartActivity2.class.getName().equals(cart.getComponent().getClassName())) {
			cart = nextStarted(h);
		}
		MycartActivity2 back = start(MycartActivity2.class, cart);
		assertEquals(View.VISIBLE, back.findViewById(R.id.shipping_layout).getVisibility());
		assertEquals(1, wholesaleCart().length());

		// the older retail cart also comes back to itself after the login
		session().setUserLogin(false);
		putRetailItem("999", "Retail Tee", "99.5", "2");
		MycartActivity m = start(MycartActivity.class, new Intent(ctx(), MycartActivity.class).putExtra("mycartid", "1"));
		m.findViewById(R.id.btn_send_order).performClick();
		// For the older retail cart, logging in returns to MycartActivity itself.
		assertEquals(MycartActivity.class.getName(), login(nextStarted(m), "guest@shop.test").getComponent().getClassName());
	}

	@Test
	public void myOrdersDetailAndCatalogProducts() throws Exception {
		account("orders@shop.test");
		login(new Intent(), "orders@shop.test");
		addToWholesaleCart("Silk Line");
		MycartActivity2 c = startAndSettle(MycartActivity2.class, new Intent());
		((EditText) c.findViewById(R.id.edit_mob_number)).setText("9876543210");
		c.findViewById(R.id.btn_country).performClick();
		countryList().performItemClick(null, 0, 0);
		((EditText) c.findViewById(R.id.shipping_address)).setText("5 Silk Street");
		c.findViewById(R.id.btn_send_order).performClick();
		// The order is sent and confirmed before the order list is opened.
		await(() -> latestDialog().findViewById(R.id.btn_ok) != null
				&& latestDialog().findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);

		MyorderInquiry mine = start(MyorderInquiry.class);
		ListView orders = (ListView) mine.findViewById(R.id.list_myorder);
		await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
		orders.performItemClick(null, 0, 0);
		AdminOrderInquiryDetail detail = start(AdminOrderInquiryDetail.class, nextStarted(mine));
		ListView lines = (ListView) detail.findViewById(R.id.list_order_product);
		await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
		assertEquals("5 Silk Street", text(detail.findViewById(R.id.shipping_address)));
		View line = lines.getAdapter().getView(0, null, lines);
		assertEquals("Silk Line", text(line.findViewById(R.id.text_product_name)));
		line.findViewById(R.id.view_btn).performClick();

		// The line's view button opens a grid of the catalog's two products.
		OrderCatalogView view = start(OrderCatalogView.class, nextStarted(detail));
		GridView grid = (GridView) view.findViewById(R.id.grid_catalog);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		Intent zoom = nextStarted(view);
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from position 0 of the tapped image.
		assertEquals(0, zoom.getIntExtra("zoomdetail", -1));
	}
}
