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

/** The jobs J28–J40, each once through the app's own screens against the stand-in. */
public class WishlistProfileMenuTest extends MenusTestSupport {

	/** J28: a guest's hearts, saved to the account through login, then remove one and remove all. */
	@Test
	public void retailWishlist() throws Exception {
		String cat = category();
		String a = product(cat, "Silk saree"), b = product(cat, "Cotton kurta");
		String email = customer();
		for (String[] p : new String[][] { { a, "Silk saree" }, { b, "Cotton kurta" } }) {
			Activity detail = start(ProductDetailActivity.class, new Intent().putExtra("product_id", p[0])
					.putExtra("product_name", p[1]).putExtra("rate", "250").putExtra("unit_name", "m")
					.putExtra("finalurl", BASE + "/images/product/x.jpg").putExtra("position", 0));
			settle(1500);
			click(detail, R.id.favourite_img);
		}
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		assertEquals(2, db.getAllProductswithoutlogin().length);

		FavouriteProducts guest = start(FavouriteProducts.class);
		assertEquals(2, ((ListView) v(guest, R.id.list_favourites)).getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, v(guest, R.id.save_wishlist).getVisibility());
		click(guest, R.id.save_wishlist);
		Intent home = login(nextStarted(guest), email, PW);
		assertEquals("AllProductWithCategoryActivity", cls(home));
		Activity retailHome = start(AllProductWithCategoryActivity.class, home);
		Intent saved = nextStarted(retailHome);
		assertEquals("FavouriteProducts", cls(saved));
		FavouriteProducts mine = start(FavouriteProducts.class, saved);
		await(() -> mine.adapter != null && mine.adapter.getCount() == 2);
		assertEquals(2, wishlist("get_wishlist_retail", "0").getJSONArray("data").length());
		assertEquals(0, db.getAllProductswithoutlogin().length);
		assertEquals(View.GONE, v(mine, R.id.save_wishlist).getVisibility());

		ListView list = v(mine, R.id.list_favourites);
		mine.adapter.getView(0, null, list).findViewById(R.id.text_remove).performClick();
		dialogClick(R.id.btn_yes);
		await(() -> wishlist("get_wishlist_retail", "0").getJSONArray("data").length() == 1);
		assertEquals(1, mine.adapter.getCount());

		click(mine, R.id.btn_remove_all);
		dialogClick(R.id.btn_yes);
		await(() -> "0".equals(wishlist("get_wishlist_retail", "0").getString("response_code")));
		await(() -> FavouriteProducts.favouriteproducts.isEmpty());
		assertEquals(View.VISIBLE, v(mine, R.id.no_favourite_product_found).getVisibility());
		assertEquals(View.GONE, v(mine, R.id.btn_remove_all).getVisibility());
	}
}
