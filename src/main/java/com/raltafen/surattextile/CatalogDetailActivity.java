/*
 * Shows one catalog's details, lets the user add it to a wholesale cart, toggle it in a wishlist,
 * or share its image. onCreate reads the catalog fields from intent extras and checks the local
 * Wholesale table to pick the favourite icon. onStart then launches CatalogDetail, whose server
 * response fills the product gallery and overwrites catalog fields that later cart, wishlist and
 * info actions read, such as rate, category id and product count. The wholesale cart is a JSON
 * array string kept in a preference, and cartitem recounts both cart preferences for the header
 * counters. Wishlist toggles write the local table directly for guests and go through server tasks
 * for signed-in users; sharing downloads the second image URL, stamps a banner on it and sends it
 * with a send intent.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.ImageAdapter;
import com.raltafen.surattextile.object.Wholesale;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.MyWholesalecartPreference;
import com.raltafen.surattextile.utils.MycartPreference;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and gallery item clicks. Each async task field further down is
 * non-null only while its task runs and is reset in onPostExecute, so a second tap does not start
 * a duplicate request.
 */
public class CatalogDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button button1, info_catalog_btn, btn_ok,cart_btn;
	private String catalog_desc,rate;
	private TextView catalog_name,txtTitle,rating;
	/**
	 * Static, so it is shared across instances of this activity and reassigned by initComponent.
	 * The unfavourite drawable means the catalog is currently in the wishlist, and the favourite
	 * drawable means it is not.
	 */
	public static ImageView favourite_img;
	Gallery ga;
	TextView no_product_found;
	/**
	 * categoryname and categoryid are set only from the CatalogDetail response, so they stay null
	 * until that response has been parsed.
	 */
	private String catalogname, catalogcode, productname, categoryname,categoryid;
	private String catalogid;
	private String productcount, adminemail;
	JSONParser jsonParser;
	/**
	 * catalogimageurl comes from the "finalurl" extra and catalogimageurl2 from "finalurl2", which
	 * is the one downloaded for sharing. catalogshow comes from the server, and finalurl holds the
	 * last product image URL built in the gallery loop.
	 */
	private String catalogimageurl,catalogimageurl2,catalogshow,finalurl;
	private ImageView share_whatsapp;
	UsersessionmanagerPreferences sessionPreferences;
	DatabaseHandler db;
	private TextView item_count,item_count_wh;
	MycartPreference mycartPreference;

	MyWholesalecartPreference myWholesalecartPreference;
	
	/**
	 * Parallel arrays indexed by gallery position. They are null until CatalogDetail receives
	 * products, and onItemClick reads them by that position.
	 */
	String[] product_namearray, imag_array, productidarray;
	private Animation animShake,animrotate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalogdetail);
		jsonParser = new JSONParser();
		sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
		mycartPreference = new MycartPreference(getApplicationContext());
		myWholesalecartPreference = new MyWholesalecartPreference(getApplicationContext());
		db = new DatabaseHandler(getContext());
		initComponent();
		initListener();

		// catalog_id is required: it is parsed with Integer.parseInt for the queries below, so a
		// missing or non-numeric value throws here.
		if (getIntent().getExtras() != null) {
			catalog_desc = getIntent().getStringExtra("cdesc");
			rate = getIntent().getStringExtra("rate");
			catalogname = getIntent().getStringExtra("catalog_name");
			catalogid = getIntent().getStringExtra("catalog_id");
			catalogcode = getIntent().getStringExtra("code");
			catalogimageurl = getIntent().getStringExtra("finalurl");
			catalogimageurl2 = getIntent().getStringExtra("finalurl2");
		}

		catalog_name.setText(catalogname);
		rating.setText(rate);

		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
		Cursor cursor;

		String selectQuery;
		// Guests, meaning an empty user id, are matched by the '-' user id and empty user type.
		// insertLocaldb stores guest rows with that '-' user id.
		if (sessionPreferences.getUserId().equalsIgnoreCase("")) {
			selectQuery = "SELECT * FROM Wholesale WHERE user_id='-' AND  usertype='' AND catalog_id="
					+ Integer.parseInt(catalogid);
		} else {
			selectQuery = "SELECT * FROM Wholesale WHERE user_id="
					+ sessionPreferences.getUserId() + " AND  usertype="
					+ sessionPreferences.getUserType() + " AND catalog_id="
					+ Integer.parseInt(catalogid);

		}

		cursor = sqLiteDatabase.rawQuery(selectQuery, null);
		// Any matching row means the catalog is already wishlisted, so the icon shows the remove
		// state.
		if (cursor.getCount() > 0) {
			favourite_img.setImageResource(R.drawable.unfavourite);
		} else {
			favourite_img.setImageResource(R.drawable.favourite);
		}

		cursor.close();
		sqLiteDatabase.close();
	}

	@Override
	protected void onResume() {
		// Recounts on each resume, so the counters reflect cart preferences changed while another
		// screen was in front.
		try {
			cartitem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Parses both cart preference strings and shows their element counts. For example,
	 * "[{..},{..}]" shows 2. If either string fails to parse, both counters fall back to 0,
	 * because both arrays are reset in the catch.
	 */
	private void cartitem() {
		String cart_array = mycartPreference.getCartArray();
		String wholesale_cart_array = myWholesalecartPreference.getCartArray();
		JSONArray cartarray, wholesalearray;

		try {
			cartarray = new JSONArray(cart_array);
			wholesalearray = new JSONArray(wholesale_cart_array);
		} catch (JSONException e) {
			e.printStackTrace();
			cartarray = new JSONArray();
			wholesalearray = new JSONArray();
		}

		item_count.setText(String.valueOf(cartarray.length()));
		item_count_wh.setText(String.valueOf(wholesalearray.length()));
	}

	private CatalogDetail objcatalogdetail = null;
	
	private DeleteWishlistWholesale objdelwishlist = null;
	private AddWishlistWholesale objaddwishlist = null;
	
	/**
	 * Set by onItemClick so that returning from a product screen does not refetch the catalog in
	 * onStart.
	 */
	boolean flag = false;
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!flag) {
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				// Only starts a fetch when none is in flight; onPostExecute clears
				// objcatalogdetail afterwards.
				if (objcatalogdetail == null) {
					objcatalogdetail = new CatalogDetail();
					objcatalogdetail.execute();
				}
			} else {
				Commonfunction.toastLong(getContext(), getString(R.string.no_internet_connection));
			}

		}
	}

	private void initComponent() {
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("Catalog Details");
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));

		item_count = (TextView) findViewById(R.id.item_count);
		item_count_wh = (TextView) findViewById(R.id.item_count_wh);
		animrotate = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate);
		animShake = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake);
		ga = (Gallery) findViewById(R.id.Gallery01);
		favourite_img = (ImageView) findViewById(R.id.favourite_img);
		share_whatsapp = (ImageView) findViewById(R.id.share_whatsapp);
		catalog_name = (TextView) findViewById(R.id.catalog_name);
		rating = (TextView) findViewById(R.id.rating);
		no_product_found = (TextView) findViewById(R.id.no_product_found);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		cart_btn = (Button) findViewById(R.id.cart_btn);
		// For a signed-in user of type "1" (the type blocked from purchasing in onClick), the cart
		// counters are hidden and the cart button is made invisible but keeps its space.
		if (sessionPreferences.getUserLogin() && sessionPreferences.getUserType().equalsIgnoreCase("1")) {
			item_count.setVisibility(View.GONE);
			item_count_wh.setVisibility(View.GONE);
			cart_btn.setVisibility(View.INVISIBLE);
		}
		button1 = (Button) findViewById(R.id.button1);
		button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		info_catalog_btn = (Button) findViewById(R.id.info_catalog_btn);
		info_catalog_btn.setVisibility(View.VISIBLE);

		catalog_name.setTypeface(Commonfunction.RobotoRegular(getContext()));
	}

	private void initListener() {
		button1.setOnClickListener(this);
		info_catalog_btn.setOnClickListener(this);
		favourite_img.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		cart_btn.setOnClickListener(this);
		share_whatsapp.setOnClickListener(this);
		ga.setOnItemClickListener(this);
	}

	/**
	 * Returns the activity itself, which the dialogs and toasts here use as their context.
	 */
	private Context getContext() {
		return CatalogDetailActivity.this;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button1:
			finish();
			break;
		case R.id.cart_btn:
			Intent cartinIntent = new Intent(getContext(),MycartActivity2.class);
			cartinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(cartinIntent);
			break;
		case R.id.info_catalog_btn:
			// Forwards the catalog fields to the info screen and closes this one. categoryname,
			// productcount and adminemail are filled only by CatalogDetail, so they are sent as
			// null if its response has not arrived.
			intent = new Intent(this, CatalogdetailActivity2.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("catalog_name", catalogname);
			intent.putExtra("categoryname", categoryname);
			intent.putExtra("cdesc", catalog_desc);
			intent.putExtra("product_count", productcount);
			intent.putExtra("rate", rate);
			intent.putExtra("catalog_id", catalogid);
			intent.putExtra("code", catalogcode);
			intent.putExtra("finalurl", catalogimageurl);
			intent.putExtra("finalurl2", catalogimageurl2);
			intent.putExtra("adminemail", adminemail);
			
			startActivity(intent);
			finish();
			break;
		case R.id.favourite_img:
			// User type "1" cannot toggle the wishlist; the tap does nothing for it.
			if (!sessionPreferences.getUserType().equalsIgnoreCase("1")) {
				insertLocaldb();
			}
			break;
		case R.id.share_whatsapp:
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				// The download task receives the second catalog image URL and saves it to a fixed
				// file on external storage.
				new DownloadImageFromURL().execute(catalogimageurl2);
			} else {
				Commonfunction.displaydialogalert(getContext(), getString(R.string.no_internet_connection));
			}
			break;
		case R.id.btn_ok:
			// btn_ok is enabled only when CatalogDetail found products, and it is disabled when
			// the response had none.
			btn_ok.startAnimation(animShake);
			if (sessionPreferences.getUserType().equalsIgnoreCase("1")) {
				Commonfunction.toastLong(getContext(), "Admin, You can not purchase Product");
			} else {
				item_count_wh.startAnimation(animrotate);
				
				// Builds a cart entry for one unit, so the total amount equals the rate: a rate of
				// "500" gives quantity "1" and total "500". catalogshow and productcount are null
				// if the detail response has not arrived yet.
				JSONObject obj = new JSONObject();

				try {
					obj.put(Constant_strings.CATALOG_ID, catalogid);
					obj.put(Constant_strings.CATALOG_NAME, catalog_name.getText().toString());
					obj.put(Constant_strings.RATE,rate);
					obj.put(Constant_strings.CATALOG_QTY, "1");
					obj.put(Constant_strings.PRODUCT_COUNT, productcount);
					obj.put(Constant_strings.CATALOG_TOTAL_AMOUNT,rate);
					obj.put(Constant_strings.CATALOG_VISIBLE, catalogshow);
					obj.put("finalurl", catalogimageurl);
					obj.put("qtyUpdated", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MyWholesalecartPreference myWholesalecartPreference = new MyWholesalecartPreference(getApplicationContext());
				String cart_array_str = myWholesalecartPreference.getCartArray();
				JSONArray cart_arrArray;
				try {
					cart_arrArray = new JSONArray(cart_array_str);
				} catch (JSONException e) {
					e.printStackTrace();
					cart_arrArray = new JSONArray();
				}
				
				// This local shadows the catalogname field and takes the name shown on screen,
				// which is used as the cart key.
				String catalogname = catalog_name.getText().toString();
				JSONArray cart_arrArray_new = new JSONArray();
				JSONObject obj1;
				// Rebuilds the cart without any entry whose name matches ignoring case, then
				// appends the new entry. For example, a cart [A, B] plus "b" becomes [A, b-new],
				// so a duplicate is replaced by a fresh one-unit entry and the toast only informs.
				// Entries whose name cannot be read raise JSONException and are dropped.
				for (int i = 0; i < cart_arrArray.length(); i++) {
					try {
						obj1 = (JSONObject) cart_arrArray.get(i);
						String text_catalog_name = obj1.getString(Constant_strings.CATALOG_NAME);
						
						if(text_catalog_name.equalsIgnoreCase(catalogname)) {
							Commonfunction.toastLong(getContext(), "Catalog already in Cart");
						} else {
							cart_arrArray_new.put(obj1);
						}						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				cart_arrArray_new.put(obj);
				// Saving the whole rebuilt array replaces the previous cart string, and cartitem
				// then refreshes the counters from it.
				myWholesalecartPreference.saveCartArray(cart_arrArray_new.toString());
				cartitem();
			}
			break;
		default:
			break;
		}
	}

	// Insert Local db
	private void insertLocaldb() {
		// Toggles the catalog in the wishlist. Guests change only the local table; signed-in users
		// need a connection, and the local row is updated after the server task succeeds. Any
		// exception, such as a non-numeric rate or id, is only printed, leaving the icon as it was
		// if it is thrown before the icon is set.
		try {
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			String uid;
			Cursor cursor;
			String selectQuery;
			if (sessionPreferences.getUserId().equalsIgnoreCase("")) {

				// "-" marks guest rows, matching the queries in onCreate and just below.
				uid = "-";
				selectQuery = "SELECT * FROM Wholesale WHERE user_id='-' AND usertype='' AND catalog_id="
						+ Integer.parseInt(catalogid);

				cursor = sqLiteDatabase.rawQuery(selectQuery, null);
				if (cursor.getCount() > 0) {
					Commonfunction.toastLong(getContext(), "Catalog deleted from wishlist");
					favourite_img.setImageResource(R.drawable.favourite);
					// The icon and toast change before the delete runs, so a failure in
					// deleteCatalog leaves the icon out of step with the table.
					db.deleteCatalog(Integer.parseInt(catalogid));
				} else {
					Commonfunction.toastLong(getContext(), "Catalog added to wishlist");
					favourite_img.setImageResource(R.drawable.unfavourite);
					// categoryid and catalogshow are set only from CatalogDetail's response;
					// before it arrives (e.g. offline) the row is kept with category id 0.
					db.addFavouriteCatalog(new Wholesale(Integer
							.parseInt(catalogid), catalogname, catalogcode,
							Float.parseFloat(rate), catalogimageurl, categoryname,
							categoryid == null ? 0 : Integer.parseInt(categoryid),catalogshow, uid,
							sessionPreferences.getUserType(), catalog_desc));

				}
				cursor.close();
			} else {
				// For signed-in users, the existing local row decides whether the server is asked
				// to delete or add.
				if (ConnectionDetector.isConnectingToInternet(getContext())) {

					selectQuery = "SELECT * FROM Wholesale WHERE user_id="
							+ sessionPreferences.getUserId() + " AND usertype="
							+ sessionPreferences.getUserType()
							+ " AND catalog_id=" + Integer.parseInt(catalogid);

					cursor = sqLiteDatabase.rawQuery(selectQuery, null);
					if (cursor.getCount() > 0) {

						// The null checks stop repeated taps from sending parallel requests; each
						// task clears its own field when it finishes.
						if (objdelwishlist == null) {
							objdelwishlist = new DeleteWishlistWholesale();
							objdelwishlist.execute();
						}

					} else {
						if (objaddwishlist == null) {
							objaddwishlist = new AddWishlistWholesale();
							objaddwishlist.execute();
						}

					}
					cursor.close();
				} else {
					Commonfunction.toastLong(getContext(), getString(R.string.no_internet_connection));
				}

			}
			// Closes the database opened at the top of this method; an exception before this point
			// skips the close.
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the admin id, user id and catalog id to the add-wishlist endpoint. A non-null JSON
	 * object counts as success, and its content is not inspected.
	 */
	private class AddWishlistWholesale extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String addwishlistwholesaleurl = getString(R.string.services)
						+ getString(R.string.add_wishlist_wholesale);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));

				params.add(new BasicNameValuePair("user_id", sessionPreferences
						.getUserId()));

				params.add(new BasicNameValuePair("cat_id_str", catalogid));

				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						addwishlistwholesaleurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Only on a non-null response are the icon changed and the local row written with
				// the signed-in user's id and type. A failed request changes nothing locally.
				if (jsonObject != null) {

					Commonfunction.toastLong(getContext(), "Catalog added to wishlist");
					favourite_img.setImageResource(R.drawable.unfavourite);
					db.addFavouriteCatalog(new Wholesale(Integer
							.parseInt(catalogid), catalogname, catalogcode,
							Float.parseFloat(rate), catalogimageurl,
							categoryname, categoryid == null ? 0 : Integer.parseInt(categoryid),catalogshow,
							sessionPreferences.getUserId(), sessionPreferences
									.getUserType(), catalog_desc));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even after failure, so the next tap can retry.
			objaddwishlist = null;

		}
	}

	/**
	 * Mirror of AddWishlistWholesale, sending the same three parameters to the delete-wishlist
	 * endpoint.
	 */
	public class DeleteWishlistWholesale extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String deletewishlistwholesaleurl = getString(R.string.services)
						+ getString(R.string.delete_wishlist_wholesale);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", sessionPreferences
						.getUserId()));
				params.add(new BasicNameValuePair("cat_id_str", catalogid));

				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						deletewishlistwholesaleurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				// As when adding, the icon and local row change only when the server returned a
				// JSON object. A null response leaves both unchanged.
				if (jsonObject != null) {
					Commonfunction.toastLong(getContext(), "Catalog deleted from wishlist");
					favourite_img.setImageResource(R.drawable.favourite);
					db.deleteCatalog(Integer.parseInt(catalogid));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			objdelwishlist = null;

		}
	}

	/**
	 * Fetches the catalog and its products by catalog id. Its response fills the gallery and
	 * replaces the catalog fields that the intent extras set.
	 */
	public class CatalogDetail extends AsyncTask<Void, Void, Void> {

		ProgressDialog pdialog;
		JSONArray products, data;
		JSONObject product, catalog, jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a progress dialog that stays up until onPostExecute dismisses it.
			pdialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {

				String getcatalogdetailurl = getString(R.string.services)
						+ getString(R.string.get_catalog_detail_front);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(Constant_strings.CATALOG_ID,
						catalogid));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				// is_login is sent only for signed-in users; guests omit the parameter entirely.
				if (sessionPreferences.getUserLogin()) {
					params.add(new BasicNameValuePair("is_login", "1"));
				}
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						getcatalogdetailurl, "POST", params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// Dismissed first so the dialog closes even if parsing below throws.
				pdialog.dismiss();
				if (jsonObject != null) {

					data = jsonObject.getJSONArray("data");

					// A missing or null "products" value disables add-to-cart, hides the gallery
					// and shows the empty message.
					if (!jsonObject.isNull("products")) {

						btn_ok.setEnabled(true);

						products = jsonObject.getJSONArray("products");
						
						product_namearray = new String[products.length()];
						imag_array = new String[products.length()];
						productidarray = new String[products.length()];

						no_product_found.setVisibility(View.GONE);
						ga.setVisibility(View.VISIBLE);
						for (int i = 0; i < products.length(); i++) {
							product = products.getJSONObject(i);
							productname = product.getString("name");
							String productimg = product.getString("image");
							String urlpath = "";

							// A non-empty image name is wrapped in the thumbnail path and followed
							// by fixed query parameters. An empty name leaves just the product
							// image base path.
							if (productimg.length() > 0) {
								urlpath = getString(R.string.thumb_img_path)
										+ getString(R.string.productimgurl_path)
										+ productimg + "&x=350&y=350&q=100&f=0";
							} else {
								urlpath = getString(R.string.productimgurl_path)
										+ productimg;
							}

							// Spaces become %20 before the URL is built. A malformed result
							// throws, which is caught below, and in that case the gallery gets no
							// adapter and the data loop below is skipped.
							URL url = new URL(urlpath.replaceAll(" ", "%20"));
							finalurl = url.toString();

							imag_array[i] = finalurl;
							product_namearray[i] = productname;
							productidarray[i] = product.getString("product_id");
						}
						
						ga.setAdapter(new ImageAdapter(getContext(),imag_array, product_namearray, productidarray));
					} else {
						btn_ok.setEnabled(false);
						ga.setVisibility(View.GONE);
						no_product_found.setVisibility(View.VISIBLE);
					}

					// Copies server values over the intent values. If data holds several entries,
					// the last one's values are kept, and an empty array leaves the intent values
					// in place.
					for (int i = 0; i < data.length(); i++) {
						catalog = data.getJSONObject(i);
						catalogname = catalog.getString(Constant_strings.CATALOG_NAME);
						catalogcode = catalog.getString(Constant_strings.CATALOG_CODE);
						catalog_desc = catalog.getString(Constant_strings.CATALOG_DESC);
						rate = catalog.getString(Constant_strings.RATE);
						categoryname = catalog.getString(Constant_strings.CATEGORY_NAME);
						categoryid = catalog.getString(Constant_strings.CATEGORY_ID);
						adminemail = catalog.getString("admin_email");
						productcount = catalog.getString(Constant_strings.PRODUCT_COUNT);
						catalogshow = catalog.getString(Constant_strings.CATALOG_SHOW);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even on failure, so a later onStart can fetch again.
			objcatalogdetail = null;
		}
	}

	/**
	 * Returns a copy of src with a red rectangle drawn from corner (w,15) to (0,0) and the
	 * watermark centred in white, underlined 12-pixel text at baseline y 8. For a 400-pixel-wide
	 * image the text is centred at x 200. src must be non-null, since its width is read first.
	 */
	public static Bitmap mark(Bitmap src, String watermark) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w, 15, 0, 0, paint);
		paint.setTextSize(12);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setUnderlineText(true);
		canvas.drawText(watermark, w / 2, 8, paint);

		return result;
	}

	/**
	 * Removes the shared image file from the external storage root when the activity is destroyed.
	 * Failures are only printed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			String imagePath = Environment.getExternalStorageDirectory()
					.toString() + "/myimage.jpg";

			File imageFileToShare = new File(imagePath);
			if (imageFileToShare.exists()) {
				imageFileToShare.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Prevents onStart from refetching when the user comes back from the product screen.
		flag = true;
		Intent intent = new Intent(getContext(), ProductDetailCatalog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// position indexes the parallel arrays that CatalogDetail filled in gallery order.
		intent.putExtra("id", productidarray[position]);
		intent.putExtra("product_name", product_namearray[position]);
		intent.putExtra("finalurl", imag_array[position]);
		startActivity(intent);
	}

	/**
	 * Downloads the image, then on the main thread decodes it, stamps the watermark, rewrites the
	 * file and starts a send chooser aimed at one app package.
	 */
	private class DownloadImageFromURL extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CatalogDetailActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {
				URL url = new URL(f_url[0]);

				URLConnection conection = url.openConnection();
				conection.connect();

				// The content length is the divisor for the progress percentage: 4096 bytes read
				// of 8192 gives 50.
				int lenghtOfFile = conection.getContentLength();

				// The stream is buffered with 8192 bytes, and the copy loop reads it in 1024-byte
				// chunks until read returns -1.
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				OutputStream output = new FileOutputStream("/sdcard/myimage.jpg");

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);

				}

				output.flush();

				output.close();
				input.close();
				// Only a finished download returns non-null; a failure falls through to null.
				return f_url[0];

			} catch (SocketTimeoutException e) {

				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);

			try {
				// A failed download shares nothing: the file is missing or a previous image.
				if (file_url == null) {
					pDialog.dismiss();
					Commonfunction.displaydialogalert(getContext(), getString(R.string.internet_slow));
					return;
				}
				// Decodes from the external storage directory path. If the decode fails, mark
				// receives null and throws, which leads to the outer catch.
				String imagePath = Environment.getExternalStorageDirectory()
						.toString() + "/myimage.jpg";

				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

				// Load the bitmap
				Bitmap bm = BitmapFactory.decodeFile(imagePath, btmapOptions);

				// The stamped bitmap replaces the downloaded one before it is saved back to the
				// same file.
				bm = mark(bm, "shop.example");

				try {

					File nFile = new File(Environment
							.getExternalStorageDirectory().toString()
							+ "/myimage.jpg");
					// The file is deleted and rewritten as JPEG at quality 100. An error here is
					// only printed, and sharing still goes ahead with whatever file remains.
					if (nFile.exists()) {
						nFile.delete();
					}

					FileOutputStream fOut = new FileOutputStream(nFile);

					bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				imagePath = Environment.getExternalStorageDirectory()
						.toString() + "/myimage.jpg";

				File imageFileToShare = new File(imagePath);

				Uri uri = Uri.fromFile(imageFileToShare);
				if (pDialog.isShowing())
					pDialog.dismiss();
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("image/*");
				// Restricts the send intent to one package and wraps it in a chooser. Any
				// exception in this block, from decoding through starting the activity, shows the
				// same not-installed alert.
				waIntent.setPackage("com.whatsapp");
				waIntent.putExtra(Intent.EXTRA_STREAM, uri);
				waIntent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(waIntent, "Share with"));
			} catch (Exception e) {
				Commonfunction.displaydialogalert(getContext(), "Whatsapp Not Installed");
			}
		}
	}

}
