/*
 * Runs a product catalogue screen with a side menu, a category dropdown, a search box that filters
 * the loaded products, and a button that cycles the products between list and grid views. Products
 * come from one POST service through three AsyncTasks: Productlist loads the first page,
 * LoadMoreDataTask appends the next page, and PullToRefreshDataTask replaces the list with a fresh
 * first page. All three write into the static productlist, which backs the one LazyAdapter shared
 * by the list and the grid, and they send the current category_id. Each task handle is set before
 * execute and nulled at the end of onPostExecute, and most launch sites check it so the same kind
 * of task does not run twice at once. The cat_click flag records whether the category dropdown is
 * closed, and it decides whether touches and taps on the products act or only close the dropdown.
 */
package com.raltafen.surattextile;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.surattextile.adapter.DashCategoryAdapter;
import com.raltafen.surattextile.adapter.LazyAdapter;
import com.raltafen.surattextile.adapter.LeftMenuAdapter;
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

/**
 * One onItemClick serves the category list, the product list and the product grid, told apart by
 * the parent's view id; onTouch is installed on both product views.
 */
public class DashboardActivity extends Activity implements OnItemClickListener,OnTouchListener{
	private LeftMenuAdapter mAdapter;
	private MenuDrawer mMenuDrawer;
	private DashCategoryAdapter categoryAdapter;
	/**
	 * Rebuilt each time the dropdown opens; index 0 is always the added "All" entry with id "0".
	 */
	ArrayList<HashMap<String,String>> categorylist;
	private TextView category_name,item_count,item_count_wh,cat_title,txtTitle;
	public static TextView no_product_found;
	private ListView cat_listview;
	private ImageView img_grid,btn_dropdown;
	private Button cart_btn;
	public static PullAndLoadListView product_listview=null;
	public static GridView product_grid;
	MycartPreference mycartPreference;
	MyWholesalecartPreference myWholesalecartPreference;
	/**
	 * Static and shared by all loading tasks; LoadMoreDataTask sends its size as the next start
	 * offset, so it must hold exactly the loaded pages in order.
	 */
	public static ArrayList<HashMap<String,String>> productlist;
	/**
	 * Non-null only while a load-more task is running; cleared at the end of its onPostExecute.
	 */
	private LoadMoreDataTask objectloadmoredatatask=null;
	/**
	 * Non-null only while a refresh runs; the refresh listener starts nothing while it is set.
	 */
	private PullToRefreshDataTask objectpulltorefresh=null;
	Commonfunction commonfunction;
	RelativeLayout layout_category;
	AutoCompleteTextView edit_search;
	JSONParser jsonParser;
	LazyAdapter lazyAdapter;
	ProgressDialog pDialog;
	UsersessionmanagerPreferences sessionPreferences;
	JSONArray data=null;
	/**
	 * "0" is the "All" category and is sent to the service as cat_id "all".
	 */
	String category_id="0";
	Productlist objdashboarproduct=null;
	/**
	 * Paging state for EndlessScrollListener: a load fires when fewer than visibleThreshold rows
	 * remain below the visible ones, and previousTotal is the item count seen when the last page
	 * arrived.
	 */
	private int visibleThreshold = 10,currentPage = 0,previousTotal = 0;
	/**
	 * loading blocks the endless scroller until a new page arrives; cat_click is true while the
	 * category dropdown is closed.
	 */
	private boolean loading = true,cat_click=true;
	private Catgorylist objcategorylist=null;
	String finalurl;
	AlertDialog alert;
	AlertDialog.Builder alertdiaBuilder;
	Dialog categorydialog;
	ListView categorylistview;
	int product_idpulltorefresh;
	/**
	 * Last visible position recorded after each load-more, so a list/grid switch can scroll back
	 * to roughly the same product.
	 */
	int index;
	/**
	 * Together these make a three-step cycle for img_grid: (true,false) shows the grid and becomes
	 * (false,true); (false,true) shows the list with the list_center icon and becomes
	 * (false,false); (false,false) shows the plain list and returns to (true,false).
	 */
	public static boolean firstclick=true,secondclick=false;
	/**
	 * Current view mode, "list", "grid" or "list_center"; Productlist checks for "grid" to
	 * reattach the endless scroller.
	 */
	public static String list="list";
	/**
	 * Builds the drawer and views, wires every listener, starts the first product load when
	 * online, then calls the update dialog; any exception during setup is printed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		// The layout goes into the drawer's content area rather than through
		// Activity.setContentView, so the side menu can slide in behind it.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(R.layout.dashboard);
		sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
		mycartPreference=new MycartPreference(getApplicationContext());
		myWholesalecartPreference=new MyWholesalecartPreference(getApplicationContext());
		commonfunction=new Commonfunction();
		jsonParser = new JSONParser();
		categorylist=new ArrayList<HashMap<String,String>>();
		productlist=new ArrayList<HashMap<String,String>>();
		cat_title=(TextView)findViewById(R.id.cat_title);
		cart_btn=(Button)findViewById(R.id.cart_btn);
		layout_category=(RelativeLayout)findViewById(R.id.layout_category);
		no_product_found=(TextView)findViewById(R.id.no_product_found);
		btn_dropdown=(ImageView)findViewById(R.id.btn_dropdown);
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.all_products));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		edit_search=(AutoCompleteTextView)findViewById(R.id.edit_search);
		// Picking a suggestion only hides the soft keyboard; the filter is driven by
		// afterTextChanged.
		edit_search.setOnItemClickListener(new OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View v, int pos,
	                long arg3) {
	        	InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        }
	});
		category_name=(TextView)findViewById(R.id.category_name);
		category_name.setText("All");
		item_count=(TextView)findViewById(R.id.item_count);
		item_count_wh=(TextView)findViewById(R.id.item_count_wh);
		cart_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the cart screen with mycartid "1", clearing any activities above an
				// existing cart screen.
				Intent cartinIntent = new Intent(getContext(),MycartActivity2.class);
				cartinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cartinIntent.putExtra("mycartid", "1");
				startActivity(cartinIntent);
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			// Filters the shared adapter on the trimmed text; lazyAdapter is null until the first
			// product load finishes, and the resulting exception is caught and printed here.
			@Override
			public void afterTextChanged(Editable s) {
				try{
				if(!lazyAdapter.isEmpty()){
					if(edit_search.getText().toString().trim().length()>=0){
						lazyAdapter.getFilter().filter(edit_search.getText().toString().trim());
						
					}
					}
			}catch(Exception e){
				e.printStackTrace();
			}
				
			}
		});
		 
		edit_search.setThreshold(0);
		
		cat_listview=(ListView)findViewById(R.id.cat_listview);
		// Toggles the category dropdown based on cat_click.
		layout_category.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// cat_click true means the dropdown is closed. The opening tap only starts the
					// fetch; the dropdown is actually shown, and cat_click set false, in
					// Catgorylist.onPostExecute.
					if(cat_click){
						categorylist.clear();
						cat_listview.clearAnimation();
						if(ConnectionDetector.isConnectingToInternet(getContext())){
							// A second tap while the category request is still running starts
							// nothing.
							if(objcategorylist==null){
								objcategorylist=new Catgorylist();
								objcategorylist.execute();
							}
						}else{
							commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));
						}
					}else{
						// Closing tap: slide the list up and restore the closed-state colour and
						// arrow.
						cat_click=true;
						cat_listview.clearAnimation();
						Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
						layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
						btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Both product views get this activity as touch listener so onTouch can swallow touches
		// while the dropdown is open.
		product_listview=(PullAndLoadListView)findViewById(R.id.product_list);
		product_listview.setDividerHeight(0);
		product_listview.setOnTouchListener(this);
		product_grid=(GridView)findViewById(R.id.product_grid);
		product_grid.setOnTouchListener(this);
		img_grid=(ImageView)findViewById(R.id.img_grid);
		// Cycles list, grid and centred list views following firstclick and secondclick; nothing
		// happens while productlist is empty.
		img_grid.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if(ConnectionDetector.isConnectingToInternet(getContext())){
					int size=productlist.size();
					if(size>0){
						if(firstclick){
							// Any open dropdown is closed first so the newly shown view is usable.
							if(!cat_click){
								cat_listview.clearAnimation();
								Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
								btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
								layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
								cat_click=true;
							}
							img_grid.setImageResource(R.drawable.list_center);
							product_listview.setVisibility(View.GONE);
							list="grid";
							// The grid has no pull-and-load footer, so paging there comes from
							// EndlessScrollListener.
							product_grid.setOnScrollListener(new EndlessScrollListener());
							// When LazyAdapter.noflag is set, the "no product" message is shown in
							// place of the view.
							if(LazyAdapter.noflag){
								no_product_found.setVisibility(View.VISIBLE);
								product_grid.setVisibility(View.GONE);
							}else{
								lazyAdapter.notifyDataSetChanged();
								no_product_found.setVisibility(View.GONE);
								product_grid.setVisibility(View.VISIBLE);
								LazyAdapter.noflag=false;
							}
							product_grid.setAdapter(lazyAdapter);
							lazyAdapter.notifyDataSetChanged();
							// Scrolls the newly shown view to the position saved after the last
							// load-more.
							product_grid.setSelection(index);
							firstclick=false;
							secondclick=true;
							product_grid.setOnItemClickListener(DashboardActivity.this);
						}else if(!firstclick && secondclick){
							if(!cat_click){
								cat_listview.clearAnimation();
								Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
								btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
								layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
								cat_click=true;
							}
							img_grid.setImageResource(R.drawable.list);
							product_grid.setVisibility(View.GONE);
							list="list_center";
							if(LazyAdapter.noflag){
								no_product_found.setVisibility(View.VISIBLE);
								product_listview.setVisibility(View.GONE);
							}else{
								no_product_found.setVisibility(View.GONE);
								product_listview.setVisibility(View.VISIBLE);
								LazyAdapter.noflag=false;
							}
							product_listview.setAdapter(lazyAdapter);
							lazyAdapter.notifyDataSetChanged();
							product_listview.setSelection(index);
							secondclick=false;
							product_listview.setOnItemClickListener(DashboardActivity.this);
						}else if(!firstclick){
							if(!cat_click){
								cat_listview.clearAnimation();
								Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
								btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
								layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
								cat_click=true;
							}
							img_grid.setImageResource(R.drawable.grid);
							product_grid.setVisibility(View.GONE);
							list="list";
							if(LazyAdapter.noflag){
								no_product_found.setVisibility(View.VISIBLE);
								product_listview.setVisibility(View.GONE);
							}else{
								no_product_found.setVisibility(View.GONE);
								product_listview.setVisibility(View.VISIBLE);
								LazyAdapter.noflag=false;
							}
							product_listview.setAdapter(lazyAdapter);
							lazyAdapter.notifyDataSetChanged();
							product_listview.setSelection(index);
							firstclick=true;
							secondclick=false;
							product_listview.setOnItemClickListener(DashboardActivity.this);
						}
					}
				}else{
					Commonfunction.displaydialogalert(getContext(), getString(R.string.no_internet_connection));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
		
		// Initial product load; objdashboarproduct stays set until its onPostExecute ends.
		if(ConnectionDetector.isConnectingToInternet(getContext())){
			if(objdashboarproduct==null){
				objdashboarproduct=new Productlist();
				objdashboarproduct.execute();
			}
		}else{
			commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));
		}
		
		// Clearing the search first drops any filter before the list is replaced; when offline the
		// header is reset at once so it does not stay spinning.
		product_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				try {
				edit_search.setText("");
					if(objectpulltorefresh==null){
						if(ConnectionDetector.isConnectingToInternet(getContext())){
							objectpulltorefresh=new PullToRefreshDataTask();
							objectpulltorefresh.execute();
						}else{
							product_listview.onRefreshComplete();
							commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// Paging is only allowed with an empty search box; otherwise the footer is completed
		// immediately.
		product_listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				try {
				if(edit_search.getText().toString().trim().length()==0){
					if(objectloadmoredatatask==null){
						if(ConnectionDetector.isConnectingToInternet(getContext())){
							objectloadmoredatatask=new LoadMoreDataTask();
							objectloadmoredatatask.execute();
						}else{
							product_listview.onLoadMoreComplete();
							commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));
						}
					}
				}else{
					product_listview.onLoadMoreComplete();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
				
			}
		});

		Commonfunction.showUpdateDialog(getContext());
		
	}catch(Exception e){
		e.printStackTrace();
	}
}

	/**
	 * Returns the activity itself, which the progress dialogs and alerts need for a window.
	 */
	public Context getContext(){
		return DashboardActivity.this;
	}
	
	

	/**
	 * Rebuilds the side menu and refreshes the cart counts on every resume; the activity finishes
	 * itself when getUserLogin returns true.
	 */
	@Override
	protected void onResume() {
		try {
			setLeftMenuAdapter();
			if(sessionPreferences.getUserLogin()){
				finish();
			}
			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Fetches categories; on success fills categorylist with "All" first and slides the dropdown
	 * open, and only then sets cat_click false.
	 */
	public class Catgorylist extends AsyncTask<Void,Void,Void>{
		ProgressDialog dialog;
		String jsonstr;
		String responcecode;
		JSONObject jsonObject;
		
		HashMap<String,String> category=new HashMap<String, String>();
		
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog=ProgressDialog.show(getContext(), "", getString(R.string.progress_message),false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		};
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// POST to the category endpoint built from two string resources, with only the
				// admin id parameter.
				String categoryurl =getString(R.string.services)+getString(R.string.get_category_list);
				List<NameValuePair> parmas = new ArrayList<NameValuePair>();
				parmas.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(categoryurl, "POST",parmas);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if(dialog.isShowing())
					dialog.dismiss();
				// A null object means the request produced no JSON, reported as a slow connection.
				if(jsonObject==null){
					commonfunction.displaytoast(getApplicationContext(),getString(R.string.internet_slow));
				}else{
					responcecode=jsonObject.getString("response_code");
					if(responcecode.equals("1")){
						data=jsonObject.getJSONArray(Constant_strings.DATA);
						// The added "All" entry uses id "0", so choosing it sends cat_id "all" on
						// the next load.
						category=new HashMap<String, String>();
						category.put(Constant_strings.CATEGORY_ID, "0");
						category.put(Constant_strings.CATEGORY_NAME,"All");
						categorylist.add(category);
						for(int i=0;i<data.length();i++){
							JSONObject c=data.getJSONObject(i);
							String categoryid=c.getString(Constant_strings.CATEGORY_ID);
							String category_name=c.getString(Constant_strings.CATEGORY_NAME);
							category=new HashMap<String, String>();
							category.put(Constant_strings.CATEGORY_ID, categoryid);
							category.put(Constant_strings.CATEGORY_NAME,category_name);
							categorylist.add(category);
						}
						categoryAdapter=new DashCategoryAdapter(getContext(), categorylist);
						cat_listview.clearAnimation();
						cat_listview.setAdapter(categoryAdapter);
						Commonfunction.setLayoutAnim_slidedown(cat_listview, getContext());
						layout_category.setBackgroundColor(getResources().getColor(R.color.category_tap_color));
						btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown_up));
						// Row taps on the dropdown reach this activity's onItemClick under the
						// cat_listview id.
						cat_listview.setOnItemClickListener(DashboardActivity.this);
						cat_click=false;
					}else{
						Toast.makeText(DashboardActivity.this, "Category Not Found", Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Freed on every outcome, so the next tap can fetch again.
			objcategorylist=null;
			
		};
	}
	
	/**
	 * Creates a fresh menu list each call, so it reflects any state LeftMenuAdapter reads on
	 * resume, then updates the cart badges.
	 */
	public void  setLeftMenuAdapter(){
		try {
			ListView mList = new ListView(this);
			 mAdapter = new LeftMenuAdapter(this, mMenuDrawer);
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
			mList.setBackgroundColor(getResources().getColor(R.color.leftmenu_bgcolor));
			mList.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) { 
						// Redraws the drawer as the menu scrolls.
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
	 * Shows the number of entries in the retail and wholesale cart arrays; for a stored
	 * "[{...},{...}]" the badge reads 2.
	 */
	private void cartitem(){
		String cart_array=mycartPreference.getCartArray();
		String wholesale_cart_array=myWholesalecartPreference.getCartArray();
		JSONArray cartarray;
		JSONArray wholesalearray;
		try {
			cartarray=new JSONArray(cart_array);
			wholesalearray=new JSONArray(wholesale_cart_array);
		} catch (JSONException e) {
			// If either string fails to parse, both counts fall back to 0, since both arrays are
			// reset together.
			e.printStackTrace();
			cartarray=new JSONArray();
			wholesalearray=new JSONArray();
		}
		item_count.setText(String.valueOf(cartarray.length()));
		item_count_wh.setText(String.valueOf(wholesalearray.length()));
	}
	public void click(View v){
	try {
		// Opens the side menu when closed and closes it when open.
		mMenuDrawer.toggleMenu();
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	/**
	 * Category taps change the category and reload; product taps open details only when the
	 * dropdown is closed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
		switch (parent.getId()) {
		case R.id.cat_listview:
			try {
				edit_search.setText("");
				HashMap<String,String> categorydetail=new HashMap<String, String>();
				// The row id is used as the index into categorylist, so this relies on the adapter
				// returning the position as id.
				categorydetail=categorylist.get((int)id);
				category_id=categorydetail.get(Constant_strings.CATEGORY_ID);
				category_name.setText(categorydetail.get(Constant_strings.CATEGORY_NAME));
				// The "All" title is visible only while the "All" category is chosen.
				if(category_name.getText().toString().equalsIgnoreCase("All")){
					cat_title.setVisibility(View.VISIBLE);
				}else{
					cat_title.setVisibility(View.GONE);
				}
				category_name.setText(categorydetail.get(Constant_strings.CATEGORY_NAME));
				try {
					cat_click=true;
					cat_listview.clearAnimation();
					Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
					btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
					layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
					// productlist is emptied before the new Productlist appends the chosen
					// category's first page.
					productlist.clear();
					new Productlist().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.product_list:
		case R.id.product_grid:
			// With the dropdown open, a product tap only closes the dropdown.
			if(cat_click){
				Intent product_detailIntent=new Intent(getContext(),ProductDetailActivity.class);
				product_detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				product_detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Position in the full productlist of the tapped adapter row, or -1 if that map is
				// not in productlist.
				product_detailIntent.putExtra("position", productlist.indexOf(lazyAdapter.items.get((int) id)));
				// Product fields are read from the adapter's items by row id, not from productlist.
				// After filtering, the two can differ.
				product_detailIntent.putExtra("product_id", lazyAdapter.items.get((int)id).get(Constant_strings.PRODUCT_ID));
				product_detailIntent.putExtra("product_name", lazyAdapter.items.get((int)id).get(Constant_strings.PRODUCT_NAME));
				product_detailIntent.putExtra("rate", lazyAdapter.items.get((int)id).get(Constant_strings.PRODUCT_RATE));
				product_detailIntent.putExtra("unit_name", lazyAdapter.items.get((int)id).get(Constant_strings.UNIT_NAME));
				product_detailIntent.putExtra("finalurl", lazyAdapter.items.get((int)id).get(Constant_strings.PRODUCT_IMAGE));
				startActivity(product_detailIntent);
			}else{
				cat_listview.clearAnimation();
				Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
				btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
				layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
				cat_click=true;
			}
			break;
		default:
			break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so while the dropdown is open the product views
		// neither scroll nor react.
		return !cat_click;
	}
	
	
	/**
	 * Requests the next page starting at the current productlist size, appends it, and updates the
	 * adapter and scroll position.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void,Void,Void>{
		JSONObject jsonObject;
		String responcecode,jsonstr;
		List<NameValuePair> params;
		@Override
		protected Void doInBackground(Void...params) {
			try {
				String loadmoreurl=getString(R.string.services)+getString(R.string.get_product_list);
				this.params=new ArrayList<NameValuePair>();
				this.params.add(new BasicNameValuePair("pullto_refresh","0"));
				// With 20 products loaded, start_limit is "20", so the service is asked for rows
				// from offset 20.
				this.params.add(new BasicNameValuePair("start_limit",String.valueOf(productlist.size())));
				this.params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				if(category_id == "0"){
					this.params.add(new BasicNameValuePair("cat_id","all"));
				}else{
					this.params.add(new BasicNameValuePair("cat_id",category_id));
				}
				// A cancelled task sends no request and resets the footer.
				if(isCancelled()){
					product_listview.onLoadMoreComplete();
				}else{
				jsonObject=jsonParser.makeHttpRequestReturnJsonObject(loadmoreurl, "POST", this.params);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if(jsonObject==null){
					commonfunction.displaytoast(getApplicationContext(),"No Product Found");
					product_listview.onLoadMoreComplete();
				}else{
					responcecode=jsonObject.getString("response_code");
					if(responcecode.equals("1")){
						data=jsonObject.getJSONArray(Constant_strings.DATA);
						// Size before appending, used below to keep the view near the first new
						// row.
						int old=productlist.size();
						for(int i=0;i<data.length();i++){
							JSONObject c=data.getJSONObject(i);
							String productid=c.getString(Constant_strings.PRODUCT_ID);
							String productname=c.getString(Constant_strings.PRODUCT_NAME);
							String rate=c.getString(Constant_strings.RATE);
							String unitname=c.getString(Constant_strings.UNIT_NAME);
							String productimg=c.getString(Constant_strings.PRODUCT_IMAGE);
							String projectrealpath;
							
							// A non-empty image name is wrapped in the thumbnail path with a fixed
							// query suffix; an empty one leaves the bare image path.
							if(productimg.length()>0){
								String product_image=getString(R.string.thumb_img_path)+getString(R.string.productimgurl_path)+productimg+"&x=350&y=350&q=100&f=0";
								projectrealpath=product_image;
							}
							else{
								 projectrealpath= getString(R.string.productimgurl_path)+productimg;
							}
							// Spaces are replaced with %20 before the string is parsed as a URL.
							URL url=new URL(projectrealpath.replaceAll(" ", "%20"));
							finalurl=url.toString();
							HashMap<String,String> productdetail=new HashMap<String, String>();
							productdetail.put(Constant_strings.PRODUCT_ID, productid);
							productdetail.put(Constant_strings.PRODUCT_NAME, productname);
							productdetail.put(Constant_strings.RATE, rate);
							productdetail.put(Constant_strings.UNIT_NAME, unitname);
							productdetail.put(Constant_strings.PRODUCT_IMAGE, finalurl);
							productdetail.put(Constant_strings.PRODUCT_TAG, c.getString(Constant_strings.PRODUCT_TAG));
							productlist.add(productdetail);
						}
						// Lets EndlessScrollListener fire again for the next page.
						loading=false;
						// In plain list mode the adapter always receives the list; in the other
						// modes only when the search box is empty, so an active filter is not
						// overwritten.
						if(DashboardActivity.firstclick){
							lazyAdapter.addAll(productlist);
						}else if(!DashboardActivity.firstclick && DashboardActivity.secondclick){
							if(edit_search.getText().toString().trim().length()<=0){
								lazyAdapter.addAll(productlist);
							}
						}else{
							if(edit_search.getText().toString().trim().length()<=0){
								lazyAdapter.addAll(productlist);
							}
						}
						// Selecting old-1 keeps the last previously loaded row in view; with 20
						// rows before the load, position 19 is selected.
						product_listview.setSelection(old-1);
						product_grid.setSelection(old-1);
						lazyAdapter.notifyDataSetChanged();
						product_listview.onLoadMoreComplete();
					}else{
						product_listview.onLoadMoreComplete();
						Commonfunction.toastShort(DashboardActivity.this, jsonObject.getString("message"));
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Saves the last visible position of whichever view the current mode shows, for the
			// next list/grid switch.
			if(DashboardActivity.firstclick){
				index=product_listview.getLastVisiblePosition();
			}else if(!DashboardActivity.firstclick && DashboardActivity.secondclick){
				index=product_grid.getLastVisiblePosition();
			}else{
				index=product_listview.getLastVisiblePosition();
			}
			// Freed after every outcome so the next load-more can start.
			objectloadmoredatatask=null;
		}
		
		@Override
		protected void onCancelled() {
			try {
				product_listview.onLoadMoreComplete();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces productlist with the first page of the current category and binds a new adapter to
	 * the list.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void,Void,Void>{
		String responcecode,jsonstr;
		JSONObject jsonObject;
		List<NameValuePair> params;
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog=ProgressDialog.show(getContext(), "", getString(R.string.progress_message),true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		};
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String pulltorefresh=getString(R.string.services)+getString(R.string.get_product_list);
				this.params=new ArrayList<NameValuePair>();
				this.params.add(new BasicNameValuePair("pullto_refresh","0"));
				// Always offset 0, so a refresh restarts paging from the beginning.
				this.params.add(new BasicNameValuePair("start_limit","0"));
				this.params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				if(category_id == "0"){
					this.params.add(new BasicNameValuePair("cat_id","all"));
				}else{
					this.params.add(new BasicNameValuePair("cat_id",category_id));
				}
				if(isCancelled()){
					product_listview.onRefreshComplete();
				}else{
				jsonObject=jsonParser.makeHttpRequestReturnJsonObject(pulltorefresh, "POST", this.params);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(jsonObject==null){
					commonfunction.displaytoast(getApplicationContext(),"No Product Found");
					product_listview.onRefreshComplete();
				}else{
					responcecode=jsonObject.getString("response_code");
					if(responcecode.equals("1")){
						// productlist is cleared only after a successful response, so a failed
						// refresh keeps the old products.
						productlist.clear();
						data=jsonObject.getJSONArray(Constant_strings.DATA);
						for(int i=0;i<data.length();i++){
							JSONObject c=data.getJSONObject(i);
							String productid=c.getString(Constant_strings.PRODUCT_ID);
							String productname=c.getString(Constant_strings.PRODUCT_NAME);
							String rate=c.getString(Constant_strings.PRODUCT_RATE);
							String unitname=c.getString(Constant_strings.UNIT_NAME);
							String productimg=c.getString(Constant_strings.PRODUCT_IMAGE);
						 	String projectrealpath;
							if(productimg.length()>0){
								String product_image=getString(R.string.thumb_img_path)+getString(R.string.productimgurl_path)+productimg+"&x=350&y=350&q=100&f=0";
								projectrealpath=product_image;
							}
							else{
								 projectrealpath= getString(R.string.productimgurl_path)+productimg;
							}
							URL url=new URL(projectrealpath.replaceAll(" ", "%20"));
							finalurl=url.toString();
							HashMap<String,String> productdetail=new HashMap<String, String>();
							productdetail.put(Constant_strings.PRODUCT_ID, productid);
							productdetail.put(Constant_strings.PRODUCT_NAME, productname);
							productdetail.put(Constant_strings.PRODUCT_RATE, rate);
							productdetail.put(Constant_strings.UNIT_NAME, unitname);
							productdetail.put(Constant_strings.PRODUCT_IMAGE, finalurl);
							productdetail.put(Constant_strings.PRODUCT_TAG, c.getString(Constant_strings.PRODUCT_TAG));
							productlist.add(productdetail);
						}
						// Only the list gets the new adapter; the grid picks it up when the view
						// toggle calls setAdapter with lazyAdapter.
						lazyAdapter=new LazyAdapter(getContext(), R.layout.product_list_item, productlist);
						product_listview.setAdapter(lazyAdapter);
						if(!lazyAdapter.isEmpty()){
							lazyAdapter.notifyDataSetChanged();
						}
						product_listview.onRefreshComplete();
					}else{
						product_listview.onRefreshComplete();
						Toast.makeText(DashboardActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				// The refresh header is reset even when parsing fails part-way.
				product_listview.onRefreshComplete();
			}
			// Freed on every outcome, including a parse error, so the next pull starts a task.
			objectpulltorefresh=null;
		}
		
		@Override
		protected void onCancelled() {
			try {
				product_listview.onRefreshComplete();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the first page of the current category and binds one new adapter to both the list and
	 * the grid.
	 */
	public class Productlist extends AsyncTask<Void,Void,Void>{
		ProgressDialog dialog;
		JSONObject jsonObject;
		String responcecode,jsonstr;
		String producturl;
		List<NameValuePair> params;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog=ProgressDialog.show(getContext(), "", getString(R.string.progress_message),false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		protected Void doInBackground(Void... data) {
			try{
				producturl=getString(R.string.services)+getString(R.string.get_product_list);
				params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pullto_refresh","0"));
				params.add(new BasicNameValuePair("start_limit","0"));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				// The "0" id, whether from the initial value or the "All" entry, is sent as cat_id
				// "all".
				if(category_id == "0"){
					this.params.add(new BasicNameValuePair("cat_id","all"));
				}else{
					this.params.add(new BasicNameValuePair("cat_id",category_id));
				}
				jsonObject=jsonParser.makeHttpRequestReturnJsonObject(producturl, "POST", params);
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed before the response check, so it closes whether or not
				// the response is usable.
				dialog.dismiss();
				if(jsonObject==null){
					commonfunction.displaytoast(getApplicationContext(),"No Product Found");
				}else{
					
					responcecode=jsonObject.getString("response_code");
					if(responcecode.equals("1")){
						// A success code hides the empty message; any other code shows it and
						// leaves productlist as it was.
						no_product_found.setVisibility(View.GONE);
						data=jsonObject.getJSONArray(Constant_strings.DATA);
						for(int i=0;i<data.length();i++){
							JSONObject c=data.getJSONObject(i);
							String productid=c.getString(Constant_strings.PRODUCT_ID);
							String productname=c.getString(Constant_strings.PRODUCT_NAME);
							String rate=c.getString(Constant_strings.RATE);
							String unitname=c.getString(Constant_strings.UNIT_NAME);
							String productimg=c.getString(Constant_strings.PRODUCT_IMAGE);
							String projectrealpath;
							if(productimg.length()>0){
								String product_image=getString(R.string.thumb_img_path)+getString(R.string.productimgurl_path)+productimg+"&x=350&y=350&q=100&f=0";
								projectrealpath=product_image;
							}
							else{
								 projectrealpath= getString(R.string.productimgurl_path)+productimg;
							}
							URL url=new URL(projectrealpath.replaceAll(" ", "%20"));
							finalurl=url.toString();
							HashMap<String,String> productdetail=new HashMap<String, String>();
							productdetail.put(Constant_strings.PRODUCT_ID, productid);
							productdetail.put(Constant_strings.PRODUCT_NAME, productname);
							productdetail.put(Constant_strings.PRODUCT_RATE, rate);
							productdetail.put(Constant_strings.UNIT_NAME, unitname);
							productdetail.put(Constant_strings.PRODUCT_IMAGE, finalurl);
							productdetail.put(Constant_strings.PRODUCT_TAG, c.getString(Constant_strings.PRODUCT_TAG));
							productlist.add(productdetail);
						}
						
						
					}else{
						no_product_found.setVisibility(View.VISIBLE);
					}
					// On any parsed response a new adapter over productlist is bound to both
					// views, together with the click listeners.
					lazyAdapter=new LazyAdapter(getContext(), R.layout.product_list_item,productlist);
					product_listview.setAdapter(lazyAdapter);
					product_grid.setAdapter(lazyAdapter);
					lazyAdapter.notifyDataSetChanged();
					product_listview.setOnItemClickListener(DashboardActivity.this);
					product_grid.setOnItemClickListener(DashboardActivity.this);
					// Opens the endless scroller for the next page.
					loading=false;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Freed on every outcome, so a later load can start.
			objdashboarproduct=null;
			// In grid mode the endless scroller is attached again.
			if(list.equals("grid")){
				product_grid.setOnScrollListener(new EndlessScrollListener());
			}
		}
	}	
	
	/**
	 * Starts a load-more when the grid nears its end, then waits until the item count grows before
	 * firing again.
	 */
	public class EndlessScrollListener implements OnScrollListener {

		
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// A rise in totalItemCount means a page arrived; with previousTotal 20 and a new total
			// of 40, loading clears and previousTotal becomes 40.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// Fires when fewer than visibleThreshold rows remain below the visible ones; with 40
			// items, 8 visible and first visible 23, 32 <= 33 so a load starts.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				
				if(ConnectionDetector.isConnectingToInternet(getContext())){
				// If a task is already recorded, the field is cleared instead of starting another,
				// so the next trigger can start one.
				if(objectloadmoredatatask == null){
					
					objectloadmoredatatask = new  LoadMoreDataTask();
					objectloadmoredatatask .execute();
					
				}else{
					
					objectloadmoredatatask = null;
					
				}
			
				}
		
				// Set even when offline, so nothing more fires until totalItemCount grows.
				loading = true;
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	}

	
	
}
