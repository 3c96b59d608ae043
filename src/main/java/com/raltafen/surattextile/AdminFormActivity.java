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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltafen.surattextile.lazyloading.ImageLoader;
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
 * What the admin product and catalog forms share: header, category spinner filled from
 * get_category_list, a picture picked from the gallery (tap to zoom once picked) and the save call
 * that sends the form with that picture and goes back to the list on success.
 */
abstract class AdminFormActivity extends Activity implements View.OnClickListener {
	static final int PICK_IMAGE = 1;

	private final int layout, title, pictureId;

	TextView txtTitle;
	Button back, btn_save, btn_choose_image;
	/** The form's picture (product_image or catalog_image). */
	ImageView picture;
	Spinner spinner_category;

	JSONParser jsonParser;
	/** Picked in this visit; null keeps the stored picture (edit) or means none yet (add). */
	Bitmap picked;
	String selected_category_id = "", frontcategoryname;
	ArrayList<HashMap<String, String>> categorylist = new ArrayList<HashMap<String, String>>();
	private Catgorylist objcategorylist = null;
	private SaveForm objsave = null;

	AdminFormActivity(int layout, int title, int pictureId) {
		this.layout = layout;
		this.title = title;
		this.pictureId = pictureId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		jsonParser = new JSONParser();
		initComponent();
		frontcategoryname = getIntent().getStringExtra("frontcategoryname");
		readExtras();
		fillForm();
		loadCategories();
	}

	/** Finds the form's views; subclasses add their own fields. */
	void initComponent() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(title));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(this));
		back = (Button) findViewById(R.id.back);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_choose_image = (Button) findViewById(R.id.btn_choose_image);
		picture = (ImageView) findViewById(pictureId);
		spinner_category = (Spinner) findViewById(R.id.spinner_category);
		back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_choose_image.setOnClickListener(this);
		picture.setOnClickListener(this);
	}

	/** Reads the extras that say where the form was opened from. */
	void readExtras() {
	}

	/** Fills the form before the categories load; the edit screens fill it from the record given. */
	void fillForm() {
	}

	/** The first row of the list given under extra, as the list screen read it from the backend. */
	HashMap<String, String> givenDetail(String extra) {
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra(extra);
		return list.get(0);
	}

	/** Shows the stored picture from url, when there is one. */
	void showStoredPicture(String url) {
		if (hasStoredPicture()) {
			new ImageLoader(this).DisplayImage(url, picture, getResources());
		}
	}

	void loadCategories() {
		if (ConnectionDetector.isConnectingToInternet(this)) {
			if (objcategorylist == null) {
				objcategorylist = new Catgorylist();
				objcategorylist.execute();
			}
		} else {
			Commonfunction.toastLong(this, getString(R.string.no_internet_connection));
		}
	}

	/**
	 * Fills the spinner; a "Select Category" row (no id) comes first unless the category is fixed.
	 * The given category, or else the one named frontcategoryname, is selected.
	 */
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

	String categoryId() {
		int i = spinner_category.getSelectedItemPosition();
		return i < 0 || i >= categorylist.size() ? null : categorylist.get(i).get(Constant_strings.CATEGORY_ID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_choose_image:
			pickPicture();
			break;
		case R.id.btn_save:
			String error = validate();
			if (error != null) {
				Commonfunction.toastLong(this, error);
			} else if (!ConnectionDetector.isConnectingToInternet(this)) {
				Commonfunction.displaydialogalert(this, getString(R.string.no_internet_connection));
			} else if (objsave == null) {
				objsave = new SaveForm();
				objsave.execute();
			}
			break;
		default:
			// A picked picture opens in the zoom; otherwise the tap picks one, like the button.
			if (v == picture) {
				if (picked != null && zoomdetail() > 0) {
					Intent zoom = new Intent(this, ImageZoomActivity.class);
					zoom.putExtra("zoomdetail", zoomdetail());
					startActivity(zoom);
				} else {
					pickPicture();
				}
			}
			break;
		}
	}

	private void pickPicture() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
	}

	/** What ImageZoomActivity shows for the picked picture; 0: no zoom. */
	abstract int zoomdetail();

	/** Keeps the picked picture where ImageZoomActivity reads it (the screen's static bm). */
	void setPicture(Bitmap b) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap b = Commonfunction.readPicture(this, data);
			if (b == null) {
				Commonfunction.toastLong(this, getString(R.string.picture_not_read));
			} else {
				picked = b;
				setPicture(b);
				picture.setImageBitmap(b);
			}
		}
	}

	/** Empty counts as 0; otherwise a non-negative number (whole unless decimals are allowed). */
	static boolean isNumber(String s, boolean decimals) {
		return s.length() == 0 || s.matches(decimals ? "\\d+(\\.\\d+)?|\\.\\d+" : "\\d+");
	}

	/** Checks the form; returns the message to show, or null when it can be sent. */
	abstract String validate();

	boolean hasStoredPicture() {
		return false;
	}

	/** The save call's name (string resource value). */
	abstract String endpoint();

	/** The form's fields, after admin_id and device_type; the picture is added last. */
	abstract void addParams(List<NameValuePair> params);

	/** The field the picture is sent in. */
	abstract String pictureField();

	/** Back to the screen the form came from, reloaded so it shows what was saved. */
	abstract void backToList();

	private class Catgorylist extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(AdminFormActivity.this, "", getString(R.string.progress_message), false);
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
					Commonfunction.toastLong(AdminFormActivity.this, getString(R.string.internet_slow));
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
					Commonfunction.toastLong(AdminFormActivity.this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objcategorylist = null;
		}
	}

	private class SaveForm extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog dialog;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(AdminFormActivity.this, "", getString(R.string.progress_message), false);
			params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
			params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
			addParams(params);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				params.add(new BasicNameValuePair(pictureField(), Commonfunction.base64(picked)));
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
					Commonfunction.displaydialogalert(AdminFormActivity.this, getString(R.string.no_internet_connection));
				} else if (jsonObject.getString("response_code").equals("1")) {
					Commonfunction.toastLong(AdminFormActivity.this, jsonObject.getString("message"));
					backToList();
				} else {
					Commonfunction.displaydialogalert(AdminFormActivity.this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objsave = null;
		}
	}
}
