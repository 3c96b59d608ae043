/*
 * Shows the retail wishlist kept in the local Favourite table and, for a logged-in user, keeps it
 * in step with the server. onStart picks the path: guests and offline users see local rows. An
 * online user either has guest rows uploaded by AddWishlistRetail, whose success starts
 * GetWishlistRetail, or goes straight to GetWishlistRetail. Reaching the list's end runs
 * LoadMoreManageRetail for the next page. Remove-all clears rows locally or through
 * DeleteWishlistRetail. The product list, adapter and static views are shared by all these steps.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.costum.android.widget.LoadMoreListView.OnLoadMoreListener;
import com.raltafen.surattextile.adapter.FavouriteProductAdapter;
import com.raltafen.surattextile.object.Product;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listeners itself: onClick dispatches the back, save and remove-all buttons by
 * view id, and onItemClick opens the detail screen for a tapped row.
 */
public class FavouriteProducts extends Activity implements OnClickListener,
		OnItemClickListener {
	private Button back;
	LoadMoreListView list_favourites;
	FavouriteProductAdapter adapter;
	/**
	 * These views and the product list are public static, so they outlive a single instance and
	 * can be reached without a reference to this activity. favouriteproducts is the list the
	 * adapter shows, and its size is the offset for the next page.
	 */
	public static Button btn_remove_all;
	public static ArrayList<Product> favouriteproducts;
	DatabaseHandler db;
	/**
	 * Last product opened from the list. onStart reads it to delete that product when the detail
	 * screen has set its removal flag.
	 */
	Product product;
	public static TextView no_favourite_product_found;
	private TextView txtTitle;
	Dialog dialog;
	private TextView responce_msg;
	Button yes, no;
	public static Button save_wishlist;
	/**
	 * Each task reference is null while its task is idle. Launch sites check for null and
	 * onPostExecute sets it back, so a second launch from the same site is skipped while one is
	 * running.
	 */
	private GetWishlistRetail objgetwishlist = null;
	private AddWishlistRetail objwishlistretail = null;
	private DeleteWishlistRetail objdelwishlist;
	UsersessionmanagerPreferences sessionPreferences;
	JSONParser jsonParser;
	/**
	 * Product ids joined with a comma and a space just before a task starts. For example, ids 3
	 * and 8 give "3, 8". guestProductIds is what AddWishlistRetail posts as pro_id_str.
	 */
	String userProductIds, guestProductIds;
	private LoadMoreManageRetail objectloadmoredatatask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favouriteproduct);
		db = new DatabaseHandler(getContext());
		sessionPreferences = new UsersessionmanagerPreferences(
				getApplicationContext());
		jsonParser = new JSONParser();
		initComponent();
		initListener();
		// Called when the list is scrolled to its end. A page load starts only if none is running.
		// When offline, onLoadMoreComplete is called at once so the list leaves its loading state
		// instead of waiting.
		list_favourites.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				if (objectloadmoredatatask == null) {
					if (ConnectionDetector.isConnectingToInternet(getContext())) {
						objectloadmoredatatask = new LoadMoreManageRetail();
						objectloadmoredatatask.execute();
					} else {
						list_favourites.onLoadMoreComplete();
						Commonfunction.toastLong(
								FavouriteProducts.this.getContext(),
								getString(R.string.no_internet_connection));

					}

				}

			}
		});
	}
	private Context getContext() {
		return this;
	}
	private void initListener() {
		back.setOnClickListener(this);
		btn_remove_all.setOnClickListener(this);
		list_favourites.setOnItemClickListener(this);
		save_wishlist.setOnClickListener(this);
	}

	private void initComponent() {
		back = (Button) findViewById(R.id.back);
		btn_remove_all = (Button) findViewById(R.id.btn_remove_all);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		txtTitle.setText("Wishlist-Retail");
		save_wishlist = (Button) findViewById(R.id.save_wishlist);
		// The save button, which leads to login, starts visible only for a guest (empty user id).
		// For a guest, onStart hides it again when the local list is empty.
		if (sessionPreferences.getUserId().equals("")) {
			save_wishlist.setVisibility(View.VISIBLE);
		} else {
			save_wishlist.setVisibility(View.GONE);
		}
		list_favourites = (LoadMoreListView) findViewById(R.id.list_favourites);
		list_favourites.setDividerHeight(0);
		no_favourite_product_found = (TextView) findViewById(R.id.no_favourite_product_found);

	}

	/**
	 * Runs on every return to this screen, so the list is rebuilt or fetched again each time, not
	 * only at creation.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		// A non-empty flag from the detail screen removes the product last opened from this list
		// (set in onItemClick), then resets the flag so the delete runs only once per flag. The
		// flag is left alone while this screen has opened no product.
		if (product != null && !ProductDetailActivity.no_product.equalsIgnoreCase("")) {
			db.deleteProduct(product.getProId());
			ProductDetailActivity.no_product = "";
		}
		// A user counts as logged in only when both the id and the type are non-empty. Otherwise
		// the guest branch at the bottom shows local rows only.
		if (sessionPreferences.getUserId().length() > 0
				&& sessionPreferences.getUserType().length() > 0) {

			// When the Wishlistlogin extra is present, the guest ids are uploaded straight away,
			// even when there are none. The deleteAll call made in the other online branch is
			// skipped here.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("Wishlistlogin")) {
				if (ConnectionDetector.isConnectingToInternet(getContext())) {
					String[] favouriteproducts = db.getAllProductswithoutlogin();
					guestProductIds = TextUtils.join(", ", favouriteproducts);

					if (objwishlistretail == null) {
						objwishlistretail = new AddWishlistRetail();
						objwishlistretail.execute();
					}
				} else {
					Commonfunction.toastLong(getContext(),
							getString(R.string.no_internet_connection));
				}

			} else {
				// Online without the extra: deleteAll runs before the guest ids are read. If any
				// ids are found they are uploaded; if none are found, the server list is fetched
				// directly.
				if (ConnectionDetector.isConnectingToInternet(getContext())) {
					db.deleteAll();
					String[] favouriteproducts = db
							.getAllProductswithoutlogin();

					if (favouriteproducts.length > 0) {
						guestProductIds = TextUtils.join(", ", favouriteproducts);

						if (objwishlistretail == null) {
							objwishlistretail = new AddWishlistRetail();
							objwishlistretail.execute();
						}
					} else {
						if (objgetwishlist == null) {
							objgetwishlist = new GetWishlistRetail();
							objgetwishlist.execute();
						}
					}
				} else {
					// Offline, a logged-in user sees whatever getAllFavourites returns from the
					// table, and no server call is made.
					favouriteproducts = db.getAllFavourites();

					if (favouriteproducts.isEmpty()) {
						list_favourites.setVisibility(View.GONE);
						no_favourite_product_found.setVisibility(View.VISIBLE);
						btn_remove_all.setVisibility(View.GONE);

					} else {
						no_favourite_product_found.setVisibility(View.GONE);
						btn_remove_all.setVisibility(View.VISIBLE);
						adapter = new FavouriteProductAdapter(this,
								favouriteproducts, getContext());
						list_favourites.setAdapter(adapter);

					}
				}

			}
		} else {
			// Guest branch: the save button is shown only when there is something to save.
			favouriteproducts = db.getAllFavourites();

			if (favouriteproducts.isEmpty()) {
				list_favourites.setVisibility(View.GONE);
				no_favourite_product_found.setVisibility(View.VISIBLE);
				btn_remove_all.setVisibility(View.GONE);
				save_wishlist.setVisibility(View.GONE);

			} else {
				no_favourite_product_found.setVisibility(View.GONE);
				btn_remove_all.setVisibility(View.VISIBLE);
				save_wishlist.setVisibility(View.VISIBLE);
				adapter = new FavouriteProductAdapter(this, favouriteproducts,
						getContext());
				list_favourites.setAdapter(adapter);

			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		// Sends the user to login with CLEAR_TOP, so an instance already in the task is brought
		// forward rather than a new one stacked. The extras tell the login screen which flow
		// started it.
		case R.id.save_wishlist:
			Intent intent = new Intent(FavouriteProducts.this,
					Loginactivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isSavelistScn", true);
			intent.putExtra("loginid", "4");
			startActivity(intent);
			break;
		case R.id.btn_remove_all:
			// With an empty list no dialog appears; only the empty state is shown.
			if (favouriteproducts.isEmpty()) {
				no_favourite_product_found.setVisibility(View.VISIBLE);
				btn_remove_all.setVisibility(View.GONE);

			} else {
				no_favourite_product_found.setVisibility(View.GONE);
				btn_remove_all.setVisibility(View.VISIBLE);
				// The dialog cannot be closed by back or by an outside touch. It closes only
				// through no, the guest path of yes, or a completed server delete.
				dialog = new Dialog(getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_ios);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				// Copies the current window attributes and widens them to full screen width. The
				// transparent background leaves only the layout's own drawing visible.
				Window w = dialog.getWindow();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(w.getAttributes());
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				w.setAttributes(lp);
				w.setBackgroundDrawableResource(android.R.color.transparent);

				responce_msg = (TextView) dialog.findViewById(R.id.text_msg);
				String proname = "Are you sure you want to Remove All Wishlist-Retail Products?";
				responce_msg.setText(proname);
				yes = (Button) dialog.findViewById(R.id.btn_yes);
				no = (Button) dialog.findViewById(R.id.btn_no);
				yes.setVisibility(View.VISIBLE);
				no.setVisibility(View.VISIBLE);
				dialog.show();
				yes.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logged-in users delete on the server; when offline, only a toast appears
						// and the dialog stays open. Guests delete locally at once, and the dialog
						// closes.
						if (sessionPreferences.getUserId().length() > 0) {
							if (ConnectionDetector
									.isConnectingToInternet(getContext())) {
								String[] favouriteproducts = db
										.getAllProductswithlogin();
								userProductIds = TextUtils.join(", ",
										favouriteproducts);

								if (objdelwishlist == null) {
									objdelwishlist = new DeleteWishlistRetail();
									objdelwishlist.execute();
								}
							} else {
								Commonfunction
										.toastLong(
												getContext(),
												getString(R.string.no_internet_connection));
							}
						} else {
							db.deleteAll();
							favouriteproducts.clear();
							adapter.notifyDataSetChanged();
							dialog.dismiss();
							no_favourite_product_found
									.setVisibility(View.VISIBLE);
							btn_remove_all.setVisibility(View.GONE);
							// The detail screen's static heart view is reset only when it exists,
							// since that screen may not have been opened.
							if (ProductDetailActivity.favourite_img != null)
								ProductDetailActivity.favourite_img
										.setImageResource(R.drawable.favourite);
							save_wishlist.setVisibility(View.GONE);
						}
					}
				});
				no.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Binds every guest row (uid '-') to the current user by writing the session's user id and
	 * type into it, one UPDATE per selected id. For example, row id 7 with user id 42 and type 2
	 * gives UPDATE Favourite SET uid=42 ,usertype=2 WHERE id=7. The cursor is read to the end
	 * before the database is closed.
	 */
	public void UpdateWishListRetailAfterSaved() {
		String selectquery = "SELECT id FROM Favourite WHERE " + "uid='-'";
		SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectquery, null);
		if (cursor.moveToFirst()) {
			do {
				String updatequery = "UPDATE Favourite SET uid="
						+ sessionPreferences.getUserId() + " ,usertype="
						+ sessionPreferences.getUserType() + " WHERE id="
						+ cursor.getString(0);
				sqLiteDatabase.execSQL(updatequery);
			} while (cursor.moveToNext());
		}
		cursor.close();
		sqLiteDatabase.close();
	}

	/**
	 * Stores the tapped product in the field that onStart checks. Builds a thumbnail URL from two
	 * string resources, the image name and a fixed query string, then passes the product's fields
	 * to the detail screen with isFavouriteProduct set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			product = favouriteproducts.get(position);
			String urlstr = getString(R.string.thumb_img_path)
					+ getString(R.string.productimgurl_path)
					+ product.getProductImg() + "&x=300&y=300&q=100&f=0";
			URL url = null;
			try {
				// Spaces become %20 so image names containing spaces still form a URL. If
				// construction fails, url stays null, url.toString below throws, and the outer
				// catch ends the tap without opening anything.
				url = new URL(urlstr.replaceAll(" ", "%20"));

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(FavouriteProducts.this,
					ProductDetailActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("product_id", String.valueOf(product.getProId()));
			intent.putExtra("product_name", product.getProName());
			intent.putExtra("rate", String.valueOf(product.getRate()));
			intent.putExtra("unit_name", product.getUnitName());
			intent.putExtra("finalurl", url.toString());
			intent.putExtra("isFavouriteProduct", true);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the guest ids held in guestProductIds. Only a non-null reply clears the local table and
	 * reloads the list from the server.
	 */
	private class AddWishlistRetail extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = ProgressDialog.show(FavouriteProducts.this, "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String addwishlistretailurl = getString(R.string.services)
						+ getString(R.string.add_wishlist_retail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id",
						sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair("pro_id_str", guestProductIds));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						addwishlistretailurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				pdialog.dismiss();
				// A null reply only dismisses the progress dialog; the table and the list stay as
				// they were.
				if (jsonObject != null) {
					// The uploaded guest rows become the user's before the user's rows are cleared,
					// so they are not uploaded again on the next start.
					UpdateWishListRetailAfterSaved();
					db.deleteAll();
					new GetWishlistRetail().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared whether or not the upload worked, so a later onStart can start another
			// upload.
			objwishlistretail = null;
		}
	}

	/**
	 * Fetches the first page of the user's server wishlist (start_limit 0). Each item is stored in
	 * the local table with the session's user id and type, then the list is rebuilt from the
	 * table.
	 */
	private class GetWishlistRetail extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		JSONArray data;
		JSONObject c;
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = ProgressDialog.show(FavouriteProducts.this, "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String getwishlisturl = getString(R.string.services)
						+ getString(R.string.get_wishlist_retail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", sessionPreferences
						.getUserId()));
				params.add(new BasicNameValuePair("start_limit", "0"));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						getwishlisturl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				pdialog.dismiss();
				if (jsonObject != null) {
					// A response_code of "0" is taken as an empty wishlist and shows the empty
					// state. Any other code means data holds the items.
					if (!jsonObject.getString("response_code").equalsIgnoreCase(
							"0")) {

						data = jsonObject.getJSONArray("data");
						Product product = null;
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);
							product = new Product();

							// A failed parseInt or parseFloat throws into the catch below. Rows
							// added before that point stay stored, and the list is not rebuilt.
							product.setProId(Integer.parseInt(c
									.getString(Constant_strings.PRODUCT_ID)));
							product.setProName(c
									.getString(Constant_strings.PRODUCT_NAME));
							product.setRate(Float.parseFloat(c
									.getString(Constant_strings.RATE)));
							product.setUnitName(c
									.getString(Constant_strings.UNIT_NAME));

							String product_image = "thumb_"
									+ c.getString(Constant_strings.PRODUCT_IMAGE);
							String projectrealpath = getString(R.string.productimgurl_path)
									+ product_image;
							URL url = new URL(projectrealpath.replaceAll(" ",
									"%20"));
							product.setProductImg(c
									.getString(Constant_strings.PRODUCT_IMAGE));
							product.setUId(sessionPreferences.getUserId());
							product.setUserType(sessionPreferences
									.getUserType());
							db.addFavouriteProduct(product);
						}
						// The list is read back from the table, not from the response, so it shows
						// whatever getAllFavourites returns after the inserts.
						favouriteproducts = db.getAllFavourites();
						if (favouriteproducts.isEmpty()) {
							list_favourites.setVisibility(View.GONE);
							no_favourite_product_found
									.setVisibility(View.VISIBLE);
							btn_remove_all.setVisibility(View.GONE);

						} else {
							no_favourite_product_found.setVisibility(View.GONE);
							btn_remove_all.setVisibility(View.VISIBLE);
							list_favourites.setVisibility(View.VISIBLE);
							adapter = new FavouriteProductAdapter(
									FavouriteProducts.this, favouriteproducts,
									getContext());
							list_favourites.setAdapter(adapter);
						}
					} else {
						list_favourites.setVisibility(View.GONE);
						no_favourite_product_found.setVisibility(View.VISIBLE);
						btn_remove_all.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objgetwishlist = null;
		}
	}

	/**
	 * Asks the server to remove all of the user's items by sending pro_id_str delete_all. Any
	 * non-null reply clears the local rows and the list. Until then the confirmation dialog stays
	 * up as the only sign of progress.
	 */
	private class DeleteWishlistRetail extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String deletewishlistretailurl = getString(R.string.services)
						+ getString(R.string.delete_wishlist_retail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id",
						sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair("pro_id_str", "delete_all"));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						deletewishlistretailurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject != null) {
					Commonfunction
							.toastLong(getContext(), "Product deleted from wishlist");
					// Same order as in AddWishlistRetail: guest rows are rebound before deleteAll
					// runs.
					UpdateWishListRetailAfterSaved();
					db.deleteAll();
					favouriteproducts.clear();
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					no_favourite_product_found.setVisibility(View.VISIBLE);
					btn_remove_all.setVisibility(View.GONE);
					ProductDetailActivity.favourite_img
							.setImageResource(R.drawable.favourite);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objdelwishlist = null;
		}
	}

	/**
	 * Fetches the next page, using the current list size as the server offset. For example, with
	 * 10 rows shown, start_limit is "10".
	 */
	public class LoadMoreManageRetail extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		JSONArray data;
		JSONObject c;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String getwishlisturl = getString(R.string.services)
						+ getString(R.string.get_wishlist_retail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", sessionPreferences
						.getUserId()));
				params.add(new BasicNameValuePair("start_limit", ""
						+ favouriteproducts.size()));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						getwishlisturl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject != null) {
					if (!jsonObject.getString("response_code").equalsIgnoreCase(
							"0")) {

						data = jsonObject.getJSONArray("data");
						Product product = null;
						// Size before the new page, used to keep the scroll place. With 10 old
						// rows, setSelection(9) moves to the last row that was already shown.
						int old = favouriteproducts.size();
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);
							product = new Product();

							product.setProId(Integer.parseInt(c
									.getString(Constant_strings.PRODUCT_ID)));
							product.setProName(c
									.getString(Constant_strings.PRODUCT_NAME));
							product.setRate(Float.parseFloat(c
									.getString(Constant_strings.RATE)));
							product.setUnitName(c
									.getString(Constant_strings.UNIT_NAME));

							product.setProductVisible(c
									.getString(Constant_strings.PRODUCT_VISIBLE));
							String product_image = "thumb_"
									+ c.getString(Constant_strings.PRODUCT_IMAGE);
							String projectrealpath = getString(R.string.productimgurl_path)
									+ product_image;
							URL url = new URL(projectrealpath.replaceAll(" ",
									"%20"));
							product.setProductImg(c
									.getString(Constant_strings.PRODUCT_IMAGE));
							product.setUId(sessionPreferences.getUserId());
							product.setUserType(sessionPreferences
									.getUserType());
							db.addFavouriteProduct(product);
							// The list is reloaded from the table after each insert, so after the
							// loop it holds the table's full list.
							favouriteproducts = db.getAllFavourites();

						}
						adapter.addAll(favouriteproducts);
						list_favourites.setSelection(old - 1);
						adapter.notifyDataSetChanged();
						// onLoadMoreComplete is called on each path that throws no exception,
						// including an empty page or no reply, so the list can ask for more again.
						list_favourites.onLoadMoreComplete();
					} else {
						list_favourites.onLoadMoreComplete();
					}
				} else {
					list_favourites.onLoadMoreComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			objectloadmoredatatask = null;
		}

		@Override
		protected void onCancelled() {
			try {
				list_favourites.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
