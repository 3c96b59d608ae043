package com.raltafen.surattextile;

import android.graphics.Bitmap;

import com.raltafen.surattextile.adapter.AdminAllproductAdapter;
import com.raltafen.surattextile.adapter.AdminCatalogViewAdapter;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The product form filled from "adminproductdetail_list" (get_product_detail), opened by Edit in the
 * product list (extras "pro_id", "frontcategoryname") or by a filled catalog slot (extras "isCatalog",
 * Constant_strings.PRODUCT_ID). Saving sends update_product with is_delete "0".
 */
public class AdminUpdateProduct extends AdminAddProduct {
	/** The picture picked here; ImageZoomActivity shows it (zoomdetail 3). */
	public static Bitmap bm;
	/** Stored picture name and id of the product being edited; the catalog grid clears them first. */
	public static String product_img, productid2;

	String productid;

	@Override
	void fillForm() {
		// The screen is open, so the Edit buttons that started it may start it again.
		AdminAllproductAdapter.flag = false;
		AdminCatalogViewAdapter.flag = false;
		bm = null;
		txtTitle.setText(getString(R.string.update_product_title));
		productid = getIntent().getStringExtra("pro_id");
		if (productid == null) {
			productid = getIntent().getStringExtra(Constant_strings.PRODUCT_ID);
		}
		HashMap<String, String> map = givenDetail("adminproductdetail_list");
		edit_product_name.setText(map.get(Constant_strings.PRODUCT_NAME));
		edit_rate.setText(map.get(Constant_strings.PRODUCT_RATE));
		edit_unit.setText(map.get(Constant_strings.UNIT_NAME));
		edit_description.setText(map.get(Constant_strings.PRODUCT_DESCRIPTION));
		edit_qty.setText(map.get(Constant_strings.PRODUCT_QTY));
		check_qty_display.setChecked("1".equals(map.get(Constant_strings.IS_QTY_DISPLAY)));
		check_wholesale_only.setChecked("1".equals(map.get(Constant_strings.WHOLESALE_ONLY)));
		(("0".equals(map.get("privacy_type"))) ? radio_private : radio_public).setChecked(true);
		selected_category_id = map.get(Constant_strings.CATEGORY_ID);
		cat_name = map.get(Constant_strings.CATEGORY_NAME);
		catalog_id = map.get(Constant_strings.CATALOG_ID);
		cata_name = map.get(Constant_strings.CATALOG_NAME);
		product_visible = map.get(Constant_strings.PRODUCT_VISIBLE);
		product_img = map.get(Constant_strings.PRODUCT_IMAGE_NAME);
		productid2 = productid;
		showStoredPicture(map.get(Constant_strings.FINAL_URL));
	}

	@Override
	boolean hasStoredPicture() {
		return product_img != null && product_img.length() > 0;
	}

	@Override
	int zoomdetail() {
		return 3;
	}

	@Override
	void setPicture(Bitmap b) {
		bm = b;
	}

	@Override
	String endpoint() {
		return getString(R.string.update_product);
	}

	@Override
	void addParams(List<NameValuePair> params) {
		super.addParams(params);
		params.add(new BasicNameValuePair(Constant_strings.PRODUCT_ID, productid));
		params.add(new BasicNameValuePair("is_delete", "0"));
	}
}
