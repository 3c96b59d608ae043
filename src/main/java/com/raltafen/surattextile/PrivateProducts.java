/*
 * Shows a category's non-public products from a server, either in a pull-to-refresh list or in a
 * grid, switched by an image button, with a text filter over the loaded rows and paging as the
 * user scrolls. onResume starts Productlist, which posts start_limit 0 and rebuilds the static
 * productlist and a new LazyAdapter for both views. LoadMoreDataTask posts the current row count
 * as start_limit and appends the rows it gets; PullToRefreshDataTask reloads from zero. Each task
 * is kept in a field that its onPostExecute sets back to null, so a new task of that kind is
 * started only after the previous one has finished. The static views, productlist, list,
 * firstclick and secondclick can be reached from other classes, and index carries the scroll
 * position from one view mode to the next.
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

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateProducts extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Running load-more task, or null; the list listener starts a new task only while this is
	 * null.
	 */
	private LoadMoreDataTask objectloadmoredatatask = null;
	/**
	 * Running pull-to-refresh task, or null; a pull that arrives while a task is stored here is
	 * ignored.
	 */
	private PullToRefreshDataTask objectpulltorefresh = null;

	/**
	 * Static, so it always refers to the view of the most recently created instance of this
	 * screen.
	 */
	public static PullAndLoadListView product_listview = null;
	LazyAdapter lazyAdapter;
	int product_idpulltorefresh;
	Commonfunction commonfunction;
	AlertDialog.Builder alertdiaBuilder;
	JSONParser jsonParser;
	ListView categorylistview;
	AutoCompleteTextView edit_search;
	public static TextView no_product_found;
	JSONArray data = null;
	String category_id = null;
	private Productlist objdashboarproduct = null;
	public static GridView product_grid;
	/**
	 * Shared product rows, each a map keyed by Constant_strings keys. onCreate replaces it, full
	 * loads clear and refill it, and load-more appends to it.
	 */
	public static ArrayList<HashMap<String, String>> productlist;
	private ImageView img_grid;
	/**
	 * Together with secondclick, this encodes the toggle cycle list (true/false), then grid
	 * (false/true), then list_center (false/false), then back to list.
	 */
	public static boolean firstclick = true;
	public static boolean secondclick = false;
	/**
	 * Current view mode: "list", "grid" or "list_center". onResume and Productlist read it.
	 */
	public static String list = "list";
	/**
	 * When true at onResume, the reload is skipped once and the flag is cleared.
	 */
	public static boolean fromscreen=false;
	/**
	 * Fields for pagination
	 */
	private int currentPage = 0;
	/**
	 * Item count seen at the last growth of the grid; EndlessScrollListener compares the new
	 * totals against it.
	 */
	private int previousTotal = 0;
	/**
	 * True while a page is awaited; the scroll listener will not request another page until the
	 * item count grows past previousTotal.
	 */
	private boolean loading = true;
	private boolean viewchange = false;
	/**
	 * A page is requested once the last row is within this many rows of the visible window.
	 */
	private int visibleThreshold = 10;
	
	/**
	 * Lets the inner and anonymous classes get the activity as a Context, since inside them this
	 * refers to the inner object.
	 */
	protected Context getContext() {
		return this;
	}

	/**
	 * Overridden onCreate method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			Log.e("tag3", "oncreate3");
			// The layout has to be set first, or the findViewById calls below return null.
			setContentView(R.layout.activity_allproduct);

			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();
			// Replaces any list left by an earlier instance, because the field is static.
			productlist = new ArrayList<HashMap<String, String>>();

			product_listview = (PullAndLoadListView) findViewById(R.id.product_list);
			product_listview.setDividerHeight(0);
			product_listview.setFadingEdgeLength(0);
			no_product_found = (TextView) findViewById(R.id.no_product_found);
			edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);

			edit_search
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int pos, long id) {
							// Hide Keyboard
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							// Hides the keyboard once a suggestion has been picked from the
							// drop-down.
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					});
			product_grid = (GridView) findViewById(R.id.product_grid);
			img_grid = (ImageView) findViewById(R.id.img_grid);
			// Each tap moves one step through the list, grid and list_center cycle described at
			// firstclick.
			img_grid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The toggle does nothing when there are no rows. Offline, it shows a
						// dialog instead.
						if (ConnectionDetector.isConnectingToInternet(getContext())) {
							int size = PrivateProducts.productlist.size();
							if (size > 0) {
								
								if (firstclick) {
									img_grid.setImageResource(R.drawable.list_center);
									PrivateProducts.product_listview.setVisibility(View.GONE);
									list = "grid";
									// Only the grid needs this listener; the list view pages
									// through its own load-more callback.
									PrivateProducts.product_grid.setOnScrollListener(new EndlessScrollListener());
									// LazyAdapter.noflag chooses whether the "no product found"
									// text replaces the view being shown.
									if (LazyAdapter.noflag) {
										PrivateProducts.no_product_found.setVisibility(View.VISIBLE);
										PrivateProducts.product_grid.setVisibility(View.GONE);
									} else {
										PrivateProducts.no_product_found.setVisibility(View.GONE);
										PrivateProducts.product_grid.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}
									PrivateProducts.product_grid.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									// index is the last visible position recorded by the most
									// recent load-more, so the new view opens near where the old
									// one was.
									PrivateProducts.product_grid.setSelection(index);
									firstclick = false;
									secondclick = true;
									PrivateProducts.product_grid.setOnItemClickListener(PrivateProducts.this);

								} else if (!firstclick && secondclick) {
									img_grid.setImageResource(R.drawable.list);
									PrivateProducts.product_grid.setVisibility(View.GONE);
									list = "list_center";
									if (LazyAdapter.noflag) {
										PrivateProducts.no_product_found.setVisibility(View.VISIBLE);
										PrivateProducts.product_listview.setVisibility(View.GONE);
									} else {
										PrivateProducts.no_product_found.setVisibility(View.GONE);
										PrivateProducts.product_listview.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}
									PrivateProducts.product_listview.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									PrivateProducts.product_listview.setSelection(index);
									secondclick = false;
									PrivateProducts.product_listview.setOnItemClickListener(PrivateProducts.this);

								} else if (!firstclick) {
									img_grid.setImageResource(R.drawable.grid);
									PrivateProducts.product_grid.setVisibility(View.GONE);
									list = "list";
									if (LazyAdapter.noflag) {
										PrivateProducts.no_product_found.setVisibility(View.VISIBLE);
										PrivateProducts.product_listview.setVisibility(View.GONE);
									} else {
										PrivateProducts.no_product_found.setVisibility(View.GONE);
										PrivateProducts.product_listview.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}

									PrivateProducts.product_listview.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									PrivateProducts.product_listview.setSelection(index);

									firstclick = true;
									secondclick = false;
									PrivateProducts.product_listview
											.setOnItemClickListener(PrivateProducts.this);
								}

							}
						} else {
							Commonfunction
									.displaydialogalert(
											getContext(),
											getString(R.string.no_internet_connection));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			edit_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Filtering runs only once an adapter with rows exists. The length test
						// holds for any text, so every edit, including clearing the box, applies
						// the filter again.
						if (lazyAdapter != null && !lazyAdapter.isEmpty()) {
							if (edit_search.getText().toString().trim()
									.length() >= 0) {
								lazyAdapter.getFilter().filter(
										edit_search.getText().toString());
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			edit_search.setThreshold(0);

			product_listview
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							try {
								// Clearing the box fires the watcher, which resets the filter on
								// the current adapter before the fresh data arrives.
								edit_search.setText("");
								// While a refresh is already running, this pull starts nothing;
								// the running task closes the header when it ends.
								if (objectpulltorefresh == null) {
									if (ConnectionDetector.isConnectingToInternet(getContext())) {
										objectpulltorefresh = new PullToRefreshDataTask();
										objectpulltorefresh.execute();
									} else {
										// No task will run offline, so the refresh header has to
										// be closed here.
										product_listview.onRefreshComplete();
										commonfunction.displaytoast(
												getApplicationContext(),
												getString(R.string.no_internet_connection));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			product_listview
					.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

						@Override
						public void onLoadMore() {
							try {
								// While the search box holds text, no page is fetched and the
								// footer is closed at once.
								if (edit_search.getText().toString().trim()
										.length() == 0) {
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
	 * Overridden onResume method
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Clears the same flag on the other two product screens.
			PublicProducts.fromscreen=false;
			AllProduct.fromscreen=false;
			// A pending flag skips this one reload; otherwise the list is reloaded on every resume
			// while online.
			if(fromscreen)
			{
				fromscreen=false;
			}
			else
			{
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				edit_search.setText("");
			// The "list" and "list_center" branches keep the same value. Only "grid" also swaps
			// productlist for a new empty list before the reload.
			if (list.equals("list")) {
				list = "list";
			} else if (list.equals("grid")) {
				list = "grid";

				productlist = new ArrayList<HashMap<String, String>>();

			} else if (list.equals("list_center")) {
				list = "list_center";
			}
			// Skips the reload if a full load is still running.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// When AllProductWithCategoryActivity.cat_click is false, taps on a row do nothing.
			if (AllProductWithCategoryActivity.cat_click) {
				Intent product_detailIntent = new Intent(getContext(),
						ProductDetailActivity.class);
				product_detailIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// setFlags replaces the flag added just above, so the intent carries only
				// FLAG_ACTIVITY_NEW_TASK.
				product_detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// indexOf compares maps by content, so this is the first matching row in the full
				// productlist, or -1 if there is none, even while the adapter shows a filtered
				// subset.
				product_detailIntent.putExtra("position", productlist.indexOf(lazyAdapter.items.get((int) id)));
				// Rows are looked up by the item id cast to int in the adapter's items,
				// so those items must be indexed the same way as the ids the adapter reports.
				product_detailIntent
						.putExtra(
								"product_id",
								lazyAdapter.items.get((int) id).get(
										Constant_strings.PRODUCT_ID));
				product_detailIntent
						.putExtra(
								"product_name",
								lazyAdapter.items.get((int) id).get(
										Constant_strings.PRODUCT_NAME));
				product_detailIntent
						.putExtra(
								"rate",
								lazyAdapter.items.get((int) id).get(
										Constant_strings.PRODUCT_RATE));
				product_detailIntent
						.putExtra(
								"unit_name",
								lazyAdapter.items.get((int) id).get(
										Constant_strings.UNIT_NAME));
				product_detailIntent
						.putExtra("finalurl",
								lazyAdapter.items.get((int) id).get(
										Constant_strings.PRODUCT_IMAGE));
				// Tells the detail screen that this row came from the private product list.
				product_detailIntent.putExtra("isPrivateProduct", true);
				startActivity(product_detailIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AsyncTask for get product list from server
	 */
	private class Productlist extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog dialog;
		String responcecode, productid, productname, rate, unitname,
				productimg, jsonstr, projectrealpath, finalurl, product_image;
		URL url;
		JSONObject jsonObject;

		/**
		 * Overridden onPreExecute
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled and stays up until the request returns.
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		/**
		 * Overridden doInBackground method
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String producturl = getString(R.string.services)
						+ getString(R.string.get_product_list_user);
				List<NameValuePair> paramater = new ArrayList<NameValuePair>();
				// Posts pullto_refresh "0", cat_id, start_limit "0" for the first page, the admin
				// id pair from resources and is_public "0".
				paramater
						.add(new BasicNameValuePair("pullto_refresh", "0"));
				// Both branches send the launching intent's "category_id" extra as cat_id.
				if (category_id == null) {
					paramater.add(new BasicNameValuePair("cat_id",
							getIntent().getStringExtra(
									"category_id")));
				} else {
					paramater.add(new BasicNameValuePair("cat_id",
							getIntent().getStringExtra(
									"category_id")));
				}
				paramater.add(new BasicNameValuePair("start_limit", "0"));
				paramater.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				paramater.add(new BasicNameValuePair("is_public", "0"));
				// If the request throws, the exception is caught and jsonObject stays null, which
				// onPostExecute reports as a slow connection.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						producturl, "POST", paramater);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Overridden onPostExecute method
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// On a null result only a toast is shown, and the rows already loaded stay.
				if (jsonObject == null) {
					commonfunction.displaytoast(PrivateProducts.this,
							getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					// The list is cleared before response_code is checked, so any response other
					// than "1" leaves it empty and shows the "no product found" text.
					productlist.clear();
					if (responcecode.equals("1")) {

						no_product_found.setVisibility(View.GONE);

						// A missing data array or field throws into the catch below, keeping the
						// rows added so far without binding a new adapter.
						data = jsonObject.getJSONArray(Constant_strings.DATA);
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							productid = c
									.getString(Constant_strings.PRODUCT_ID);
							productname = c
									.getString(Constant_strings.PRODUCT_NAME);
							rate = c.getString(Constant_strings.RATE);
							unitname = c.getString(Constant_strings.UNIT_NAME);
							productimg = c
									.getString(Constant_strings.PRODUCT_IMAGE);

							// A non-empty image name goes through the thumbnail path with a 350 by
							// 350 size query. For example, "a b.jpg" gives thumb_img_path +
							// productimgurl_path + "a b.jpg&x=350&y=350&q=100&f=0". An empty name
							// leaves the bare image path.
							if (productimg.length() > 0) {
								product_image = getString(R.string.thumb_img_path)
										+ getString(R.string.productimgurl_path)
										+ productimg
										+ "&x=350&y=350&q=100&f=0";

								projectrealpath = product_image;
							} else {
								projectrealpath = getString(R.string.productimgurl_path)
										+ productimg;

							}
							// Spaces become %20, so "a b.jpg" is requested as "a%20b.jpg". A
							// string without a valid protocol makes new URL throw, which ends the
							// loop in the catch.
							url = new URL(projectrealpath.replaceAll(" ", "%20"));
							finalurl = url.toString();

							HashMap<String, String> productdetail = new HashMap<String, String>();

							productdetail
									.put(Constant_strings.PRODUCT_ID, productid);
							productdetail.put(Constant_strings.PRODUCT_NAME,
									productname);
							// The rate read under Constant_strings.RATE is stored under
							// PRODUCT_RATE, the key onItemClick reads.
							productdetail.put(Constant_strings.PRODUCT_RATE, rate);
							productdetail.put(Constant_strings.UNIT_NAME,
									unitname);
							productdetail.put(Constant_strings.PRODUCT_IMAGE,
									finalurl);
							productdetail.put(Constant_strings.PRODUCT_TAG,
									c.getString(Constant_strings.PRODUCT_TAG));
							productlist.add(productdetail);

						}
						// One adapter over the shared list is bound to both views, so switching
						// views needs no reload.
						lazyAdapter = new LazyAdapter(getContext(),
								R.layout.product_list_item, productlist);
						product_listview.setAdapter(lazyAdapter);
						product_grid.setAdapter(lazyAdapter);

						lazyAdapter.notifyDataSetChanged();
						product_listview
								.setOnItemClickListener(PrivateProducts.this);
						product_grid.setOnItemClickListener(PrivateProducts.this);
						// Clearing loading lets the grid's scroll listener ask for the next page.
						loading = false;

					} else {
						no_product_found.setVisibility(View.VISIBLE);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after the catch, so a failed load still allows the next onResume to start
			// one.
			objdashboarproduct = null;
			// In grid mode the grid also gets a fresh scroll listener after its adapter is
			// replaced.
			if (list.equals("grid")) {
				product_grid
						.setOnScrollListener(new EndlessScrollListener());
			}

		}

	}

	/**
	 * AsyncTask for Load more Data Form Server
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		String responcecode, jsonstr, productid, productname, rate,
				unitname, productimg, projectrealpath, finalurl, product_image;
		URL url;
		JSONObject jsonObject;

		/**
		 * Overridden doInBackground
		 */
		protected Void doInBackground(Void... params) {
			try {
				String loadmoreurl = getString(R.string.services)
						+ getString(R.string.get_product_list_user);
				List<NameValuePair> paramater = new ArrayList<NameValuePair>();

				paramater .add(new BasicNameValuePair("pullto_refresh", "0"));
				if (category_id == null) {
					paramater .add(new BasicNameValuePair("cat_id",
							getIntent().getStringExtra(
									"category_id")));
				} else {
					paramater .add(new BasicNameValuePair("cat_id",
							getIntent().getStringExtra(
									"category_id")));
				}
				// The offset is the number of rows loaded so far; with 20 rows, start_limit is
				// "20".
				paramater.add(new BasicNameValuePair("start_limit", String
						.valueOf(productlist.size())));
				paramater.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				paramater.add(new BasicNameValuePair("is_public", "0"));
				// A task that is already cancelled makes no request and leaves jsonObject null.
				if (isCancelled()) {
					product_listview.onLoadMoreComplete();
				} else {
					jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
							loadmoreurl, "POST", paramater);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Overridden onPostExecute Method
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject == null) {
					product_listview.onLoadMoreComplete();
					commonfunction.displaytoast(PrivateProducts.this,
							getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1")) {
						try {
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							// With 20 rows before this page, old is 20 and the list is later set
							// to position 19, the last row of the earlier page.
							int old = productlist.size();
							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);
								productid = c
										.getString(Constant_strings.PRODUCT_ID);
								productname = c
										.getString(Constant_strings.PRODUCT_NAME);
								rate = c.getString(Constant_strings.RATE);
								unitname = c.getString(Constant_strings.UNIT_NAME);
								productimg = c
										.getString(Constant_strings.PRODUCT_IMAGE);
								if (productimg.length() > 0) {
									product_image = getString(R.string.thumb_img_path)
											+ getString(R.string.productimgurl_path)
											+ productimg
											+ "&x=350&y=350&q=100&f=0";
									projectrealpath = product_image;
								} else {
									projectrealpath = getString(R.string.productimgurl_path)
											+ productimg;
								}

								url = new URL(projectrealpath.replaceAll(" ",
										"%20"));
								finalurl = url.toString();
								HashMap<String, String> productdetail = new HashMap<String, String>();
								productdetail.put(
										Constant_strings.PRODUCT_ID, productid);
								productdetail.put(Constant_strings.PRODUCT_NAME,
										productname);
								// Rows appended here keep the rate under Constant_strings.RATE,
								// while the two full loads store it under PRODUCT_RATE.
								productdetail.put(Constant_strings.RATE, rate);
								productdetail.put(Constant_strings.UNIT_NAME,
										unitname);
								productdetail.put(Constant_strings.PRODUCT_IMAGE,
										finalurl);
								productdetail.put(Constant_strings.PRODUCT_TAG,
										c.getString(Constant_strings.PRODUCT_TAG));
								productlist.add(productdetail);
							}
							loading = false;
							// In list mode addAll always runs. In the other two modes it runs only
							// while the search box is empty. Each call passes the whole
							// productlist.
							if (firstclick) {
								lazyAdapter.addAll(productlist);
							} else if (!firstclick && secondclick) {
								if (edit_search.getText().toString().trim()
										.length() <= 0) {
									lazyAdapter.addAll(productlist);
								}
							} else {
								if (edit_search.getText().toString().trim()
										.length() <= 0) {
									lazyAdapter.addAll(productlist);
								}
							}

							product_listview.setSelection(old - 1);
							lazyAdapter.notifyDataSetChanged();
							product_listview.onLoadMoreComplete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// For a response code other than "1", the server's "message" is shown and
						// the rows stay as they were.
						try {
							product_listview.onLoadMoreComplete();
							commonfunction.displaytoast(PrivateProducts.this,
									jsonObject
											.getString("message"));

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Records the last visible row of the view in use, grid when secondclick is set, so
			// the toggle can reopen the next view at the same place.
			if (firstclick) {
				index = PrivateProducts.product_listview.getLastVisiblePosition();
			} else if (!firstclick && secondclick) {
				index = product_grid.getLastVisiblePosition();
			} else {
				index = PrivateProducts.product_listview.getLastVisiblePosition();
			}
			// Cleared in every case, so the next scroll or footer event can start another page.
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
	 * AsyncTask for getting Data from server when pulling
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		String responcecode, jsonstr, productid, productname, rate,
				unitname, productimg, projectrealpath, finalurl, product_image;
		URL url;
		JSONObject jsonObject;

		/**
		 * Overridden doInbackground method
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Same request as the first load, with start_limit "0", so the refresh replaces
				// the list rather than adding to it.
				String pulltorefresh = getString(R.string.services)
						+ getString(R.string.get_product_list_user);
				List<NameValuePair> paramater = new ArrayList<NameValuePair>();

				paramater
						.add(new BasicNameValuePair("pullto_refresh", "0"));
				if (category_id == null) {
					paramater.add(new BasicNameValuePair("cat_id",
							getIntent().getStringExtra(
									"category_id")));
				} else {
					paramater.add(new BasicNameValuePair("cat_id",
							getIntent().getStringExtra(
									"category_id")));
				}
				paramater.add(new BasicNameValuePair("start_limit", "0"));
				paramater.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				paramater.add(new BasicNameValuePair("is_public", "0"));
				if (isCancelled()) {
					product_listview.onRefreshComplete();
				} else {
					jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
							pulltorefresh, "POST", paramater);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Overridden onPostExecue method
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject == null) {
					commonfunction.displaytoast(PrivateProducts.this,
							getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1")) {
						// Unlike the first load, the list is cleared only when the code is "1", so
						// a failed refresh keeps the old rows in productlist.
						productlist.clear();

						data = jsonObject.getJSONArray(Constant_strings.DATA);
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							productid = c
									.getString(Constant_strings.PRODUCT_ID);
							productname = c
									.getString(Constant_strings.PRODUCT_NAME);
							rate = c.getString(Constant_strings.PRODUCT_RATE);
							unitname = c.getString(Constant_strings.UNIT_NAME);
							productimg = c
									.getString(Constant_strings.PRODUCT_IMAGE);
							if (productimg.length() > 0) {
								product_image = getString(R.string.thumb_img_path)
										+ getString(R.string.productimgurl_path)
										+ productimg
										+ "&x=350&y=350&q=100&f=0";
								projectrealpath = product_image;

							} else {
								projectrealpath = getString(R.string.productimgurl_path)
										+ productimg;

							}
							url = new URL(projectrealpath.replaceAll(" ", "%20"));
							finalurl = url.toString();
							HashMap<String, String> productdetail = new HashMap<String, String>();
							productdetail
									.put(Constant_strings.PRODUCT_ID, productid);
							productdetail.put(Constant_strings.PRODUCT_NAME,
									productname);
							productdetail.put(Constant_strings.PRODUCT_RATE, rate);
							productdetail.put(Constant_strings.UNIT_NAME,
									unitname);
							productdetail.put(Constant_strings.PRODUCT_IMAGE,
									finalurl);
							productdetail.put(Constant_strings.PRODUCT_TAG,
									c.getString(Constant_strings.PRODUCT_TAG));
							productlist.add(productdetail);

						}
						lazyAdapter = new LazyAdapter(getContext(),
								R.layout.product_list_item, productlist);
						// Only the list view gets the new adapter; the grid keeps the adapter it
						// had before.
						product_listview.setAdapter(lazyAdapter);
						if (!lazyAdapter.isEmpty()) {
							lazyAdapter.notifyDataSetChanged();
						}

					} else {
						// Any other code shows a single "No Products Available" row in the list
						// view instead of products.
						product_listview
								.setAdapter(new ArrayAdapter<String>(
										getContext(),
										R.layout.template_text,
										new String[] { "No Products Available" }));

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The header is closed whether the refresh succeeded or not.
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

	/**
	 * Scroll position recorded after each load-more and used by setSelection when the view mode
	 * changes.
	 */
	int index;

	/**
	 * Pagination listener that loads more products while scrolling
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// After the first page of 20 rows, totalItemCount 20 exceeds previousTotal 0, so
			// loading turns false, previousTotal becomes 20 and currentPage becomes 1.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// With 20 rows, 6 visible and the first visible at 4, 20 - 6 = 14 is at most 4 + 10 =
			// 14, so a page is requested.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				if (ConnectionDetector.isConnectingToInternet(getContext())) {
					// If a task is already stored, none is started; the field is cleared instead,
					// so the next trigger may start a task while the earlier one is still running.
					if (objectloadmoredatatask == null) {
						objectloadmoredatatask = new LoadMoreDataTask();
						objectloadmoredatatask.execute();
					} else {
						objectloadmoredatatask = null;
					}

				}
				// Set even when offline, so no request is made again until the item count grows
				// past previousTotal.
				loading = true;
			}
		}
	}

}
