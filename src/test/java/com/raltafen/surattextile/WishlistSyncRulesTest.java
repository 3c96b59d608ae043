/*
 * Drives the FavouriteProducts and FavouriteCatalogs screens under Robolectric and checks their
 * adapters, the local DatabaseHandler tables and the server's wishlist replies. The shop helper
 * seeds n products and catalogs in one new category and puts the first `wished` of each on the
 * logged-in user's lists. The guestRows helper instead writes the first two of each into the local
 * favourite tables. Each test then pages, removes or logs in and compares counts.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.surattextile.object.Product;
import com.raltafen.surattextile.object.Wholesale;
import com.raltafen.surattextile.utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The wishlist rules the screens rest on: paging, remove-all, guest rows and the logged-in sync. */
public class WishlistSyncRulesTest extends MenusTestSupport {

	/**
	 * Builds a new DatabaseHandler on the Robolectric application for every call, so nothing is
	 * cached between assertions.
	 */
	static DatabaseHandler db() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	/** Products and catalogs on the stand-in, the first {@code wished} of each in the user's wishlists. */
	static List<String>[] shop(int n, int wished) {
		// All n products and catalogs share this one category.
		String cat = category();
		List<String> p = new ArrayList<String>(), k = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			p.add(product(cat, "Saree " + i));
			k.add(liveCatalog(cat, "Set" + i + "x" + seq));
		}
		// With wished 0 no server call is made, so the account's lists start empty for the guest
		// tests.
		if (wished > 0) {
			// Ids go up joined by ", "; shop(12, 12) sends all twelve, and a wished above n makes
			// subList throw.
			call("add_wishlist_retail", "user_id", userId(), "pro_id_str", String.join(", ", p.subList(0, wished)), "admin_id", "1");
			call("add_wishlist_wholesale", "user_id", userId(), "cat_id_str", String.join(", ", k.subList(0, wished)), "admin_id", "1");
		}
		// Index 0 holds product ids and index 1 catalog ids, as strings.
		return new List[] { p, k };
	}

	/**
	 * Needs at least two ids in each list, and they must parse as integers or parseInt throws.
	 */
	static void guestRows(List<String>[] shop) {
		for (int i = 0; i < 2; i++) {
			db().addFavouriteProduct(new Product("-", Integer.parseInt(shop[0].get(i)), "Saree " + i, 250f, "", 1, "m", "",
					"Cat", 1, 1, "", "", "0"));
			db().addFavouriteCatalog(new Wholesale(0, Integer.parseInt(shop[1].get(i)), "Set " + i, "C", 1200f, "", "Cat", 1,
					"0", "-", "", "desc"));
		}
	}

	/** Ten rows a page; scrolling to the end asks from the held count, and the footer is released. */
	@Test
	public void pagingLoadsTheNextPageOnBothLists() throws Exception {
		login(new Intent(), customer(), PW);
		shop(12, 12);
		FavouriteProducts p = start(FavouriteProducts.class);
		// Twelve wished rows but only ten shown, so the first page is ten rows.
		await(() -> p.adapter != null && p.adapter.getCount() == 10);
		LoadMoreListView list = v(p, R.id.list_favourites);
		// Called directly, so the scroll-position check in the list is skipped.
		list.onLoadMore();
		await(() -> p.adapter.getCount() == 12);
		settle(300);
		// This call reaches the screen's listener only if the screen called onLoadMoreComplete
		// after the last page; no rows are left, so the count must stay at 12.
		list.onLoadMore();
		settle(500);
		assertEquals(12, p.adapter.getCount());
		// The local table holds all twelve after paging.
		assertEquals(12, db().getAllFavourites().size());

		FavouriteCatalogs c = start(FavouriteCatalogs.class);
		await(() -> c.adapter != null && c.adapter.getCount() == 10);
		((LoadMoreListView) v(c, R.id.list_favourites)).onLoadMore();
		await(() -> c.adapter.getCount() == 12);
		assertEquals(12, db().getAllFavouritesCatalog().size());
	}

	/** A second "Remove all" on the same screen, after the list filled again, empties the account's list too. */
	@Test
	public void removeAllWorksAgainOnTheSameScreen() throws Exception {
		login(new Intent(), customer(), PW);
		List<String>[] shop = shop(2, 2);
		// Keeps a controller so both rounds run on the same activity instance.
		ActivityController<FavouriteProducts> ctl = Robolectric.buildActivity(FavouriteProducts.class).setup();
		FavouriteProducts p = ctl.get();
		for (int round = 0; round < 2; round++) {
			await(() -> p.adapter != null && p.adapter.getCount() == 2);
			click(p, R.id.btn_remove_all);
			dialogClick(R.id.btn_yes);
			// A response_code of "0" from get_wishlist_retail is read as an empty server list.
			await(() -> "0".equals(wishlist("get_wishlist_retail", "0").getString("response_code")));
			await(() -> v(p, R.id.btn_remove_all).getVisibility() == View.GONE);
			call("add_wishlist_retail", "user_id", userId(), "pro_id_str", String.join(", ", shop[0]), "admin_id", "1");
			// Restarting through the lifecycle reloads the refilled list without a new instance,
			// so round two tests remove-all a second time on one screen.
			ctl.pause().stop().restart().start().resume();
		}
	}

	/** Guest rows go up once at login and are then the user's: reopening uploads nothing more. */
	@Test
	public void guestRowsAreUploadedOnceThenHeldAsTheUsers() throws Exception {
		String email = customer();
		List<String>[] shop = shop(2, 0);
		guestRows(shop);
		login(new Intent(), email, PW);
		// Counted after login, so the final difference covers only the three openings, which must
		// make exactly one upload.
		int before = calls("add_wishlist_wholesale");
		for (int open = 0; open < 3; open++) {
			FavouriteProducts p = start(FavouriteProducts.class, new Intent().putExtra("Wishlistlogin", true));
			await(() -> p.adapter != null && p.adapter.getCount() == 2);
			FavouriteCatalogs c = start(FavouriteCatalogs.class);
			await(() -> c.adapter != null && c.adapter.getCount() == 2);
		}
		// The guest tables end empty.
		assertEquals(0, db().getAllProductswithoutlogin().length);
		assertEquals(0, db().getAllCatalogswithoutlogin().length);
		// Both lists on the server hold the two guest rows.
		assertEquals(2, wishlist("get_wishlist_retail", "0").getJSONArray("data").length());
		assertEquals(2, wishlist("get_wishlist_wholesale", "0").getJSONArray("data").length());
		assertEquals(1, calls("add_wishlist_wholesale") - before);
	}

	/** A guest empties both lists without ever having opened a detail screen. */
	@Test
	public void guestRemovesWithoutADetailScreen() throws Exception {
		// Clears the detail screens' static images so remove-all runs as if neither was ever
		// opened.
		ProductDetailActivity.favourite_img = null;
		CatalogDetailActivity.favourite_img = null;
		guestRows(shop(2, 0));
		FavouriteProducts p = start(FavouriteProducts.class);
		click(p, R.id.btn_remove_all);
		dialogClick(R.id.btn_yes);
		assertEquals(0, db().getAllFavourites().size());
		assertEquals(View.GONE, v(p, R.id.save_wishlist).getVisibility());

		FavouriteCatalogs c = start(FavouriteCatalogs.class);
		// Builds row 0 by hand and clicks its remove text, taking one of the two catalogs away.
		c.adapter.getView(0, null, v(c, R.id.list_favourites)).findViewById(R.id.text_remove).performClick();
		dialogClick(R.id.btn_yes);
		assertEquals(1, db().getAllFavouritesCatalog().size());
		click(c, R.id.btn_remove_all);
		dialogClick(R.id.btn_yes);
		assertEquals(0, db().getAllFavouritesCatalog().size());
		assertEquals(View.GONE, v(c, R.id.save_wishlist).getVisibility());
	}
}
