package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin form that adds a product, either from the product list (extra "frontcategoryname") or into
 * an empty slot of a catalog (extras "isCatalog", "category_id", "cat_name", "cata_id",
 * "cata_name"), where the category is the catalog's own. AdminUpdateProduct reuses the form.
 */
public class AdminAddProduct extends Activity implements View.OnClickListener {
	/** The picture picked from the gallery; ImageZoomActivity shows it (zoomdetail 1). */
	public static Bitmap bm;
	static final int PICK_IMAGE = 1;

	TextView txtTitle, txt_catalog;
	Button back, btn_save, btn_choose_image;
	ImageView product_image;
	EditText edit_product_name, edit_rate, edit_unit, edit_description, edit_qty;
	Spinner spinner_category;
	CheckBox check_qty_display, check_wholesale_only;
	RadioButton radio_public, radio_private;

	JSONParser jsonParser;
	boolean isCatalog;
	/** Picked in this visit; null keeps the stored picture (edit) or means none yet (add). */
	Bitmap picked;
	String catalog_id = "", cata_name = "", cat_name = "", product_visible = "0", selected_category_id = "", frontcategoryname;
	ArrayList<HashMap<String, String>> categorylist = new ArrayList<HashMap<String, String>>();
	private Catgorylist objcategorylist = null;
	private SaveProduct objsaveproduct = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_addproduct);
		jsonParser = new JSONParser();
		initComponent();
		isCatalog = getIntent().getBooleanExtra("isCatalog", false);
		frontcategoryname = getIntent().getStringExtra("frontcategoryname");
		readExtras();
		if (catalog_id != null && catalog_id.length() > 0) {
			fixCategory();
		} else if (ConnectionDetector.isConnectingToInternet(this)) {
			if (objcategorylist == null) {
				objcategorylist = new Catgorylist();
				objcategorylist.execute();
			}
		} else {
			Commonfunction.toastLong(this, getString(R.string.no_internet_connection));
		}
	}

	void initComponent() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.add_product_title));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(this));
		txt_catalog = (TextView) findViewById(R.id.txt_catalog);
		back = (Button) findViewById(R.id.back);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_choose_image = (Button) findViewById(R.id.btn_choose_image);
		product_image = (ImageView) findViewById(R.id.product_image);
		edit_product_name = (EditText) findViewById(R.id.edit_product_name);
		edit_rate = (EditText) findViewById(R.id.edit_rate);
		edit_unit = (EditText) findViewById(R.id.edit_unit);
		edit_description = (EditText) findViewById(R.id.edit_description);
		edit_qty = (EditText) findViewById(R.id.edit_qty);
		spinner_category = (Spinner) findViewById(R.id.spinner_category);
		check_qty_display = (CheckBox) findViewById(R.id.check_qty_display);
		check_wholesale_only = (CheckBox) findViewById(R.id.check_wholesale_only);
		radio_public = (RadioButton) findViewById(R.id.radio_public);
		radio_private = (RadioButton) findViewById(R.id.radio_private);
		back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_choose_image.setOnClickListener(this);
		product_image.setOnClickListener(this);
	}

	/** In catalog mode the product goes into that catalog and its category. */
	void readExtras() {
		bm = null;
		if (isCatalog) {
			catalog_id = getIntent().getStringExtra("cata_id");
			cata_name = getIntent().getStringExtra("cata_name");
			selected_category_id = getIntent().getStringExtra("category_id");
			cat_name = getIntent().getStringExtra("cat_name");
		}
	}

	/** A product of a catalog keeps the catalog's category: the list holds only that one. */
	void fixCategory() {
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

	/** Fills the spinner; a "Select Category" row comes first unless the category is fixed. */
	void showCategories(boolean prompt) {
		List<String> names = new ArrayList<String>();
		int selection = 0;
		if (prompt) {
			categorylist.add(0, new HashMap<String, String>());
		}
		for (int i = 0; i < categorylist.size(); i++) {
			HashMap<String, String> map = categorylist.get(i);
			String name = map.get(Constant_strings.CATEGORY_NAME);
			names.add(name == null ? getString(R.string.select_category) : name);
			String id = map.get(Constant_strings.CATEGORY_ID);
			if (id != null && (id.equals(selected_category_id)
					|| (selected_category_id.length() == 0 && name.equalsIgnoreCase(frontcategoryname)))) {
				selection = i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_category.setAdapter(adapter);
		spinner_category.setSelection(selection);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.product_image:
			// A picked picture opens in the zoom; otherwise the tap picks one, like the button.
			if (picked != null) {
				Intent zoom = new Intent(this, ImageZoomActivity.class);
				zoom.putExtra("zoomdetail", zoomdetail());
				startActivity(zoom);
				break;
			}
		case R.id.btn_choose_image:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		case R.id.btn_save:
			String error = validate();
			if (error != null) {
				Commonfunction.toastLong(this, error);
			} else if (!ConnectionDetector.isConnectingToInternet(this)) {
				Commonfunction.displaydialogalert(this, getString(R.string.no_internet_connection));
			} else if (objsaveproduct == null) {
				objsaveproduct = new SaveProduct();
				objsaveproduct.execute();
			}
			break;
		}
	}

	int zoomdetail() {
		return 1;
	}

	void setPicture(Bitmap b) {
		bm = b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap b = readPicture(this, data);
			if (b == null) {
				Commonfunction.toastLong(this, getString(R.string.picture_not_read));
			} else {
				picked = b;
				setPicture(b);
				product_image.setImageBitmap(b);
			}
		}
	}

	/** Decodes the picked gallery picture, scaled down so its longer side is at most 1024 px. */
	static Bitmap readPicture(Context c, Intent data) {
		try {
			InputStream in = c.getContentResolver().openInputStream(data.getData());
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			int longer = b == null ? 0 : Math.max(b.getWidth(), b.getHeight());
			if (longer > 1024) {
				b = Bitmap.createScaledBitmap(b, b.getWidth() * 1024 / longer, b.getHeight() * 1024 / longer, true);
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The picture as base64 JPEG for the form field; "" (keep the stored one) when none. */
	static String base64(Bitmap b) {
		if (b == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Checks the form; returns the message to show, or null when it can be sent. */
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
		if (!isNumber(edit_qty.getText().toString().trim(), false)) {
			return getString(R.string.enter_valid_qty);
		}
		if (picked == null && !hasStoredPicture()) {
			return getString(R.string.choose_a_picture);
		}
		return null;
	}

	/** Empty counts as 0; otherwise a non-negative number (whole unless decimals are allowed). */
	static boolean isNumber(String s, boolean decimals) {
		return s.length() == 0 || s.matches(decimals ? "\\d+(\\.\\d+)?|\\.\\d+" : "\\d+");
	}

	boolean hasStoredPicture() {
		return false;
	}

	String categoryId() {
		int i = spinner_category.getSelectedItemPosition();
		return i < 0 || i >= categorylist.size() ? null : categorylist.get(i).get(Constant_strings.CATEGORY_ID);
	}

	String endpoint() {
		return getString(R.string.add_product);
	}

	void addParams(List<NameValuePair> params) {
	}

	/** Back to the screen the form came from, reloaded so it shows what was saved. */
	void backToList() {
		Intent intent;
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
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private class Catgorylist extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(AdminAddProduct.this, "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
			jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
					getString(R.string.services) + getString(R.string.get_category_list), "POST", params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (jsonObject == null) {
					Commonfunction.toastLong(AdminAddProduct.this, getString(R.string.internet_slow));
				} else if (jsonObject.getString("response_code").equals("1")) {
					JSONArray data = jsonObject.getJSONArray(Constant_strings.DATA);
					categorylist.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(Constant_strings.CATEGORY_ID, c.getString(Constant_strings.CATEGORY_ID));
						map.put(Constant_strings.CATEGORY_NAME, c.getString(Constant_strings.CATEGORY_NAME));
						categorylist.add(map);
					}
					showCategories(true);
				} else {
					Commonfunction.toastLong(AdminAddProduct.this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objcategorylist = null;
		}
	}

	private class SaveProduct extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog dialog;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(AdminAddProduct.this, "", getString(R.string.progress_message), false);
			params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
			params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
			params.add(new BasicNameValuePair(Constant_strings.PRODUCT_NAME, edit_product_name.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, categoryId()));
			params.add(new BasicNameValuePair(Constant_strings.PRODUCT_RATE, edit_rate.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.UNIT_NAME, edit_unit.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.PRODUCT_DESCRIPTION, edit_description.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.PRODUCT_QTY, edit_qty.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.IS_QTY_DISPLAY, check_qty_display.isChecked() ? "1" : "0"));
			params.add(new BasicNameValuePair("privacy_type", radio_private.isChecked() ? "0" : "1"));
			params.add(new BasicNameValuePair(Constant_strings.WHOLESALE_ONLY, check_wholesale_only.isChecked() ? "1" : "0"));
			params.add(new BasicNameValuePair(Constant_strings.PRODUCT_VISIBLE, product_visible));
			params.add(new BasicNameValuePair(Constant_strings.CATALOG_ID, catalog_id));
			addParams(params);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				params.add(new BasicNameValuePair(Constant_strings.PRODUCT_IMAGE, base64(picked)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(getString(R.string.services) + endpoint(), "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (jsonObject == null) {
					Commonfunction.displaydialogalert(AdminAddProduct.this, getString(R.string.no_internet_connection));
				} else if (jsonObject.getString("response_code").equals("1")) {
					Commonfunction.toastLong(AdminAddProduct.this, jsonObject.getString("message"));
					backToList();
				} else {
					Commonfunction.displaydialogalert(AdminAddProduct.this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objsaveproduct = null;
		}
	}
}
