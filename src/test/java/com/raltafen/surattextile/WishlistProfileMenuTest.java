/*
 * Walks wishlists, profile editing, the side-menu screens and push messages through the real
 * activities against a running server. Menu screens are reached as a user would reach them. A host
 * activity and its drawer go to one of the left-menu adapters, and the row with a given label
 * yields the intent a tap would start. That intent is then either started as an activity or
 * inspected. Guest hearts are stored on the device and saved to the account through login. Steps
 * are checked on screen and through direct server calls such as wishlist() and call(). Tests that
 * take the server down bring it back in a finally block.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.raltafen.surattextile.utils.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Wishlists, profile, side-menu screens and push messages, each once through the app's own screens against the stand-in. */
public class WishlistProfileMenuTest extends MenusTestSupport {

	/** A guest's hearts, saved to the account through login, then remove one and remove all. */
	@Test
	public void retailWishlist() throws Exception {
		// A new category with two products, plus a registered customer whose email is used for the
		// login after the guest steps.
		String cat = category();
		String a = product(cat, "Silk saree"), b = product(cat, "Cotton kurta");
		String email = customer();
		// a detail screen opened elsewhere that finds no product leaves its flag set; the list still opens
		start(ProductDetailActivity.class, new Intent().putExtra("product_id", "987654").putExtra("product_name", "Gone")
				.putExtra("rate", "1").putExtra("unit_name", "m").putExtra("finalurl", BASE + "/images/product/x.jpg"));
		// The flag is a static field, so it can be read after the screen; waiting for its text
		// shows the lookup has finished before the favourites list is opened.
		await(() -> "No Product found".equals(ProductDetailActivity.no_product));
		assertEquals(View.VISIBLE, v(start(FavouriteProducts.class), R.id.no_favourite_product_found).getVisibility());
		for (String[] p : new String[][] { { a, "Silk saree" }, { b, "Cotton kurta" } }) {
			Activity detail = start(ProductDetailActivity.class, new Intent().putExtra("product_id", p[0])
					.putExtra("product_name", p[1]).putExtra("rate", "250").putExtra("unit_name", "m")
					.putExtra("finalurl", BASE + "/images/product/x.jpg").putExtra("position", 0));
			// settle gives each detail screen time to load before the heart is tapped; while
			// logged out, each tap stores the product in the local database, so there are two rows
			// after the loop.
			settle(1500);
			click(detail, R.id.favourite_img);
		}
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		assertEquals(2, db.getAllProductswithoutlogin().length);

		FavouriteProducts guest = start(FavouriteProducts.class);
		// The guest product list's adapter counts one row more than the stored products, hence the
		// minus one.
		assertEquals(2, ((ListView) v(guest, R.id.list_favourites)).getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, v(guest, R.id.save_wishlist).getVisibility());
		// Saving a guest wishlist leads to the login screen; after login, the home screen goes
		// straight on to FavouriteProducts.
		click(guest, R.id.save_wishlist);
		Intent home = login(nextStarted(guest), email, PW);
		assertEquals("AllProductWithCategoryActivity", cls(home));
		Activity retailHome = start(AllProductWithCategoryActivity.class, home);
		Intent saved = nextStarted(retailHome);
		assertEquals("FavouriteProducts", cls(saved));
		FavouriteProducts mine = start(FavouriteProducts.class, saved);
		// After login, both hearts are on the server, the local guest rows are gone and the save
		// button is hidden.
		await(() -> mine.adapter != null && mine.adapter.getCount() == 2);
		assertEquals(2, wishlist("get_wishlist_retail", "0").getJSONArray("data").length());
		assertEquals(0, db.getAllProductswithoutlogin().length);
		assertEquals(View.GONE, v(mine, R.id.save_wishlist).getVisibility());

		ListView list = v(mine, R.id.list_favourites);
		// Removing a row goes through a yes/no dialog; the server list and the adapter both drop
		// to one.
		mine.adapter.getView(0, null, list).findViewById(R.id.text_remove).performClick();
		dialogClick(R.id.btn_yes);
		await(() -> wishlist("get_wishlist_retail", "0").getJSONArray("data").length() == 1);
		assertEquals(1, mine.adapter.getCount());

		click(mine, R.id.btn_remove_all);
		dialogClick(R.id.btn_yes);
		// Once everything is removed, get_wishlist_retail answers response code 0 and the static
		// favouriteproducts list empties; then the empty view shows and remove-all is hidden.
		await(() -> "0".equals(wishlist("get_wishlist_retail", "0").getString("response_code")));
		await(() -> FavouriteProducts.favouriteproducts.isEmpty());
		assertEquals(View.VISIBLE, v(mine, R.id.no_favourite_product_found).getVisibility());
		assertEquals(View.GONE, v(mine, R.id.btn_remove_all).getVisibility());
	}

	/** The same for catalogs, hearts from CatalogDetailActivity. */
	@Test
	public void wholesaleWishlist() throws Exception {
		String cat = category();
		// Two live catalogs in a new category; liveCatalog returns their ids.
		String a = liveCatalog(cat, "Bridal"), b = liveCatalog(cat, "Festive");
		String email = customer();
		for (String[] k : new String[][] { { a, "Bridal" }, { b, "Festive" } }) {
			// The detail screen takes its catalog fields from these intent extras.
			Activity detail = start(CatalogDetailActivity.class, new Intent().putExtra("catalog_id", k[0])
					.putExtra("catalog_name", k[1]).putExtra("rate", "1200").putExtra("code", "C-" + k[1])
					.putExtra("cdesc", "desc").putExtra("finalurl", "c.jpg").putExtra("finalurl2", BASE + "/images/catalog/c.jpg"));
			settle(1500);
			click(detail, R.id.favourite_img);
		}
		FavouriteCatalogs guest = start(FavouriteCatalogs.class);
		// Unlike the product list, the guest catalog adapter's count equals the stored items, with
		// no extra row.
		assertEquals(2, guest.adapter.getCount());
		click(guest, R.id.save_wishlist);
		Intent home = login(nextStarted(guest), email, PW);
		Intent saved = nextStarted(start(AllProductWithCategoryActivity.class, home));
		assertEquals("FavouriteCatalogs", cls(saved));
		FavouriteCatalogs mine = start(FavouriteCatalogs.class, saved);
		await(() -> mine.adapter != null && mine.adapter.getCount() == 2);
		assertEquals(2, wishlist("get_wishlist_wholesale", "0").getJSONArray("data").length());
		// After login, the local catalog rows are cleared, as they are for products.
		assertEquals(0, new DatabaseHandler(mine).getAllCatalogswithoutlogin().length);

		// This time the second row is removed, then the rest with remove-all.
		mine.adapter.getView(1, null, (ListView) v(mine, R.id.list_favourites)).findViewById(R.id.text_remove).performClick();
		dialogClick(R.id.btn_yes);
		await(() -> wishlist("get_wishlist_wholesale", "0").getJSONArray("data").length() == 1);
		click(mine, R.id.btn_remove_all);
		dialogClick(R.id.btn_yes);
		await(() -> "0".equals(wishlist("get_wishlist_wholesale", "0").getString("response_code")));
		await(() -> v(mine, R.id.no_favourite_catalog_found).getVisibility() == View.VISIBLE);
	}

	/** My profile from the customer's menu: view, edit with a country code, change password. */
	@Test
	public void myProfile() throws Exception {
		String email = customer();
		login(new Intent(), email, PW);
		// The profile is opened from the My Profile row of SubadminLeftmenuadapter with the
		// customer logged in, so the email field is filled from the account.
		Activity host = host();
		MyprofileActivity p = start(MyprofileActivity.class, row(new com.raltafen.surattextile.adapter.SubadminLeftmenuadapter(host, drawer(host)), host, "My Profile"));
		await(() -> text(v(p, R.id.edit_email)).equals(email));
		// With no country picked, submit is stopped by the country-code dialog; picking India sets
		// +91 on the button.
		assertEquals("CODE", text(v(p, R.id.btn_country)));
		type(p, R.id.edit_name, "Asha Patel");
		type(p, R.id.edit_mob_number, "9876543210");
		type(p, R.id.shipping_address, "12 Ring Road, Surat");
		click(p, R.id.btn_submit);
		assertEquals(p.getString(R.string.country_code), dialogText());
		pickCountry(p, null, "India");
		assertEquals("+91", text(v(p, R.id.btn_country)));
		click(p, R.id.btn_submit);
		await(() -> "Your Profile updated Successfully".equals(dialogText()));
		// The server's profile holds the typed name, number and address plus the picked code.
		JSONObject saved = call("get_profile_details", "user_id", userId(), "admin_id", "1");
		assertEquals("Asha Patel", saved.getString("name"));
		assertEquals("9876543210", saved.getString("mobile_no"));
		assertEquals("+91", saved.getString("country_code"));
		assertEquals("12 Ring Road, Surat", saved.getString("saddress"));

		click(p, R.id.change_password);
		// The change-password dialog takes the current password and the new one twice; on success
		// it closes, and the server accepts a login with the new password with response code 1.
		android.app.Dialog d = dialog();
		((android.widget.EditText) d.findViewById(R.id.edit_current_password)).setText(PW);
		((android.widget.EditText) d.findViewById(R.id.edit_new_password)).setText("newpass7");
		((android.widget.EditText) d.findViewById(R.id.edit_retype_password)).setText("newpass7");
		d.findViewById(R.id.btn_ok).performClick();
		await(() -> "Your password has been changed successfully.".equals(dialogText()));
		assertTrue(!d.isShowing());
		assertEquals("1", call("login", "email", email, "password", "newpass7", "deviceid",
				com.raltafen.surattextile.utils.Commonfunction.getDeviceId(p), "admin_id", "1").getString("response_code"));
	}

	/** The country code picker's search narrows the list, and a tap takes the filtered row's code. */
	@Test
	public void countryPickerSearch() throws Exception {
		Activity host = host();
		GetYourApp g = start(GetYourApp.class, row(new com.raltafen.surattextile.adapter.LeftMenuAdapter(host, drawer(host)), host, "Get your Own Fashion App"));
		click(g, R.id.btn_country);
		ListView list = countryList();
		// The picker lists twelve countries; typing united narrows the list to three.
		assertEquals(12, list.getAdapter().getCount());
		((android.widget.EditText) dialog().findViewById(R.id.edit_search)).setText("united");
		await(() -> list.getAdapter().getCount() == 3);
		// Position 1 of the filtered list is United Kingdom, and tapping it sets +44, so the tap
		// reads the filtered row and not position 1 of the full list.
		assertEquals("United Kingdom", ((android.widget.TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.country_name)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertEquals("+44", text(v(g, R.id.btn_country)));
		assertTrue(!dialog().isShowing());
	}

	/** Drop a suggestion and report a bug from the customer's menu. */
	@Test
	public void suggestionAndBug() throws Exception {
		Activity host = host();
		com.raltafen.surattextile.adapter.WhsubadminLeftmenuadapter menu = new com.raltafen.surattextile.adapter.WhsubadminLeftmenuadapter(host, drawer(host));
		// Each entry holds the menu label, the word used in the thank-you message and the prefix
		// the server logs before the subject.
		for (String[] r : new String[][] { { "Drop a Suggestion", "suggestion", "Suggestion: " }, { "Report a Bug", "bug report", "Bug report: " } }) {
			Activity s = start(SuggestionBugActivity.class, row(menu, host, r[0]));
			assertEquals(r[0], text(v(s, R.id.txtTitle)));
			type(s, R.id.edit_subject, "About " + r[1]);
			type(s, R.id.edit_suggestion_bug, "Some words on " + r[1]);
			click(s, R.id.btn_send);
			// On success the dialog's button reads COOL and the subject field is cleared.
			await(() -> ("Thank you! Your " + r[1] + " has been sent.").equals(dialogText()));
			assertEquals("COOL", text(dialog().findViewById(R.id.btn_ok)));
			assertEquals("", text(v(s, R.id.edit_subject)));
			assertTrue(serverLog().contains(r[2] + "About " + r[1]));
		}
		// no reply: the user is told, and the text stays for another try
		Activity s = start(SuggestionBugActivity.class, row(menu, host, "Drop a Suggestion"));
		type(s, R.id.edit_subject, "About delivery");
		type(s, R.id.edit_suggestion_bug, "Faster please");
		// startServer sits in finally so the server comes back even if the await times out.
		stopServer();
		try {
			click(s, R.id.btn_send);
			await(() -> s.getString(R.string.internet_slow).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		} finally {
			startServer();
		}
		assertEquals("About delivery", text(v(s, R.id.edit_subject)));
	}

	/** Get your own app: the inquiry with a picked country goes to the shop. */
	@Test
	public void getYourOwnApp() throws Exception {
		Activity host = host();
		// Reached here from Whleftmenuadapter, while countryPickerSearch reaches the same screen
		// from LeftMenuAdapter.
		GetYourApp g = start(GetYourApp.class, row(new com.raltafen.surattextile.adapter.Whleftmenuadapter(host, drawer(host)), host, "Get your Own Fashion App"));
		type(g, R.id.edit_name, "Ravi Shah");
		type(g, R.id.edit_email, "ravi@shop.test");
		type(g, R.id.edit_mob_number, "9123456789");
		type(g, R.id.message, "I want an app for my shop");
		pickCountry(g, null, "India");
		click(g, R.id.submit);
		// On success the form is cleared, and the server log records the name and the phone
		// together with the country value sent.
		await(() -> "Thank you! Your inquiry has been sent. We will contact you soon.".equals(dialogText()));
		assertEquals("", text(v(g, R.id.edit_name)));
		assertTrue(serverLog().contains("App inquiry from Ravi Shah"));
		assertTrue(serverLog().contains("phone 9123456789 (country 1)"));
	}

	/** Contact us (guest menu) and technical support (admin menu) open a mail chooser to the shop. */
	@Test
	public void contactUsAndSupport() throws Exception {
		Activity host = host();
		// The menu row yields a chooser intent; the send intent inside it, under EXTRA_INTENT,
		// carries the shop's address, the subject and a body that includes the contact number.
		Intent mail = row(new com.raltafen.surattextile.adapter.LeftMenuAdapter(host, drawer(host)), host, "Contact Us");
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("support@surattextile.test", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Inquiry From Surat Textile", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(host.getString(R.string.contactus_number)));
		Activity admin = host();
		// The admin menu's Technical Support row builds the same kind of mail with its own
		// subject.
		send = row(new com.raltafen.surattextile.adapter.AdminLeftmenuadapter(admin, drawer(admin)), admin, "Technical Support")
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@surattextile.test", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Technical Support Inquiry - Surat Textile", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Invite friends shares the store link; rate us opens the store page. */
	@Test
	public void inviteAndRate() throws Exception {
		Activity host = host();
		com.raltafen.surattextile.adapter.LeftMenuAdapter menu = new com.raltafen.surattextile.adapter.LeftMenuAdapter(host, drawer(host));
		// Invite Friends wraps a share intent whose text holds the store link; Rate Us is a plain
		// view intent on the market URI.
		Intent share = row(menu, host, "Invite Friends").getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.raltafen.surattextile"));
		Intent rate = row(menu, host, "Rate Us");
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.raltafen.surattextile", rate.getDataString());
	}

	/** About us shows the shop. */
	@Test
	public void aboutUs() throws Exception {
		Activity host = host();
		Activity about = start(AboutUsActivity.class, row(new com.raltafen.surattextile.adapter.Whleftmenuadapter(host, drawer(host)), host, "About Us"));
		assertEquals("About Us", text(v(about, R.id.txtTitle)));
		assertEquals("Surat Textile", text(v(about, R.id.text_app_name)));
		assertTrue(text(v(about, R.id.text_contact)).contains("+91 261 000 0000"));
		// The back button finishes the screen.
		click(about, R.id.back);
		assertTrue(about.isFinishing());
	}

	/** More apps opens the maker's page that the login screen's power_by opens, then closes. */
	@Test
	public void moreApps() throws Exception {
		Activity host = host();
		Activity more = start(MoreApps.class, row(new com.raltafen.surattextile.adapter.LeftMenuAdapter(host, drawer(host)), host, "More Apps"));
		// MoreApps starts a view intent and finishes at once; its URI must equal the one opened by
		// a tap on the login screen's power_by.
		Intent page = nextStarted(more);
		assertTrue(more.isFinishing());
		Activity login = start(Loginactivity.class);
		click(login, R.id.power_by);
		Intent maker = nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(maker.getDataString(), page.getDataString());
	}

	/** A customer's design quote request with a gallery picture reaches the admin's list. */
	@Test
	public void requestDesignQuote() throws Exception {
		String email = customer();
		login(new Intent(), email, PW);
		Activity host = host();
		// The email field is filled from the logged-in account.
		RequestDesinQuote q = start(RequestDesinQuote.class, row(new com.raltafen.surattextile.adapter.WhsubadminLeftmenuadapter(host, drawer(host)), host, "Request Design Quote"));
		assertEquals(email, text(v(q, R.id.edit_email)));
		type(q, R.id.edit_description, "Paisley border, 6 m, maroon");
		click(q, R.id.btn_choose_image);
		// The image button starts a picker for a result; the test registers bytes for a content
		// URI and returns that URI as the result, after which the chosen image is shown.
		Intent pick = org.robolectric.Shadows.shadowOf(q).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
		org.robolectric.Shadows.shadowOf(q.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png()));
		org.robolectric.Shadows.shadowOf(q).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(View.VISIBLE, v(q, R.id.img_design).getVisibility());
		click(q, R.id.btn_submit);
		await(() -> "Your design request has been sent. We will contact you soon.".equals(dialogText()));
		// The first entry of the admin's request list holds the customer's email and description,
		// and the form's description is cleared.
		JSONObject d = call("get_request_design", "start_limit", "0", "admin_id", "1").getJSONArray("data").getJSONObject(0);
		assertEquals(email, d.getString("email_id"));
		assertEquals("Paisley border, 6 m, maroon", d.getString("description"));
		assertEquals("", text(v(q, R.id.edit_description)));
	}

	/** A push message posts a notification; opening it shows PushNotification, whose "Show" reopens the app. */
	@Test
	public void pushMessage() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Diwali sale")
				.putExtra("msg", "20% off all sarees").putExtra("type", "1").putExtra("url", "");
		// The GCM receiver only hands the push on to GCMIntentService as a started service;
		// Robolectric does not run it, so the test builds and starts that service itself.
		new com.google.android.gcm.GCMBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		Intent service = app().getNextStartedService();
		assertEquals("GCMIntentService", cls(service));
		org.robolectric.Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The service posts a single notification, titled from the push's title extra.
		await(() -> org.robolectric.Shadows.shadowOf(nm).getAllNotifications().size() == 1);
		android.app.Notification n = org.robolectric.Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Diwali sale", n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
		// The notification's content intent opens PushNotification with the title and message;
		// Show starts the splash screen and finishes.
		Intent open = org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent();
		Activity shown = start(PushNotification.class, open);
		assertEquals("Diwali sale", text(v(shown, R.id.txt_title)));
		assertEquals("20% off all sarees", text(v(shown, R.id.txt_message)));
		click(shown, R.id.btn_show);
		assertEquals("SplashScreenActivity", cls(nextStarted(shown)));
		assertTrue(shown.isFinishing());
	}
}
