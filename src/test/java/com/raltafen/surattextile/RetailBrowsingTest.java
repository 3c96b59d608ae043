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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** One test a job (J10–J18) through the app's own screens against the backend stand-in. */
public class RetailBrowsingTest extends RetailTestSupport {
	static final String FIRST_PAGE = "Cotton Kurti 4,Cotton Kurti 3,Cotton Kurti 2,Cotton Kurti 1,"
			+ "Silk Saree 8,Silk Saree 7,Silk Saree 6,Silk Saree 5,Silk Saree 4,Silk Saree 3";

	static PullAndLoadListView products(android.app.Activity a) throws Exception {
		final PullAndLoadListView list = (PullAndLoadListView) a.findViewById(R.id.product_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void j10_guestDashboardListsPagesRefreshesAndSwitchesModes() throws Exception {
		new MycartPreference(RuntimeEnvironment.getApplication()).saveCartArray("[{},{}]");
		DashboardActivity d = start(DashboardActivity.class);
		final PullAndLoadListView list = products(d);
		assertEquals(FIRST_PAGE, names(list));
		assertEquals("2", text(d.findViewById(R.id.item_count)));
		assertEquals("0", text(d.findViewById(R.id.item_count_wh)));
		View kurti4 = row(list, 0), kurti3 = row(list, 1);
		assertEquals("-", text(kurti4.findViewById(R.id.rating)));
		assertEquals(View.GONE, kurti4.findViewById(R.id.unit_name).getVisibility());
		assertEquals("403", text(kurti3.findViewById(R.id.rating)));
		assertEquals("meter", text(kurti3.findViewById(R.id.unit_name)));
		assertEquals(View.VISIBLE, kurti3.findViewById(R.id.new_img).getVisibility());

		// scrolling to the end asks for the next page of 10; past the last page the stand-in says so
		list.onLoadMore();
		await(() -> names(list).endsWith("Silk Saree 2,Silk Saree 1"));
		list.onLoadMore();
		await(() -> "No more products.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, names(list).split(",").length);

		// a product added meanwhile shows after a pull down, on a fresh first page
		product("Linen Kurti", kurtis, "650", "meter", "1", "0", jpeg(0xFF00AA00));
		layout(d);
		pullDown(list);
		await(() -> names(list).startsWith("Linen Kurti,Cotton Kurti 4"));
		layout(d);
		assertEquals(10, list.getAdapter().getCount() - 2);

		// list → grid → list_center → list
		ImageView mode = (ImageView) d.findViewById(R.id.img_grid);
		final GridView grid = (GridView) d.findViewById(R.id.product_grid);
		mode.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(R.drawable.list_center, drawableRes(mode));
		await(() -> grid.getAdapter().getCount() == 13); // the grid pages on by itself
		mode.performClick();
		assertEquals("list_center", DashboardActivity.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(R.drawable.list, drawableRes(mode));
		mode.performClick();
		assertEquals("list", DashboardActivity.list);
		assertEquals(R.drawable.grid, drawableRes(mode));
	}

	@Test
	public void j11_categoryFilterOnDashboardAndCustomerTabs() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		final PullAndLoadListView list = products(d);
		final ListView cats = (ListView) d.findViewById(R.id.cat_listview);
		d.findViewById(R.id.layout_category).performClick();
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 3);
		tap(cats, 2);
		await(() -> names(list).equals("Cotton Kurti 4,Cotton Kurti 3,Cotton Kurti 2,Cotton Kurti 1"));
		assertEquals("Kurtis", text(d.findViewById(R.id.category_name)));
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
		assertTrue(home.isFinishing());
		AllProductWithCategoryActivity sarees = open(nextStarted(home));
		assertEquals("Sarees", text(sarees.findViewById(R.id.category_name)));
		AllProduct all = open(tab(sarees, "All"));
		assertEquals("Private Lehenga,Silk Saree 8,Silk Saree 7,Silk Saree 6,Silk Saree 5,Silk Saree 4,Silk Saree 3,"
				+ "Silk Saree 2,Silk Saree 1", names(products(all)));
	}

	static Intent tab(AllProductWithCategoryActivity home, String tag) {
		ShadowTabHost th = shadowOf((TabHost) home.findViewById(R.id.tabhost));
		return shadowOf(th.getSpecByTag(tag)).getContentAsIntent();
	}

	@Test
	public void j12_searchFiltersLoadedRowsAndSaysWhenNothingMatches() throws Exception {
		DashboardActivity d = start(DashboardActivity.class);
		final PullAndLoadListView list = products(d);
		pullDown(list); // a refreshed list is searched too
		settle(800);
		assertTrue(shown(d, list).startsWith("Cotton Kurti 4"));
		AutoCompleteTextView search = (AutoCompleteTextView) d.findViewById(R.id.edit_search);
		TextView none = (TextView) d.findViewById(R.id.no_product_found);
		search.setText("SAREE 7");
		await(() -> names(list).equals("Silk Saree 7"));
		assertEquals("Silk Saree 7", shown(d, list)); // the drawn rows follow the filter
		search.setText("velvet");
		await(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		search.setText("");
		await(() -> names(list).equals(FIRST_PAGE));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, none.getVisibility());
		assertTrue(shown(d, list).startsWith("Cotton Kurti 4"));
	}
}
