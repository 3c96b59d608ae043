/*
 * Lists the admin's catalogs from a POST service, paged by row offset, narrowed by a category
 * dropdown and filtered by a search box. onCreate binds the views and listeners and starts
 * AdminCatalog, which fetches the first page (start_limit 0) and builds the adapter over the
 * shared static admincataloglist. Reaching the list bottom runs LoadMoreManageCatalogs with the
 * current row count as offset, and pulling down runs PullToRefreshDataTask to reload from offset
 * 0. Picking a row from the dropdown that AdminCatgorylist fills sets category_id and reloads the
 * first page. onStart copies visibility changes flagged by AdminCatalogView and
 * AdminCatalogViewAdapter into one row.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.surattextile.adapter.AdminAllCatalogAdapter;
import com.raltafen.surattextile.adapter.AdminCatalogViewAdapter;
import com.raltafen.surattextile.adapter.DashCategoryAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the buttons and the category header, and as item listener for both
 * lists; onItemClick tells the lists apart by the parent view id.
 */
public class AdminManageCatalog extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView txtTitle;
	private Button btn_add_catalog, back;
	private AutoCompleteTextView edit_search;

	/**
	 * Static, so this view, the empty-state label, the adapter and the row list are shared by
	 * every instance of this activity rather than owned by one.
	 */
	public static PullAndLoadListView list_product = null;
	public static TextView no_product_found;

	public static AdminAllCatalogAdapter adminAllcatalogAdapter;

	/**
	 * Each row is a map of string fields parsed from one catalog entry; paging appends to this
	 * list, and a reload or category change clears it first.
	 */
	public static ArrayList<HashMap<String, String>> admincataloglist;

	Commonfunction commonfunction;
	JSONParser jsonParser;

	private ImageView btn_dropdown;

	/**
	 * Filled on each dropdown open with a synthetic "All" entry followed by the server's
	 * categories; onItemClick reads the chosen row from it.
	 */
	ArrayList<HashMap<String, String>> admincategorylist;
	DashCategoryAdapter admingetcategoryadapter;

	/**
	 * "0" means no category filter; the tasks send "all" to the server while it holds this value,
	 * which is also the id of the "All" dropdown row.
	 */
	private String category_id = "0";
	/**
	 * True while the category dropdown is closed: the next header tap opens it, and a false value
	 * makes the next tap close it.
	 */
	private boolean cat_click = true;
	private RelativeLayout layout_category;
	private TextView cat_title, category_name;
	private ListView cat_listview;
	private String categoryname;

	// load more data task objectloadmoredatatask
	private LoadMoreManageCatalogs objectloadmoredatatask = null;

	// category list task
	AdminCatgorylist objcategorylist = null;

	// catalog proudct task
	AdminCatalog objadmincatalog = null;

	/**
	 * Unlike the other task fields, onRefresh does not check this before starting a task, so each
	 * pull starts a new refresh.
	 */
	private PullToRefreshDataTask objectpulltorefresh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_catalog);
		commonfunction = new Commonfunction();
		jsonParser = new JSONParser();
		admincategorylist = new ArrayList<HashMap<String, String>>();
		admincataloglist = new ArrayList<HashMap<String, String>>();
		initComponent();
		initListener();

		// The first page is only requested when a connection is reported; offline, the list stays
		// without an adapter until a pull-to-refresh builds one.
		if (ConnectionDetector.isConnectingToInternet(getContext())) {
			if (objadmincatalog == null) {
				objadmincatalog = new AdminCatalog();
				objadmincatalog.execute();
			}
		} else {
			commonfunction.displaytoast(getContext(),
					getString(R.string.no_internet_connection));
		}

		// Every keystroke hands the full search text to the adapter's filter; before the first
		// load builds the adapter, the call throws and the catch below absorbs it.
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					if (!adminAllcatalogAdapter.isEmpty()) {
						if (edit_search.getText().toString().trim().length() >= 0) {
							adminAllcatalogAdapter.getFilter().filter(
									edit_search.getText().toString());

						}
					} else {
						if (edit_search.getText().toString().trim().length() >= 0) {
							adminAllcatalogAdapter.getFilter().filter(
									edit_search.getText().toString());

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// this listener will be called when reaches bottom of list
		list_product.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Do the work to load more items at the end of list
				if (ConnectionDetector
						.isConnectingToInternet(getContext())) {
					// The null check keeps one page load in flight at a time; the task sets this
					// field back to null when its onPostExecute ends.
					if (objectloadmoredatatask == null) {
						objectloadmoredatatask = new LoadMoreManageCatalogs();
						objectloadmoredatatask.execute();
					} else {
						// A load already running still needs the footer released here, or the list
						// would stay in its loading state for this gesture.
						list_product.onLoadMoreComplete();
					}

				} else {
					list_product.onLoadMoreComplete();
					commonfunction.displaytoast(
							getApplicationContext(),
							getString(R.string.no_internet_connection));
				}

			}
		});

		// A pull always reloads the first page for the current category, replacing any pages that
		// load-more appended.
		list_product.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				if (ConnectionDetector.isConnectingToInternet(getContext())) {

					objectpulltorefresh = new PullToRefreshDataTask();
					objectpulltorefresh.execute();
				} else {
					list_product.onRefreshComplete();
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.no_internet_connection));
				}
			}
		});

	}

	private void initComponent() {

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btn_add_catalog = (Button) findViewById(R.id.btn_add_catalog);
		back = (Button) findViewById(R.id.back);
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
		list_product = (PullAndLoadListView) findViewById(R.id.listcatalog_product);
		no_product_found = (TextView) findViewById(R.id.no_product_found);

		layout_category = (RelativeLayout) findViewById(R.id.layout_category);
		btn_dropdown = (ImageView) findViewById(R.id.btn_dropdown);
		cat_listview = (ListView) findViewById(R.id.cat_listview);

		cat_title = (TextView) findViewById(R.id.cat_title);

		category_name = (TextView) findViewById(R.id.category_name);
		// Matches the "All" entry that the category task puts first, and this text is what the
		// add-catalog screen receives as its category.
		category_name.setText("All");

		list_product.setDividerHeight(0);

		btn_add_catalog.setVisibility(View.VISIBLE);

		txtTitle.setText(getResources().getString(R.string.manage_catalog));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getApplicationContext()));
	}

	private void initListener() {
		btn_add_catalog.setOnClickListener(this);
		back.setOnClickListener(this);
		layout_category.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_category:
			// First tap fetches and opens the dropdown; the opening animation, tap colour and up
			// arrow are applied only once the category task succeeds.
			if (cat_click) {
				admincategorylist.clear();
				cat_listview.clearAnimation();
				if (ConnectionDetector
						.isConnectingToInternet(getContext())) {
					if (objcategorylist == null) {
						objcategorylist = new AdminCatgorylist();
						objcategorylist.execute();
					}
				} else {
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.no_internet_connection));
				}
				// The flag flips even when no fetch started, so the following tap runs the closing
				// branch.
				cat_click = false;
				break;
			}
			else{
				// Closing needs no network: the list slides up and the header returns to its
				// resting colour and down arrow.
				cat_click = true;
				cat_listview.clearAnimation();
				Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
				layout_category.setBackgroundColor(getResources().getColor(
						R.color.category_back_color));
				btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
			}
			break;

		case R.id.back:
			finish();
			break;
		case R.id.btn_add_catalog:
			Intent addcatalogIntent = new Intent(getContext(),
					AdminAddCatalog.class);
			addcatalogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			addcatalogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Passes the category name shown in the header, trimmed, so the new catalog can start
			// in the category being viewed.
			addcatalogIntent.putExtra("frontcategoryname",
					category_name.getText().toString().trim());
			startActivity(addcatalogIntent);
			break;
		}

	}

	// get current context
	private Context getContext() {
		return this;
	}

	/**
	 * Loads the first page for the current category and builds a new adapter over admincataloglist
	 * each time; run by onCreate and by a category pick.
	 */
	public class AdminCatalog extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		String jsonstr, responcecode, finalurl;
		ProgressDialog dialog;
		JSONArray data;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getContext(), "",
						getString(R.string.progress_message), false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... args) {

			// clear admin catalog List
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list backs the on-screen adapter, so it is cleared on the UI thread; the
					// clear is posted and runs alongside the request, not before it.
					admincataloglist.clear();
					edit_search.setVisibility(View.VISIBLE);
				}
			});

			try {
				String adminproductlisturl = getString(R.string.services)
						+ getString(R.string.get_all_catalogs_admin);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				// With no category chosen the server is sent "all"; otherwise the selected id, for
				// example "7", goes as the category parameter.
				if (category_id == "0") {
					params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID,"all"));
				} else {
					params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID,
							category_id));
				}
				// Offset 0 asks for the first page; load-more sends the current row count instead.
				params.add(new BasicNameValuePair("start_limit", "0"));
				
				// Any exception in building or sending the request leaves jsonObject null, which
				// onPostExecute treats as nothing to show.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						adminproductlisturl, "POST", params);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog is dismissed before parsing, so a parse failure below still clears the
			// spinner.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {

				HashMap<String, String> productmap;
				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");

					// Only a response_code of "1" fills the list; any other code hides it and
					// shows the empty-state label.
					if (responcecode.equals("1")) {

						try {
							no_product_found.setVisibility(View.GONE);
							list_product.setVisibility(View.VISIBLE);

							data = jsonObject.getJSONArray(Constant_strings.DATA);

							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);
								productmap = new HashMap<String, String>();
								productmap.put(Constant_strings.CATALOG_ID, c
										.getString(Constant_strings.CATALOG_ID));
								productmap.put("name", c
										.getString("name"));
								productmap.put(Constant_strings.PRODUCT_RATE,
										c.getString(Constant_strings.PRODUCT_RATE));

								productmap.put("code", c.getString("code"));

								String catalog_image = c.getString("catalog_img");
								String catalogrealpath;

								// A non-empty image name becomes a thumbnail request: thumbnail
								// service path, catalog image path, the name and a fixed query
								// suffix; an empty name leaves the bare catalog image path.
								if (catalog_image.length() > 0) {
									String product_image = getString(R.string.thumb_img_path)
											+ getString(R.string.catalogimg_path)
											+ catalog_image
											+ "&x=250&y=250&q=100&f=0";
									catalogrealpath = product_image;
								} else {
									catalogrealpath = getString(R.string.catalogimg_path)
											+ catalog_image;

								}

								// Spaces are escaped so the string parses as a URL, for example
								// "red silk.jpg" becomes "red%20silk.jpg"; a malformed result
								// throws and the outer catch drops this and every later entry.
								URL url = new URL(catalogrealpath.replaceAll(
										" ", "%20"));
								finalurl = url.toString();

								productmap.put("catalog_img", finalurl);
								productmap.put("category_id", c.getString("category_id"));
								productmap.put("cat_name", c.getString("cat_name"));
								productmap.put(Constant_strings.CATALOG_VISIBLE, c
										.getString(Constant_strings.CATALOG_VISIBLE));
								admincataloglist.add(productmap);
							}

							// A fresh adapter over the same list object replaces the previous one,
							// so search filtering starts from the newly loaded rows.
							adminAllcatalogAdapter = new AdminAllCatalogAdapter(
									getContext(),
									R.layout.item_admin_managecatalog,
									admincataloglist);
							list_product.setAdapter(adminAllcatalogAdapter);
							// Product rows fall to the default branch of onItemClick, which does
							// nothing.
							list_product.setOnItemClickListener(AdminManageCatalog.this);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							list_product.setVisibility(View.GONE);
							no_product_found.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the field lets onCreate's guard start this task again; the category pick
			// creates its own task without checking it.
			objadmincatalog = null;
		}
	}

	@Override
	protected void onStart() {

		// A flag left by AdminCatalogViewAdapter marks the row at AdminCatalogView.pos as visible
		// ("1"); it runs before super.onStart so the list is current when the activity shows
		// again.
		if (AdminCatalogViewAdapter.hiddenflag == true) {
			// The position is kept as text and parsed here; it must still index a row of
			// admincataloglist, so a reload in between could point it at another catalog.
			HashMap<String, String> ordermapposition = admincataloglist
					.get(Integer.valueOf(AdminCatalogView.pos));
			ordermapposition.put(Constant_strings.CATALOG_VISIBLE, "1");

			adminAllcatalogAdapter.notifyDataSetChanged();
			AdminCatalogViewAdapter.hiddenflag = false;

		}
		// The matching flag on AdminCatalogView marks the same row hidden ("0"); both flags are
		// reset so each change is applied once.
		if (AdminCatalogView.hiddenflag == true) {
			HashMap<String, String> ordermapposition = admincataloglist
					.get(Integer.valueOf(AdminCatalogView.pos));
			ordermapposition.put(Constant_strings.CATALOG_VISIBLE, "0");

			adminAllcatalogAdapter.notifyDataSetChanged();
			AdminCatalogView.hiddenflag = false;
		}

		super.onStart();
	}

	/**
	 * Fetches the category list for the dropdown; the header tap starts it only when
	 * objcategorylist is null, and it resets that field when done.
	 */
	public class AdminCatgorylist extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		String jsonstr, responcecode;
		ProgressDialog dialog;
		JSONArray data;

		/**
		 * Replaced by a new map for each entry below, so each list row holds its own map.
		 */
		HashMap<String, String> map = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(getContext(), "",
						getString(R.string.progress_message), false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... args) {

			try {
				String categoryurl = getString(R.string.services)
						+ getString(R.string.get_category_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				// The reply is read as a string and parsed here, so empty or non-JSON text throws,
				// leaving jsonObject null and shown as a slow-connection toast.
				jsonstr = jsonParser.makeHttpRequestReturnString(
						categoryurl, "POST", params);
				jsonObject = new JSONObject(jsonstr);
				
				if(jsonObject!=null)
				{
					responcecode = jsonObject.getString("response_code");
				}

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
				// A null object means the request or parse failed, as opposed to a reply whose
				// code is not "1", which shows the not-found toast.
				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.internet_slow));

				} else {

					if (responcecode.equals("1")) {
						data = jsonObject.getJSONArray(Constant_strings.DATA);

						map = new HashMap<String, String>();
						// The synthetic "All" row sits at index 0, so picking it puts category_id
						// back to "0" and lists every category.
						map.put(Constant_strings.CATEGORY_ID, "0");
						map.put(Constant_strings.CATEGORY_NAME, "All");
						admincategorylist.add(map);

						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put(Constant_strings.CATEGORY_ID,
									c.getString(Constant_strings.CATEGORY_ID));
							map.put(Constant_strings.CATEGORY_NAME,
									c.getString(Constant_strings.CATEGORY_NAME));
							admincategorylist.add(map);
						}
						admingetcategoryadapter = new DashCategoryAdapter(
								AdminManageCatalog.this, admincategorylist);
						cat_listview.clearAnimation();
						cat_listview.setAdapter(admingetcategoryadapter);
						// The dropdown is opened only after its adapter is set, so the slide-down
						// animates the loaded rows.
						Commonfunction.setLayoutAnim_slidedown(cat_listview,
								getContext());

						layout_category.setBackgroundColor(getResources()
								.getColor(R.color.category_tap_color));
						btn_dropdown.setImageDrawable(getResources()
								.getDrawable(R.drawable.btn_dropdown_up));
						// Item listener is set here, so taps on the dropdown reach onItemClick
						// only after a successful category load.
						cat_listview.setOnItemClickListener(AdminManageCatalog.this);
					} else {
						Toast.makeText(AdminManageCatalog.this,
								"Category Not Found", Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Resetting lets the next header tap fetch again; the header clears admincategorylist
			// before each fetch, so rows are not duplicated.
			objcategorylist = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Dispatches on the id of the list that was tapped; only the category list is handled.
		switch (parent.getId()) {
		case R.id.cat_listview:
			HashMap<String, String> categorydetail = new HashMap<String, String>();
			// Indexes by the row id reported by DashCategoryAdapter, which must match the row's
			// place in admincategorylist.
			categorydetail = admincategorylist.get((int) id);

			category_id = categorydetail.get(Constant_strings.CATEGORY_ID);
			categoryname = categorydetail.get(Constant_strings.CATEGORY_NAME);

			// The cat_title label is visible only while the "All" category is selected.
			if (categoryname.equalsIgnoreCase("All")) {
				cat_title.setVisibility(View.VISIBLE);
			} else {
				cat_title.setVisibility(View.GONE);
			}

			category_name.setText(categoryname);

			try {
				cat_click = true;
				cat_listview.clearAnimation();
				Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
				btn_dropdown.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_dropdown));

				layout_category.setBackgroundColor(getResources().getColor(
						R.color.category_back_color));

				// Closes the dropdown and sets cat_click back to true, then clears the rows and
				// reloads the first page for the new category_id.
				admincataloglist.clear();
				new AdminCatalog().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	// load more task
	public class LoadMoreManageCatalogs extends
			AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		String  responcecode, finalurl;
		JSONArray data;

		@Override
		protected Void doInBackground(Void... args) {

			try {
				String adminproductlisturl = getString(R.string.services)
						+ getString(R.string.get_all_catalogs_admin);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				if (category_id == "0") {
					params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID,"all"));
				} else {
					params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID,
							category_id));
				}
				// The offset is the number of rows already loaded: with 20 rows shown, start_limit
				// is "20" and the server is asked for entries from there.
				params.add(new BasicNameValuePair("start_limit", ""+admincataloglist.size()));
				
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						adminproductlisturl, "POST", params);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				HashMap<String, String> productmap;
				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");

					if (responcecode.equals("1")) {

						try {

							data = jsonObject.getJSONArray(Constant_strings.DATA);
							
							// The row count before appending; selecting old-1 keeps the last
							// previously loaded row in view, row 19 when there were 20.
							int old = admincataloglist.size();
							
							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);
								productmap = new HashMap<String, String>();
								productmap.put(Constant_strings.CATALOG_ID, c
										.getString(Constant_strings.CATALOG_ID));
								productmap.put("name", c
										.getString("name"));
								productmap.put(Constant_strings.PRODUCT_RATE,
										c.getString(Constant_strings.PRODUCT_RATE));

								productmap.put("code", c.getString("code"));

								String catalog_image = c.getString("catalog_img");
								String catalogrealpath;

								if (catalog_image.length() > 0) {
									String product_img = getString(R.string.thumb_img_path)
											+ getString(R.string.catalogimg_path)
											+ catalog_image
											+ "&x=250&y=250&q=100&f=0";
									catalogrealpath = product_img;
								} else {
									catalogrealpath = getString(R.string.catalogimg_path)
											+ catalog_image;

								}

								URL url = new URL(catalogrealpath.replaceAll(
										" ", "%20"));
								finalurl = url.toString();

								productmap.put("catalog_img", finalurl);
								productmap.put("category_id", c.getString("category_id"));
								productmap.put("cat_name", c.getString("cat_name"));
								productmap.put(Constant_strings.CATALOG_VISIBLE, c
										.getString(Constant_strings.CATALOG_VISIBLE));
								admincataloglist.add(productmap);
							}
							
							adminAllcatalogAdapter.addAll(admincataloglist);
							list_product.setSelection(old-1);
							adminAllcatalogAdapter.notifyDataSetChanged();
							// Always releases the load-more footer on success. The else branch, the
							// end of onPostExecute and onCancelled do the same, so the list can
							// trigger the next page.
							list_product.onLoadMoreComplete();
							

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						
						try {
							list_product.onLoadMoreComplete();
							commonfunction.displaytoast(AdminManageCatalog.this,
									jsonObject.getString("message"));
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A request with no reply or a reply that could not be read also releases the footer.
			list_product.onLoadMoreComplete();
			// Freeing the field lets the next bottom-of-list event start a new page load.
			objectloadmoredatatask = null;
		}
		
		
		@Override
		protected void onCancelled() {
			try {
				list_product.onLoadMoreComplete();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
			
	/**
	 * Reloads the first page for the current category into the existing list object and completes
	 * the pull gesture; it builds the adapter only if none was set yet.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		String responcecode, finalurl;
		JSONArray data;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Unlike the first load, this dialog is created cancelable, so the user can
				// dismiss it while the refresh runs.
				dialog = ProgressDialog.show(getContext(), "",
						getString(R.string.progress_message), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String adminproductlisturl = getString(R.string.services)
						+ getString(R.string.get_all_catalogs_admin);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				if (category_id == "0") {
					params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID,"all"));
				} else {
					params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID,
							category_id));
				}
				params.add(new BasicNameValuePair("start_limit", "0"));
				
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						adminproductlisturl, "POST", params);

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
				HashMap<String, String> productmap;
				// With no reply the list keeps its rows, and the pull indicator is still released
				// so the gesture can be repeated.
				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),
							"NO Product Found");
					list_product.onRefreshComplete();
				} else {
					responcecode = jsonObject.getString("response_code");

					if (responcecode.equals("1")) {
						// The list object the adapter already holds is refilled in place. When the
						// first AdminCatalog load failed or ran offline, the adapter is built below.
						admincataloglist.clear();

						data = jsonObject.getJSONArray(Constant_strings.DATA);

						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							productmap = new HashMap<String, String>();
							productmap.put(Constant_strings.CATALOG_ID,
									c.getString(Constant_strings.CATALOG_ID));
							productmap.put("name", c
									.getString("name"));
							productmap.put(Constant_strings.PRODUCT_RATE,
									c.getString(Constant_strings.PRODUCT_RATE));

							productmap.put("code", c.getString("code"));

							String catalog_image = c.getString("catalog_img");
							String catalogrealpath;

							if (catalog_image.length() > 0) {
								String product_image = getString(R.string.thumb_img_path)
										+ getString(R.string.catalogimg_path)
										+ catalog_image
										+ "&x=250&y=250&q=100&f=0";
								catalogrealpath = product_image;
							} else {
								catalogrealpath = getString(R.string.catalogimg_path)
										+ catalog_image;
							}

							URL url = new URL(catalogrealpath.replaceAll(" ",
									"%20"));
							finalurl = url.toString();

							productmap.put("catalog_img", finalurl);
							productmap.put("category_id", c.getString("category_id"));
							productmap.put("cat_name", c.getString("cat_name"));
							productmap.put(Constant_strings.CATALOG_VISIBLE, c
									.getString(Constant_strings.CATALOG_VISIBLE));
							admincataloglist.add(productmap);
						}

						// A first load that failed or ran offline left this list without an adapter.
						if (list_product.getAdapter() == null) {
							adminAllcatalogAdapter = new AdminAllCatalogAdapter(getContext(),
									R.layout.item_admin_managecatalog, admincataloglist);
							list_product.setAdapter(adminAllcatalogAdapter);
						}
						// addAll also points the search copy at the reloaded rows.
						adminAllcatalogAdapter.addAll(admincataloglist);
						list_product.onRefreshComplete();
						
					} else {
						list_product.onRefreshComplete();
						Toast.makeText(AdminManageCatalog.this,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The field is only cleared here; onRefresh starts a task without checking it.
			objectpulltorefresh = null;
		}

		
		
		@Override
		protected void onCancelled() {
			try {
				list_product.onRefreshComplete();	
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	
		}
		
		
		
	}
}
