/*
 * Fetches a category's public products from a POST web service and shows them in a pull-to-refresh
 * list or a grid, both bound to one LazyAdapter. Each resume starts Productlist for the first page
 * from offset 0. Pulling the list runs PullToRefreshDataTask, and load-more or scrolling the grid
 * runs LoadMoreDataTask with the current row count as offset. All three tasks share the static
 * productlist, and each task's field stays non-null while it runs so it is not started twice. The
 * img_grid button cycles three view modes tracked by firstclick and secondclick, and tapping a row
 * opens ProductDetailActivity.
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

/**
 * Product screen listing public products
 */

public class PublicProducts extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * product_listview and product_grid are static and share one LazyAdapter; the img_grid toggle
	 * decides which one is visible.
	 */
	public static PullAndLoadListView product_listview = null;
	public static GridView product_grid;
	ListView categorylistview;

	AutoCompleteTextView edit_search;
	/**
	 * Guard field: non-null while a load-more runs and reset to null at the end of onPostExecute;
	 * objectpulltorefresh and objdashboarproduct work the same way for their tasks.
	 */
	private LoadMoreDataTask objectloadmoredatatask = null;
	private PullToRefreshDataTask objectpulltorefresh = null;
	AlertDialog.Builder alertdiaBuilder;
	private ImageView img_grid;
	/**
	 * The two flags encode three modes: true/false is the plain list, false/true the grid,
	 * false/false the centered list.
	 */
	public static boolean firstclick = true, secondclick = false;

	LazyAdapter lazyAdapter;
	JSONParser jsonParser;
	JSONArray data = null;
	String category_id = null;
	/**
	 * Holds every row loaded so far as maps keyed by Constant_strings names; the tasks fill it and
	 * onItemClick looks positions up in it.
	 */
	public static ArrayList<HashMap<String, String>> productlist;
	private Productlist objdashboarproduct = null;
	/**
	 * currentPage, previousTotal and loading are the EndlessScrollListener's counters; loading is
	 * true while it waits for the item count to grow past previousTotal.
	 */
	private int currentPage = 0;
	private int previousTotal = 0;
	private boolean loading = true;
	/**
	 * Names the current mode ("list", "grid" or "list_center"); being static it outlives a single
	 * activity instance, and onResume and Productlist read it.
	 */
	public static String list = "list";
	private boolean viewchange = false;
	/**
	 * Number of rows from the end at which the grid asks for the next page.
	 */
	private int visibleThreshold = 10;
	Commonfunction commonfunction;
	/**
	 * Last visible position recorded after each load-more; the toggle uses it to restore the
	 * scroll position in the newly shown view.
	 */
	int index;
	public static TextView no_product_found;
	/**
	 * When true, the next onResume keeps the current rows, makes no request and clears the flag.
	 */
	public static boolean fromscreen = false;
	int product_idpulltorefresh;

	/**
	 * set up the product list, grid, search and refresh listeners
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only views and listeners are set up here; the first page is fetched by onResume, which
		// runs after onCreate.
		super.onCreate(savedInstanceState);
		try {
			Log.e("tag2", "oncreate2");
			setContentView(R.layout.activity_allproduct);
			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();

			// A fresh list on each creation; because the field is static, this drops rows held by
			// any earlier instance.
			productlist = new ArrayList<>();
			product_listview = (PullAndLoadListView) findViewById(R.id.product_list);
			product_listview.setDividerHeight(0);
			product_listview.setFadingEdgeLength(0);
			no_product_found = (TextView) findViewById(R.id.no_product_found);
			// Search textWatcher for list view
			edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
			edit_search
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int pos, long arg3) {
							// Picking a suggestion hides the soft keyboard using the clicked
							// view's window token.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							// This closes the soft keyboard
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					});
			product_grid = (GridView) findViewById(R.id.product_grid);
			img_grid = (ImageView) findViewById(R.id.img_grid);
			// Each tap moves the cycle list → grid → centered list → list. From the start
			// (firstclick true) a tap shows the grid and sets false/true; the next takes the
			// second branch and clears secondclick; the third takes the last branch and sets
			// firstclick true again.
			img_grid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (ConnectionDetector.isConnectingToInternet(
								getContext())) {
							// The toggle acts only once at least one product is loaded, and
							// offline it only shows the alert.
							int size = productlist.size();
							if (size > 0) {
								if (firstclick) {
									img_grid.setImageResource(R.drawable.list_center);
									product_listview.setVisibility(View.GONE);
									list = "grid";
									// The grid gets the endless scroll listener because it has no
									// load-more footer; the list pages through its onLoadMore
									// callback.
									product_grid
											.setOnScrollListener(new EndlessScrollListener());
									if (LazyAdapter.noflag == true) {
										no_product_found
												.setVisibility(View.VISIBLE);
										product_grid.setVisibility(View.GONE);
									} else {
										no_product_found
												.setVisibility(View.GONE);
										product_grid.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}
									// The same adapter is rebound to the view being shown, and
									// index restores the position recorded by LoadMoreDataTask.
									product_grid.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									product_grid.setSelection(index);

									firstclick = false;
									secondclick = true;
									product_grid.setOnItemClickListener(PublicProducts.this);
								} else if ((!firstclick) && (secondclick)) {
									img_grid.setImageResource(R.drawable.list);
									product_grid.setVisibility(View.GONE);
									list = "list_center";

									if (LazyAdapter.noflag == true) {
										no_product_found
												.setVisibility(View.VISIBLE);
										product_listview
												.setVisibility(View.GONE);
									} else {
										no_product_found.setVisibility(View.GONE);
										product_listview
												.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}

									product_listview.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									product_listview.setSelection(index);
									secondclick = false;
									product_listview.setOnItemClickListener(PublicProducts.this);

								} else if (!firstclick) {
									img_grid.setImageResource(R.drawable.grid);
									product_grid.setVisibility(View.GONE);
									list = "list";
									if (LazyAdapter.noflag == true) {
										no_product_found
												.setVisibility(View.VISIBLE);
										product_listview
												.setVisibility(View.GONE);
									} else {
										no_product_found.setVisibility(View.GONE);
										product_listview
												.setVisibility(View.VISIBLE);
										LazyAdapter.noflag = false;
									}

									product_listview.setAdapter(lazyAdapter);
									lazyAdapter.notifyDataSetChanged();
									product_listview.setSelection(index);
									firstclick = true;
									secondclick = false;
									product_listview.setOnItemClickListener(PublicProducts.this);

								}
							}
						} else
							Commonfunction
									.displaydialogalert(
											getContext(),
											getString(R.string.no_internet_connection));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			// Filtering runs after each edit, but only once an adapter exists and holds rows; the
			// untrimmed text goes to the adapter's filter.
			edit_search.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					try {
						if ((lazyAdapter != null) && (!lazyAdapter.isEmpty())
								&& edit_search.getText().toString().trim().length() >= 0) {
							lazyAdapter.getFilter().filter(edit_search.getText().toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			edit_search.setThreshold(0);

			/**
			 * pull to refresh reloads the first page of products
			 */
			product_listview
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							try {
								// Setting empty text fires afterTextChanged, which filters with an
								// empty string before the reload starts.
								edit_search.setText("");
								// A pull is ignored while a refresh is running; offline, the
								// header is closed at once and a toast is shown.
								if (objectpulltorefresh == null) {
									if (ConnectionDetector.isConnectingToInternet(getContext()))
									{
										objectpulltorefresh = new PullToRefreshDataTask();
										objectpulltorefresh.execute(new Void[0]);
									}
									else {
										product_listview.onRefreshComplete();
										commonfunction.displaytoast(getApplicationContext(), getString(R.string.no_internet_connection));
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
							// While the search box holds text, load-more only closes its footer,
							// so filtered results never get further pages.
							if (edit_search.getText().toString().trim()
									.length() != 0) {
								product_listview.onLoadMoreComplete();
							}

							else {
								if (objectloadmoredatatask == null) {
									if (ConnectionDetector
											.isConnectingToInternet(getContext()))

									{
										objectloadmoredatatask = new LoadMoreDataTask();
										objectloadmoredatatask
												.execute(new Void[0]);
									}
									else {
										product_listview.onLoadMoreComplete();
										commonfunction.displaytoast(getApplicationContext(), getString(R.string.no_internet_connection));
									}
								}
							}
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Lets anonymous listeners and inner tasks reach the activity as a Context, since this inside
	 * them refers to the inner object.
	 */
	protected Context getContext() {
		return PublicProducts.this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Clears the same-named flags of AllProduct and PrivateProducts every time this screen
			// resumes.
			AllProduct.fromscreen = false;
			PrivateProducts.fromscreen = false;
			if (fromscreen) {
				fromscreen = false;
			} else {
				if (ConnectionDetector.isConnectingToInternet(getContext())) {
					edit_search.setText("");
					// Only grid mode replaces productlist with a new empty list here; each mode
					// name is assigned back unchanged.
					if (list.equals("list")) {

						list = "list";

					} else if (list.equals("grid")) {

						list = "grid";
                        productlist = new ArrayList<>();

					} else if (list.equals("list_center")) {
						list = "list_center";

					}
					// Any other online resume reloads the first page, unless a Productlist task is
					// still running.
					if (objdashboarproduct == null) {
						objdashboarproduct = new Productlist();
						objdashboarproduct.execute(new Void[0]);
					}

				} else
					commonfunction
							.displaytoast(getApplicationContext(),
									getString(R.string.no_internet_connection));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loads the next page when the grid is scrolled near its end
	 * 
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Example: with previousTotal 0 and loading true, a totalItemCount of 20 sets loading
		 * false, previousTotal 20 and currentPage 1. With visibleItemCount 8 and firstVisibleItem
		 * 3, 20−8=12 ≤ 3+10=13, so a load starts and loading stays true until the count passes 20.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage += 1;
				}
			}
			if ((!loading)
					&& (totalItemCount - visibleItemCount <= firstVisibleItem
							+ visibleThreshold)) {
				if (ConnectionDetector.isConnectingToInternet(getContext())) {
					// A new LoadMoreDataTask starts only when the guard is null; otherwise the
					// guard is reset to null instead.
					if (objectloadmoredatatask == null) {
						objectloadmoredatatask = new LoadMoreDataTask();
						objectloadmoredatatask.execute(new Void[0]);
					} else {
						objectloadmoredatatask = null;
					}
				}
				// loading is set true even when offline, so no further request is tried until the
				// item count grows again.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * get data of product name, image, unit and rate
	 * 
	 */
	private class Productlist extends AsyncTask<Void, Void, Void> {
		/**
		 * First-page load shown behind a progress dialog; it refills productlist and builds a new
		 * adapter for both views.
		 */
		JSONObject jsonObject;
		String jsonstr, responcecode;
		ProgressDialog dialog;
		String finalurl;

		/**
		 * show progress box while loading
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// The endpoint is the services base plus the product-list path; the request asks
				// for public rows (is_public 1) of one category, starting at offset 0.
				String producturl = getString(R.string.services)
						+ getString(R.string.get_product_list_user);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pullto_refresh", "0"));
				// Both branches send the launching intent's category_id extra as cat_id.
				if (category_id == null) {
					params.add(new BasicNameValuePair("cat_id", PublicProducts.this.getIntent().getStringExtra("category_id")));
				} else
					params.add(new BasicNameValuePair("cat_id",PublicProducts.this.getIntent().getStringExtra("category_id")));
				params.add(new BasicNameValuePair("start_limit",String.valueOf(0)));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("is_public","1"));
				// jsonObject stays null if the request throws, and onPostExecute treats null as a
				// slow connection.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(producturl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// The dialog is dismissed before parsing, so it closes on every outcome, including
				// a null response.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (jsonObject == null)
					commonfunction.displaytoast(PublicProducts.this, getString(R.string.internet_slow));
				else {

					responcecode = jsonObject.getString("response_code");

					// The list is cleared before the response code is checked, so any code other
					// than "1" leaves it empty and shows the empty message.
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
							String projectrealpath;
							// A named image gets a thumbnail URL (thumb path + image path + name +
							// a 350×350, quality 100 query); an empty name leaves only the image
							// path.
							if (productimg.length() > 0) {
								String Thumb_IMG = getString(R.string.thumb_img_path)+ getString(R.string.productimgurl_path);
								projectrealpath = Thumb_IMG+ productimg + "&x=350&y=350&q=100&f=0";

							} else {
								String orginal_IMG = getString(R.string.productimgurl_path);
								projectrealpath = orginal_IMG + productimg;

							}
							// Spaces become %20 before the URL is built; a malformed URL or a
							// missing JSON key jumps to the catch, ending the loop but keeping
							// rows already added.
							URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
							finalurl = url.toString();
							HashMap<String, String> productdetail = new HashMap<>();
							productdetail.put(Constant_strings.PRODUCT_ID, productid);
							productdetail.put(Constant_strings.PRODUCT_NAME,productname);
							productdetail.put(Constant_strings.PRODUCT_RATE, rate);
							productdetail.put(Constant_strings.UNIT_NAME,unitname);
							productdetail.put(Constant_strings.PRODUCT_IMAGE,finalurl);
							productdetail.put(Constant_strings.PRODUCT_TAG,c.getString(Constant_strings.PRODUCT_TAG));
							productlist.add(productdetail);

						}
						// One new adapter over productlist is bound to both views, so the toggle
						// only has to swap visibility.
						lazyAdapter = new LazyAdapter(getContext(),R.layout.product_list_item, productlist);
						product_listview.setAdapter(lazyAdapter);
						product_grid.setAdapter(lazyAdapter);
						lazyAdapter.notifyDataSetChanged();
						product_listview
								.setOnItemClickListener(PublicProducts.this);
						product_grid.setOnItemClickListener(PublicProducts.this);
						// Clearing loading lets the scroll listener ask for the next page once the
						// grid is scrolled within the threshold.
						loading = false;
					} else {
						no_product_found.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset outside the try, so a later onResume can reload even after a parse failure.
			objdashboarproduct = null;
			// In grid mode a new EndlessScrollListener is attached; its counters are activity
			// fields and carry over.
			if (list.equals("grid")) {
				product_grid.setOnScrollListener(new EndlessScrollListener());
			}

		}
	}

	/**
	 * pull to refresh to load data again and refresh the data using server
	 * 
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Reloads from offset 0 without a dialog, using the list's pull header as its progress
		 * indicator.
		 */
		JSONObject jsonObject;
		String jsonstr;
		String responcecode, finalurl;

		protected Void doInBackground(Void... params) {
			try {

				String pulltorefresh = getString(R.string.services)
						+ getString(R.string.get_product_list_user);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("pullto_refresh", "0"));
				if (category_id == null) {
					params1.add(new BasicNameValuePair("cat_id",PublicProducts.this.getIntent().getStringExtra("category_id")));
				} else
					params1.add(new BasicNameValuePair("cat_id",PublicProducts.this.getIntent().getStringExtra("category_id")));
				params1.add(new BasicNameValuePair("start_limit", String.valueOf(0)));
				params1.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				params1.add(new BasicNameValuePair("is_public","1"));
				// If the task is cancelled before the request, no request is made and the header
				// is closed.
				if (isCancelled()) {

					product_listview.onRefreshComplete();
				} else {
					jsonObject = jsonParser.makeHttpRequestReturnJsonObject(pulltorefresh, "POST", params1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject == null)
					commonfunction.displaytoast(PublicProducts.this, getString(R.string.internet_slow));
				else {
					responcecode = jsonObject.getString("response_code");
					// Rows are replaced only on code "1"; otherwise the list view gets a one-row
					// adapter with a fixed message, and productlist keeps its old rows.
					if (responcecode.equals("1")) {
						productlist.clear();
						data = jsonObject.getJSONArray(Constant_strings.DATA);

						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);

							String productid = c.getString(Constant_strings.PRODUCT_ID);
							String productname = c.getString(Constant_strings.PRODUCT_NAME);
							String rate = c.getString(Constant_strings.PRODUCT_RATE);
							String unitname = c.getString(Constant_strings.UNIT_NAME);
							String productimg = c.getString(Constant_strings.PRODUCT_IMAGE);
							String projectrealpath;
							if (productimg.length() > 0) {
								String Thumb_IMG = getString(R.string.thumb_img_path)+ getString(R.string.productimgurl_path);
								projectrealpath = Thumb_IMG+ productimg + "&x=350&y=350&q=100&f=0";

							} else {
								String orginal_IMG = getString(R.string.productimgurl_path);
								projectrealpath = orginal_IMG + productimg;

							}

							URL url = new URL(projectrealpath.replaceAll(" ","%20"));
							finalurl = url.toString();
							HashMap<String, String> productdetail = new HashMap<String, String>();
							productdetail.put(Constant_strings.PRODUCT_ID,productid);
							productdetail.put(Constant_strings.PRODUCT_NAME,productname);
							productdetail.put(Constant_strings.PRODUCT_RATE, rate);
							productdetail.put(Constant_strings.UNIT_NAME,unitname);
							productdetail.put(Constant_strings.PRODUCT_IMAGE,finalurl);
							productdetail.put(Constant_strings.PRODUCT_TAG,c.getString(Constant_strings.PRODUCT_TAG));
							productlist.add(productdetail);

						}

						// Only the list view gets the new adapter here; the grid keeps its
						// previous adapter until the toggle rebinds it.
						lazyAdapter = new LazyAdapter(getContext(),R.layout.product_list_item, productlist);
						product_listview.setAdapter(lazyAdapter);
						if (!lazyAdapter.isEmpty()){
							lazyAdapter.notifyDataSetChanged();
						}

					} else {
						product_listview.setAdapter(new ArrayAdapter<String>(PublicProducts.this.getContext(), R.layout.template_text, new String[] { "No Products Available" }));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after every outcome, so the header always closes and the guard is freed for the
			// next pull.
			product_listview.onRefreshComplete();
			objectpulltorefresh = null;
		}

		@Override
		protected void onCancelled() {
			try {
				// Closes the header when the task is cancelled instead of finishing.
				product_listview.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * Async asyncronous load data on background to update the view
	 * 
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Fetches the next page and appends its rows to productlist.
		 */
		JSONObject jsonObject;
		String jsonstr, responcecode, finalurl;

		protected Void doInBackground(Void... params) {
			try {
				String loadmoreurl = getString(R.string.services) + getString(R.string.get_product_list_user);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();

				params1.add(new BasicNameValuePair("pullto_refresh", "0"));

				if (category_id == null) {
					params1.add(new BasicNameValuePair("cat_id",PublicProducts.this.getIntent().getStringExtra("category_id")));
				} else
					params1.add(new BasicNameValuePair("cat_id",PublicProducts.this.getIntent().getStringExtra("category_id")));
				// The offset is the number of rows held: with 20 loaded, start_limit is "20" and
				// the server is asked for rows from the 21st on.
				params1.add(new BasicNameValuePair("start_limit",String.valueOf(productlist.size())));
				params1.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				params1.add(new BasicNameValuePair("is_public","1"));
				if (isCancelled()) {
					product_listview.onLoadMoreComplete();
				} else {
					jsonObject = jsonParser.makeHttpRequestReturnJsonObject(loadmoreurl, "POST", params1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject == null) {
					product_listview.onLoadMoreComplete();
					commonfunction.displaytoast(PublicProducts.this, getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1")) {
						try {
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							// Size before appending, used below to keep the previously last row in
							// view.
							int old = productlist.size();
							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);

								String productid = c.getString(Constant_strings.PRODUCT_ID);
								String productname = c.getString(Constant_strings.PRODUCT_NAME);
								String rate = c.getString(Constant_strings.RATE);
								String unitname = c.getString(Constant_strings.UNIT_NAME);
								String productimg = c.getString(Constant_strings.PRODUCT_IMAGE);
								String projectrealpath;
								if (productimg.length() > 0) {
									String Thumb_IMG = getString(R.string.thumb_img_path)+ getString(R.string.productimgurl_path);
									projectrealpath = Thumb_IMG + productimg+ "&x=350&y=350&q=100&f=0";

								} else {
									String orginal_IMG = getString(R.string.productimgurl_path);
									projectrealpath = orginal_IMG+ productimg;

								}

								URL url = new URL(
										projectrealpath.replaceAll(" ", "%20"));
								finalurl = url.toString();
								HashMap<String, String> productdetail = new HashMap<String, String>();
								productdetail.put(Constant_strings.PRODUCT_ID, productid);
								productdetail.put(Constant_strings.PRODUCT_NAME,productname);
								productdetail.put(Constant_strings.RATE, rate);
								productdetail.put(Constant_strings.UNIT_NAME,unitname);
								productdetail.put(Constant_strings.PRODUCT_IMAGE,finalurl);
								productdetail.put(Constant_strings.PRODUCT_TAG,c.getString(Constant_strings.PRODUCT_TAG));
								productlist.add(productdetail);

							}
							loading = false;
							// In plain-list mode productlist is always passed to the adapter's
							// addAll; in grid and centered-list modes only when the search box is
							// empty.
							if (firstclick) {

								lazyAdapter.addAll(productlist);
							} else if ((!firstclick) && (secondclick)) {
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

							// Example: old 20 selects position 19, the last row before the new
							// page; with old 0 the value is -1.
							product_listview.setSelection(old - 1);

							lazyAdapter.notifyDataSetChanged();

							// The load-more footer is also closed on a null response and on a code
							// other than "1" (which toasts the server's message); an exception in
							// this inner try skips the close.
							product_listview.onLoadMoreComplete();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {

							product_listview.onLoadMoreComplete();
							commonfunction.displaytoast(PublicProducts.this,jsonObject.getString("message"));

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Records the last visible position of the view for the current mode: product_grid in
			// grid mode, product_listview in both list modes.
			if (firstclick) {
				index = product_listview.getLastVisiblePosition();

			} else if ((!firstclick) && (secondclick)) {
				index = product_grid.getLastVisiblePosition();

			} else {
				index = product_listview.getLastVisiblePosition();
			}
			// Freed last, so the load-more listener and the scroll listener can both start another
			// page.
			objectloadmoredatatask = null;
		}

		@Override
		protected void onCancelled() {
			// Closes the load-more footer if the task is cancelled.
			product_listview.onLoadMoreComplete();
		}
	}

	/**
	 * 
	 * on click product, open the product detail screen
	 * 
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Rows open details only while AllProductWithCategoryActivity.cat_click is true;
			// otherwise a click does nothing.
			if ((AllProductWithCategoryActivity.cat_click))
            {
				Intent product_detailIntent = new Intent(getContext(),
						ProductDetailActivity.class);
				// setFlags on the next line replaces this flag, so the intent carries only
				// FLAG_ACTIVITY_NEW_TASK.
				product_detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				product_detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// indexOf searches productlist for a map equal to the clicked adapter item, giving
				// -1 when none matches.
				product_detailIntent.putExtra("position", productlist.indexOf(lazyAdapter.items.get((int) id)));
				// The row is looked up in the adapter's items by the click id, not by position, so
				// the adapter's item ids must be indexes into that list.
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
						.putExtra(
								"finalurl",
								lazyAdapter.items.get((int) id).get(
										Constant_strings.PRODUCT_IMAGE));
				// Tells the detail screen that it was opened from this public listing.
				product_detailIntent.putExtra("isPublicProduct", true);
				startActivity(product_detailIntent);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
