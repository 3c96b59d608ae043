/*
 * Admin screen for a single catalog. It reads the catalog name, id and related extras into static
 * fields. On open it POSTs the catalog id to a service and fills a grid with one cell per slot up
 * to the returned total_qty, padding with blank cells. The is_show value decides whether the
 * enabled "make it live" button or its disabled twin is visible. Pressing the live button POSTs
 * the catalog again, swaps the buttons on success and sets hiddenflag. Each task field is nulled
 * in its onPostExecute, so each button has at most one request in flight.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.AdminCatalogViewAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminCatalogView extends Activity implements View.OnClickListener {
	private TextView catalog_name, txtTitle;
	private Button back;
	/**
	 * Public static fields are reachable through the class itself, and each opening of this screen
	 * overwrites them with the latest catalog.
	 */
	public static GridView grid_catalog;
	private RelativeLayout admin_catalog_detail;
	private AdminCatalogdetail objcatalogdetail = null;
	private CatalogMakeitLive objmakeitlive = null;
	public static Button make_it_live, make_it_live_disable;
	public static String cata_name, cata_id, category_id, cat_name, is_show;
	/**
	 * Comes from the "pos" extra and defaults to 0 when that extra is absent.
	 */
	public static int pos;
	/**
	 * One map per grid cell, keyed by product id, "name", "image" and the visible flag; each
	 * successful load clears and refills it.
	 */
	public static ArrayList<HashMap<String, String>> arrayproductlist = new ArrayList<HashMap<String, String>>();
	JSONParser jsonParser;
	public static AdminCatalogViewAdapter admincatalogviewadapter;
	/**
	 * Set to true after a successful make-live response and never reset in this class.
	 */
	public static boolean hiddenflag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_view);
		jsonParser = new JSONParser();
		initComponent();
		initListener();
		if (ConnectionDetector.isConnectingToInternet(getContext())) {
			// Prevents a second load from starting while one is running; onPostExecute sets the
			// field back to null.
			if (objcatalogdetail == null) {
				objcatalogdetail = new AdminCatalogdetail();
				objcatalogdetail.execute();
			}
		} else {
			Commonfunction.toastLong(getContext(),
					getString(R.string.no_internet_connection));
		}
	}

	private void initComponent() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Catalog Details");
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(this));
		back = (Button) findViewById(R.id.back);
		make_it_live = (Button) findViewById(R.id.make_it_live);
		make_it_live_disable = (Button) findViewById(R.id.make_it_live_disable);
		catalog_name = (TextView) findViewById(R.id.catalog_name);
		// Without extras, the static catalog fields keep whatever values an earlier opening left
		// in them.
		if (getIntent().getExtras() != null) {
			catalog_name.setText(getIntent().getStringExtra(
					Constant_strings.CATALOG_NAME));
			cata_name = getIntent().getStringExtra(
					Constant_strings.CATALOG_NAME);
			cata_id = getIntent().getStringExtra(Constant_strings.CATALOG_ID);
			category_id = getIntent().getStringExtra("category_id");
			cat_name = getIntent().getStringExtra("cat_name");
			pos = getIntent().getIntExtra("pos", 0);
		}
		grid_catalog = (GridView) findViewById(R.id.grid_catalog);

		admin_catalog_detail = (RelativeLayout) findViewById(R.id.admin_catalog_detail);
		admin_catalog_detail.setVisibility(View.VISIBLE);
	}

	private Context getContext() {
		return this;
	}

	private void initListener() {
		back.setOnClickListener(this);
		// Only the enabled button gets a listener, so taps on make_it_live_disable do nothing.
		make_it_live.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_it_live:
			
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				if (objmakeitlive == null) {
					objmakeitlive = new CatalogMakeitLive();
					objmakeitlive.execute();
				}
			} else {
				Commonfunction.displaydialogalert(
						getContext(),
						getString(R.string.no_internet_connection));
			}

			break;

		case R.id.back:
			finish();
			break;

		default:
			break;

		}
	}

	/**
	 * Runs the catalog-products POST off the main thread; every view update happens in
	 * onPostExecute on the main thread.
	 */
	private class AdminCatalogdetail extends AsyncTask<Void, Void, Void> {

		String total_qty;
		JSONArray products;
		JSONObject c, jsonObject;
		ProgressDialog pDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			
			pDialog = ProgressDialog.show(getContext(), "",
			getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				String catalogviewurl = getString(R.string.services)
						+ getString(R.string.get_catalog_products);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				nameValuePairs.add(new BasicNameValuePair(
						Constant_strings.CATALOG_ID, cata_id));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						catalogviewurl,
						"POST", nameValuePairs);
			} catch (Exception e) {
				
				// On any failure jsonObject stays null, so onPostExecute only dismisses the dialog
				// and leaves the grid as it was.
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				pDialog.dismiss();
				if (jsonObject != null) {

					// total_qty is parsed as an integer further down; a non-numeric value throws
					// there, the outer catch handles it, and no adapter is set.
					total_qty = jsonObject.getString("total_qty");

					is_show = jsonObject.getString("is_show");

					// Only "1" shows the enabled button; any other value shows the disabled twin
					// in its place.
					if (is_show.equalsIgnoreCase("1")) {
						make_it_live.setEnabled(true);
						make_it_live_disable.setVisibility(View.GONE);
						make_it_live.setVisibility(View.VISIBLE);
					} else {
						make_it_live.setEnabled(false);
						make_it_live.setVisibility(View.GONE);
						make_it_live_disable.setVisibility(View.VISIBLE);
					}

					if (jsonObject.getString("response_code").equalsIgnoreCase(
							"1")) {
						arrayproductlist.clear();
						products = jsonObject.getJSONArray("products");

						// Example: total_qty "12" with 8 products gives 4 blank cells, so the grid
						// shows 12. If there are more products than total_qty the result is
						// negative and the padding loop does not run.
						int remainingqty = (Integer.valueOf(total_qty) - products
								.length());

						for (int i = 0; i < products.length(); i++) {
							c = products.getJSONObject(i);
							HashMap<String, String> productmap = new HashMap<String, String>();
							productmap.put(Constant_strings.PRODUCT_ID,
									c.getString(Constant_strings.PRODUCT_ID));
							String imgname = c.getString("image");
							String newpath;
							// A non-empty name such as "a b.jpg" becomes thumb_img_path +
							// productimgurl_path + "a b.jpg&x=250&y=250&q=100&f=0", and the next
							// step replaces its space with %20. An empty name gives only the bare
							// product image path.
							if (imgname.trim().length() > 0) {
								newpath = getString(R.string.thumb_img_path)
										+ getString(R.string.productimgurl_path)
										+ imgname + "&x=250&y=250&q=100&f=0";
							} else {
								newpath = getString(R.string.productimgurl_path)
										+ imgname;
							}
							// Spaces are encoded before the URL is built. A MalformedURLException
							// thrown here ends the whole loop through the outer catch, leaving the
							// list partly filled.
							URL url = new URL(newpath.replaceAll(" ", "%20"));
							String finalurl = url.toString();
							productmap.put("name", c.getString("name"));
							productmap.put("image", finalurl);
							productmap
									.put(Constant_strings.PRODUCT_VISIBLE, c
											.getString(Constant_strings.PRODUCT_VISIBLE));
							arrayproductlist.add(productmap);
						}

						// Fill the remaining slots up to total_qty with empty entries
						for (int j = 0; j < remainingqty; j++) {
							
							// Filler cells have an empty id and name with visible "1". Because
							// imgname is empty, the image is just productimgurl_path.
							HashMap<String, String> productmap = new HashMap<String, String>();
							productmap.put(Constant_strings.PRODUCT_ID, "");
							String imgname ="";
							String newpath;
							if (imgname.trim().length() > 0) {
								newpath = getString(R.string.thumb_img_path)
										+ getString(R.string.productimgurl_path)
										+ imgname + "&x=250&y=250&q=100&f=0";
							} else {
								newpath = getString(R.string.productimgurl_path)
										+ imgname;
							}
							URL url = new URL(newpath.replaceAll(" ", "%20"));
							String finalurl = url.toString();
							productmap.put("name", "");
							productmap.put("image", finalurl);
							productmap.put(Constant_strings.PRODUCT_VISIBLE,
									"1");
							arrayproductlist.add(productmap);
						}

					} else {
						// With any response code other than "1", every slot up to total_qty is a
						// blank cell, and products is not read.
						arrayproductlist.clear();
						for(int j=0;j<Integer.parseInt(total_qty);j++){
							
							HashMap<String, String> productmap = new HashMap<String, String>();
							productmap.put(Constant_strings.PRODUCT_ID, "");
							String imgname ="";
							String newpath;
							if (imgname.trim().length() > 0) {
								newpath = getString(R.string.thumb_img_path)
										+ getString(R.string.productimgurl_path)
										+ imgname + "&x=250&y=250&q=100&f=0";
							} else {
								newpath = getString(R.string.productimgurl_path)
										+ imgname;
							}
							URL url = new URL(newpath.replaceAll(" ", "%20"));
							String finalurl = url.toString();
							productmap.put("name", "");
							productmap.put("image", finalurl);
							productmap.put(Constant_strings.PRODUCT_VISIBLE,
									"1");
							arrayproductlist.add(productmap);
						}
					}
					// A new adapter is built for every load and kept in the static field alongside
					// the grid.
					admincatalogviewadapter = new AdminCatalogViewAdapter(
							getContext(), arrayproductlist);
					grid_catalog.setAdapter(admincatalogviewadapter);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed outside the try, so the reset also happens after a parse error and a later
			// load can start.
			objcatalogdetail = null;
		}
	}

	/**
	 * POSTs catalog_id together with the admin id and device type pairs to the make-live service.
	 */
	private class CatalogMakeitLive extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog pDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(getContext(), "",
			getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				String makeitliveurl = getString(R.string.services)
						+ getString(R.string.make_catalog_live);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("catalog_id",
						cata_id));

				nameValuePairs.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				nameValuePairs.add(new BasicNameValuePair(
						getString(R.string.device_type),
						getString(R.string.device_type_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						makeitliveurl,
						"POST", nameValuePairs);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				pDialog.dismiss();
				if (jsonObject != null) {
					// On "1" the server message is shown, the disabled twin replaces the button
					// and hiddenflag is set. Otherwise the button is re-enabled and the message is
					// shown.
					if (jsonObject.getString("response_code").equalsIgnoreCase(
							"1")) {
						Commonfunction.displaydialogalert(getContext(), jsonObject
								.getString("message"));
						make_it_live.setEnabled(false);
						make_it_live.setVisibility(View.GONE);
						make_it_live_disable.setVisibility(View.VISIBLE);
						hiddenflag = true;
					} else {
						make_it_live.setEnabled(true);
						make_it_live_disable.setVisibility(View.GONE);
						make_it_live.setVisibility(View.VISIBLE);
						Commonfunction.displaydialogalert(getContext(), jsonObject
								.getString("message"));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when the response is null or an exception occurs, so the next tap can
			// send a new request.
			objmakeitlive = null;
		}
	}
}
