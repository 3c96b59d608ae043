package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin form that creates a catalog (extra "frontcategoryname" preselects the category shown in
 * the catalog list). A new catalog stays hidden until it is made live. AdminUpdateCatalog reuses it.
 */
public class AdminAddCatalog extends Activity implements View.OnClickListener {
	TextView txtTitle;
	Button back, btn_save, btn_choose_image;
	ImageView catalog_image;
	EditText edit_catalog_name, edit_catalog_code, edit_description, edit_rate, edit_no_of_products;
	Spinner spinner_category;

	JSONParser jsonParser;
	Bitmap picked;
	String selected_category_id = "", frontcategoryname;
	ArrayList<HashMap<String, String>> categorylist = new ArrayList<HashMap<String, String>>();
	private Catgorylist objcategorylist = null;
	private SaveCatalog objsavecatalog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_addcatalog);
		jsonParser = new JSONParser();
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.add_catalog_title));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(this));
		back = (Button) findViewById(R.id.back);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_choose_image = (Button) findViewById(R.id.btn_choose_image);
		catalog_image = (ImageView) findViewById(R.id.catalog_image);
		edit_catalog_name = (EditText) findViewById(R.id.edit_catalog_name);
		edit_catalog_code = (EditText) findViewById(R.id.edit_catalog_code);
		edit_description = (EditText) findViewById(R.id.edit_description);
		edit_rate = (EditText) findViewById(R.id.edit_rate);
		edit_no_of_products = (EditText) findViewById(R.id.edit_no_of_products);
		spinner_category = (Spinner) findViewById(R.id.spinner_category);
		back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_choose_image.setOnClickListener(this);
		catalog_image.setOnClickListener(this);
		frontcategoryname = getIntent().getStringExtra("frontcategoryname");
		readExtras();
		if (ConnectionDetector.isConnectingToInternet(this)) {
			if (objcategorylist == null) {
				objcategorylist = new Catgorylist();
				objcategorylist.execute();
			}
		} else {
			Commonfunction.toastLong(this, getString(R.string.no_internet_connection));
		}
	}

	void readExtras() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.catalog_image:
			// A picked picture opens in the zoom; otherwise the tap picks one, like the button.
			if (picked != null && zoomdetail() > 0) {
				Intent zoom = new Intent(this, ImageZoomActivity.class);
				zoom.putExtra("zoomdetail", zoomdetail());
				startActivity(zoom);
				break;
			}
		case R.id.btn_choose_image:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					AdminAddProduct.PICK_IMAGE);
			break;
		case R.id.btn_save:
			String error = validate();
			if (error != null) {
				Commonfunction.toastLong(this, error);
			} else if (!ConnectionDetector.isConnectingToInternet(this)) {
				Commonfunction.displaydialogalert(this, getString(R.string.no_internet_connection));
			} else if (objsavecatalog == null) {
				objsavecatalog = new SaveCatalog();
				objsavecatalog.execute();
			}
			break;
		}
	}

	/** No zoom for a new catalog's picture; the edit screen has one (6). */
	int zoomdetail() {
		return 0;
	}

	void setPicture(Bitmap b) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AdminAddProduct.PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap b = AdminAddProduct.readPicture(this, data);
			if (b == null) {
				Commonfunction.toastLong(this, getString(R.string.picture_not_read));
			} else {
				picked = b;
				setPicture(b);
				catalog_image.setImageBitmap(b);
			}
		}
	}

	/** Checks the form; returns the message to show, or null when it can be sent. */
	String validate() {
		if (edit_catalog_name.getText().toString().trim().length() == 0) {
			return getString(R.string.enter_catalog_name);
		}
		if (edit_catalog_code.getText().toString().trim().length() == 0) {
			return getString(R.string.enter_catalog_code);
		}
		if (!AdminAddProduct.isNumber(edit_rate.getText().toString().trim(), true)) {
			return getString(R.string.enter_valid_rate);
		}
		String qty = edit_no_of_products.getText().toString().trim();
		if (qty.length() == 0 || !AdminAddProduct.isNumber(qty, false) || Integer.parseInt(qty) < 1) {
			return getString(R.string.enter_no_of_products);
		}
		if (categoryId() == null) {
			return getString(R.string.choose_category);
		}
		if (picked == null && !hasStoredPicture()) {
			return getString(R.string.choose_a_picture);
		}
		return null;
	}

	boolean hasStoredPicture() {
		return false;
	}

	String categoryId() {
		int i = spinner_category.getSelectedItemPosition();
		return i < 0 || i >= categorylist.size() ? null : categorylist.get(i).get(Constant_strings.CATEGORY_ID);
	}

	String endpoint() {
		return getString(R.string.add_catalog);
	}

	void addParams(List<NameValuePair> params) {
	}

	private class Catgorylist extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(AdminAddCatalog.this, "", getString(R.string.progress_message), false);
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
					Commonfunction.toastLong(AdminAddCatalog.this, getString(R.string.internet_slow));
				} else if (jsonObject.getString("response_code").equals("1")) {
					JSONArray data = jsonObject.getJSONArray(Constant_strings.DATA);
					categorylist.clear();
					// The first row asks for a choice and has no id.
					categorylist.add(new HashMap<String, String>());
					List<String> names = new ArrayList<String>();
					names.add(getString(R.string.select_category));
					int selection = 0;
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(Constant_strings.CATEGORY_ID, c.getString(Constant_strings.CATEGORY_ID));
						map.put(Constant_strings.CATEGORY_NAME, c.getString(Constant_strings.CATEGORY_NAME));
						categorylist.add(map);
						names.add(map.get(Constant_strings.CATEGORY_NAME));
						if (map.get(Constant_strings.CATEGORY_ID).equals(selected_category_id)
								|| (selected_category_id.length() == 0
										&& map.get(Constant_strings.CATEGORY_NAME).equalsIgnoreCase(frontcategoryname))) {
							selection = i + 1;
						}
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdminAddCatalog.this,
							android.R.layout.simple_spinner_item, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_category.setAdapter(adapter);
					spinner_category.setSelection(selection);
				} else {
					Commonfunction.toastLong(AdminAddCatalog.this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objcategorylist = null;
		}
	}

	private class SaveCatalog extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog dialog;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(AdminAddCatalog.this, "", getString(R.string.progress_message), false);
			params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
			params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
			params.add(new BasicNameValuePair(Constant_strings.CATALOG_NAME, edit_catalog_name.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.CATALOG_CODE, edit_catalog_code.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.CATALOG_DESC, edit_description.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.RATE, edit_rate.getText().toString().trim()));
			params.add(new BasicNameValuePair("qty", edit_no_of_products.getText().toString().trim()));
			params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, categoryId()));
			addParams(params);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				params.add(new BasicNameValuePair(Constant_strings.CATALOG_IMAGE, AdminAddProduct.base64(picked)));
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
					Commonfunction.displaydialogalert(AdminAddCatalog.this, getString(R.string.no_internet_connection));
				} else if (jsonObject.getString("response_code").equals("1")) {
					Commonfunction.toastLong(AdminAddCatalog.this, jsonObject.getString("message"));
					// Back to the catalog list, reloaded so it shows what was saved.
					Intent intent = new Intent(AdminAddCatalog.this, AdminManageCatalog.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					Commonfunction.displaydialogalert(AdminAddCatalog.this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objsavecatalog = null;
		}
	}
}
