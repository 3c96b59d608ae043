/*
 * Admin dashboard screen: a left slide-out menu wraps a tab host whose All, Public and Private
 * tabs each run their own product activity, filtered by the category id passed in the launching
 * intent. Tapping the category header starts Catgorylist, which posts to a web service and fills
 * cat_listview on the UI thread; picking a row starts a new instance of this screen with that
 * category and finishes the current one. Each onResume rebuilds the menu, writes the saved cart
 * count, and runs BlockDetails, which can log the user out. The static cat_click flag and the
 * objcategorylist field carry the open/closed and fetch-in-progress state between the header taps
 * and the tasks.
 */
package com.raltafen.surattextile;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.surattextile.adapter.AdminLeftmenuadapter;
import com.raltafen.surattextile.adapter.DashCategoryAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.MycartPreference;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ActivityGroup so the tab host can embed child activities through
 * getLocalActivityManager; the screen is also the item-click listener for cat_listview.
 */
public class AdminHomeScreen extends ActivityGroup implements
		AdapterView.OnItemClickListener {

	TabHost tabHost;
	/**
	 * Category the tabs filter on; "0" means no filter and is sent to every tab as "all".
	 */
	String category_id = "0";
	UsersessionmanagerPreferences sessionPreferences;
	MycartPreference mycartPreference;
	Commonfunction commonfunction;
	JSONParser jsonParser;
	/**
	 * Holds the running category fetch; while it is non-null a header tap starts no second fetch,
	 * and onPostExecute sets it back to null.
	 */
	private Catgorylist objcategorylist = null;
	/**
	 * categorylist rows are keyed by CATEGORY_ID and CATEGORY_NAME, with a first "All" row whose
	 * id is "0"; the header tap clears the list before each fetch so rows do not pile up across
	 * opens.
	 */
	ArrayList<HashMap<String, String>> categorylist, productlist;
	DashCategoryAdapter categoryAdapter;
	public static ListView cat_listview;
	RelativeLayout layout_category;
	/**
	 * Static, so the value outlives an instance; true means the category list is closed and the
	 * next tap opens it. onCreate and onItemClick set it back to true, as each screen starts closed.
	 */
	public static boolean cat_click = true;
	ImageView btn_dropdown;
	private MenuDrawer mMenuDrawer;
	private AdminLeftmenuadapter mAdapter;
	TextView item_count, item_count_wh;
	Button categorybutton;
	String namecategory;
	private Button cart_btn;
	private TextView txtTitle, cat_title;
	TextView category_name;
	TextView alerttext;
	Button ok;
	Dialog dialog_alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is static and shared, so an earlier instance may have left it false; resetting
		// it makes each new screen start with the list closed.
		cat_click = true;
		try {

			// The layout is set through the drawer rather than setContentView, so every
			// findViewById below finds views inside activity_admin as the drawer's content.
			mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
			mMenuDrawer.setContentView(R.layout.activity_admin);
			sessionPreferences = new UsersessionmanagerPreferences(
					getApplicationContext());
			mycartPreference = new MycartPreference(getApplicationContext());
			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();
			categorylist = new ArrayList<HashMap<String, String>>();
			productlist = new ArrayList<HashMap<String, String>>();
			cat_title = (TextView) findViewById(R.id.cat_title);
			category_name = (TextView) findViewById(R.id.category_name);
			tabHost = (TabHost) findViewById(R.id.tabhost);
			// Setting up with the local activity manager is needed before adding tabs whose
			// content is an Intent that starts an activity.
			tabHost.setup(this.getLocalActivityManager());

			tabHost.setup();

			TabHost.TabSpec allSpec = tabHost.newTabSpec("All");
			// setting the indicator view for the tab
			allSpec.setIndicator(createTabView(tabHost.getContext(), "All"));
			Intent allIntent = new Intent(this, AllProduct.class);

			// A launch without a category_id extra falls back to "0", so the tabs show all
			// products.
			category_id = getIntent().getStringExtra("category_id");
			if (category_id == null) {
				category_id = "0";
			}
			// Example: id "0" gives each tab "all" and leaves the header untouched; id "7" gives
			// each tab "7" and puts the chosen name into category_name.
			if (category_id.equals("0")) {

				allIntent.putExtra("category_id", "all");

			} else {
				allIntent.putExtra("category_id", category_id);
				// cat_title is shown only when the chosen row's name is "All", whatever its letter
				// case.
				if (getIntent().getStringExtra("category_name")
						.equalsIgnoreCase("All")) {
					cat_title.setVisibility(View.VISIBLE);
				} else {
					cat_title.setVisibility(View.GONE);
				}
				category_name.setText(getIntent().getStringExtra("category_name"));

			}
			allSpec.setContent(allIntent);

			// Public and Private get the same id-to-extra mapping as the All tab.
			TabHost.TabSpec publicSpec = tabHost.newTabSpec("Public");
			publicSpec.setIndicator(createTabView(tabHost.getContext(), "Public"));
			Intent publicIntent = new Intent(this, PublicProducts.class);
			if (category_id.equals("0")) {
				publicIntent.putExtra("category_id", "all");

			} else {
				publicIntent.putExtra("category_id", category_id);
			}
			publicSpec.setContent(publicIntent);

			TabHost.TabSpec privateSpec = tabHost.newTabSpec("Private");
			privateSpec
					.setIndicator(createTabView(tabHost.getContext(), "Private"));
			Intent privateIntent = new Intent(this, PrivateProducts.class);

			if (category_id.equals("0")) {
				privateIntent.putExtra("category_id", "all");

			} else {
				privateIntent.putExtra("category_id", category_id);
			}
			privateSpec.setContent(privateIntent);

			// Adding all TabSpec to TabHost
			tabHost.addTab(allSpec); // Adding the All tab
			tabHost.addTab(publicSpec); // Adding the Public tab
			tabHost.addTab(privateSpec); // Adding the Private tab

			item_count = (TextView) findViewById(R.id.item_count);
			item_count_wh = (TextView) findViewById(R.id.item_count_wh);
			// The count views and the cart button start hidden, although cartitem still writes a
			// count into item_count on every resume.
			item_count.setVisibility(View.GONE);
			item_count_wh.setVisibility(View.GONE);
			cart_btn = (Button) findViewById(R.id.cart_btn);
			cart_btn.setVisibility(View.GONE);

			cart_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent cartinIntent = new Intent(getContext(),
							MycartActivity.class);
					// CLEAR_TOP reuses an existing MycartActivity in the task and clears the
					// activities above it.
					cartinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cartinIntent.putExtra("mycartid", "1");
					startActivity(cartinIntent);

				}
			});

			cat_listview = (ListView) findViewById(R.id.cat_listview);
			btn_dropdown = (ImageView) findViewById(R.id.btn_dropdown);

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(getResources().getString(R.string.all_products));
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			layout_category = (RelativeLayout) findViewById(R.id.layout_category);
			cat_listview.setOnItemClickListener(this);

			layout_category.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Open branch: old rows are cleared and a fetch starts only when online and no
					// fetch is running; the list is shown later by Catgorylist.onPostExecute, not
					// here.
					if (cat_click) {

						categorylist.clear();

						cat_listview.clearAnimation();

						if (ConnectionDetector
								.isConnectingToInternet(getContext())) {
							if (objcategorylist == null) {
								objcategorylist = new Catgorylist();
								objcategorylist.execute();
							}

						} else {
							commonfunction.displaytoast(getApplicationContext(),
									getString(R.string.no_internet_connection));
						}
						// Set to false even when offline, so the next tap takes the close branch.
						cat_click = false;

					} else {

						// Close branch: restores the closed background colour and the down arrow
						// that onPostExecute replaced.
						cat_click = true;
						cat_listview.clearAnimation();
						Commonfunction.setLayoutAnim_slideup(cat_listview,
								getContext());
						layout_category.setBackgroundColor(getResources()
								.getColor(R.color.category_back_color));
						btn_dropdown
								.setImageDrawable(getResources().getDrawable(
										R.drawable.btn_dropdown));
					}

				}
			});
			
			Commonfunction.showUpdateDialog(getContext());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inflates the tab indicator with no parent, then sets its label and font.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		tv.setTypeface(Commonfunction.RobotoRegular(context));
		return view;
	}

	

	/**
	 * Returns the activity itself rather than the application context, because dialogs such as the
	 * ProgressDialog and the block alert need an activity window.
	 */
	private Context getContext() {
		return this;
	}

	@Override
	protected void onResume() {
		// Rebuilding here, not just in onCreate, refreshes the cart count and repeats the block
		// check each time the screen returns to the front.
		try {
			// set Leftmenu Adapter
			setLeftMenuAdapter();
			
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				new BlockDetails().execute();
			} else {
				commonfunction.displaytoast(getContext(),
						getString(R.string.no_internet_connection));
			}

			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call builds a new ListView and adapter for the drawer menu; redrawing the drawer on
	 * every scroll event keeps it in step with the list.
	 */
	public void setLeftMenuAdapter() {
		try {

			final ListView mList = new ListView(this);
			mAdapter = new AdminLeftmenuadapter(this, mMenuDrawer);
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
			mList.setBackgroundColor(getResources().getColor(
					R.color.leftmenu_bgcolor));
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(final AbsListView view,
						final int scrollState) {
				}

				@Override
				public void onScroll(final AbsListView view,
						final int firstVisibleItem,
						final int visibleItemCount, final int totalItemCount) {
					mMenuDrawer.invalidate();
				}
			});
			mMenuDrawer.setMenuView(mList);
			cartitem();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Counts the entries in the saved cart JSON array; a stored string that does not parse counts
	 * as an empty array. Example: two stored items give "2".
	 */
	private void cartitem() {

		String cart_array = mycartPreference.getCartArray();

		JSONArray cartarray;
		try {
			cartarray = new JSONArray(cart_array);
		} catch (JSONException e) {
			e.printStackTrace();
			cartarray = new JSONArray();
		}
		item_count.setText(String.valueOf(cartarray.length()));

	}

	/**
	 * Public with a single View parameter, the signature a layout onClick attribute requires; it
	 * opens or closes the drawer.
	 */
	public void click(View v) {

		try {
			mMenuDrawer.toggleMenu();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Looks up the tapped row, marks the list as closed, then restarts this screen with the row's
	 * id and name so every tab is rebuilt with the new filter. Picking the "All" row sends id "0",
	 * which turns back into "all".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			HashMap<String, String> categorydetail = new HashMap<String, String>();
			categorydetail = categorylist.get((int) id);
			category_id = categorydetail.get(Constant_strings.CATEGORY_ID);
			namecategory = categorydetail.get(Constant_strings.CATEGORY_NAME);
			productlist.clear();
			cat_click = true;
			cat_listview.clearAnimation();
			Commonfunction.setLayoutAnim_slideup(cat_listview,
					getContext());
			Intent allproIntent = new Intent(getContext(), AdminHomeScreen.class);
			allproIntent.putExtra("category_id", category_id);
			allproIntent.putExtra("category_name",namecategory);
			startActivity(allproIntent);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a progress dialog, posts the admin id to the category service off the UI thread, then
	 * builds the rows and adapter on the UI thread, because that step touches views.
	 */
	public class Catgorylist extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		String responcecode, jsonstr;
		HashMap<String, String> category = new HashMap<String, String>();
		JSONArray data;
		ProgressDialog dialog;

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

				// If the request throws, jsonObject stays null and onPostExecute only dismisses
				// the dialog.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						categoryurl, "POST", params);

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

				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");

					// Only response_code "1" counts as success; the synthetic "All" row with id
					// "0" goes in first so it can clear the filter.
					if (responcecode.equals("1")) {

						data = jsonObject.getJSONArray(Constant_strings.DATA);
						category = new HashMap<String, String>();
						category.put(Constant_strings.CATEGORY_ID, "0");
						category.put(Constant_strings.CATEGORY_NAME, "All");
						categorylist.add(category);

						// Each data entry needs both keys; a missing one makes getString throw, so
						// the catch below skips the adapter and the list stays closed.
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							String categoryid = c
									.getString(Constant_strings.CATEGORY_ID);
							String category_name = c
									.getString(Constant_strings.CATEGORY_NAME);

							category = new HashMap<String, String>();
							category.put(Constant_strings.CATEGORY_ID,
									categoryid);
							category.put(Constant_strings.CATEGORY_NAME,
									category_name);
							categorylist.add(category);
						}

						categoryAdapter = new DashCategoryAdapter(getContext(),
								categorylist);

						cat_listview.clearAnimation();
						cat_listview.setAdapter(categoryAdapter);
						Commonfunction.setLayoutAnim_slidedown(cat_listview,
								getContext());
						layout_category.setBackgroundColor(getResources()
								.getColor(R.color.category_tap_color));
						btn_dropdown
								.setImageDrawable(getResources().getDrawable(
										R.drawable.btn_dropdown_up));

						cat_listview.setOnItemClickListener(AdminHomeScreen.this);

					} else {
						// Any other response code ends with a toast and no list.
						Toast.makeText(AdminHomeScreen.this,
								"Category Not Found", Toast.LENGTH_LONG)
								.show();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the catch as well, so a failed fetch does not block later taps.
			objcategorylist = null;
		}
	}
	
	/**
	 * Posts the user type, user id, device type and device id to the block-details service with no
	 * progress dialog; any allow_login other than "1" leads to a forced logout.
	 */
	public class BlockDetails extends AsyncTask<Void, Void, Void> {
		
		 String allow_login;
		JSONObject jsonObject;
		

		@Override
		protected Void doInBackground(Void... args) {


			try {

				String blockdetailurl = getString(R.string.services)
						+ getString(R.string.get_block_details);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(
						"user_type", sessionPreferences.getUserType()));
				params.add(new BasicNameValuePair(
						"user_id", sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair(
						getString(R.string.device_type),
						getString(R.string.device_type_value)));
				params.add(new BasicNameValuePair("device_id",
						Commonfunction.getDeviceId(getContext())));

				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						blockdetailurl, "POST", params);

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

					// A response without allow_login makes getString throw, which the catch
					// swallows, so no alert is shown.
					allow_login = jsonObject.getString("allow_login");
					
					if (!allow_login.equals("1")) {

						// The dialog cannot be cancelled by back or by touching outside it, so OK
						// is the only way out, and OK logs out and finishes the screen.
						dialog_alert = new Dialog(getContext());
						dialog_alert.setCancelable(false);
						dialog_alert.setCanceledOnTouchOutside(false);
						dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog_alert.setContentView(R.layout.dialog_alert);

						alerttext = (TextView) dialog_alert
								.findViewById(R.id.responce_msg);
						alerttext
								.setText("Sorry!! You are blocked.If any query, Contact Us.");

						ok = (Button) dialog_alert.findViewById(R.id.btn_ok);

						dialog_alert.show();

						ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								dialog_alert.dismiss();
								
								sessionPreferences.logoutUser();
								finish();
							}
						});

					}

				} else {

					// A null response, left by a failed request, shows the slow-internet toast
					// instead of any block decision.
					commonfunction.displaytoast(getContext(),
							getString(R.string.internet_slow));

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
