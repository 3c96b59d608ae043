/*
 * Shows the products of one order's catalog in a grid. onCreate reads catalog_id and order_id from
 * the launching intent and, when a connection is present, runs one OrderCatalog task that posts
 * them to the order-product service on a background thread. Its onPostExecute turns each returned
 * product into a string map in product_list, binds the grid to an adapter over that list, and only
 * then registers the item-click handler, which opens the full-size image of the tapped entry.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.OrderCatalogViewAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCatalogView extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView txtTitle,catalog_name;
	private Button back,make_it_live;
	JSONParser jsonParser;
	private GridView grid_catalog;
	/**
	 * Backing list shared by the adapter and onItemClick: grid row i is entry i here, and each map
	 * holds the product id, name, thumbnail URL and the "zoomurl" full-image URL.
	 */
	private ArrayList<HashMap<String, String>> product_list;
	OrderCatalogViewAdapter ordercatalogadapter;
	private String catalogid, orderid;
	/**
	 * Holds the running task; onCreate starts one only while this is null, and nothing in this
	 * class resets it.
	 */
	OrderCatalog objordercatalog = null;
	UsersessionmanagerPreferences sessionPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_view);
		sessionPreferences = new UsersessionmanagerPreferences(getContext());
		
		jsonParser=new JSONParser();
		product_list = new ArrayList<HashMap<String, String>>();
		initComponent();
		initListener();
		// Without a connection only a toast is shown and no request is made, so the grid stays
		// empty.
		if (ConnectionDetector.isConnectingToInternet(getContext())) {
			if (objordercatalog == null) {
				objordercatalog = new OrderCatalog();
				objordercatalog.execute();
			}
		} else {
			Commonfunction.toastLong(getContext(),getString(R.string.no_internet_connection));
		}
	}

	private void initComponent() {
		grid_catalog = (GridView) findViewById(R.id.grid_catalog);
		back = (Button) findViewById(R.id.back);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Catalog Details"); 
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		make_it_live = (Button) findViewById(R.id.make_it_live);
		catalog_name=(TextView) findViewById(R.id.catalog_name);
		// Both ids stay null when the activity is started without extras.
		if (getIntent().getExtras() != null) {
			catalogid = getIntent().getStringExtra("catalog_id");
			orderid = getIntent().getStringExtra("order_id");
		}
		// Logged-in users see neither the make-it-live button nor the catalog name.
		if(sessionPreferences.getUserLogin()){
			make_it_live.setVisibility(View.GONE);
			catalog_name.setVisibility(View.GONE);
		}
	}

	private Context getContext() {
		return OrderCatalogView.this;
	}

	private void initListener() {
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the full-size URL stored under "zoomurl", not the thumbnail shown in the grid.
		String zoompath = product_list.get(position).get("zoomurl");
		Intent imagezoomIntent = new Intent(getContext(),ImageZoomActivity.class);
		imagezoomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setFlags replaces the flag added just before, so the intent carries only
		// FLAG_ACTIVITY_NEW_TASK.
		imagezoomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		imagezoomIntent.putExtra("final_url", zoompath);
		imagezoomIntent.putExtra("zoomdetail", 0);
		startActivity(imagezoomIntent);
		
	}

	public class OrderCatalog extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		JSONObject jsonObject;
		JSONArray products;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled by the user; it is dismissed at the start of
			// onPostExecute whatever the response.
			pDialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message), false);

		}

		@Override
		protected Void doInBackground(Void... args) {

			try {
				String ordercatalogurl = getString(R.string.services)+ getString(R.string.get_order_product_details);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("catalog_id", catalogid));
				params.add(new BasicNameValuePair("order_id", orderid));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				// Any failure, including a network error, is only printed, so jsonObject stays
				// null and onPostExecute shows nothing beyond dismissing the dialog.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(ordercatalogurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				pDialog.dismiss();
				if(jsonObject!=null){
					// The service signals success with response_code "1", with case ignored; any
					// other value shows the server's message in an alert.
					if (jsonObject.getString("response_code").equalsIgnoreCase("1")) {
						products = jsonObject.getJSONArray("products");
						for (int i = 0; i < products.length(); i++) {
							final JSONObject c = products.getJSONObject(i);
							HashMap<String, String> gridcatamap = new HashMap<String, String>();
							gridcatamap.put(Constant_strings.PRODUCT_ID,c.getString(Constant_strings.PRODUCT_ID));
							gridcatamap.put(Constant_strings.PRODUCT_NAME,c.getString(Constant_strings.PRODUCT_NAME));
							String imgname = c.getString(Constant_strings.PRODUCT_IMAGE);
							String newpath;
							// A non-blank image name goes through the thumbnail path with the
							// fixed query suffix; a blank one yields only the product image base
							// path with nothing appended.
							if (imgname.trim().length() > 0) {
								newpath = getString(R.string.thumb_img_path)+ getString(R.string.productimgurl_path)+ imgname+ "&x=250&y=250&q=100&f=0";
							} else {
								newpath = getString(R.string.productimgurl_path)+ imgname;
							}
							// Spaces are escaped before parsing, e.g. "blue silk.jpg" becomes
							// "blue%20silk.jpg"; a malformed URL throws and ends the whole loop in
							// the catch below.
							URL url = new URL(newpath.replaceAll(" ", "%20"));
							String finalurl = url.toString();
							String zoomimgpath = getString(R.string.productimgurl_path)+ imgname;
							URL url2 = new URL(zoomimgpath.replaceAll(" ","%20"));
							String finalurl2 = url2.toString();
							gridcatamap.put("zoomurl", finalurl2);		
							
							gridcatamap.put(Constant_strings.PRODUCT_IMAGE,finalurl);

							product_list.add(gridcatamap);
						}

						// The adapter and click listener are attached only after the loop
						// completes, so a product missing a key leaves the grid unbound even
						// though earlier maps were already added to product_list.
						ordercatalogadapter = new OrderCatalogViewAdapter(getContext(), product_list);
						grid_catalog.setAdapter(ordercatalogadapter);
						grid_catalog.setOnItemClickListener(OrderCatalogView.this);

					} else{
						Commonfunction.displaydialogalert(getContext(),jsonObject.getString("message"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
