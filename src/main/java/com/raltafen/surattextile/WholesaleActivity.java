/*
 * Shows a paged list of wholesale catalogs with a left slide-out menu, a category drop-down, a
 * search box and a cart button. onCreate wires the views and starts Cataloglist, which posts to
 * the catalog service and fills the static cataloglist that WhLazyAdapter displays.
 * LoadMoreDataTask appends the next page, using the current row count as the offset, and
 * PullToRefreshDataTask clears the rows and reloads page zero. The first tap on the category bar
 * runs Catgorylist, which opens the drop-down when the fetch succeeds; picking a category sets
 * category_id and reloads the catalog. cat_click records whether the drop-down is closed, and
 * while it is open onTouch consumes touches on the product list. onResume picks one of three menu
 * adapters by login state and user type, and each of them refreshes the two cart counters.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.raltafen.surattextile.adapter.DashCategoryAdapter;
import com.raltafen.surattextile.adapter.WhLazyAdapter;
import com.raltafen.surattextile.adapter.WhadminLeftmenuadapter;
import com.raltafen.surattextile.adapter.Whleftmenuadapter;
import com.raltafen.surattextile.adapter.WhsubadminLeftmenuadapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.MyWholesalecartPreference;
import com.raltafen.surattextile.utils.MycartPreference;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.net.URL;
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

@SuppressWarnings("deprecation")
public class WholesaleActivity extends Activity implements AdapterView.OnItemClickListener,View.OnTouchListener{
	/**
	 * Hosts the activity's content view and, after onResume, one of the three left-menu lists;
	 * scrolling any of those lists invalidates it.
	 */
	private MenuDrawer mMenuDrawer;
	private Whleftmenuadapter mAdapter;
	private TextView txtTitle,category_name;
	private PullAndLoadListView wholesale_product_listview = null;
	private ListView cat_listview;
	private ImageView btn_dropdown;
	/**
	 * Category sent as cat_id by every catalog request. It starts as "0", which is sent as "all",
	 * and it is replaced when a row of the category drop-down is picked.
	 */
	String category_id="0";
	/**
	 * Raw image name of the row parsed last, copied into that row's "img_name" key.
	 */
	private String imgname;
	/**
	 * Encoded image URL of the row parsed last; each row stores its own copy under CATALOG_IMAGE.
	 */
	String finalurl;
	private Button cart_btn;
	private DashCategoryAdapter categoryAdapter;
	AutoCompleteTextView edit_search;
	/**
	 * Created in Cataloglist.onPostExecute over cataloglist; the search watcher, load more and
	 * refresh all work through it afterwards.
	 */
	WhLazyAdapter lazyAdapter;
	boolean firstclick = true;
	boolean secondclick = false;
	/**
	 * Non-null while a load-more task runs. onLoadMore starts no second one, and onRefresh starts
	 * no refresh, until onPostExecute sets it back to null.
	 */
	private LoadMoreDataTask objectloadmoredatatask = null;
	private PullToRefreshDataTask objectpulltorefresh = null;
	JSONParser jsonParser;
	Commonfunction commonfunction;
	/**
	 * Last parsed DATA array, shared by all four tasks; each task overwrites it before reading it.
	 */
	JSONArray data = null;
	AlertDialog alert;
	AlertDialog.Builder alertdiaBuilder;
	Dialog categorydialog;
	RelativeLayout layout_category;
	UsersessionmanagerPreferences sessionPreferences;
	MycartPreference mycartPreference;
	MyWholesalecartPreference myWholesalecartPreference;
	private TextView item_count,item_count_wh;
	private WhsubadminLeftmenuadapter whsubadminLeftmenuadapter;
	private WhadminLeftmenuadapter whadminLeftmenuadapter;
	ListView categorylistview;
	/**
	 * Shown when the first catalog request answers with a response code other than "1", and hidden
	 * when it answers "1".
	 */
	public static TextView no_product_found;
	/**
	 * True while the category drop-down is closed. It turns false on the tap that opens the
	 * drop-down and turns true again when a category is picked, when the bar is tapped again, or
	 * when a product row is tapped.
	 */
	private boolean cat_click = true;
	/**
	 * Non-null while the matching task runs; the click handlers start a new task only when it is
	 * null. Each task sets it back to null at the end of onPostExecute.
	 */
	private Cataloglist objdashboarcatalog = null;
	private Catgorylist objcategorylist = null;
	/**
	 * Rows of the category drop-down, with "All" always first; onItemClick indexes it by the row
	 * id.
	 */
	ArrayList<HashMap<String,String>> categorylist;
	/**
	 * Static list of catalog rows, each a map of id, name, rate, code, image URL, description,
	 * tag, product count and "img_name". Its size is the offset sent for the next page.
	 */
	public static ArrayList<HashMap<String,String>> cataloglist; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The content layout is set through the drawer rather than directly on the activity,
			// and the drawer sits behind the content on the left.
			mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, 0);
			mMenuDrawer.setContentView(R.layout.whdashboard);
			sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
			mycartPreference=new MycartPreference(getApplicationContext());
			myWholesalecartPreference = new MyWholesalecartPreference(getApplicationContext());
			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();
			// cataloglist is static, so the new list made here replaces any list an earlier
			// instance of this screen left behind.
			categorylist = new ArrayList<HashMap<String,String>>();
			cataloglist = new ArrayList<HashMap<String,String>>();

			// Menu Item View(Initialization)
			initcomponent();

			//hide the keyboard once a suggestion is picked
			edit_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				}
			});


			//------------------------- Item Find -----------------------------//

			category_name= (TextView) findViewById(R.id.category_name);
			category_name.setText("All");
			item_count = (TextView)findViewById(R.id.item_count);
			item_count_wh = (TextView)findViewById(R.id.item_count_wh);
			// A logged-in user of type "1" gets no cart button and no counters. cartitem still
			// writes into the hidden counters.
			if (sessionPreferences.getUserLogin()) {
				if (sessionPreferences.getUserType().equalsIgnoreCase("1")) {
					item_count.setVisibility(View.GONE);
					item_count_wh.setVisibility(View.GONE);
					cart_btn.setVisibility(View.GONE);
				}
			}
			//click on mycart button
			cart_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the cart screen and passes mycartid "1" as an extra.
					Intent cartinIntent = new Intent(getContext(), MycartActivity2.class);
					cartinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cartinIntent.putExtra("mycartid", "1");
					startActivity(cartinIntent);
				}
			});

			//Get Text From Edittext
			edit_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Filters the displayed catalog rows by the whole current text each time it
					// changes; any exception from filtering is printed and ignored.
					try {
						if (!lazyAdapter.isEmpty()
								&& edit_search.getText().toString().trim().length() >= 0) {
							lazyAdapter.getFilter().filter(
									edit_search.getText()
									.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});


			//show suggestions from the first character
			edit_search.setThreshold(0);

			//------------------------Category List

			cat_listview = (ListView) findViewById(R.id.cat_listview);


			//------------------------Click With Categoy BTN
			layout_category.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// First tap with the drop-down closed: clear the old categories and fetch them
					// again. Catgorylist opens the drop-down only when the fetch succeeds.
					// cat_click turns false even when offline or when a fetch is already running,
					// so the next tap takes the close branch.
					if (cat_click) {
						categorylist.clear();
						cat_listview.clearAnimation();
						if(ConnectionDetector.isConnectingToInternet(getContext()))
						{
							if(objcategorylist==null)
							{
								objcategorylist = new Catgorylist();
								objcategorylist.execute();
							}
						}else{commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));}
						cat_click = false;
					}
					else
					{
						// Second tap: slide the list up and restore the bar's closed colour and
						// down arrow.
						cat_click = true;
						cat_listview.clearAnimation();
						Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());	
						layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
						btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
					}

				}
			});


			//----------------------- Get Catalog List
			wholesale_product_listview = (PullAndLoadListView) findViewById(R.id.wholesale_product_list);
			wholesale_product_listview.setDividerHeight(0);
			// Touches on the product list go to onTouch, which consumes them while the category
			// drop-down is open.
			wholesale_product_listview.setOnTouchListener(this);

			if(ConnectionDetector.isConnectingToInternet(getContext()))
			{
				// Requests the first page (offset 0) for the current category, unless a catalog
				// task is already running.
				if(objdashboarcatalog==null)
				{
					objdashboarcatalog = new Cataloglist();
					objdashboarcatalog.execute();
				}
			}else{commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));}
			//--Pulltorefresh
			wholesale_product_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// A refresh starts only while no load-more task is running, so the two never
					// clear and append to cataloglist at the same time. When offline, or while a
					// page is loading, onRefreshComplete resets the pull header.
					if (objectloadmoredatatask == null) {
						if (ConnectionDetector.isConnectingToInternet(getContext())) {
							objectpulltorefresh = new PullToRefreshDataTask();
							objectpulltorefresh.execute();
						} else {
							wholesale_product_listview.onRefreshComplete();
							commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));
						}
					} else {
						wholesale_product_listview.onRefreshComplete();
					}
				}
			});

			//--Load more, only while no search text is entered
			wholesale_product_listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					if (edit_search.getText().toString().trim().length() == 0) {
						// A load-more event that arrives while one runs is ignored without
						// resetting the footer; the running task resets it when it finishes.
						if (objectloadmoredatatask == null) {
							if (ConnectionDetector.isConnectingToInternet(getContext())) {
								objectloadmoredatatask = new LoadMoreDataTask();
								objectloadmoredatatask.execute();
							} else {
								wholesale_product_listview.onLoadMoreComplete();
								commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));
							}
						}
					} else {
						wholesale_product_listview.onLoadMoreComplete();
					}
				}
			});

			//----------------------- Get Catalog List end


			Commonfunction.showUpdateDialog(getContext());

		} catch (Exception e) {
			// Any failure during setup is printed, and every setup step after the failing one is
			// skipped.
			e.printStackTrace();
		}
	}




	//----------------------------------------------------------Mapping Of Ui Design
	private void initcomponent() {
		//Header
		cart_btn=(Button)findViewById(R.id.cart_btn);
		//Category
		layout_category = (RelativeLayout) findViewById(R.id.layout_category);
		// Static field, so it is reachable through the class as well as through this instance.
		no_product_found = (TextView) findViewById(R.id.no_product_found);
		btn_dropdown = (ImageView) findViewById(R.id.btn_dropdown);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Wholesale");
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		//Search Box
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);

	}

	/**
	 * Returns the activity itself, used as the Context for dialogs, intents and adapters.
	 */
	public Context getContext() {
		return this;
	}

	@Override
	protected void onResume() {
		try {
			// Rebuilds the left menu on every resume. A logged-in user of type "2" gets the
			// sub-admin menu, any other logged-in user gets the admin menu, and a guest gets the
			// plain menu. Each setter also refreshes the cart counters, so counts changed on other
			// screens show on return.
			if(sessionPreferences.getUserLogin())
			{
				
				if(sessionPreferences.getUserType().equalsIgnoreCase("2"))
				{
					setWhSubadminLeftMenuAdapter();
				}
				else
				{
					setWhAdminLeftMenuAdapter();
				}
			}
			else
			{
				setWhLeftMenuAdapter();
			}
			super.onResume();
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	public void setWhLeftMenuAdapter() 
	{
		try {

			// A new ListView is built on each call and replaces the drawer's current menu view.
			final ListView mList = new ListView(this);
			mAdapter = new Whleftmenuadapter(this,mMenuDrawer);
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
			mList.setBackgroundColor(getResources().getColor(R.color.leftmenu_bgcolor));

			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// Redraws the drawer on every scroll callback so the drawer is repainted as
					// the menu list moves.
					mMenuDrawer.invalidate();
				}
			});
			mMenuDrawer.setMenuView(mList);


			cartitem();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void setWhAdminLeftMenuAdapter() 
	{
		try {
			final ListView mList = new ListView(this);
			// Same setup as setWhLeftMenuAdapter, but with the admin menu adapter.
			whadminLeftmenuadapter=new WhadminLeftmenuadapter(this,mMenuDrawer);
			mList.setAdapter(whadminLeftmenuadapter);
			mList.setDividerHeight(0);
			mList.setBackgroundColor(getResources().getColor(R.color.leftmenu_bgcolor));

			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					mMenuDrawer.invalidate();
				}
			});
			mMenuDrawer.setMenuView(mList);

			cartitem();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setWhSubadminLeftMenuAdapter() 
	{
		try {
			final ListView mList = new ListView(this);
			// Same setup as setWhLeftMenuAdapter, but with the sub-admin menu adapter.
			whsubadminLeftmenuadapter=new WhsubadminLeftmenuadapter(this,mMenuDrawer);
			mList.setAdapter(whsubadminLeftmenuadapter);
			mList.setDividerHeight(0);
			mList.setBackgroundColor(getResources().getColor(R.color.leftmenu_bgcolor));

			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					mMenuDrawer.invalidate();
				}
			});

			mMenuDrawer.setMenuView(mList);

			cartitem();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/* To show cart item count*/

	private void cartitem() {
		// Counts the entries of the retail and wholesale cart JSON arrays kept in preferences. If
		// either string fails to parse, both counters show 0. Example: a stored wholesale array of
		// three objects shows "3".
		String cart_array=mycartPreference.getCartArray();
		String wholesale_cart_array=myWholesalecartPreference.getCartArray();
		JSONArray cartarray,wholesalearray;
		try {
			cartarray = new JSONArray(cart_array);
			wholesalearray = new JSONArray(wholesale_cart_array);
		} catch (JSONException e) {
			e.printStackTrace();
			cartarray=new JSONArray();
			wholesalearray=new JSONArray();
		}                                 

		// Relies on item_count and item_count_wh, which onCreate looks up before onResume runs.
		item_count.setText(String.valueOf(cartarray.length()));	
		item_count_wh.setText(String.valueOf(wholesalearray.length()));	
	}
	//--------------------------------- Toggel
	public void click(View v) {
		try {
			// Public, with a single View parameter, the signature android:onClick needs; each call
			// opens a closed drawer or closes an open one.
			mMenuDrawer.toggleMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//----------- Get Indivisual Click In Listview

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Both the category drop-down and the product list send their clicks here; the parent view
		// id tells the two apart.
		switch (parent.getId()) 
		{
		case R.id.cat_listview:
			try {
				// Clearing the search text also runs the text watcher with an empty string.
				edit_search.setText("");
				HashMap<String, String> categorydetail = null;
				// The row id is used as an index into categorylist, where index 0 is the "All"
				// row. That row's CATEGORY_ID is the literal "0", the same object the field starts
				// with, so the requests below send cat_id=all for it.
				categorydetail = categorylist.get((int)id);
				category_id = categorydetail.get(Constant_strings.CATEGORY_ID);
				category_name.setText(categorydetail.get(Constant_strings.CATEGORY_NAME));
				try {

					cat_click = true;
					cat_listview.clearAnimation();
					Commonfunction.setLayoutAnim_slideup(cat_listview,this);	
					btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
					layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
					// Emptying the shared list first makes the new task's rows replace the old
					// category's rows, because Cataloglist appends to the list.
					cataloglist.clear();
					new Cataloglist().execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			break; 
		case R.id.wholesale_product_list:
			try {
				// With the drop-down closed, a row tap opens the catalog detail. With it open, the
				// tap only closes the drop-down.
				if (cat_click) {
					Intent catalog_detailintent = new Intent(getContext(),
							CatalogDetailActivity.class);
					catalog_detailintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					catalog_detailintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Details come from the static WhLazyAdapter.items list, indexed by the row
					// id, not from cataloglist.
					catalog_detailintent.putExtra("catalog_id",WhLazyAdapter.items.get((int)id).get(Constant_strings.CATALOG_ID));
					catalog_detailintent.putExtra("catalog_name",WhLazyAdapter.items.get((int)id).get(Constant_strings.CATALOG_NAME));
					catalog_detailintent.putExtra("rate", WhLazyAdapter.items.get((int)id).get(Constant_strings.RATE));
					catalog_detailintent.putExtra("code", WhLazyAdapter.items.get((int)id).get(Constant_strings.CODE));
					catalog_detailintent.putExtra("cdesc", WhLazyAdapter.items.get((int)id).get(Constant_strings.CDESC));
					catalog_detailintent.putExtra("tag", WhLazyAdapter.items.get((int)id).get(Constant_strings.TAG));
					catalog_detailintent.putExtra("product_count", WhLazyAdapter.items.get((int)id).get(Constant_strings.PRODUCT_COUNT));
					// finalurl carries the raw image name and finalurl2 the thumbnail URL built in
					// the task.
					catalog_detailintent.putExtra("finalurl", WhLazyAdapter.items.get((int)id).get("img_name"));
					catalog_detailintent.putExtra("finalurl2", WhLazyAdapter.items.get((int)id).get(Constant_strings.CATALOG_IMAGE));

					startActivity(catalog_detailintent);
				}

				else
				{
					cat_listview.clearAnimation();
					Commonfunction.setLayoutAnim_slideup(cat_listview,this);	
					btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
					layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
					cat_click = true;
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			break;
		default:
			break;
		} 
	}



	//---------------------------for catalog list in background thread
	public class Cataloglist extends AsyncTask<Void,Void,Void>
	{
		ProgressDialog pdialog;
		String jsonstr,responcecode;
		JSONObject jsonObject;
		List<NameValuePair> params ;
		// Get Product URl
		String producturl;

		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// A progress dialog with the indeterminate flag false covers the load;
				// onPostExecute dismisses it.
				pdialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message),false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try 
			{

				// Always asks for the first page. start_limit is 0 here, while LoadMoreDataTask
				// sends the current list size.
				producturl=getString(R.string.services)+getString(R.string.get_catalog_list_front);

				// Building Parameters

				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("start_limit","0"));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));

				// is_login=1 is sent only for a logged-in session; guests send no is_login
				// parameter.
				if (sessionPreferences.getUserLogin()) {
					params.add(new BasicNameValuePair("is_login",
							"1"));


				}					
				// The field's starting value and the "All" row both hold the literal "0", so both
				// send cat_id=all; any other category sends its own id.
				if(category_id=="0"){
					params.add(new BasicNameValuePair("cat_id","all"));
				}else{params.add(new BasicNameValuePair("cat_id",category_id));}

				// If the reply is null, jsonstr stays null, and onPostExecute only dismisses the
				// dialog and clears the task field.
				jsonstr = jsonParser.makeHttpRequestReturnString(producturl, "POST",params);
				if (jsonstr != null)
				{
					jsonObject = new JSONObject(jsonstr);
					if (jsonObject != null) {
						// getString throws when response_code is missing; the catch then leaves
						// responcecode null.
						responcecode = jsonObject.getString("response_code");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try 
			{
				pdialog.dismiss();

				if (jsonstr != null) 
				{
					if (jsonObject == null) 
					{
						commonfunction.displaytoast(getApplicationContext(),"No product Found");
					} 
					else 
					{
						// Only code "1" adds rows. Any other code shows the no-product label but
						// still sets a new adapter over the current list.
						if(responcecode.equals("1"))
						{
							no_product_found.setVisibility(View.GONE);
							wholesale_product_listview.setVisibility(View.VISIBLE);

							data = jsonObject.getJSONArray(Constant_strings.DATA);
							// Rows are appended, so a caller that wants a fresh list empties
							// cataloglist before starting this task.
							for (int i = 0; i < data.length(); i++) 
							{
								JSONObject c = data.getJSONObject(i);
								// Storing each json item in variable

								String catalog_id = c.getString(Constant_strings.CATALOG_ID);
								String catalog_name = c.getString(Constant_strings.CATALOG_NAME);
								String rate = c.getString(Constant_strings.RATE);
								String code = c.getString(Constant_strings.CODE);
								String catalog_image = c.getString(Constant_strings.CATALOG_IMAGE);
								String cdesc = c.getString(Constant_strings.CDESC);
								String tag = c.getString(Constant_strings.TAG);
								String product_count = c.getString(Constant_strings.PRODUCT_COUNT);

								imgname = catalog_image; 

								String projectrealpath;

								// A non-empty image name goes through the thumbnail path with a
								// fixed query suffix. An empty name leaves only the catalog image
								// folder path.
								if(catalog_image.length()>0){
									String product_image = getString(R.string.thumb_img_path) + getString(R.string.catalogimg_path) + catalog_image+"&x=300&y=300&q=100&f=0";
									projectrealpath=product_image;
								}else{
									String product_image = getString(R.string.catalogimg_path) + catalog_image;
									projectrealpath=product_image;
								}




								@SuppressWarnings("deprecation")
								URL url = new URL(projectrealpath.replaceAll(" ", "%20"));

								finalurl=url.toString();


								HashMap<String, String> productdetail = new HashMap<String, String>();
								// adding each child node to HashMap key => value
								productdetail.put(Constant_strings.CATALOG_ID, catalog_id);
								productdetail.put(Constant_strings.CATALOG_NAME, catalog_name);
								productdetail.put(Constant_strings.RATE, rate);
								productdetail.put(Constant_strings.CODE, code);
								productdetail.put(Constant_strings.CATALOG_IMAGE,finalurl);
								productdetail.put(Constant_strings.CDESC, cdesc);
								productdetail.put(Constant_strings.TAG, tag);
								productdetail.put(Constant_strings.PRODUCT_COUNT, product_count);
								// img_name keeps the raw name, while CATALOG_IMAGE holds the built
								// URL.
								productdetail.put("img_name", imgname);
								cataloglist.add(productdetail);
							}
						}
						else
						{
							no_product_found.setVisibility(View.VISIBLE);
						}

						// Each run sets a new adapter over the same shared static list and routes
						// product row clicks to onItemClick.
						lazyAdapter = new WhLazyAdapter(getContext(),R.layout.whproduct_list_item,cataloglist);
						wholesale_product_listview.setAdapter(lazyAdapter);
						lazyAdapter.notifyDataSetChanged();
						wholesale_product_listview.setOnItemClickListener(WholesaleActivity.this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after every outcome, including exceptions, so a later request can start.
			objdashboarcatalog=null;
		}
	}

	//---------------------------for catalog category list in background thread
	public class Catgorylist extends AsyncTask<Void,Void,Void>
	{
		ProgressDialog pdialog;
		String jsonstr,responcecode;
		JSONObject jsonObject;
		HashMap<String,String> category = new HashMap<String, String>();
		protected void onPreExecute() {
//			Before Getting RespoNCe ProgressDialog
			super.onPreExecute();
			try {
				// Same kind of progress dialog as Cataloglist; onPostExecute dismisses it.
				pdialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message),false);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try 
			{
//				CATEGORY URL
				String categoryurl = getString(R.string.services)+getString(R.string.get_category_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The category request sends only the admin id, with no category or paging
				// parameters.
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));

				jsonstr = jsonParser.makeHttpRequestReturnString(categoryurl,"POST", params);
				// Parsing fails on a null or non-JSON reply. jsonObject then stays null, and
				// onPostExecute shows the slow-internet toast.
				jsonObject = new JSONObject(jsonstr);

				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try
			{
				pdialog.dismiss();

				if(jsonObject==null)
				{
					commonfunction.displaytoast(getApplicationContext(),getString(R.string.internet_slow));
				}
				else
				{
					if (responcecode.equals("1"))
					{
						data = jsonObject.getJSONArray(Constant_strings.DATA);
						// The "All" row with id "0" is added before the server rows, so a reply of
						// n categories gives n+1 entries, with "All" at index 0.
						category = new HashMap<String, String>();
						category.put(Constant_strings.CATEGORY_ID, "0");
						category.put(Constant_strings.CATEGORY_NAME, "All");
						categorylist.add(category);
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);

							// Storing each json item in variable

							String categoryid = c.getString(Constant_strings.CATEGORY_ID);
							String category_name = c.getString(Constant_strings.CATEGORY_NAME);
							category = new HashMap<String, String>();
							category.put(Constant_strings.CATEGORY_ID, categoryid);
							category.put(Constant_strings.CATEGORY_NAME, category_name);
							categorylist.add(category);

						}

						// The drop-down opens here rather than in the click handler, so it opens
						// only after a successful fetch. The bar switches to its tapped colour and
						// up arrow.
						categoryAdapter = new DashCategoryAdapter(getContext(), categorylist);
						cat_listview.clearAnimation();
						cat_listview.setAdapter(categoryAdapter);
						Commonfunction.setLayoutAnim_slidedown(cat_listview,getContext());
						layout_category.setBackgroundColor(getResources().getColor(R.color.category_tap_color));
						btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown_up));
						cat_listview.setOnItemClickListener(WholesaleActivity.this);

					}else
					{
						// On any other code the drop-down stays closed while cat_click is already
						// false, so the next bar tap takes the close branch.
						Toast.makeText(WholesaleActivity.this,"Category Not Found", Toast.LENGTH_LONG).show();
					}
				}
				
				
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Cleared after every outcome so the next bar tap can fetch again.
			objcategorylist = null;
		}
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so the list's own touch handling does not run while
		// the drop-down is open.
		if (!cat_click) 
		{
			return true;
		}else				
		{
			return false;
		}
	}

	//---------------------------------------------Load More Data(on Scroll Down Data ADD Time Use Load More Data)

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> 
	{
		String jsonstr,responcecode;
		JSONObject jsonObject;
		List<NameValuePair> params ;
		@Override
		protected Void doInBackground(Void... arg0)
		{
			try
			{
				String loadmoreurl = getString(R.string.services)+ getString(R.string.get_catalog_list_front);

				params = new ArrayList<NameValuePair>();
				// The offset is the current row count: with 20 rows loaded, start_limit=20 asks
				// the server for the rows after them.
				params.add(new BasicNameValuePair("start_limit", String.valueOf(cataloglist.size())));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));

				if (sessionPreferences.getUserLogin()) {
					params.add(new BasicNameValuePair("is_login",
							"1"));

				}

				if (category_id=="0")
				{

					params.add(new BasicNameValuePair("cat_id","all"));
				}
				else
				{
					params.add(new BasicNameValuePair("cat_id",category_id));
				}

				// A task cancelled before the request resets the footer and sends nothing.
				if (isCancelled()) 
				{
					wholesale_product_listview.onLoadMoreComplete();
				}
				else
				{
					jsonstr = jsonParser.makeHttpRequestReturnString(loadmoreurl,"POST", params);
					if (jsonstr != null)
					{
						jsonObject = new JSONObject(jsonstr);
						if (jsonObject != null) {
							responcecode = jsonObject.getString("response_code");
						}
					}
				}

			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try 
			{
				if (jsonstr != null) 
				{
					if(jsonObject==null)
					{
						commonfunction.displaytoast(getApplicationContext(),"No Product Found");
						wholesale_product_listview.onLoadMoreComplete();

					}
					else
					{
						if(responcecode.equals("1"))
						{
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							// old is the row count before appending. The selection moves to index
							// old-1, the last row that was already there: with 20 old rows, row
							// 19.
							int old = cataloglist.size();
							for (int i = 0; i < data.length(); i++) 
							{

								JSONObject c = data.getJSONObject(i);
								// Storing each json item in variable
								String catalog_id = c.getString(Constant_strings.CATALOG_ID);
								String catalog_name = c.getString(Constant_strings.CATALOG_NAME);
								String rate = c.getString(Constant_strings.RATE);
								String code = c.getString(Constant_strings.CODE);
								String catalog_image = c.getString(Constant_strings.CATALOG_IMAGE);
								String cdesc = c.getString(Constant_strings.CDESC);
								String tag = c.getString(Constant_strings.TAG);
								String product_count = c.getString(Constant_strings.PRODUCT_COUNT);

								imgname = catalog_image; 
								String projectrealpath;
								if(catalog_image.length()>0){
									String product_image = getString(R.string.thumb_img_path) + getString(R.string.catalogimg_path) + catalog_image+"&x=300&y=300&q=100&f=0";
									projectrealpath=product_image;
								}else{
									String product_image = getString(R.string.catalogimg_path) + catalog_image;
									projectrealpath=product_image;
								}
								URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
								finalurl=url.toString();
								HashMap<String, String> productdetail = new HashMap<String, String>();

								// adding each child node to HashMap key => value
								productdetail.put(Constant_strings.CATALOG_ID, catalog_id);
								productdetail.put(Constant_strings.CATALOG_NAME, catalog_name);
								productdetail.put(Constant_strings.RATE, rate);
								productdetail.put(Constant_strings.CODE, code);
								productdetail.put(Constant_strings.CATALOG_IMAGE,finalurl);
								productdetail.put(Constant_strings.CDESC, cdesc);
								productdetail.put(Constant_strings.TAG, tag);
								productdetail.put(Constant_strings.PRODUCT_COUNT, product_count);

								productdetail.put("img_name", imgname);
								cataloglist.add(productdetail);
							} 
							lazyAdapter.addAll(cataloglist);
							wholesale_product_listview.setSelection(old-1);
							lazyAdapter.notifyDataSetChanged();
							wholesale_product_listview.onLoadMoreComplete();
						}
						else
						{
							wholesale_product_listview.onLoadMoreComplete();
							// For a code other than "1", the server's message text is shown.
							Toast.makeText(WholesaleActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					// No reply: the footer is reset so a later scroll can ask for the page again.
					wholesale_product_listview.onLoadMoreComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// Cleared after every outcome, which lets both load more and pull to refresh start
			// again.
			objectloadmoredatatask=null;
		}
		@Override
		protected void onCancelled() 
		{
			try 
			{
				// Resets the footer when the task is cancelled, since onPostExecute does not run
				// then.
				wholesale_product_listview.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	//-----------------------------Pull To Refresh Data
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> 
	{
		String jsonstr,responcecode;
		JSONObject jsonObject;
		List<NameValuePair> params ;
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Unlike Cataloglist, this dialog passes the indeterminate flag as true.
				pdialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			try
			{
				String pulltorefresh =getString(R.string.services)+ getString(R.string.get_catalog_list_front);
				params = new ArrayList<NameValuePair>();
				// Refresh reloads the first page for the current category, with the same
				// parameters as Cataloglist.
				params.add(new BasicNameValuePair("start_limit","0"));

				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));

				if (sessionPreferences.getUserLogin()) {
					params.add(new BasicNameValuePair("is_login",
							"1"));


				}

				if (category_id=="0")
				{
					params.add(new BasicNameValuePair("cat_id","all"));
				}
				else
				{
					params.add(new BasicNameValuePair("cat_id",category_id));
				}

				if (isCancelled())
				{
					wholesale_product_listview.onRefreshComplete();
				}
				else
				{
					jsonstr = jsonParser.makeHttpRequestReturnString(pulltorefresh, "POST",params);
					if (jsonstr != null) 
					{
						jsonObject = new JSONObject(jsonstr);
						if (jsonObject != null) {
							responcecode = jsonObject.getString("response_code");
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pdialog.dismiss();
			try 
			{
				if (jsonstr != null) 
				{
					if (jsonObject == null) {
						commonfunction.displaytoast(getApplicationContext(),"NO Product Found");
						wholesale_product_listview.onRefreshComplete();
					} else
					{
						if (responcecode.equals("1")) 
						{
							// The shared list is emptied only after a reply with code "1", so a
							// failed refresh keeps the old rows. The adapter made by Cataloglist
							// is then notified of the change.
							cataloglist.clear();
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							for (int i = 0; i < data.length(); i++) 
							{
								JSONObject c = data.getJSONObject(i);
								// Storing each json item in variable

								String catalog_id = c.getString(Constant_strings.CATALOG_ID);
								String catalog_name = c.getString(Constant_strings.CATALOG_NAME);
								String rate = c.getString(Constant_strings.RATE);
								String code = c.getString(Constant_strings.CODE);
								String catalog_image = c.getString(Constant_strings.CATALOG_IMAGE);
								String cdesc = c.getString(Constant_strings.CDESC);
								String tag = c.getString(Constant_strings.TAG);
								String product_count = c.getString(Constant_strings.PRODUCT_COUNT);

								imgname = catalog_image; 

								String projectrealpath;
								if(catalog_image.length()>0){
									String product_image = getString(R.string.thumb_img_path) + getString(R.string.catalogimg_path) + catalog_image+"&x=300&y=300&q=100&f=0";
									projectrealpath=product_image;
								}else{
									String product_image = getString(R.string.catalogimg_path) + catalog_image;
									projectrealpath=product_image;
								}
								URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
								finalurl=url.toString();
								HashMap<String, String> productdetail = new HashMap<String, String>();
								// adding each child node to HashMap key => value
								productdetail.put(Constant_strings.CATALOG_ID, catalog_id);
								productdetail.put(Constant_strings.CATALOG_NAME, catalog_name);
								productdetail.put(Constant_strings.RATE, rate);
								productdetail.put(Constant_strings.CODE, code);
								productdetail.put(Constant_strings.CATALOG_IMAGE,finalurl);
								productdetail.put(Constant_strings.CDESC, cdesc);
								productdetail.put(Constant_strings.TAG, tag);
								productdetail.put(Constant_strings.PRODUCT_COUNT, product_count);

								productdetail.put("img_name", imgname);
								cataloglist.add(productdetail);
							}
							lazyAdapter.notifyDataSetChanged();
							wholesale_product_listview.onRefreshComplete();
						} else 
						{
							wholesale_product_listview.onRefreshComplete();
							// For a code other than "1", the header is reset and the server's
							// message text is shown.
							Toast.makeText(WholesaleActivity.this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					// No reply: the pull header is reset so the user can pull again.
					wholesale_product_listview.onRefreshComplete();
				}
				objectpulltorefresh = null;

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		@Override
		protected void onCancelled() {
			try {
				// Resets the pull header when the task is cancelled, since onPostExecute does not
				// run then.
				wholesale_product_listview.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


}
