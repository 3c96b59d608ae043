/*
 * Loads the products for the category id passed in the launching intent from a web service and
 * shows them through one LazyAdapter, either in a pull-to-refresh/load-more list or in a grid.
 * Three AsyncTasks send the same POST parameters and differ only in offset and in how they merge
 * rows. Productlist loads the first page on resume. LoadMoreDataTask appends the next page,
 * starting at the current row count. PullToRefreshDataTask reloads from offset zero. All of them
 * fill the shared static productlist, and each clears its own task field when it finishes; the
 * resume, refresh and load-more handlers start a task only while that field is null. An image
 * button cycles the display modes, and item taps open ProductDetailActivity with the selected
 * row's fields.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.surattextile.adapter.LazyAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the item click listener for both the list and the grid, so a tap in any display
 * mode reaches onItemClick.
 */
public class AllProduct extends Activity implements AdapterView.OnItemClickListener{


	/**
	 * Static views and state are shared by every instance of this activity and are reassigned on
	 * each onCreate and load.
	 */
	public static PullAndLoadListView product_listview = null;
	/**
	 * Non-null while a load-more request is running. The load-more listener checks it to avoid
	 * starting a second task, and onPostExecute resets it to null.
	 */
	private LoadMoreDataTask objectloadmoredatatask = null;
	/**
	 * Non-null while a refresh is running. onRefresh starts a new task only when this is null.
	 */
	private PullToRefreshDataTask objectpulltorefresh = null;
	JSONParser jsonParser;
	JSONArray data = null;
	public static GridView product_grid;
	String category_id = null;
	Commonfunction commonfunction;
	/**
	 * Guards the first-page load in onResume; Productlist.onPostExecute sets it back to null.
	 */
	private Productlist objdashboarproduct = null;
	public static TextView no_product_found;
	/**
	 * Each row maps Constant_strings keys to product values. The first load and the refresh clear
	 * and refill it, and load more appends to it, so its size is the offset of the next page.
	 */
	public static ArrayList<HashMap<String, String>> productlist;
	LazyAdapter lazyAdapter;
	/**
	 * Together these encode three display modes: true/false is the plain list, false/true is the
	 * grid, and false/false is the centred list. The image button moves through them in that order
	 * and then back to the start.
	 */
	public static boolean firstclick = true, secondclick = false;
	private ImageView img_grid;
	/**
	 * Cleared when a result arrives and set by EndlessScrollListener when it fires, so one scroll
	 * position does not trigger load after load.
	 */
	public static boolean loading = true;
	/**
	 * The current mode name: "list", "grid" or "list_center". onResume checks it to decide whether
	 * to reset the rows, and Productlist checks it to decide whether to attach the grid scroll
	 * listener.
	 */
	public static String list = "list";
	/**
	 * Last visible position, recorded after each load more and restored with setSelection whenever
	 * the mode is switched.
	 */
	int index;
	/**
	 * When true, the next onResume skips reloading once and clears the flag.
	 */
	public static boolean fromscreen = false;
	int product_idpulltorefresh;
	UsersessionmanagerPreferences sessionPreferences;
	AutoCompleteTextView edit_search;
	AlertDialog.Builder alertdiaBuilder;
	ListView categorylistview;
	private int currentPage = 0; // Current page index
    private int previousTotal = 0; // To avoid triggering loading twice
    private int visibleThreshold = 10; // Start loading when there are 10 items before the end of the list.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Log.e("tag", "oncreate1");
			setContentView(R.layout.activity_allproduct);
			// intilization of private classes
			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();

			// A fresh row list on each creation. The tasks fill it, and the adapter is built on
			// it.
			productlist = new ArrayList<HashMap<String, String>>();
			product_listview = (PullAndLoadListView) findViewById(R.id.product_list);
			product_listview.setDividerHeight(0);
			product_listview.setFadingEdgeLength(0);
			no_product_found = (TextView) findViewById(R.id.no_product_found);

			edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
			edit_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos,
						long id) {
					// Hides the soft keyboard once a suggestion is picked.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				}
			});

			product_grid = (GridView) findViewById(R.id.product_grid);

			img_grid = (ImageView) findViewById(R.id.img_grid);
			// Switches the display mode, but only when online and at least one product is loaded.
			// Otherwise nothing changes, or the no-connection dialog appears.
			img_grid.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (ConnectionDetector.isConnectingToInternet(getContext())) {
							int size = AllProduct.productlist.size();

							if (size > 0) {
								if (firstclick) {
									img_grid.setImageResource(R.drawable.list_center);
									product_listview.setVisibility(View.GONE);
									list = "grid";
									// Only the grid needs this listener; the list view pages
									// through its own load-more callback.
									product_grid
											.setOnScrollListener(new EndlessScrollListener());
									// When the adapter's static noflag is set, the "no product
									// found" text replaces the view that was about to be shown.
									if (LazyAdapter.noflag == true) {
										no_product_found.setVisibility(View.VISIBLE);
										product_grid.setVisibility(View.GONE);
									} else {
										no_product_found.setVisibility(View.GONE);
										product_grid.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}
									// The same adapter instance is moved between the views, so the
									// rows and any filter carry over. setSelection(index) returns
									// to the position recorded by the last load more.
									product_grid.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									product_grid.setSelection(index);
									firstclick = false;
									secondclick = true;
									product_grid.setOnItemClickListener(AllProduct.this);

								} else if (!firstclick && secondclick) {
									img_grid.setImageResource(R.drawable.list);
									product_grid.setVisibility(View.GONE);
									list = "list_center";

									if (LazyAdapter.noflag == true) {
										no_product_found.setVisibility(View.VISIBLE);
										product_listview.setVisibility(View.GONE);
									} else {
										no_product_found.setVisibility(View.GONE);
										product_listview.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}
									product_listview.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									product_listview.setSelection(index);
									secondclick = false;
									product_listview.setOnItemClickListener(AllProduct.this);
								} else if (!firstclick) {
									img_grid.setImageResource(R.drawable.grid);
									product_grid.setVisibility(View.GONE);
									list = "list";
									if (LazyAdapter.noflag == true) {
										no_product_found.setVisibility(View.VISIBLE);
										product_listview.setVisibility(View.GONE);
									} else {
										no_product_found.setVisibility(View.GONE);
										product_listview.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}
									product_listview.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									product_listview.setSelection(index);
									firstclick = true;
									secondclick = false;
									product_listview.setOnItemClickListener(AllProduct.this);
								}
							}
						} else {
							Commonfunction.displaydialogalert(getContext(),getString(R.string.no_internet_connection));// dialog when no internet connection
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			edit_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Filtering applies only after an adapter with rows exists. Edits made
						// before the first load finishes are ignored.
						if (lazyAdapter != null && !lazyAdapter.isEmpty()) {
							if (edit_search.getText().toString().trim().length() >= 0) {
								lazyAdapter
										.getFilter()
										.filter(edit_search.getText().toString());

							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			edit_search.setThreshold(0);

			// Clearing the search box first means the refreshed rows are not shown filtered. If
			// offline, the refresh header is closed at once so it does not stay spinning.
			product_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					try {
						edit_search.setText("");
						if (objectpulltorefresh == null) {
							if (ConnectionDetector.isConnectingToInternet(getContext())) {
								objectpulltorefresh = new PullToRefreshDataTask();
								objectpulltorefresh.execute();
							} else {
								product_listview.onRefreshComplete();
								commonfunction
										.displaytoast(
												getApplicationContext(),
												getString(R.string.no_internet_connection));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			// Paging runs only while the search box is empty. With text present, the footer is
			// closed right away instead of fetching.
			product_listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					try {
						if (edit_search.getText().toString().trim().length() == 0) {
							if (objectloadmoredatatask == null) {
								if (ConnectionDetector.isConnectingToInternet(getContext())) {
									objectloadmoredatatask = new LoadMoreDataTask();
									objectloadmoredatatask.execute();
								} else {
									product_listview.onLoadMoreComplete();
									commonfunction
											.displaytoast(
													getApplicationContext(),
													getString(R.string.no_internet_connection));
								}
							}
						} else {
							product_listview.onLoadMoreComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Returns the activity itself, so anonymous listeners and inner tasks can pass it where a
	 * Context is needed.
	 */
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			PublicProducts.fromscreen = false;
			PrivateProducts.fromscreen = false;

			if (fromscreen) {

				fromscreen = false;
			} else {
				if (ConnectionDetector.isConnectingToInternet(getContext())) {
					edit_search.setText("");
					if (list.equals("list")) {
						list = "list";
					} else if (list.equals("grid")) {
						list = "grid";
						productlist = new ArrayList<HashMap<String, String>>();
						Log.e("list", "grid");
					} else if (list.equals("list_center")) {
						list = "list_center";
					}

					// Skips the load if a first-page task is already running.
					if (objdashboarproduct == null) {
						objdashboarproduct = new Productlist();
						objdashboarproduct.execute();
					}

				} else {
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.no_internet_connection));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the first page (offset 0) behind a progress dialog, then rebuilds the adapter for
	 * both views.
	 */
	private class Productlist extends AsyncTask<Void, Void, Void> {
		String finalurl;
		ProgressDialog dialog;
		JSONObject jsonObject;
		String jsonstr;
		String responcecode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {

			try {
				String producturl = getString(R.string.services)
						+ getString(R.string.get_product_list_user);
				// Parameters: start_limit 0, cat_id taken from the intent extra "category_id", and
				// the admin id name and value from string resources.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pullto_refresh", "0"));
				if (category_id == null) {
					params.add(new BasicNameValuePair("cat_id", getIntent()
							.getStringExtra("category_id")));
				} else {
					params.add(new BasicNameValuePair("cat_id", getIntent()
							.getStringExtra("category_id")));
				}
				params.add(new BasicNameValuePair("start_limit", "" + 0));
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("is_public", "2"));

				// If this throws, jsonObject stays null, and onPostExecute reports a slow
				// connection.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						producturl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed before parsing, so it closes even when the response is
				// bad.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					// Rows are cleared before the response code is checked. Any code other than
					// "1" leaves the list empty and shows the no-product text.
					productlist.clear();
					if (responcecode.equals("1")) {
						no_product_found.setVisibility(View.GONE);
						data = jsonObject.getJSONArray(Constant_strings.DATA);
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							String productid = c.getString(Constant_strings.PRODUCT_ID);
							String productname = c.getString(Constant_strings.PRODUCT_NAME);
							String rate = c.getString(Constant_strings.RATE);
							String unitname = c.getString(Constant_strings.UNIT_NAME);
							String productimg = c.getString(Constant_strings.PRODUCT_IMAGE);
							String projectrealpath = "";

							// A non-empty image name becomes a thumbnail URL with fixed query
							// parameters appended. An empty name falls back to the bare product
							// image path.
							if (productimg.length() > 0) {
								String product_image = getString(R.string.thumb_img_path)
										+ getString(R.string.productimgurl_path)
										+ productimg + "&x=350&y=350&q=100&f=0";
								projectrealpath = product_image;
							} else {
								projectrealpath = getString(R.string.productimgurl_path)
										+ productimg;
							}

							URL url = null;
							// Spaces become %20 before the URL object is built. A malformed URL
							// throws into the outer catch, which stops the loop but keeps the rows
							// already added.
							String urlToRequest = projectrealpath.replaceAll(
									" ", "%20");
							url = new URL(urlToRequest);
							finalurl = url.toString();

							HashMap<String, String> productdetail = new HashMap<String, String>();
							productdetail.put(Constant_strings.PRODUCT_ID, productid);
							productdetail.put(Constant_strings.PRODUCT_NAME,
									productname);
							productdetail.put(Constant_strings.PRODUCT_RATE, rate);
							productdetail.put(Constant_strings.UNIT_NAME, unitname);
							productdetail.put(Constant_strings.PRODUCT_IMAGE,
									finalurl);
							productdetail.put(Constant_strings.PRODUCT_TAG,
									c.getString(Constant_strings.PRODUCT_TAG));

							productlist.add(productdetail);
						}
					} else {
						no_product_found.setVisibility(View.VISIBLE);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The adapter is rebuilt and set on both the list and the grid even after a failure,
			// so the views always show the current, possibly empty, row list.
			lazyAdapter = new LazyAdapter(getContext(), R.layout.product_list_item,
					productlist);
			product_listview.setAdapter(lazyAdapter);
			product_grid.setAdapter(lazyAdapter);
			lazyAdapter.notifyDataSetChanged();

			product_listview.setOnItemClickListener(AllProduct.this);
			product_grid.setOnItemClickListener(AllProduct.this);

			// Clearing loading lets the grid scroll listener request the next page.
			loading = false;
			objdashboarproduct = null;
			
			// In grid mode the scroll listener is attached again, since otherwise it is only set
			// when switching modes.
			if (list.equals("grid")) {
				product_grid.setOnScrollListener(new EndlessScrollListener());
			}

		}
	}

	/**
	 * Fetches the next page and appends it to productlist. Nothing runs before the request, so
	 * there is no dialog.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		String finalurl;
		String responcecode;
		String jsonstr;

		@Override
		protected Void doInBackground(Void... args) {

			try {
				String loadmoreurl = getString(R.string.services)
						+ getString(R.string.get_product_list_user);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("pullto_refresh", "0"));
				if (category_id == null) {
					params.add(new BasicNameValuePair("cat_id", getIntent()
							.getStringExtra("category_id")));
				} else {

					params.add(new BasicNameValuePair("cat_id", getIntent()
							.getStringExtra("category_id")));
				}

				// The offset is the current row count. For example, with 20 rows loaded,
				// start_limit is "20".
				params.add(new BasicNameValuePair("start_limit", ""
						+ productlist.size()));

				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("is_public", "2"));
				if (isCancelled()) {
					product_listview.onLoadMoreComplete();
				} else {
					jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
							loadmoreurl, "POST", params);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject == null) {
					product_listview.onLoadMoreComplete();
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");

					if (responcecode.equals("1")) {
						try {
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							// The row count before the append is kept. For example, 20 old rows
							// plus 10 new ones give setSelection(19), keeping the last old row in
							// view.
							int old = productlist.size();
							for (int i = 0; i < data.length(); i++) {

								JSONObject c = data.getJSONObject(i);
								String productid = c
										.getString(Constant_strings.PRODUCT_ID);
								String productname = c
										.getString(Constant_strings.PRODUCT_NAME);
								String rate = c.getString(Constant_strings.RATE);
								String unitname = c.getString(Constant_strings.UNIT_NAME);
								String productimg = c.getString(Constant_strings.PRODUCT_IMAGE);

								String projectrealpath = "";

								if (productimg.length() > 0) {
									String product_image = getString(R.string.thumb_img_path)
											+ getString(R.string.productimgurl_path)
											+ productimg
											+ "&x=350&y=350&q=100&f=0";
									projectrealpath = product_image;
								} else {
									projectrealpath = getString(R.string.productimgurl_path)
											+ productimg;
								}
								URL url = null;
								String urlToRequest = projectrealpath
										.replaceAll(" ", "%20");
								url = new URL(urlToRequest);
								finalurl = url.toString();

								HashMap<String, String> productdetail = new HashMap<String, String>();
								productdetail
										.put(Constant_strings.PRODUCT_ID, productid);
								productdetail.put(Constant_strings.PRODUCT_NAME,
										productname);
								productdetail.put(Constant_strings.RATE, rate);
								productdetail.put(Constant_strings.UNIT_NAME, unitname);
								productdetail.put(Constant_strings.PRODUCT_IMAGE,
										finalurl);
								productdetail.put(Constant_strings.PRODUCT_TAG,
										c.getString(Constant_strings.PRODUCT_TAG));

								productlist.add(productdetail);

							}

							loading = false;

							// In the plain-list state the rows always go to the adapter. In the
							// other two states they are added only while the search box is empty.
							if (firstclick) {
								lazyAdapter.addAll(productlist);
								Log.e("start", "1");
							} else if (!firstclick && secondclick) {
								if (edit_search.getText().toString().trim()
										.length() <= 0) {
									lazyAdapter.addAll(productlist);
								}
								Log.e("start2", "2");
							} else {

								if (edit_search.getText().toString().trim()
										.length() <= 0) {
									lazyAdapter.addAll(productlist);
								}
								Log.e("start3", "3");
							}

							// The selection is applied to the list view only, whatever the current
							// mode.
							product_listview.setSelection(old - 1);

							lazyAdapter.notifyDataSetChanged();
							// Closes the load-more footer so the list can request again.
							product_listview.onLoadMoreComplete();

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						try {
							// Any response code other than "1" closes the footer and shows the
							// server's "message" as a toast.
							product_listview.onLoadMoreComplete();
							commonfunction.displaytoast(AllProduct.this,
									jsonObject.getString("message"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The index is taken from the view of the current mode: the grid in the grid state,
			// the list view otherwise. The mode toggle reads it back.
			if (firstclick) {
				index = product_listview.getLastVisiblePosition();
			} else if (!firstclick && secondclick) {
				index = product_grid.getLastVisiblePosition();
			} else {
				index = product_listview.getLastVisiblePosition();
			}

			// Releases the guard, so the next scroll or load-more event can start a new task.
			objectloadmoredatatask = null;
		}

		@Override
		protected void onCancelled() {
			try {
				product_listview.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads from offset 0 and replaces the rows. The new adapter is set on the list view only.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		String finalurl, responcecode, jsonstr;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String pulltorefresh = getString(R.string.services)
						+ getString(R.string.get_product_list_user);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pullto_refresh", "0"));
				if (category_id == null) {

					params.add(new BasicNameValuePair("cat_id", getIntent()
							.getStringExtra("category_id")));
				} else {

					params.add(new BasicNameValuePair("cat_id", getIntent()
							.getStringExtra("category_id")));

				}
				params.add(new BasicNameValuePair("start_limit", "0"));

				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("is_public", "2"));

				if (isCancelled()) {
					product_listview.onRefreshComplete();
				} else {
					jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
							pulltorefresh, "POST", params);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1")) {
						try {
							// Rows are cleared only after a success code. A null response keeps
							// the old rows and shows a toast.
							productlist.clear();
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							for (int i = 0; i < data.length(); i++) {

								JSONObject c = data.getJSONObject(i);
								String productid = c
										.getString(Constant_strings.PRODUCT_ID);
								String productname = c
										.getString(Constant_strings.PRODUCT_NAME);
								String rate = c.getString(Constant_strings.PRODUCT_RATE);
								String unitname = c.getString(Constant_strings.UNIT_NAME);
								String productimg = c.getString(Constant_strings.PRODUCT_IMAGE);

								URL url = null;
								String projectrealpath = "";

								if (productimg.length() > 0) {
									String product_image = getString(R.string.thumb_img_path)
											+ getString(R.string.productimgurl_path)
											+ productimg
											+ "&x=350&y=350&q=100&f=0";
									projectrealpath = product_image;
								} else {
									projectrealpath = getString(R.string.productimgurl_path)
											+ productimg;
								}
								String urlToRequest = projectrealpath
										.replaceAll(" ", "%20");
								url = new URL(urlToRequest);
								finalurl = url.toString();

								HashMap<String, String> productdetail = new HashMap<String, String>();

								productdetail
										.put(Constant_strings.PRODUCT_ID, productid);
								productdetail.put(Constant_strings.PRODUCT_NAME,
										productname);
								productdetail.put(Constant_strings.PRODUCT_RATE, rate);
								productdetail.put(Constant_strings.UNIT_NAME, unitname);
								productdetail.put(Constant_strings.PRODUCT_IMAGE,
										finalurl);
								productdetail.put(Constant_strings.PRODUCT_TAG,
										c.getString(Constant_strings.PRODUCT_TAG));

								productlist.add(productdetail);

							}
							// The new adapter wraps the refilled productlist, so later filtering
							// and load more work on the refreshed rows.
							lazyAdapter = new LazyAdapter(getContext(),
									R.layout.product_list_item, productlist);
							product_listview.setAdapter(lazyAdapter);

							if (!lazyAdapter.isEmpty()) {
								lazyAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						try {
							// Any other response code replaces the list's adapter with a
							// single-row adapter showing the server message. productlist itself is
							// left unchanged.
							product_listview.setAdapter(new ArrayAdapter<String>(
									getContext(), R.layout.template_text,
									new String[] { jsonObject
											.getString("message") }));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after success, failure or a parse error alike, so the refresh header always
			// closes and the guard is released.
			product_listview.onRefreshComplete();
			objectpulltorefresh = null;
		}

		@Override
		protected void onCancelled() {
			try {
				product_listview.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			
			if (AllProductWithCategoryActivity.cat_click) {
				Intent product_detailIntent = new Intent(getContext(),
						ProductDetailActivity.class);
				product_detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				product_detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				product_detailIntent.putExtra("position", productlist.indexOf(lazyAdapter.items.get((int) id)));

				product_detailIntent.putExtra("product_id",
						lazyAdapter.items.get((int) id).get(Constant_strings.PRODUCT_ID));
				product_detailIntent.putExtra("product_name",
						lazyAdapter.items.get((int) id).get(Constant_strings.PRODUCT_NAME));
				product_detailIntent.putExtra("rate",
						lazyAdapter.items.get((int) id).get(Constant_strings.PRODUCT_RATE));

				product_detailIntent.putExtra("unit_name",
						lazyAdapter.items.get((int) id).get(Constant_strings.UNIT_NAME));
				product_detailIntent.putExtra("finalurl",
						lazyAdapter.items.get((int) id).get(Constant_strings.PRODUCT_IMAGE));
				// Tells ProductDetailActivity that it was opened from this screen.
				product_detailIntent.putExtra("isAllProduct", true);
				
				startActivity(product_detailIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fires a load more while the grid scrolls near its end. With total 30, visible 8 and first
	 * 12, 30 - 8 = 22 is no more than 12 + 10 = 22, so a page is requested.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// While loading, growth of the total past previousTotal means a page arrived. That
			// ends the loading state and records the new total.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				if (ConnectionDetector.isConnectingToInternet(getContext())){
					// Starts a task only if none is referenced. Otherwise the reference is
					// dropped, so the next trigger can start one.
					if (objectloadmoredatatask == null) {
						objectloadmoredatatask = new LoadMoreDataTask();
						objectloadmoredatatask.execute();
					} else {
						objectloadmoredatatask = null;
					}
				}
				// Blocks further triggers until the item count grows or a task result clears the
				// flag.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}
	
}
