/*
 * Shows the wholesale wishlist from the local SQLite store through DatabaseHandler and, for a
 * logged-in user with a connection, syncs it with a remote service through four AsyncTasks.
 * onStart picks the path: guests and offline users see local rows, while a logged-in user either
 * uploads guest ids with AddWishlistWholesale, which on a response chains GetWishListWholesale, or
 * fetches the list directly. LoadMoreManageWholesale pages further rows using the current list
 * size as the offset. Each task's handle field is non-null only while it runs, so a repeat start
 * is skipped until its onPostExecute resets it.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.surattextile.adapter.FavouriteCatalogAdapter;
import com.raltafen.surattextile.object.Wholesale;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, remove-all and save buttons and its own
 * item listener for list rows; initListener wires all four.
 */
public class FavouriteCatalogs extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button back;
	/**
	 * Public static, like the other static views here, so these references outlive this instance
	 * and can be reached from other classes.
	 */
	public static Button btn_remove_all;
	private TextView txtTitle;
	/**
	 * The list handed to the adapter; it is replaced with a fresh db.getAllFavouritesCatalog()
	 * result in onStart and in the tasks, its size is the paging offset for
	 * LoadMoreManageWholesale, and onItemClick indexes it by row position.
	 */
	public static ArrayList<Wholesale> favouritecatalogs;
	JSONParser jsonParser;
	DatabaseHandler db;
	FavouriteCatalogAdapter adapter;
	public static TextView no_favourite_catalog_found;
	LoadMoreListView list_favourites;
	Wholesale wholesale;
	Dialog dialog;
	String userCatalogIds;
	private TextView title_dialog, responce_msg;
	Button yes, no;
	public static Button save_wishlist;
	UsersessionmanagerPreferences sessionPreferences;
	/**
	 * Catalog ids joined with ", " (ids 3 and 7 give "3, 7"), sent as cat_id_str by
	 * AddWishlistWholesale, so it must be set before that task runs.
	 */
	String guestCatalogIds;
	/**
	 * Each task handle is non-null while its task runs; the starting code checks for null to avoid
	 * a second concurrent request.
	 */
	private GetWishListWholesale objgetwishlist = null;
	private AddWishlistWholesale objaddwishlist = null;
	private DeleteWishlistWholesale objdelwishlist = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favouritescatalog);
		db = new DatabaseHandler(getContext());
		sessionPreferences = new UsersessionmanagerPreferences(
				getApplicationContext());
		jsonParser = new JSONParser();
		initComponent();
		initListener();
		
		// A new page is requested only when no load task is pending; offline, onLoadMoreComplete
		// is still called so the list leaves its loading state.
		list_favourites.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				if (objectloadmoredatatask == null) {
					if (ConnectionDetector.isConnectingToInternet(getContext())) {
						objectloadmoredatatask = new LoadMoreManageWholesale();
						objectloadmoredatatask.execute();
					} else {
						list_favourites.onLoadMoreComplete();
						Commonfunction.toastLong(getContext(),
								getString(R.string.no_internet_connection));
					}
				}

			}
		});
	}

	/**
	 * Returns the activity itself, for use inside anonymous listeners and inner tasks where this
	 * would mean the inner object.
	 */
	private Context getContext() {
		return FavouriteCatalogs.this;
	}

	/**
	 * Must run after initComponent, because every view referenced here is looked up there.
	 */
	private void initListener() {
		back.setOnClickListener(this);
		btn_remove_all.setOnClickListener(this);
		list_favourites.setOnItemClickListener(FavouriteCatalogs.this);
		save_wishlist.setOnClickListener(this);
	}

	

	/**
	 * The save button shows only for a guest (empty user id), since saving sends the guest to the
	 * login screen.
	 */
	private void initComponent() {
		back = (Button) findViewById(R.id.back);
		btn_remove_all = (Button) findViewById(R.id.btn_remove_all);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		txtTitle.setText("Wishlist-Wholesale");
		save_wishlist =(Button) findViewById(R.id.save_wishlist);
		if(sessionPreferences.getUserId().equals(""))
		{
			save_wishlist.setVisibility(View.VISIBLE);
		}
		else
		{
			save_wishlist.setVisibility(View.GONE);	
		}
		
		list_favourites = (LoadMoreListView) findViewById(R.id.list_favourites);
		list_favourites.setDividerHeight(0);
		no_favourite_catalog_found = (TextView) findViewById(R.id.no_favourite_catalog_found);
	}

	/**
	 * Runs each time the screen becomes visible, so returning from login re-runs the sync below.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		
		
		// Counts as logged in only when both user id and user type are non-empty; anything else
		// takes the local-only branch at the bottom.
		if(sessionPreferences.getUserId().length() > 0 && sessionPreferences.getUserType().length() > 0)
		{
			// With the Wishlistlogincatalog extra the guest ids are uploaded even when the array
			// is empty; the branch below uploads only when there are ids and otherwise fetches the
			// server list.
			if (getIntent().getExtras() != null
			&& getIntent().getExtras().containsKey("Wishlistlogincatalog")) {
				if (ConnectionDetector.isConnectingToInternet(getContext())) {
					String[] favouritecatalogids = db.getAllCatalogswithoutlogin();
					guestCatalogIds = TextUtils.join(", ",
							favouritecatalogids);
					if (objaddwishlist == null) {
					objaddwishlist = new AddWishlistWholesale();
					objaddwishlist.execute();
				}
			} else {
				Commonfunction
						.toastLong(
								getContext(),
								getString(R.string.no_internet_connection));
			}
		} 

		else {
			if (ConnectionDetector.isConnectingToInternet(getContext())) {

				// deleteAllCatalog runs before getAllCatalogswithoutlogin, so the guest ids are
				// read from whatever the store holds after that call.
				db.deleteAllCatalog();
				String[] favouritecatalogids = db.getAllCatalogswithoutlogin();
				if (favouritecatalogids.length > 0) {
					guestCatalogIds = TextUtils.join(", ",
							favouritecatalogids);
				
					if (objaddwishlist == null) {
						objaddwishlist = new AddWishlistWholesale();
						objaddwishlist.execute();
					}
				} else {
					if (objgetwishlist == null) {
					objgetwishlist = new GetWishListWholesale();
					objgetwishlist.execute();
				}
			}

			} else {
				// Offline, a logged-in user falls back to local rows; save_wishlist is left as
				// initComponent set it.
				favouritecatalogs = db.getAllFavouritesCatalog();

			if (favouritecatalogs.isEmpty()) {
				list_favourites.setVisibility(View.GONE);
				no_favourite_catalog_found.setVisibility(View.VISIBLE);
				btn_remove_all.setVisibility(View.GONE);
			} else {
				no_favourite_catalog_found.setVisibility(View.GONE);
				btn_remove_all.setVisibility(View.VISIBLE);
				adapter = new FavouriteCatalogAdapter(this,
						favouritecatalogs, getContext());
				list_favourites.setAdapter(adapter);
				}
			}

		}
		}
		else
		{
			// For a guest the save button appears only when there is at least one local row to
			// save.
			favouritecatalogs = db.getAllFavouritesCatalog();

			if (favouritecatalogs.isEmpty()) {
				list_favourites.setVisibility(View.GONE);
				no_favourite_catalog_found.setVisibility(View.VISIBLE);
				save_wishlist.setVisibility(View.GONE);
				btn_remove_all.setVisibility(View.GONE);
			} else {
				no_favourite_catalog_found.setVisibility(View.GONE);
				btn_remove_all.setVisibility(View.VISIBLE);
				save_wishlist.setVisibility(View.VISIBLE);
				adapter = new FavouriteCatalogAdapter(this,
						favouritecatalogs, getContext());
				list_favourites.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		// Opens the login screen with extras naming this origin; FLAG_ACTIVITY_CLEAR_TOP removes
		// activities above an existing Loginactivity in the task.
		case R.id.save_wishlist:
			Intent intent = new Intent(FavouriteCatalogs.this,Loginactivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isSavelistScnCatalog", true);
			intent.putExtra("loginid", "4");
			startActivity(intent);
			break;
		case R.id.btn_remove_all:
			// With nothing to remove, only the visibility state is synced and no dialog is shown.
			if (favouritecatalogs.isEmpty()) {
				no_favourite_catalog_found.setVisibility(View.VISIBLE);
				btn_remove_all.setVisibility(View.GONE);
			} else {

				no_favourite_catalog_found.setVisibility(View.GONE);
				btn_remove_all.setVisibility(View.VISIBLE);
				// The confirm dialog is built on each tap and kept in a field so
				// DeleteWishlistWholesale can dismiss it after the server answers.
				dialog = new Dialog(getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_ios);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				// Copies the window attributes, widens the dialog to the screen width and clears
				// the window background so the layout's own background shows.
				Window w = dialog.getWindow();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(w.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				w.setAttributes(lp);
				w.setBackgroundDrawableResource(android.R.color.transparent);

				responce_msg = (TextView) dialog.findViewById(R.id.text_msg);
				String proname;
				proname = "Are you sure you want to Remove All Wishlist-Wholesale Products?";
				responce_msg.setText(proname);
				yes = (Button) dialog.findViewById(R.id.btn_yes);
				no = (Button) dialog.findViewById(R.id.btn_no);

				yes.setVisibility(View.VISIBLE);
				no.setVisibility(View.VISIBLE);
				dialog.show();
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the user id is checked here; a logged-in user's local cleanup waits
						// for DeleteWishlistWholesale, and offline the dialog stays open after the
						// toast.
						if(sessionPreferences.getUserId().length() > 0) 
						{
							if (ConnectionDetector.isConnectingToInternet(getContext())) {
								String[] favouritecatalogids = db.getAllCatalogswithlogin();
								userCatalogIds = TextUtils.join(", ",
										favouritecatalogids);
								if (objdelwishlist == null) {
									objdelwishlist = new DeleteWishlistWholesale();
									objdelwishlist.execute();
								}
							} else {
								Commonfunction
										.toastLong(
												getContext(),
												getString(R.string.no_internet_connection));
							}
							
						}
						
						else
						{
							// Clears the same list object the adapter holds before notifying it,
							// so the list empties without building a new adapter.
							db.deleteAllCatalog();
							favouritecatalogs.clear();
							adapter.notifyDataSetChanged();
							dialog.dismiss();
							no_favourite_catalog_found.setVisibility(View.VISIBLE);
							btn_remove_all.setVisibility(View.GONE);
							// The detail screen's favourite icon is reset directly through its
							// static field, if that screen was ever opened.
							if (CatalogDetailActivity.favourite_img != null)
								CatalogDetailActivity.favourite_img.setImageResource(R.drawable.favourite);
							save_wishlist.setVisibility(View.GONE);
						}
					}
				});
				no.setOnClickListener(new View.OnClickListener() {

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

	// Assigns locally saved wishlist rows without a user ('-') to the logged-in user.
	public void UpdateWishListWholesaleAfterSaved() {
		// Reads and updates through one writable database handle, closing the cursor and then the
		// handle when done.
		String selectquery = "SELECT id FROM Wholesale WHERE user_id='-'";

		SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectquery, null);
		String updatequery = "";
		if (cursor.moveToFirst()) {
			do {
				// One UPDATE per matching row with bound arguments, so rows 5 and 9 each get their
				// own statement carrying the session's user id and type.
				updatequery = "UPDATE Wholesale SET user_id=? ,usertype=? WHERE id=?";
				sqLiteDatabase.execSQL(updatequery, new Object[] {
						sessionPreferences.getUserId(),
						sessionPreferences.getUserType(),
						cursor.getString(0) });
			} while (cursor.moveToNext());
		}

		cursor.close();
		sqLiteDatabase.close();

	}

	/**
	 * Any failure, such as a bad position or a malformed URL, is caught and printed, so the tap
	 * then opens nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			wholesale = favouritecatalogs.get(position);
			// Joins two path resources, the image name and fixed size and quality parameters;
			// spaces become %20, so "red saree.jpg" yields "red%20saree.jpg".
			String projectrealpath = getString(R.string.thumb_img_path)
					+ getString(R.string.catalogimg_path)
					+ wholesale.getCatalogImg() + "&x=300&y=300&q=100&f=0";
			URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
			Intent i = new Intent(this, CatalogDetailActivity.class);
			i.putExtra("position", position);
			i.putExtra("cdesc", wholesale.getCatalogDesc());
			i.putExtra("rate", String.valueOf(wholesale.getPrice()));
			i.putExtra("catalog_name", wholesale.getCatalogName());
			// Rate and catalog id go to the detail screen as strings, not as numbers.
			i.putExtra("catalog_id", String.valueOf(wholesale.getCatalogId()));
		    i.putExtra("code", wholesale.getCatalogCode());
		    i.putExtra("finalurl", wholesale.getCatalogImg());
		    i.putExtra("finalurl2", url.toString());
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uploads guestCatalogIds for the current user behind a progress dialog that cannot be
	 * cancelled.
	 */
	private class AddWishlistWholesale extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog pdialog;



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = ProgressDialog.show(FavouriteCatalogs.this, "",
					getString(R.string.progress_message), false);
		
		}

		/**
		 * Any exception leaves jsonObject null, which onPostExecute treats as no response and
		 * skips the follow-up.
		 */
		@Override
		protected Void doInBackground(Void... args) {
			try {
				String addwishlistwholesaleurl = getString(R.string.services)
						+ getString(R.string.add_wishlist_wholesale);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(
						"user_id", sessionPreferences
								.getUserId()));
				params.add(new BasicNameValuePair("cat_id_str",
						guestCatalogIds));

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
				pdialog.dismiss();
				if (jsonObject != null) {

					// Any non-null response hands the uploaded guest rows to the user, clears the
					// user's rows and reloads them from the server, so the server copy replaces
					// local rows.
					UpdateWishListWholesaleAfterSaved();
					db.deleteAllCatalog();
					// Started directly rather than through objgetwishlist, so this fetch does not
					// set that guard.
					new GetWishListWholesale().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// Reset outside the try, so the guard clears even when the response handling throws.
			objaddwishlist = null;
		}

	}

	/**
	 * Clears the user's wishlist on the server without a progress dialog, sending the literal
	 * delete_all as cat_id_str instead of ids.
	 */
	private class DeleteWishlistWholesale extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String deletewishlisturl = getString(R.string.services)
						+ getString(R.string.delete_wishlist_wholesale);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(
						"user_id", sessionPreferences
								.getUserId()));
				params.add(new BasicNameValuePair("cat_id_str",
						"delete_all"));
				 jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						deletewishlisturl, "POST", params);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Success is judged only by a non-null response; response_code is not read here.
				if (jsonObject != null) {
					
					Commonfunction.toastLong(getContext(), "Product deleted from wishlist");

					// Rows without a user are reassigned before deleteAllCatalog, then the shared
					// list is emptied and the screen shows its empty state.
					UpdateWishListWholesaleAfterSaved();
					db.deleteAllCatalog();
					favouritecatalogs.clear();
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					no_favourite_catalog_found.setVisibility(View.VISIBLE);
					btn_remove_all.setVisibility(View.GONE);
					CatalogDetailActivity.favourite_img
							.setImageResource(R.drawable.favourite);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			objdelwishlist = null;
		}
	}

	/**
	 * Fetches the first page (start_limit 0) of the user's wishlist, stores each item locally and
	 * rebuilds the list from the store.
	 */
	private class GetWishListWholesale extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		JSONArray data;
		JSONObject c;
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = ProgressDialog.show(FavouriteCatalogs.this, "",
					getString(R.string.progress_message), false);
			
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				 String getwishlisturl = getString(R.string.services)
							+ getString(R.string.get_wishlist_wholesale);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(
							getString(R.string.admin_id),
							getString(R.string.admin_id_value)));
					params.add(new BasicNameValuePair(
							"user_id", sessionPreferences
									.getUserId()));
					params.add(new BasicNameValuePair(
							"start_limit","0"));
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
					
					// A response_code of "0", compared ignoring case, is shown as an empty
					// wishlist; any other code is read as a data array.
					if(!jsonObject.getString("response_code").equalsIgnoreCase("0")) {
						data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);

								// Id and price go through Integer.parseInt and Float.parseFloat; a
								// non-numeric value throws, the catch skips the remaining items
								// and the list is not rebuilt, though rows already inserted stay
								// in the store.
								Wholesale wholesale = new Wholesale();
								wholesale
										.setCatalogId(Integer.parseInt(c
												.getString(Constant_strings.CATALOG_ID)));
								wholesale
										.setCatalogName(c
												.getString("name"));
							    wholesale.setPrice(Float.parseFloat(c.getString(Constant_strings.RATE)));
							    wholesale.setCatalogCode(c.getString("code"));

							
							String product_image = c.getString(Constant_strings.CATALOG_IMAGE);
							String projectrealpath = getString(R.string.catalogimg_path) + product_image;
							URL url = new URL(projectrealpath.replaceAll(" ","%20"));

							 wholesale.setCatalogImg(c.getString(Constant_strings.CATALOG_IMAGE));

							
							 // Each stored row is stamped with the current user's id and type.
							 wholesale.setUserId(sessionPreferences.getUserId());
							 wholesale.setUserType(sessionPreferences.getUserType());
							 db.addFavouriteCatalog(wholesale);
						}
						// The screen shows what the store returns after the inserts, not the
						// parsed items themselves.
						favouritecatalogs = db.getAllFavouritesCatalog();
						if (favouritecatalogs.isEmpty()) {
							list_favourites.setVisibility(View.GONE);
							no_favourite_catalog_found.setVisibility(View.VISIBLE);
							btn_remove_all.setVisibility(View.GONE);
						} else {
							no_favourite_catalog_found.setVisibility(View.GONE);
							btn_remove_all.setVisibility(View.VISIBLE);
							// Made visible again because an earlier empty state may have hidden
							// the list.
							list_favourites.setVisibility(View.VISIBLE);
							adapter = new FavouriteCatalogAdapter(FavouriteCatalogs.this, favouritecatalogs,getContext());
							list_favourites.setAdapter(adapter);
						}
				
					}
					else
					{
						list_favourites.setVisibility(View.GONE);
						no_favourite_catalog_found.setVisibility(View.VISIBLE);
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
	 * Pages on from the current list size, so with 10 rows shown start_limit is "10"; it runs
	 * without a progress dialog.
	 */
	public class LoadMoreManageWholesale extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		JSONArray data;
		JSONObject c;

		
		@Override
		protected Void doInBackground(Void... args) {
			try {
				String getwishlisturl = getString(R.string.services)
						+ getString(R.string.get_wishlist_wholesale);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(
						"user_id", sessionPreferences
								.getUserId()));
				params.add(new BasicNameValuePair(
						"start_limit",String.valueOf(favouritecatalogs.size())));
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
					if(!jsonObject.getString("response_code").equalsIgnoreCase("0")) {
					data = jsonObject.getJSONArray("data");
					// Size before this page is added; after the loop the list scrolls to old - 1,
					// so with 10 rows it selects position 9.
					int old = favouritecatalogs.size();
					for (int i = 0; i < data.length(); i++) {
						c = data.getJSONObject(i);

						Wholesale wholesale = new Wholesale();
						wholesale
								.setCatalogId(Integer.parseInt(c
										.getString(Constant_strings.CATALOG_ID)));
						wholesale
								.setCatalogName(c
										.getString("name"));
					    wholesale.setPrice(Float.parseFloat(c.getString(Constant_strings.RATE)));
					    wholesale.setCatalogCode(c.getString("code"));

					
					String product_image = c.getString(Constant_strings.CATALOG_IMAGE);
					String projectrealpath = getString(R.string.catalogimg_path) + product_image;
					URL url = new URL(projectrealpath.replaceAll(" ","%20"));

					 wholesale.setCatalogImg(c.getString(Constant_strings.CATALOG_IMAGE));

					
					 wholesale.setUserId(sessionPreferences.getUserId());
					 wholesale.setUserType(sessionPreferences.getUserType());
					 db.addFavouriteCatalog(wholesale);
					 // The shared list is reloaded from the store after each insert, and the
					 // adapter then receives that reloaded list through addAll.
					 favouritecatalogs = db.getAllFavouritesCatalog();

					}
					
					adapter.addAll(favouritecatalogs);
					list_favourites.setSelection(old - 1);
					adapter.notifyDataSetChanged();
					// Each non-throwing branch ends with onLoadMoreComplete so the list can
					// request another page.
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

	
		
		/**
		 * Ends the list's loading state when the task is cancelled, since onPostExecute does not
		 * run then.
		 */
		@Override
		protected void onCancelled() {
			try {
				list_favourites.onLoadMoreComplete();
			} catch (Exception e) {
			e.printStackTrace();
			}
			}

	}
	
	/**
	 * Null whenever no page load is pending; the load-more listener in onCreate starts a task only
	 * in that state.
	 */
	private LoadMoreManageWholesale objectloadmoredatatask = null;

}
