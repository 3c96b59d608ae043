/*
 * Fills in AdminFormActivity's hooks for a catalog. The base class's onCreate calls initComponent;
 * its save click calls validate; its save task calls endpoint, addParams and pictureField; and a
 * success calls backToList. validate checks the fields in a fixed order and returns only the first
 * failing message. Beyond its five text fields, the class keeps no state; the category and the
 * picture come from the base class.
 */
package com.raltafen.surattextile;

import android.content.Intent;
import android.widget.EditText;

import com.raltafen.surattextile.utils.Constant_strings;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Admin form that creates a catalog (extra "frontcategoryname" preselects the category shown in
 * the catalog list). A new catalog stays hidden until it is made live. AdminUpdateCatalog reuses it.
 */
public class AdminAddCatalog extends AdminFormActivity {
	EditText edit_catalog_name, edit_catalog_code, edit_description, edit_rate, edit_no_of_products;

	public AdminAddCatalog() {
		super(R.layout.activity_admin_addcatalog, R.string.add_catalog_title, R.id.catalog_image);
	}

	@Override
	void initComponent() {
		// super runs first because it finds the shared views (header, spinner, picture) that
		// validate and addParams later read.
		super.initComponent();
		edit_catalog_name = (EditText) findViewById(R.id.edit_catalog_name);
		edit_catalog_code = (EditText) findViewById(R.id.edit_catalog_code);
		edit_description = (EditText) findViewById(R.id.edit_description);
		edit_rate = (EditText) findViewById(R.id.edit_rate);
		edit_no_of_products = (EditText) findViewById(R.id.edit_no_of_products);
	}

	/** No zoom for a new catalog's picture; the edit screen has one (6). */
	@Override
	int zoomdetail() {
		return 0;
	}

	@Override
	String validate() {
		if (edit_catalog_name.getText().toString().trim().length() == 0) {
			return getString(R.string.enter_catalog_name);
		}
		if (edit_catalog_code.getText().toString().trim().length() == 0) {
			return getString(R.string.enter_catalog_code);
		}
		// The rate is optional, since isNumber accepts an empty string. "12.5" and ".5" pass,
		// while "12." and "-3" fail.
		if (!isNumber(edit_rate.getText().toString().trim(), true)) {
			return getString(R.string.enter_valid_rate);
		}
		String qty = edit_no_of_products.getText().toString().trim();
		// The length check catches the empty string, which isNumber alone would accept. isNumber
		// runs before parseInt, so parseInt only ever sees digits. "0" fails the at-least-1 rule,
		// while "3" passes.
		if (qty.length() == 0 || !isNumber(qty, false) || Integer.parseInt(qty) < 1) {
			return getString(R.string.enter_no_of_products);
		}
		// categoryId is null while the spinner sits on the "Select Category" prompt row, which has
		// no id. It is also null before get_category_list has filled the spinner.
		if (categoryId() == null) {
			return getString(R.string.choose_category);
		}
		// In the add form hasStoredPicture is always false, so a picture must be picked.
		// AdminUpdateCatalog overrides it to accept the stored one.
		if (picked == null && !hasStoredPicture()) {
			return getString(R.string.choose_a_picture);
		}
		return null;
	}

	@Override
	String endpoint() {
		return getString(R.string.add_catalog);
	}

	@Override
	void addParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair(Constant_strings.CATALOG_NAME, edit_catalog_name.getText().toString().trim()));
		params.add(new BasicNameValuePair(Constant_strings.CATALOG_CODE, edit_catalog_code.getText().toString().trim()));
		params.add(new BasicNameValuePair(Constant_strings.CATALOG_DESC, edit_description.getText().toString().trim()));
		params.add(new BasicNameValuePair(Constant_strings.RATE, edit_rate.getText().toString().trim()));
		params.add(new BasicNameValuePair("qty", edit_no_of_products.getText().toString().trim()));
		// Sends the spinner's category id, which validate has already checked is not null.
		params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, categoryId()));
	}

	@Override
	String pictureField() {
		return Constant_strings.CATALOG_IMAGE;
	}

	/** Back to the catalog list, reloaded so it shows what was saved. */
	@Override
	void backToList() {
		Intent intent = new Intent(this, AdminManageCatalog.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes the screens above an AdminManageCatalog already in the
		// task instead of stacking a second list. finish() then closes this form as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
