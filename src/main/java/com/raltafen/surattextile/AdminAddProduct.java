/*
 * Fills in AdminFormActivity's hooks for a product and adds a catalog mode. The base class's
 * onCreate calls readExtras, which sets isCatalog. It then calls fillForm, which in catalog mode
 * copies the catalog and category extras into fields. Last it calls loadCategories, which either
 * fixes the spinner to one category or loads the full list from the backend. setPicture keeps the
 * picked picture in the static bm for the zoom screen. validate, addParams and backToList then
 * drive the save and the return to the catalog view or to the product list.
 */
package com.raltafen.surattextile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Constant_strings;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Admin form that adds a product, either from the product list (extra "frontcategoryname") or into
 * an empty slot of a catalog (extras "isCatalog", "category_id", "cat_name", "cata_id",
 * "cata_name"), where the category is the catalog's own. AdminUpdateProduct reuses the form.
 */
public class AdminAddProduct extends AdminFormActivity {
	/** The picture picked from the gallery; ImageZoomActivity shows it (zoomdetail 1). */
	public static Bitmap bm;

	/**
	 * Only fixCategory sets txt_catalog's text and makes it visible.
	 */
	TextView txt_catalog;
	EditText edit_product_name, edit_rate, edit_unit, edit_description, edit_qty;
	CheckBox check_qty_display, check_wholesale_only;
	RadioButton radio_public, radio_private;

	boolean isCatalog;
	/**
	 * An empty catalog_id means the product belongs to no catalog; it is sent as it stands.
	 * product_visible stays "0" unless the edit form fills it from the record.
	 */
	String catalog_id = "", cata_name = "", cat_name = "", product_visible = "0";

	public AdminAddProduct() {
		super(R.layout.activity_admin_addproduct, R.string.add_product_title, R.id.product_image);
	}

	@Override
	void initComponent() {
		super.initComponent();
		txt_catalog = (TextView) findViewById(R.id.txt_catalog);
		edit_product_name = (EditText) findViewById(R.id.edit_product_name);
		edit_rate = (EditText) findViewById(R.id.edit_rate);
		edit_unit = (EditText) findViewById(R.id.edit_unit);
		edit_description = (EditText) findViewById(R.id.edit_description);
		edit_qty = (EditText) findViewById(R.id.edit_qty);
		check_qty_display = (CheckBox) findViewById(R.id.check_qty_display);
		check_wholesale_only = (CheckBox) findViewById(R.id.check_wholesale_only);
		radio_public = (RadioButton) findViewById(R.id.radio_public);
		radio_private = (RadioButton) findViewById(R.id.radio_private);
	}

	@Override
	void readExtras() {
		// isCatalog is read first because fillForm and backToList both branch on it.
		isCatalog = getIntent().getBooleanExtra("isCatalog", false);
	}

	/** In catalog mode the product goes into that catalog and its category. */
	@Override
	void fillForm() {
		// bm is static and shared by every instance, so it is cleared here. This keeps the zoom
		// screen from showing a picture left from an earlier visit.
		bm = null;
		if (isCatalog) {
			catalog_id = getIntent().getStringExtra("cata_id");
			cata_name = getIntent().getStringExtra("cata_name");
			selected_category_id = getIntent().getStringExtra("category_id");
			cat_name = getIntent().getStringExtra("cat_name");
		}
	}

	@Override
	void loadCategories() {
		// The test is on catalog_id, not isCatalog. Any form whose catalog_id is set gets the
		// fixed category, including an edit form filled from a record that has a catalog. A null
		// or "" catalog_id loads the full list.
		if (catalog_id != null && catalog_id.length() > 0) {
			fixCategory();
		} else {
			super.loadCategories();
		}
	}

	/** A product of a catalog keeps the catalog's category: the list holds only that one. */
	void fixCategory() {
		// The list is cleared first so it holds a single row. showCategories(false) adds no prompt
		// row, so position 0 is that category and categoryId returns its id. Disabling the spinner
		// keeps the category from being changed.
		categorylist.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(Constant_strings.CATEGORY_ID, selected_category_id);
		map.put(Constant_strings.CATEGORY_NAME, cat_name);
		categorylist.add(map);
		showCategories(false);
		spinner_category.setEnabled(false);
		txt_catalog.setText(getString(R.string.in_catalog, cata_name));
		txt_catalog.setVisibility(View.VISIBLE);
	}

	@Override
	int zoomdetail() {
		return 1;
	}

	@Override
	void setPicture(Bitmap b) {
		bm = b;
	}

	@Override
	String validate() {
		if (edit_product_name.getText().toString().trim().length() == 0) {
			return getString(R.string.enter_product_name);
		}
		if (categoryId() == null) {
			return getString(R.string.choose_category);
		}
		if (!isNumber(edit_rate.getText().toString().trim(), true)) {
			return getString(R.string.enter_valid_rate);
		}
		// The quantity is optional and whole: "" and "5" pass, while "2.5" fails.
		if (!isNumber(edit_qty.getText().toString().trim(), false)) {
			return getString(R.string.enter_valid_qty);
		}
		if (picked == null && !hasStoredPicture()) {
			return getString(R.string.choose_a_picture);
		}
		return null;
	}

	@Override
	String endpoint() {
		return getString(R.string.add_product);
	}

	@Override
	void addParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair(Constant_strings.PRODUCT_NAME, edit_product_name.getText().toString().trim()));
		params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, categoryId()));
		params.add(new BasicNameValuePair(Constant_strings.PRODUCT_RATE, edit_rate.getText().toString().trim()));
		params.add(new BasicNameValuePair(Constant_strings.UNIT_NAME, edit_unit.getText().toString().trim()));
		params.add(new BasicNameValuePair(Constant_strings.PRODUCT_DESCRIPTION, edit_description.getText().toString().trim()));
		params.add(new BasicNameValuePair(Constant_strings.PRODUCT_QTY, edit_qty.getText().toString().trim()));
		// Checkboxes are sent as "1" when checked and "0" when not.
		params.add(new BasicNameValuePair(Constant_strings.IS_QTY_DISPLAY, check_qty_display.isChecked() ? "1" : "0"));
		// privacy_type is "0" only when Private is checked; otherwise it is "1", including when
		// neither radio button is checked.
		params.add(new BasicNameValuePair("privacy_type", radio_private.isChecked() ? "0" : "1"));
		params.add(new BasicNameValuePair(Constant_strings.WHOLESALE_ONLY, check_wholesale_only.isChecked() ? "1" : "0"));
		params.add(new BasicNameValuePair(Constant_strings.PRODUCT_VISIBLE, product_visible));
		params.add(new BasicNameValuePair(Constant_strings.CATALOG_ID, catalog_id));
	}

	@Override
	String pictureField() {
		return Constant_strings.PRODUCT_IMAGE;
	}

	@Override
	void backToList() {
		Intent intent;
		// In catalog mode the AdminCatalogView extras are rebuilt from that class's static fields
		// (id, name, category and pos), not from this form's own extras.
		if (isCatalog) {
			intent = new Intent(this, AdminCatalogView.class);
			intent.putExtra(Constant_strings.CATALOG_ID, AdminCatalogView.cata_id);
			intent.putExtra(Constant_strings.CATALOG_NAME, AdminCatalogView.cata_name);
			intent.putExtra("category_id", AdminCatalogView.category_id);
			intent.putExtra("cat_name", AdminCatalogView.cat_name);
			intent.putExtra("pos", AdminCatalogView.pos);
		} else {
			intent = new Intent(this, AdminManageProducts.class);
		}
		// FLAG_ACTIVITY_CLEAR_TOP removes the screens above an existing list screen in the task,
		// and finish() closes this form.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
