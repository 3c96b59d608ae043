/*
 * Drives every side-menu adapter, for guest, customer and admin on both the retail and wholesale
 * sides, and checks what each row starts. rows taps every row in order and reduces the intent it
 * fires to one string, while clearsTop checks the clear-top flag on chosen rows. signIn writes the
 * session that the adapters read. The Login row changes target after a later signIn on the same
 * adapter, so the session is read when the row is clicked, not when the adapter is built. Tests
 * whose last row is Logout or Sign Out run clearsTop first, because that row finishes the host and
 * ends the session.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.raltafen.surattextile.adapter.AdminLeftmenuadapter;
import com.raltafen.surattextile.adapter.LeftMenuAdapter;
import com.raltafen.surattextile.adapter.SubadminLeftmenuadapter;
import com.raltafen.surattextile.adapter.WhadminLeftmenuadapter;
import com.raltafen.surattextile.adapter.Whleftmenuadapter;
import com.raltafen.surattextile.adapter.WhsubadminLeftmenuadapter;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;

/** Every row of every side menu reaches its screen (or does nothing where it is the current side). */
public class SideMenuRowsTest extends MenusTestSupport {
	/**
	 * The chooser action is what a row's intent reports when it goes through a share or mail
	 * chooser, and MARKET is the data string of a row that opens the store page.
	 */
	static final String CHOOSER = Intent.ACTION_CHOOSER, MARKET = "market://details?id=com.raltafen.surattextile";

	/** Taps every row in order; each expectation is the label and what it starts (class, chooser, URL or null). */
	static void rows(BaseAdapter menu, Activity host, String... expected) throws Exception {
		// Expectations come in label/target pairs, so 13 rows need 26 strings; a row added to or
		// dropped from the adapter fails here before any click.
		assertEquals(expected.length / 2, menu.getCount());
		for (int i = 0; i < menu.getCount(); i++) {
			String label = expected[2 * i], want = expected[2 * i + 1];
			assertEquals(label, menu.getItem(i));
			// Each row view is built fresh with a throwaway ListView parent and clicked directly,
			// the way the drawer's list would pass a tap to it.
			menu.getView(i, null, new ListView(host)).performClick();
			// A one-element array, so the lambda below can store the intent it finds.
			final Intent[] got = new Intent[1];
			if (want == null) {
				// A null target means the row should start nothing, so there is nothing to wait
				// for: a fixed pause lets any late start appear, and nextStarted then has to
				// return null.
				settle(150);
				got[0] = nextStarted(host);
			} else {
				// The lambda both stores the intent and tests it, so the loop stops on the first
				// start the row causes.
				await(() -> (got[0] = nextStarted(host)) != null);
			}
			// Reduces the intent to one comparable string: a component gives its class as cls
			// reports it, an ACTION_VIEW gives its data URL (the store link), and anything else
			// gives its action (the chooser).
			String seen = got[0] == null ? null : got[0].getComponent() != null ? cls(got[0])
					: Intent.ACTION_VIEW.equals(got[0].getAction()) ? got[0].getDataString() : got[0].getAction();
			assertEquals(label, want, seen);
		}
	}


	/** Each of these rows opens its screen with clear-top, so no older copy stays under it. */
	static void clearsTop(BaseAdapter menu, Activity host, String... labels) throws Exception {
		for (String label : labels) {
			// row presumably taps the labelled row and returns the intent it started; a zero
			// result of the mask means that screen opens on top of any older copy.
			assertTrue(label, (row(menu, host, label).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	/**
	 * User type "1" routes as admin and "2" as customer, as the Login-row checks below show; the
	 * user id only has to be non-empty.
	 */
	static void signIn(String type) {
		session().setUserID("2");
		session().setUserType(type);
		session().setUserLogin(true);
	}

	@Test
	public void guestRetailMenu() throws Exception {
		Activity host = host();
		rows(new LeftMenuAdapter(host, drawer(host)), host, "UserProfile", null, "Login", "Loginactivity",
				"Request Design Quote", "RequestDesinQuote", "Retail", null, "WholeSale", "WholesaleActivity",
				"Wishlist-Retail", "FavouriteProducts", "Wishlist-Wholesale", "FavouriteCatalogs", "Invite Friends", CHOOSER,
				"Rate Us", MARKET, "Contact Us", CHOOSER, "About Us", "AboutUsActivity",
				"Get your Own Fashion App", "GetYourApp", "More Apps", "MoreApps");
		// This uses a new adapter because the one passed to rows has already been clicked through
		// every row.
		clearsTop(new LeftMenuAdapter(host, drawer(host)), host, "Login", "Request Design Quote", "WholeSale",
				"Wishlist-Retail", "Wishlist-Wholesale", "About Us", "Get your Own Fashion App", "More Apps");
		// "Login" once logged in goes home by user type and closes the current screen.
		signIn("1");
		LeftMenuAdapter menu = new LeftMenuAdapter(host, drawer(host));
		// The same adapter instance is reused after the next signIn, which shows the Login row
		// reads the user type at click time.
		assertEquals("AdminHomeScreen", cls(row(menu, host, "Login")));
		assertTrue(host.isFinishing());
		signIn("2");
		assertEquals("AllProductWithCategoryActivity", cls(row(menu, host, "Login")));
	}

	@Test
	public void guestWholesaleMenu() throws Exception {
		Activity host = host();
		rows(new Whleftmenuadapter(host, drawer(host)), host, "UserProfile", null, "Login", "Loginactivity",
				"Request Design Quote", "RequestDesinQuote", "Retail", "DashboardActivity", "WholeSale", null,
				"Wishlist-Retail", "FavouriteProducts", "Wishlist-Wholesale", "FavouriteCatalogs", "Invite Friends", CHOOSER,
				"Rate Us", MARKET, "Contact Us", CHOOSER, "About Us", "AboutUsActivity",
				"Get your Own Fashion App", "GetYourApp", "More Apps", "MoreApps");
		clearsTop(new Whleftmenuadapter(host, drawer(host)), host, "Login", "Request Design Quote", "Retail",
				"Wishlist-Retail", "Wishlist-Wholesale", "About Us", "Get your Own Fashion App", "More Apps");
	}

	/** The customer's retail menu, as the retail home (AllProductWithCategoryActivity) installs it. */
	@Test
	public void customerRetailMenu() throws Exception {
		// The retail home builds its own drawer and adapter, so the menu is taken from the
		// drawer's list, not constructed here.
		Activity home = start(AllProductWithCategoryActivity.class, login(new Intent(), customer(), PW));
		BaseAdapter menu = (BaseAdapter) ((ListView) menuOfHome(home).getMenuView()).getAdapter();
		assertTrue(menu instanceof SubadminLeftmenuadapter);
		// The menu button must move the drawer off its closed state before the rows are tapped.
		home.findViewById(R.id.menu_btn).performClick();
		assertNotEquals(MenuDrawer.STATE_CLOSED, menuOfHome(home).getDrawerState());
		rows(menu, home, "UserProfile", null, "My Profile", "MyprofileActivity", "Retail", null,
				"WholeSale", "WholesaleActivity", "My Order Inquiry", "MyorderInquiry",
				"Request Design Quote", "RequestDesinQuote", "My Cart", "MycartActivity2",
				"Wishlist-Retail", "FavouriteProducts", "Wishlist-Wholesale", "FavouriteCatalogs",
				"Drop a Suggestion", "SuggestionBugActivity", "Report a Bug", "SuggestionBugActivity",
				"Contact Us", CHOOSER, "Logout", "DashboardActivity");
		assertTrue(home.isFinishing());
		// The final Logout row both finishes the home screen and clears the stored login.
		assertTrue(!session().getUserLogin());
	}

	@Test
	public void customerWholesaleMenu() throws Exception {
		signIn("2");
		Activity host = host();
		// This runs before rows because rows ends on Logout, which finishes the host and clears
		// the session that these rows depend on.
		clearsTop(new WhsubadminLeftmenuadapter(host, drawer(host)), host, "Retail", "My Order Inquiry",
				"Request Design Quote", "My Cart", "Wishlist-Retail", "Wishlist-Wholesale", "Drop a Suggestion", "Report a Bug");
		rows(new WhsubadminLeftmenuadapter(host, drawer(host)), host, "UserProfile", null,
				"My Profile", "MyprofileActivity", "Retail", "AllProductWithCategoryActivity", "WholeSale", null,
				"My Order Inquiry", "MyorderInquiry", "Request Design Quote", "RequestDesinQuote", "My Cart", "MycartActivity2",
				"Wishlist-Retail", "FavouriteProducts", "Wishlist-Wholesale", "FavouriteCatalogs",
				"Drop a Suggestion", "SuggestionBugActivity", "Report a Bug", "SuggestionBugActivity",
				"Contact Us", CHOOSER, "Logout", "DashboardActivity");
		assertTrue(host.isFinishing());
	}

	@Test
	public void adminRetailMenu() throws Exception {
		signIn("1");
		Activity host = host();
		rows(new AdminLeftmenuadapter(host, drawer(host)), host, "UserProfile", null, "My Profile", "AdminMyprofile",
				"Order Inquiry", "AdminOrderInquiry", "Retail", null, "Wholesale", "WholesaleActivity",
				"Manage Users", "AdminManageSubadmin", "Manage Category", "AdminManageCategory",
				"Manage Products", "AdminManageProducts", "Manage CataLog", "AdminManageCatalog",
				"Send Broadcast Message", "AdminSendBroadcastMeassage", "Requested Design Quote", "AdminRequestedDesignActivity",
				"Technical Support", CHOOSER, "Sign Out", "DashboardActivity");
		assertTrue(host.isFinishing());
	}

	@Test
	public void adminWholesaleMenu() throws Exception {
		signIn("1");
		Activity host = host();
		clearsTop(new WhadminLeftmenuadapter(host, drawer(host)), host, "My Profile", "Order Inquiry", "Retail",
				"Manage Users", "Manage Category", "Manage Products", "Manage CataLog", "Send Broadcast Message",
				"Requested Design Quote");
		rows(new WhadminLeftmenuadapter(host, drawer(host)), host, "UserProfile", null, "My Profile", "AdminMyprofile",
				"Order Inquiry", "AdminOrderInquiry", "Retail", "AdminHomeScreen", "Wholesale", null,
				"Manage Users", "AdminManageSubadmin", "Manage Category", "AdminManageCategory",
				"Manage Products", "AdminManageProducts", "Manage CataLog", "AdminManageCatalog",
				"Send Broadcast Message", "AdminSendBroadcastMeassage", "Requested Design Quote", "AdminRequestedDesignActivity",
				"Technical Support", CHOOSER, "Sign Out", "DashboardActivity");
		assertTrue(host.isFinishing());
	}

	static MenuDrawer menuOfHome(Activity home) throws Exception {
		// mMenuDrawer is a private field of the activity, so reflection is the only way to reach
		// the drawer it installed.
		java.lang.reflect.Field f = AllProductWithCategoryActivity.class.getDeclaredField("mMenuDrawer");
		f.setAccessible(true);
		return (MenuDrawer) f.get(home);
	}
}
