package com.raltafen.surattextile;

import android.graphics.Bitmap;

import com.raltafen.surattextile.adapter.AdminAllCatalogAdapter;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The catalog form filled from "admincatalogdetail_list" (get_catalog_detail), opened by Edit in the
 * catalog list with Constant_strings.CATALOG_ID. Saving sends update_catalog.
 */
public class AdminUpdateCatalog extends AdminAddCatalog {
	/** The picture picked here; ImageZoomActivity shows it (zoomdetail 6). */
	public static Bitmap bm;

	String catalogid, catalog_img;

	@Override
	void fillForm() {
		// The screen is open, so the catalog list's Edit may start it again.
		AdminAllCatalogAdapter.flag = false;
		bm = null;
		txtTitle.setText(getString(R.string.update_catalog_title));
		catalogid = getIntent().getStringExtra(Constant_strings.CATALOG_ID);
		HashMap<String, String> map = givenDetail("admincatalogdetail_list");
		edit_catalog_name.setText(map.get(Constant_strings.CATALOG_NAME));
		edit_catalog_code.setText(map.get(Constant_strings.CATALOG_CODE));
		edit_description.setText(map.get(Constant_strings.CATALOG_DESC));
		edit_rate.setText(map.get(Constant_strings.RATE));
		edit_no_of_products.setText(map.get("qty"));
		selected_category_id = map.get(Constant_strings.CATEGORY_ID);
		catalog_img = map.get(Constant_strings.CATALOG_IMAGE);
		showStoredPicture((getString(R.string.catalogimg_path) + catalog_img).replaceAll(" ", "%20"));
	}

	@Override
	boolean hasStoredPicture() {
		return catalog_img != null && catalog_img.length() > 0;
	}

	@Override
	int zoomdetail() {
		return 6;
	}

	@Override
	void setPicture(Bitmap b) {
		bm = b;
	}

	@Override
	String endpoint() {
		return getString(R.string.update_catalog);
	}

	@Override
	void addParams(List<NameValuePair> params) {
		super.addParams(params);
		params.add(new BasicNameValuePair(Constant_strings.CATALOG_ID, catalogid));
	}
}
