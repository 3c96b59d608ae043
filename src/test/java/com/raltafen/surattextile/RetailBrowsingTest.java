/*
 * Drives the retail screens under Robolectric. Each test starts an activity and waits on its
 * adapters, then taps rows or buttons. It then checks the rows, toasts, dialogs, started intents,
 * and the cart and favourites stored on the device. The static helpers here are also called from
 * RetailRulesTest, so changing their waits or assertions changes both classes. Tests that add,
 * delete or hide products undo it in a finally block, because other tests assert exact product
 * names and counts.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.polites.android.GestureImageView;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.MycartPreference;

import java.io.File;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** One test per retail task, through the app's own screens against the backend stand-in. */
public class RetailBrowsingTest extends RetailTestSupport {
	/**
	 * The ten names of the first page in list order, newest first, joined by commas without spaces
	 * as names(...) returns them. Any change to the seeded catalogue or its order must be mirrored
	 * here.
	 */
	static final String FIRST_PAGE = "Cotton Kurti 4,Cotton Kurti 3,Cotton Kurti 2,Cotton Kurti 1,"
			+ "Silk Saree 8,Silk Saree 7,Silk Saree 6,Silk Saree 5,Silk Saree 4,Silk Saree 3";

	/**
	 * Waits until the adapter holds more than two entries. The adapter carries two entries besides
	 * the products: after a refresh its count minus 2 is the ten product rows. So a count above 2
	 * means at least one product row has arrived.
	 */
	static PullAndLoadListView products(android.app.Activity a) throws Exception {
		final PullAndLoadListView list = (PullAndLoadListView) a.findViewById(R.id.product_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void guestDashboardListsPagesRefreshesAndSwitchesModes() throws Exception {
		// Two empty cart entries are enough for the badge to read "2", so the badge counts entries
		// without reading their contents.
		new MycartPreference(RuntimeEnvironment.getApplication()).saveCartArray("[{},{}]");
		DashboardActivity d = start(DashboardActivity.class);
		final PullAndLoadListView list = products(d);
		assertEquals(FIRST_PAGE, names(list));
		assertEquals("2", text(d.findViewById(R.id.item_count)));
		assertEquals("0", text(d.findViewById(R.id.item_count_wh)));
		// Kurti 4 has no rating ("-") and no unit. Kurti 3 has rating 403, unit "meter" and the
		// new badge, so both branches of the row binding are covered.
		View kurti4 = row(list, 0), kurti3 = row(list, 1);
		assertEquals("-", text(kurti4.findViewById(R.id.rating)));
		assertEquals(View.GONE, kurti4.findViewById(R.id.unit_name).getVisibility());
		assertEquals("403", text(kurti3.findViewById(R.id.rating)));
		assertEquals("meter", text(kurti3.findViewById(R.id.unit_name)));
		assertEquals(View.VISIBLE, kurti3.findViewById(R.id.new_img).getVisibility());

		// scrolling to the end asks for the next page of 10; past the last page the stand-in says so
		list.onLoadMore();
		// The second page holds only the last two products: 10 + 2 = 12 names, as asserted below.
		await(() -> names(list).endsWith("Silk Saree 2,Silk Saree 1"));
		// A further load past the last page adds nothing and only raises the toast.
		list.onLoadMore();
		await(() -> "No more products.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, names(list).split(",").length);

		// a product added meanwhile shows after a pull down, on a fresh first page
		String linen = product("Linen Kurti", kurtis, "650", "meter", "1", "0", jpeg(0xFF00AA00));
		try {
			// The activity is laid out before the pull gesture and again before counting rows.
			layout(d);
			pullDown(list);
			// The new product comes first, which shows the list is ordered newest first.
			await(() -> names(list).startsWith("Linen Kurti,Cotton Kurti 4"));
			layout(d);
			// The refresh replaces the 12 loaded rows with one fresh page of 10, rather than
			// prepending to them.
			assertEquals(10, list.getAdapter().getCount() - 2);
			modes(d, list);
		} finally {
			// Done in finally so Linen Kurti is removed even when an assertion above fails.
			call("update_product", "product_id", linen, "is_delete", "1"); // the other tests' catalogue stays as it was
		}
	}

	/**
	 * One button cycles the product display through three modes. Its drawable always shows the
	 * mode the next click switches to, and DashboardActivity.list holds the current one.
	 */
	static void modes(DashboardActivity d, PullAndLoadListView list) throws Exception {
		// list → grid → list_center → list
		ImageView mode = (ImageView) d.findViewById(R.id.img_grid);
		final GridView grid = (GridView) d.findViewById(R.id.product_grid);
		mode.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(R.drawable.list_center, drawableRes(mode));
		// 12 seeded products plus Linen Kurti gives 13. The grid reaches that count with no
		// onLoadMore call, so it fetches the later pages on its own.
		await(() -> grid.getAdapter().getCount() == 13); // the grid pages on by itself
		mode.performClick();
		// The second click shows the list again in its "list_center" form; the third returns to
		// plain "list".
		assertEquals("list_center", DashboardActivity.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(R.drawable.list, drawableRes(mode));
		mode.performClick();
		assertEquals("list", DashboardActivity.list);
		assertEquals(R.drawable.grid, drawableRes(mode));
	}

	@Test
	public void categoryFilterOnDashboardAndCustomerTabs() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		final PullAndLoadListView list = products(d);
		final ListView cats = (ListView) d.findViewById(R.id.cat_listview);
		d.findViewById(R.id.layout_category).performClick();
		// Three entries: index 0 restores all products, index 1 is Sarees and index 2 is Kurtis,
		// as the taps below show.
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 3);
		tap(cats, 2);
		await(() -> names(list).equals("Cotton Kurti 4,Cotton Kurti 3,Cotton Kurti 2,Cotton Kurti 1"));
		assertEquals("Kurtis", text(d.findViewById(R.id.category_name)));
		// cat_title is hidden while a category is chosen and shown again once the all entry is
		// picked.
		assertEquals(View.GONE, d.findViewById(R.id.cat_title).getVisibility());
		d.findViewById(R.id.layout_category).performClick();
		await(() -> cats.getAdapter().getCount() == 3);
		tap(cats, 0);
		await(() -> names(list).equals(FIRST_PAGE));
		assertEquals(View.VISIBLE, d.findViewById(R.id.cat_title).getVisibility());

		loginCustomer("filter@example.test");
		AllProductWithCategoryActivity home = start(AllProductWithCategoryActivity.class);
		final ListView tabCats = (ListView) home.findViewById(R.id.cat_listview);
		home.findViewById(R.id.layout_category).performClick();
		await(() -> tabCats.getAdapter() != null && tabCats.getAdapter().getCount() == 3);
		tap(tabCats, 1);
		// On the customer tab screen a category pick does not filter in place. It finishes the
		// activity and starts a new one for that category.
		assertTrue(home.isFinishing());
		AllProductWithCategoryActivity sarees = open(nextStarted(home));
		assertEquals("Sarees", text(sarees.findViewById(R.id.category_name)));
		// The category's All tab includes Private Lehenga among the sarees, a product the guest
		// dashboard never lists.
		AllProduct all = open(tab(sarees, "All"));
		assertEquals("Private Lehenga,Silk Saree 8,Silk Saree 7,Silk Saree 6,Silk Saree 5,Silk Saree 4,Silk Saree 3,"
				+ "Silk Saree 2,Silk Saree 1", names(products(all)));
	}

	/**
	 * Fetches the content intent of the tab with the given tag from the shadowed TabHost; callers
	 * pass it to open to build that tab's activity.
	 */
	static Intent tab(AllProductWithCategoryActivity home, String tag) {
		ShadowTabHost th = shadowOf((TabHost) home.findViewById(R.id.tabhost));
		return shadowOf(th.getSpecByTag(tag)).getContentAsIntent();
	}

	@Test
	public void searchFiltersLoadedRowsAndSaysWhenNothingMatches() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		final PullAndLoadListView list = products(d);
		// Position 0 of the adapter is the pull header. Its text returns to "Pull to refresh" once
		// the refresh completes, which is what the next line waits for.
		pullDown(list); // a refreshed list is searched too
		await(() -> "Pull to refresh".equals(text(list.getAdapter().getView(0, null, list))));
		assertTrue(shown(d, list).startsWith("Cotton Kurti 4"));
		AutoCompleteTextView search = (AutoCompleteTextView) d.findViewById(R.id.edit_search);
		TextView none = (TextView) d.findViewById(R.id.no_product_found);
		// Matching ignores case and is by substring: "SAREE 7" keeps only Silk Saree 7.
		search.setText("SAREE 7");
		await(() -> names(list).equals("Silk Saree 7"));
		// shown reads the rows actually drawn, so this proves the visible list follows the filter,
		// not just the adapter.
		assertEquals("Silk Saree 7", shown(d, list)); // the drawn rows follow the filter
		search.setText("velvet");
		// With no match the list is hidden and no_product_found is shown instead.
		await(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// Clearing the text brings back every loaded row and swaps the two views back.
		search.setText("");
		await(() -> names(list).equals(FIRST_PAGE));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, none.getVisibility());
		assertTrue(shown(d, list).startsWith("Cotton Kurti 4"));
	}

	@Test
	public void customerTabsShowPrivateProductsToCustomersOnlyAndHiddenNowhere() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		final PullAndLoadListView guest = products(d);
		guest.onLoadMore();
		// A guest who has loaded both pages (12 rows) still sees neither the private Lehenga nor
		// the hidden Dupatta.
		await(() -> names(guest).split(",").length == 12);
		assertFalse(names(guest).contains("Lehenga") || names(guest).contains("Dupatta"));

		loginCustomer("tabs@example.test");
		AllProductWithCategoryActivity home = start(AllProductWithCategoryActivity.class);
		settle(500);
		// If a dialog was shown at all, it must not be the message dialog (text_msg), so this
		// customer is not blocked.
		Dialog last = ShadowDialog.getLatestDialog(); // not blocked
		assertTrue(last == null || last.findViewById(R.id.text_msg) == null);
		PrivateProducts priv = open(tab(home, "Private"));
		PullAndLoadListView privList = products(priv);
		assertEquals("Private Lehenga", names(privList));
		// The Public tab lists the same first page the guest sees.
		assertEquals(FIRST_PAGE, names(products(open(tab(home, "Public")))));
		AllProduct all = open(tab(home, "All"));
		final PullAndLoadListView list = products(all);
		// each tab keeps its own rows while the others load theirs
		assertEquals("Private Lehenga", names(privList));
		tap(privList, 0);
		assertEquals("Private Lehenga", nextStarted(priv).getStringExtra("product_name"));
		// The All tab merges private and public products by date: Private Lehenga sits at index 4,
		// between the kurtis and the sarees.
		assertEquals("Cotton Kurti 4,Cotton Kurti 3,Cotton Kurti 2,Cotton Kurti 1,Private Lehenga,"
				+ "Silk Saree 8,Silk Saree 7,Silk Saree 6,Silk Saree 5,Silk Saree 4", names(list));
		list.onLoadMore();
		await(() -> names(list).endsWith("Silk Saree 3,Silk Saree 2,Silk Saree 1"));
		// Dupatta is missing even after every page is loaded, so hidden products appear in no tab.
		assertFalse(names(list).contains("Dupatta"));
		tap(list, 4);
		Intent detail = nextStarted(all);
		assertEquals("Private Lehenga", detail.getStringExtra("product_name"));
		// Details opened from the All tab carry isAllProduct = true.
		assertTrue(detail.getBooleanExtra("isAllProduct", false));
	}

	@Test
	public void productDetailStepsToNeighboursAndStopsAtTheEnds() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		PullAndLoadListView list = products(d);
		// Index 2 is Cotton Kurti 2. Next moves down the list to Kurti 1, and Previous moves back
		// up to Kurti 3.
		tap(list, 2);
		final ProductDetailActivity p = open(nextStarted(d));
		await(() -> text(p.findViewById(R.id.text_product_name)).equals("Cotton Kurti 2"));
		assertEquals("402", text(p.findViewById(R.id.text_rate)));
		assertEquals("meter", text(p.findViewById(R.id.rate_unit)));
		assertEquals("Kurtis", text(p.findViewById(R.id.text_category_name)));
		assertEquals("25", text(p.findViewById(R.id.text_qty)));
		assertEquals("Cotton Kurti 2 description", text(p.findViewById(R.id.edit_description)));
		p.findViewById(R.id.next).performClick();
		await(() -> text(p.findViewById(R.id.text_product_name)).equals("Cotton Kurti 1"));
		p.findViewById(R.id.previous).performClick();
		await(() -> text(p.findViewById(R.id.text_product_name)).equals("Cotton Kurti 2"));
		p.findViewById(R.id.previous).performClick();
		await(() -> text(p.findViewById(R.id.text_product_name)).equals("Cotton Kurti 3"));

		// Row 0 has no predecessor, so Previous raises the toast and disables itself.
		tap(list, 0);
		ProductDetailActivity first = open(nextStarted(d));
		settle(300);
		first.findViewById(R.id.previous).performClick();
		assertEquals("No More Product Found", ShadowToast.getTextOfLatestToast());
		assertFalse(first.findViewById(R.id.previous).isEnabled());
		// Index 9 is the last of the ten loaded rows. Next stops there even though the server
		// holds two more products, because neighbours come only from the loaded rows.
		tap(list, 9);
		ProductDetailActivity last = open(nextStarted(d));
		settle(300);
		last.findViewById(R.id.next).performClick();
		assertEquals("No More Product Found", ShadowToast.getTextOfLatestToast());
		assertFalse(last.findViewById(R.id.next).isEnabled());

		// from the grid, and from a searched list, the neighbours are those of the loaded list
		d.findViewById(R.id.img_grid).performClick();
		final GridView grid = (GridView) d.findViewById(R.id.product_grid);
		((EditText) d.findViewById(R.id.edit_search)).setText("saree 5");
		// The search narrows the grid to one item.
		await(() -> names(grid).equals("Silk Saree 5"));
		tap(grid, 0);
		final ProductDetailActivity found = open(nextStarted(d));
		await(() -> text(found.findViewById(R.id.text_product_name)).equals("Silk Saree 5"));
		// Next still yields Silk Saree 4, the neighbour in the full loaded list, though the
		// filtered grid showed only Silk Saree 5.
		found.findViewById(R.id.next).performClick();
		await(() -> text(found.findViewById(R.id.text_product_name)).equals("Silk Saree 4"));
	}

	/** The detail screen of the dashboard's row at index, loaded. */
	static ProductDetailActivity detail(int index, String name) throws Exception {
		// Starts a fresh dashboard on each call, so a test calling this twice works on two
		// separate dashboards.
		DashboardActivity d = start(DashboardActivity.class);
		tap(products(d), index);
		final ProductDetailActivity p = open(nextStarted(d));
		await(() -> text(p.findViewById(R.id.text_product_name)).equals(name));
		return p;
	}

	@Test
	public void zoomShowsTheDownloadedImageOrThePlaceholder() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		// Index 4 is Silk Saree 8, the first saree after the four kurtis; it has a downloaded
		// image.
		tap(products(d), 4);
		ProductDetailActivity p = open(nextStarted(d));
		await(() -> text(p.findViewById(R.id.text_product_name)).equals("Silk Saree 8"));
		p.findViewById(R.id.img_product).performClick();
		Intent zoom = nextStarted(p);
		// The zoom intent carries zoomdetail 0 and an image URL under the backend's product image
		// path.
		assertEquals(0, zoom.getIntExtra("zoomdetail", -1));
		assertTrue(zoom.getStringExtra("final_url").startsWith(BASE + "/images/product/p_"));
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) zoomed(open(zoom)).getDrawable()).getBitmap();
		// 64×48 are the dimensions of the served image, so the zoom shows the downloaded bitmap
		// itself.
		assertEquals(64, shown.getWidth());
		assertEquals(48, shown.getHeight());

		// Cotton Kurti 4 has no image, so the zoom falls back to the no_product drawable.
		ProductDetailActivity noImage = detail(0, "Cotton Kurti 4");
		noImage.findViewById(R.id.img_product).performClick();
		assertEquals(R.drawable.no_product, drawableRes(zoomed(open(nextStarted(noImage)))));
	}

	static GestureImageView zoomed(ImageZoomActivity z) throws Exception {
		final RelativeLayout l1 = (RelativeLayout) z.findViewById(R.id.l1);
		// The zoom screen adds a GestureImageView as the last child of l1 once the image is ready;
		// until then the last child is something else.
		await(() -> l1.getChildAt(l1.getChildCount() - 1) instanceof GestureImageView);
		return (GestureImageView) l1.getChildAt(l1.getChildCount() - 1);
	}

	static JSONArray cart() throws Exception {
		// The cart is held as a JSON array string in MycartPreference; parsing it lets tests read
		// single entries.
		return new JSONArray(new MycartPreference(RuntimeEnvironment.getApplication()).getCartArray());
	}

	@Test
	public void addToRetailCartNewSameChangedAndRefusedQuantities() throws Exception {
		ProductDetailActivity p = detail(4, "Silk Saree 8");
		EditText qty = (EditText) p.findViewById(R.id.edit_qty_num);
		View ok = p.findViewById(R.id.btn_ok);
		qty.setText("3");
		ok.performClick();
		assertEquals("Product added to cart", ShadowToast.getTextOfLatestToast());
		JSONObject item = cart().getJSONObject(0);
		assertEquals(ids.get("Silk Saree 8"), item.getString("product_id"));
		assertEquals("3", item.getString("qty"));
		// Silk Saree 8 costs 1008; the total for 3 is 3 × 1008 = 3024.
		assertEquals("1008", item.getString("rate"));
		assertEquals(3024.0, item.getDouble("product_total_amount"), 0.001);
		assertEquals("1", text(p.findViewById(R.id.item_count)));
		// The same quantity again changes nothing and reports the product as already in the cart.
		ok.performClick();
		assertEquals("Product already added to cart", ShadowToast.getTextOfLatestToast());
		qty.setText("5");
		ok.performClick();
		// A different quantity rewrites the existing entry instead of adding one: still one entry,
		// total 5 × 1008 = 5040.
		assertEquals("Product Qty updated in cart", ShadowToast.getTextOfLatestToast());
		ok.performClick();
		assertEquals("Product already added to cart", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cart().length());
		assertEquals(5040.0, cart().getJSONObject(0).getDouble("product_total_amount"), 0.001);

		qty.setText("0");
		ok.performClick();
		// Zero is refused with a message dialog.
		assertEquals("Please Enter atleast one quantity", text(ShadowDialog.getLatestDialog().findViewById(R.id.text_msg)));
		qty.setText("101");
		ok.performClick();
		// 101 is refused through the field's error, naming the maximum of 100; the cart keeps
		// quantity 5.
		assertEquals("You Enter Above the Maximum Quantity(100)", qty.getError().toString());
		assertEquals("5", cart().getJSONObject(0).getString("qty"));
	}

	static int favouriteRows(String uid, String productId) {
		// Counts rows of the local Favourite table for one user and product. The guest is stored
		// under uid "-". The cursor is closed before the count is returned.
		android.database.Cursor c = new DatabaseHandler(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT * FROM Favourite WHERE uid=? AND product_id=?", new String[] { uid, productId });
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void wishlistHeartForGuestLocallyAndForCustomerOnTheServer() throws Exception {
		ProductDetailActivity p = detail(4, "Silk Saree 8");
		ImageView heart = (ImageView) p.findViewById(R.id.favourite_img);
		String id = ids.get("Silk Saree 8");
		heart.performClick();
		assertEquals("Product added to wishlist", ShadowToast.getTextOfLatestToast());
		// After adding, the heart shows the unfavourite drawable; after removing, it shows
		// favourite again.
		assertEquals(R.drawable.unfavourite, drawableRes(heart));
		// The guest's wishlist lives only in the local table under uid "-".
		assertEquals(1, favouriteRows("-", id));
		heart.performClick();
		assertEquals("Product deleted from wishlist", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favourite, drawableRes(heart));
		assertEquals(0, favouriteRows("-", id));

		final String uid = loginCustomer("wish@example.test");
		AllProductWithCategoryActivity home = start(AllProductWithCategoryActivity.class);
		AllProduct all = open(tab(home, "All"));
		tap(products(all), 4);
		final ProductDetailActivity q = open(nextStarted(all));
		await(() -> text(q.findViewById(R.id.text_product_name)).equals("Private Lehenga"));
		final String lehenga = ids.get("Private Lehenga");
		q.findViewById(R.id.favourite_img).performClick();
		// The customer's heart goes through the server, so the local row appears only after that
		// call returns; hence the await.
		await(() -> favouriteRows(uid, lehenga) == 1);
		assertTrue(call("get_wishlist_retail", "user_id", uid, "start_limit", "0").toString().contains("Private Lehenga"));
		q.findViewById(R.id.favourite_img).performClick();
		await(() -> favouriteRows(uid, lehenga) == 0);
		// Once the item is removed, the wishlist call answers with response_code "0", meaning no
		// entries.
		assertEquals("0", call("get_wishlist_retail", "user_id", uid, "start_limit", "0").getString("response_code"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing file gives no bitmap
	public void shareToWhatsAppAndInquiryMailCarryTheStampedImage() throws Exception {
		// A phone's /sdcard is its external storage; the screen writes to the one and reads the other.
		File sdcard = new File("/sdcard");
		// Remembers whether this test created /sdcard, so finally removes the directory only in
		// that case.
		boolean made = sdcard.mkdirs();
		// The screen writes the stamped image to external storage and reads it back by the /sdcard
		// path; pointing both at the same directory makes the file found.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		try {
			ProductDetailActivity p = detail(4, "Silk Saree 8");
			p.findViewById(R.id.share_whatsapp).performClick();
			Dialog choice = ShadowDialog.getLatestDialog();
			choice.findViewById(R.id.btn_thumbnail_image).performClick();
			Intent chooser = awaitStarted(p);
			Intent wa = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// Inside the chooser, the wrapped intent targets the WhatsApp package with an image
			// type.
			assertEquals("com.whatsapp", wa.getPackage());
			assertEquals("image/*", wa.getType());
			assertSharedImage((Uri) wa.getParcelableExtra(Intent.EXTRA_STREAM));

			// With activity checking on, Robolectric throws for an intent no installed activity
			// resolves, as when WhatsApp is absent. The screen must answer with its own dialog
			// instead.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no WhatsApp on this phone
			p.findViewById(R.id.share_whatsapp).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_big_image).performClick();
			await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.responce_msg) != null);
			assertEquals("Whatsapp Not Installed", text(ShadowDialog.getLatestDialog().findViewById(R.id.responce_msg)));
			// Checking is turned off again so the later inquiry chooser can start.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

			p.findViewById(R.id.btn_send_inquiry).performClick();
			Intent mail = awaitStarted(p).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("support@surattextile.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			// The subject is the app name, " - ", the product name and "  Inquiry", with two
			// spaces before Inquiry.
			assertEquals(p.getString(R.string.app_name) + " - Silk Saree 8  Inquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertSharedImage((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));

			// a product without an image: the inquiry still opens, carrying no earlier product's image
			ProductDetailActivity plain = detail(0, "Cotton Kurti 4");
			plain.findViewById(R.id.btn_send_inquiry).performClick();
			Intent plainMail = awaitStarted(plain).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(p.getString(R.string.app_name) + " - Cotton Kurti 4  Inquiry", plainMail.getStringExtra(Intent.EXTRA_SUBJECT));
			// The stream URI still points at a file path, but it holds no decodable image. Under
			// native graphics decodeFile then returns null.
			assertNull(BitmapFactory.decodeFile(((Uri) plainMail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		} finally {
			// Deleted whether or not the test passed, so no stamped image is left for other runs.
			new File(sdcard, "myimage.jpg").delete();
			if (made) sdcard.delete();
		}
	}

	static Intent awaitStarted(final android.app.Activity a) throws Exception {
		// A one-element array lets the lambda store the intent it polled; the wait ends once an
		// activity start is recorded.
		final Intent[] got = new Intent[1];
		await(() -> (got[0] = nextStarted(a)) != null);
		assertEquals(Intent.ACTION_CHOOSER, got[0].getAction());
		return got[0];
	}

	/** The shared file is the product's downloaded image (64×48, blue), re-encoded after the stamp. */
	static void assertSharedImage(Uri uri) {
		// Every share and inquiry writes to this one fixed file.
		assertEquals("file:///sdcard/myimage.jpg", uri.toString());
		Bitmap b = BitmapFactory.decodeFile(uri.getPath());
		assertEquals(64, b.getWidth());
		assertEquals(48, b.getHeight());
		// Pixel (32, 40) lies below the red band the stamp draws, so it must still be the image's
		// blue. The failure message prints the pixel in hex.
		int c = b.getPixel(32, 40);
		assertTrue(Integer.toHexString(c), android.graphics.Color.blue(c) > 200 && android.graphics.Color.red(c) < 60);
	}
}
