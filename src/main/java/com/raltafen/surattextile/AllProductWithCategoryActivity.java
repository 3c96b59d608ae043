/*
 * Hosts a product browser with three tabs (All, Public, Private). Each tab runs its own activity
 * inside this ActivityGroup and is filtered by the category id from the launching intent, where
 * "0" or a missing id means all categories. Every resume rebuilds the left slide-out menu and the
 * cart counters, and asks the web service whether the user may still log in; if not, the user is
 * logged out and the screen closes. Tapping the category bar toggles a dropdown whose list is
 * fetched from the web service when it opens. Picking an entry relaunches this activity for that
 * category and finishes the current one, and the static cat_click flag tracks whether the dropdown
 * is closed.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.surattextile.adapter.DashCategoryAdapter;
import com.raltafen.surattextile.adapter.SubadminLeftmenuadapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.MyWholesalecartPreference;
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

public class AllProductWithCategoryActivity extends ActivityGroup implements
		OnItemClickListener {

	/**
	 * True while the category dropdown is closed: a bar tap then loads and opens it, while false
	 * makes the next tap close it. Because it is static, the value outlives this instance, which
	 * is why onItemClick sets it back to true before relaunching.
	 */
	public static boolean cat_click = true;
	/**
	 * Rows shown in the dropdown, each a map keyed by Constant_strings.CATEGORY_ID and
	 * CATEGORY_NAME. After a successful load, index 0 is always the synthetic "All" entry with id
	 * "0".
	 */
	public static ArrayList<HashMap<String, String>> categorylist;
	public static ListView cat_listview;
	HashMap<String, String> uservalue = new HashMap<String, String>();

	private TextView alerttext;
	private Dialog dialog_alert;
	private Button cart_btn;

	private RelativeLayout layout_category;
	private Button ok;
	private TextView item_count;
	private TextView item_count_wh;
	private TextView txtTitle;
	private MenuDrawer mMenuDrawer;
	private SubadminLeftmenuadapter mAdapter;
	/**
	 * Category this screen filters by, where "0" means all categories; in that case the tabs are
	 * given "all" instead of an id.
	 */
	private String category_id = "0";
	/**
	 * Category request in flight, or null when none is running. The bar-tap handler starts a
	 * request only while this is null, so quick repeated taps do not launch parallel loads.
	 */
	private Catgorylist objcategorylist = null;
	private String namecategory;
	private TextView cat_title,category_name;
	UsersessionmanagerPreferences sessionPreferences;
	MycartPreference mycartPreference;
	MyWholesalecartPreference myWholesalecartPreference;

	Commonfunction commonfunction;
	JSONParser jsonParser;
	DashCategoryAdapter categoryAdapter;
	ArrayList<HashMap<String, String>> productlist;
	ImageView btn_dropdown;
	TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			sessionPreferences = new UsersessionmanagerPreferences(
					getApplicationContext());
			mycartPreference = new MycartPreference(getApplicationContext());
			myWholesalecartPreference = new MyWholesalecartPreference(
					getApplicationContext());
			// The layout is set through the drawer rather than directly on the activity, and every
			// findViewById call below depends on this having run first.
			mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
			mMenuDrawer.setContentView(R.layout.activity_allproductwithcategory);
			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();

			// Extras sent by other screens forward straight to the wishlist, the catalog wishlist
			// or the cart. This screen is not finished and still builds itself underneath, so
			// backing out of those screens lands here.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("isSavelistScn")) {
					Intent intent = new Intent(getContext(),
							FavouriteProducts.class);
					intent.putExtra("Wishlistlogin", true);
					startActivity(intent);
				}
			}
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("isSavelistScnCatalog")) {
					Intent intent = new Intent(getContext(),
							FavouriteCatalogs.class);
					intent.putExtra("Wishlistlogincatalog", true);
					startActivity(intent);
				}
			}

			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("isMycartScn")) {
					Intent intent = new Intent(getContext(),
							MycartActivity2.class);
					intent.putExtra("isMycartScn", true);
					startActivity(intent);
				}
			}
			// The shared static list is replaced on every creation, so a relaunch from onItemClick
			// starts with no categories until the bar is tapped again.
			categorylist = new ArrayList<HashMap<String, String>>();
			productlist = new ArrayList<HashMap<String, String>>();

			cat_title = (TextView)findViewById(R.id.cat_title);
			category_name = (TextView)findViewById(R.id.category_name);

			item_count = (TextView) findViewById(R.id.item_count);
			item_count_wh = (TextView) findViewById(R.id.item_count_wh);

			// Tabs Initialization
			tabHost = (TabHost) findViewById(R.id.tabhost);
			// Passing the group's local activity manager is what lets the tabs below take Intents
			// as content, with each tab's activity running inside this group.
			tabHost.setup(this.getLocalActivityManager());
			tabHost.setup();

			// for All tab
			TabSpec allSpec = tabHost.newTabSpec("All");
			allSpec.setIndicator(createTabView(tabHost.getContext(), "All"));
			Intent allIntent = new Intent(this, AllProduct.class);

			// A missing extra is treated as "0". For example, when launched with no extras, all
			// three tabs get category_id "all" and the category label keeps its layout text.
			category_id = getIntent().getStringExtra("category_id");

			if (category_id == null)
				category_id = "0";

			if (category_id.equals("0")) {
				allIntent.putExtra("category_id", "all");
			} else {
				allIntent.putExtra("category_id", category_id);
				
				// Reached only for a specific category, so category_name is read here; cat_title
				// is shown only when that name equals "All", ignoring case.
				if (getIntent().getStringExtra("category_name").equalsIgnoreCase(
						"All")) {
					cat_title.setVisibility(View.VISIBLE);
				} else {
					cat_title.setVisibility(View.GONE);
				}
				category_name.setText(getIntent().getStringExtra("category_name"));
			}

			allSpec.setContent(allIntent);

			// for public tab

			TabSpec publicSpec = tabHost.newTabSpec("Public");
			publicSpec.setIndicator(createTabView(tabHost.getContext(), "Public"));
			Intent publicIntent = new Intent(this, PublicProducts.class);

			if (category_id.equals("0")) {
				publicIntent.putExtra("category_id", "all");
			} else {
				publicIntent.putExtra("category_id", category_id);
			}

			publicSpec.setContent(publicIntent);

			// ///Private Tab

			TabSpec privateSpec = tabHost.newTabSpec("Private");
			privateSpec
					.setIndicator(createTabView(tabHost.getContext(), "Private"));
			Intent privateIntent = new Intent(this, PrivateProducts.class);

			if (category_id.equals("0")) {
				privateIntent.putExtra("category_id", "all");
			} else {
				privateIntent.putExtra("category_id", category_id);
			}

			privateSpec.setContent(privateIntent);

			tabHost.addTab(allSpec);
			tabHost.addTab(publicSpec);
			tabHost.addTab(privateSpec);

			cart_btn = (Button) findViewById(R.id.cart_btn);
			layout_category = (RelativeLayout) findViewById(R.id.layout_category);
			cart_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent cartinIntent = new Intent(getContext(),
							MycartActivity2.class);
					// CLEAR_TOP reuses a cart activity already in the task, closing the activities
					// above it, instead of stacking another copy.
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
			cat_listview.setOnItemClickListener(this);
			layout_category.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// When closed, old rows are cleared and a fresh fetch starts, and the dropdown
					// opens only once that request succeeds in Catgorylist.onPostExecute. When
					// open, the list slides up and the closed-state colour and arrow come back.
					if (cat_click) {
						// Clearing before the fetch matters because onPostExecute appends to this
						// same list, so rows from an earlier load would otherwise appear twice.
						categorylist.clear();
						cat_listview.clearAnimation();
						if (ConnectionDetector
								.isConnectingToInternet(getContext())) {
							if (objcategorylist == null) {
								objcategorylist = new Catgorylist();
								objcategorylist.execute();
							}

						} else {
							commonfunction
									.displaytoast(
											getApplicationContext(),
											getString(R.string.no_internet_connection));
						}
					} else {
						cat_click = true;
						cat_listview.clearAnimation();
						Commonfunction
								.setLayoutAnim_slideup(cat_listview,
										getContext());
						layout_category
								.setBackgroundColor(getResources()
										.getColor(
												R.color.category_back_color));
						btn_dropdown
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.btn_dropdown));
					}
				}
			});

			// check for New version is available or not
			Commonfunction.showUpdateDialog(getContext());

		} catch (Exception e) {
			// A failure anywhere above is only logged, and setup stops at the failing step.
			e.printStackTrace();
		}

	}

	/**
	 * Inflates the tab indicator from tabs_bg without a parent, leaving the TabHost to attach it,
	 * and sets the label in the Roboto regular typeface.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);

		tv.setTypeface(Commonfunction.RobotoRegular(context));
		return view;
	}

	@Override
	protected void onResume() {
		// Runs on first display and on every return to this screen. Rebuilding the menu and cart
		// counts here makes changes from other screens show up, and the block check repeats each
		// time.
		try {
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
	
	
	public void setLeftMenuAdapter() {
		try {
			// Each call builds a new ListView and adapter and installs them as the drawer's menu
			// view, replacing the previous one.
			ListView mList = new ListView(this);
			mAdapter = new SubadminLeftmenuadapter(this, mMenuDrawer);
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
			mList.setBackgroundColor(getResources().getColor(
					R.color.leftmenu_bgcolor));
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Redrawing the drawer on every scroll keeps it in step with the moving menu
					// list.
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
	 * The counters are the lengths of the JSON arrays stored by the retail and wholesale cart
	 * preferences; for example, a stored array with two objects shows "2". If either string fails
	 * to parse, both counters fall back to 0, because both arrays are reset together in the catch.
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

	public void click(View v) {
		try {
			// Opens the drawer when it is closed and closes it when it is open.
			mMenuDrawer.toggleMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* checks with the web service whether the user is blocked */
	public class BlockDetails extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the background thread and read on the UI thread. It stays null when the
		 * request throws, and onPostExecute then reports a slow connection.
		 */
		JSONObject jsonObject;
		String allow_login;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String blockdetailurl = getString(R.string.services)
						+ getString(R.string.get_block_details);
				List<NameValuePair> blockdetailList = new ArrayList<NameValuePair>();
				blockdetailList.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				blockdetailList.add(new BasicNameValuePair("user_id",
						sessionPreferences.getUserId()));
				blockdetailList.add(new BasicNameValuePair(
						getString(R.string.device_type),
						getString(R.string.device_type_value)));
				blockdetailList.add(new BasicNameValuePair("device_id",
						Commonfunction.getDeviceId(getContext())));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						blockdetailurl, "POST", blockdetailList);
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
					allow_login = jsonObject.getString("allow_login");
					// Any value other than the string "1" is treated as blocked. A missing
					// allow_login key throws into the catch and is only logged, so no dialog
					// appears.
					if (!allow_login.equals("1")) {
						// dialog for alert
						dialog_alert = new Dialog(getContext());
						dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog_alert.setContentView(R.layout.dialog_ios);
						Window w = dialog_alert.getWindow();
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(w.getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						w.setAttributes(lp);
						w.setBackgroundDrawableResource(android.R.color.transparent);
						TextView txtmsg = (TextView) dialog_alert
								.findViewById(R.id.text_msg);
						txtmsg.setText("Sorry!! You are blocked.If any query, Contact Us.");
						final Button btn_ok = (Button) dialog_alert
								.findViewById(R.id.btn_ok);
						btn_ok.setVisibility(View.VISIBLE);
						// Back and taps outside do not close it, so only OK below ends it.
						dialog_alert.setCancelable(false);
						dialog_alert.show();

						btn_ok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog_alert.dismiss();
								// The session is cleared before finishing, so the next launch
								// starts logged out.
								sessionPreferences.logoutUser();
								finish();
							}
						});
					}
				} else {
					commonfunction.displaytoast(getContext(),
							getString(R.string.internet_slow));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the activity itself rather than the application context, so dialogs built from the
	 * inner classes get a window-bearing context.
	 */
	private Context getContext() {
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
		try {
			HashMap<String, String> categorydetail = new HashMap<String, String>();
			// The row id, not the position, indexes categorylist, so the adapter's ids must equal
			// list positions. For example, id 0 is the "All" entry, which relaunches with
			// category_id "0" and therefore shows all products.
			categorydetail = categorylist.get((int) id);
			category_id = categorydetail.get(Constant_strings.CATEGORY_ID);
			namecategory = categorydetail.get(Constant_strings.CATEGORY_NAME);
			productlist.clear();
			// Reset here because the flag is static and the new instance must treat the next tap
			// as opening the dropdown.
			cat_click = true;
			cat_listview.clearAnimation();
			Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
			Intent allproIntent = new Intent(getContext(),
					AllProductWithCategoryActivity.class);
			allproIntent.putExtra("category_id", category_id);
			allproIntent.putExtra("category_name", namecategory);            

			startActivity(allproIntent);
			// Finishing after starting the new instance keeps a single copy of this screen on the
			// stack across category changes.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* loads the category list from the web service */
	public class Catgorylist extends AsyncTask<Void, Void, Void> {
		/**
		 * Reply parsed in the background, which stays null if the request throws.
		 */
		JSONObject jsonObject;
		JSONArray data;
		String jsonstr, responcecode;
		HashMap<String, String> category = new HashMap<String, String>();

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
		protected Void doInBackground(Void... arg0) {
			try {
				String categoryurl = getString(R.string.services)
						+ getString(R.string.get_category_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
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
			try {
				// The spinner is dismissed first, so it goes away whether the reply succeeds,
				// fails or is null.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					// Only a response_code of "1" fills the list. For example, three categories
					// returned give four rows, with "All" first at index 0 and id "0".
					if (responcecode.equals("1")) {
						data = jsonObject.getJSONArray(Constant_strings.DATA);
						category = new HashMap<String, String>();
						category.put(Constant_strings.CATEGORY_ID, "0");
						category.put(Constant_strings.CATEGORY_NAME, "All");
						categorylist.add(category);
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
						// The adapter is rebuilt around the same shared list on each successful
						// load.
						categoryAdapter = new DashCategoryAdapter(getContext(),
								categorylist);
						cat_listview.clearAnimation();
						cat_listview.setAdapter(categoryAdapter);
						Commonfunction.setLayoutAnim_slidedown(cat_listview,
								getContext());
						// The tapped colour and upward arrow mark the open state that the bar-tap
						// handler later reverses.
						layout_category.setBackgroundColor(getResources()
								.getColor(R.color.category_tap_color));
						btn_dropdown.setImageDrawable(getResources()
								.getDrawable(R.drawable.btn_dropdown_up));
						cat_click = false; // open only once the dropdown shows
					} else {
						Toast.makeText(AllProductWithCategoryActivity.this,
								"Category Not Found", Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reset outside the try so that even a failed parse lets the next bar tap start a new
			// request.
			objcategorylist = null;
		}
	}
}
