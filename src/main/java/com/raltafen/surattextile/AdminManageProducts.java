/*
 * Admin screen that lists products fetched by POST from a web service, with a category filter,
 * text search, pull-to-refresh and load-more paging. onCreate binds the views and starts
 * Adminproductlist, which fetches the first page (start_limit 0). Tapping the category header runs
 * AdminCatgorylist to fill a dropdown; picking an item sets category_id and categoryname and
 * reloads the first page. PullToRefreshDataTask refetches the first page, and
 * LoadMoreManageProducts asks for rows after those already held. All product tasks fill the shared
 * adminproductlist behind the static adapter and list view, and each task's holder field is reset
 * to null when it finishes so another can start.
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
import com.raltafen.surattextile.adapter.AdminAllproductAdapter;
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
 * Serves as the click listener for the add button, back button and category header, and as the
 * item click listener for the category dropdown.
 */
public class AdminManageProducts extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	
	Commonfunction commonfunction;
	public static PullAndLoadListView list_product=null;
	/**
	 * Product rows shared by the first load, refresh and load-more tasks; the adapter is built on
	 * this same list, so changes show once the adapter is notified.
	 */
	public static ArrayList<HashMap<String, String>> adminproductlist;
	public static AdminAllproductAdapter adminAllproductAdapter;
	/**
	 * Non-null while a load-more request runs; onRefresh and onLoadMore check it so paging and
	 * refresh do not overlap, and the task's onPostExecute resets it.
	 */
	private LoadMoreManageProducts objectloadmoredatatask=null;
	private PullToRefreshDataTask objectpulltorefresh=null;
	JSONParser jsonParser;
	private ImageView btn_dropdown;
	 DashCategoryAdapter admingetcategoryadapter;
	 ArrayList<HashMap<String, String>> admincategorylist;
	 /**
	  * Non-null while categories are being fetched, so repeated header taps do not start a second
	  * request.
	  */
	 AdminCatgorylist objcategorylist=null;
	 /**
	  * Guards the first load in onCreate; the task sets it back to null at the end of
	  * onPostExecute.
	  */
	 Adminproductlist objadminproductlist = null; 
	private ListView cat_listview;
	/**
	 * Category filter sent with product requests; "0" is the All choice, which the tasks send as
	 * the literal "all".
	 */
	private String category_id="0";
	private AutoCompleteTextView edit_search;
	private Button btn_addproduct,back;
	public static TextView no_product_found;
	private RelativeLayout layout_category;
	private TextView cat_title,category_name,txtTitle;
	/**
	 * True while the dropdown is closed: the next header tap fetches and opens it, and false makes
	 * the next tap close it.
	 */
	private boolean cat_click = true;
	/**
	 * categoryname is copied into every product row built by the tasks; finalurl holds the last
	 * image URL built.
	 */
	private String finalurl,categoryname;
	
	 @Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try
			{
			setContentView(R.layout.activity_admin_manageproducts);
			commonfunction=new Commonfunction();
			jsonParser = new JSONParser();
			admincategorylist=new ArrayList<HashMap<String,String>>();
			adminproductlist = new ArrayList<HashMap<String, String>>();
			// initcomponent must run before initlistener, because the listeners are set on the
			// views it binds.
			initcomponent();
			initlistener();
			if(ConnectionDetector.isConnectingToInternet(getContext()))
			{
				// Only one first-load task is started here; without a connection a toast is shown
				// and the list stays empty.
				if (objadminproductlist == null) 
				{
					objadminproductlist=new Adminproductlist();
					objadminproductlist.execute();
				}
			}
			else
			{
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}

			
			// Each edit runs the adapter's filter with the current text, so the visible rows
			// follow the search box.
			edit_search.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					try
					{
						// The adapter exists only after a product load succeeded; before that this
						// call throws and the catch below prints it, so typing then filters
						// nothing.
						if (!adminAllproductAdapter.isEmpty() && edit_search.getText().toString().trim().length() >= 0) {
							adminAllproductAdapter.getFilter().filter(edit_search.getText().toString());
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			});
			
			// No Threshold before dropdown show item
			edit_search.setThreshold(0);
			
			
			// Pull To Refresh
			list_product.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Clearing the box fires afterTextChanged with an empty query, which resets
					// the filter before the refreshed rows arrive.
					edit_search.setText("");
					// Refresh only when no load-more request is running
					if (objectloadmoredatatask==null) 
					{
						if (ConnectionDetector.isConnectingToInternet(getContext())) {
							
							objectpulltorefresh=new PullToRefreshDataTask();
							objectpulltorefresh.execute();
						}
						else {
							// The header must be closed by hand whenever no task is started, or
							// its spinner would keep showing.
							list_product.onRefreshComplete();
							commonfunction.displaytoast(getApplicationContext(),
								getString(R.string.no_internet_connection));
						}
					}
					else
					{
						// No refresh runs while a page loads, so its header is closed here too.
						list_product.onRefreshComplete();
					}
				}
			});
			
			
			// image list load more
			list_product.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					
					// Paging only happens with an empty search box; with a query typed, the footer
					// is just closed and no request is sent.
					if(edit_search.getText().toString().trim().length()<=0)
					{
						if (ConnectionDetector.isConnectingToInternet(getContext()))
						{
							if (objectloadmoredatatask==null) 
							{
								objectloadmoredatatask=new LoadMoreManageProducts();
								objectloadmoredatatask.execute();
							}
							else
							{
								// A load-more request is already running, so this trigger only
								// closes the footer it opened.
								list_product.onLoadMoreComplete();
							}
						}
						else 
						{
							list_product.onLoadMoreComplete();
							commonfunction.displaytoast(getApplicationContext(),
									getString(R.string.no_internet_connection));
						}
					}
					else
					{
						list_product.onLoadMoreComplete();
					}
				}
			});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	
	/**
	 * Returns the activity itself, used for dialogs, toasts, fonts and adapters.
	 */
	private Context getContext() {
		return AdminManageProducts.this;
	}
		
		// Registers the click listeners of the buttons and the category layout.
		private void initlistener() {
			btn_addproduct.setOnClickListener(this);
			back.setOnClickListener(this);
			layout_category.setOnClickListener(this);
			
		}

		// Binds the views of the layout and sets their initial state.
		private void initcomponent() {
			edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
			list_product = (PullAndLoadListView) findViewById(R.id.list_product);
			btn_addproduct=(Button) findViewById(R.id.btn_add_product);
			back=(Button) findViewById(R.id.back);
			no_product_found=(TextView) findViewById(R.id.no_product_found);
			layout_category=(RelativeLayout) findViewById(R.id.layout_category);
			btn_dropdown=(ImageView) findViewById(R.id.btn_dropdown);
			cat_listview=(ListView) findViewById(R.id.cat_listview);
			cat_title=(TextView) findViewById(R.id.cat_title);
			category_name=(TextView) findViewById(R.id.category_name);
			// Starts as "All" to match the initial category_id of "0".
			category_name.setText("All");
			list_product.setDividerHeight(0);
			txtTitle=(TextView)findViewById(R.id.txtTitle);
			txtTitle.setText(getResources().getString(R.string.manage_products));
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			btn_addproduct.setVisibility(View.VISIBLE);
		}

		// Toggles the category dropdown, closes the screen or opens the add product screen.
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.layout_category:
				// Open branch fetches the categories; the slide-down and tap colours are applied
				// in AdminCatgorylist.onPostExecute once rows arrive.
				if(cat_click)
				{
					// Cleared first so the task's "All" row and server rows do not pile up across
					// repeated opens.
					admincategorylist.clear();
					cat_listview.clearAnimation();
					if(ConnectionDetector.isConnectingToInternet(getContext()))
					{
						if (objcategorylist==null) 
						{
							objcategorylist=new AdminCatgorylist();
							objcategorylist.execute();
						} 
					}
					else
					{
						commonfunction.displaytoast(getApplicationContext(),getString(R.string.no_internet_connection));
					} 
					// Flipped even when offline or when a fetch is already running, so the next
					// tap takes the close branch.
					cat_click=false;
				}
				else
				{
					// Close branch slides the list up and restores the idle background and arrow
					// icon.
					cat_click=true;
					cat_listview.clearAnimation();
					Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
					layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
					btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
				}
				break;
				
			case R.id.back:
				finish();
				break;
			
			case R.id.btn_add_product:
				Intent addproductIntent = new Intent(AdminManageProducts.this,AdminAddProduct.class);
				addproductIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				addproductIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The current category label is handed to the add screen under the key
				// "frontcategoryname".
				addproductIntent.putExtra("frontcategoryname", category_name.getText().toString().trim());
				startActivity(addproductIntent);
				break;
			
			default:
				break;
			}
		}
	
		
		// Refreshes the product list when the screen comes back
		@Override
		protected void onResume() {
			super.onResume();
			try
			{
			// Redraws rows from the current list; skipped when the list is empty, and any
			// exception, such as a missing adapter, is printed and ignored.
			if (adminproductlist.size() > 0) 
			{
				adminAllproductAdapter.notifyDataSetChanged();
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// Calling the asynctask to show the category list.
		public class AdminCatgorylist extends AsyncTask<Void, Void, Void> 
		{
			/**
			 * Fields live on the task so doInBackground can hand the parsed reply to
			 * onPostExecute.
			 */
			String jsonstr,responcecode;
			JSONObject jsonObject;
			JSONArray data ;
			ProgressDialog dialog;
			HashMap<String, String> map = new HashMap<String, String>();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try
				{
				dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message),false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			@Override
			protected Void doInBackground(Void... args) {
				try
				{
					// The endpoint is the services base string joined with the category path, and
					// the admin id is posted as a form parameter.
					String categoryurl=getString(R.string.services)+getString(R.string.get_category_list);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));

					jsonstr = jsonParser.makeHttpRequestReturnString(categoryurl, "POST",params);
					// If the reply is missing or is not JSON, this throws, the catch prints it and
					// jsonObject stays null, which onPostExecute reports as a slow connection.
					jsonObject=new JSONObject(jsonstr);
					if(jsonObject!=null)
					{
						responcecode=jsonObject.getString("response_code");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (dialog.isShowing())
					dialog.dismiss();
				try
				{
					if (jsonObject==null)
					{
						commonfunction.displaytoast(getApplicationContext(),getString(R.string.internet_slow));
					}
					else if (responcecode.equals("1")) {
						data=jsonObject.getJSONArray(Constant_strings.DATA);
						
						// An "All" row with id "0" is put first, so picking position 0 clears the
						// filter.
						map=new HashMap<String, String>();
						map.put(Constant_strings.CATEGORY_ID, "0");
						map.put(Constant_strings.CATEGORY_NAME, "All");
						admincategorylist.add(map);
						
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							map=new HashMap<String, String>();
							map.put(Constant_strings.CATEGORY_ID, c.getString(Constant_strings.CATEGORY_ID));
							map.put(Constant_strings.CATEGORY_NAME, c.getString(Constant_strings.CATEGORY_NAME));
							admincategorylist.add(map);
						}
						// A new adapter is built on each open, over the list cleared and refilled
						// for this fetch.
						admingetcategoryadapter=new DashCategoryAdapter(AdminManageProducts.this,admincategorylist);
						cat_listview.clearAnimation();
						cat_listview.setAdapter(admingetcategoryadapter);
						Commonfunction.setLayoutAnim_slidedown(cat_listview, getContext());
						layout_category.setBackgroundColor(getResources().getColor(R.color.category_tap_color));
						btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown_up));
						// Dropdown picks are routed to onItemClick.
						cat_listview.setOnItemClickListener(AdminManageProducts.this);
					}
					else
					{
						Toast.makeText(AdminManageProducts.this, "Category Not Found", Toast.LENGTH_LONG).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Outside the try, so the guard is reset after success, failure or an exception,
				// and the next header tap can fetch again.
				objcategorylist=null;
				}
		}
		

		// Calling the asynctask to show the productlist list.
		public class Adminproductlist extends AsyncTask<Void, Void, Void> 
		{
			String jsonstr,responcecode;
			JSONObject jsonObject;
			JSONArray data ;
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try
				{
				dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message),false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			@Override
			protected Void doInBackground(Void... args) {
				
			// The clear is posted to the main thread, where the adapter reads the list; it runs
			// before onPostExecute, which is posted later to the same thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adminproductlist.clear();
				}
			});
				try
				{
					String adminproductlisturl=getString(R.string.services)+getString(R.string.get_all_products_admin);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
					// The All choice sends "all" as the category and also sets categoryname to
					// "All" for the rows built below.
					if(category_id =="0")
					{
						params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, "all"));
						categoryname = "All";
					}
					else
					{
						params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, category_id));
					}
					
					// Offset 0 asks for the first page; LoadMoreManageProducts sends the current
					// row count instead.
					params.add(new BasicNameValuePair("start_limit", "0"));

					jsonstr = jsonParser.makeHttpRequestReturnString(adminproductlisturl, "POST",params);
					jsonObject=new JSONObject(jsonstr);
					if(jsonObject!=null)
					{
						responcecode=jsonObject.getString("response_code");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (dialog.isShowing())
					dialog.dismiss();
				try
				{
				// When the request failed, responcecode is null and this throws; the outer catch
				// prints it and the list and placeholder keep their previous state.
				if (responcecode.equals("1")) {
					try
					{
						no_product_found.setVisibility(View.GONE);
						list_product.setVisibility(View.VISIBLE);
					data=jsonObject.getJSONArray(Constant_strings.DATA);
					
					for (int i = 0; i < data.length(); i++)
					{
						JSONObject c = data.getJSONObject(i);
						String productimg=c.getString("product_img");
						// Non-empty names get the "thumb_" prefix: "a b.jpg" becomes the image
						// base path plus "thumb_a b.jpg", then spaces turn into %20; an empty name
						// leaves the base path alone.
						if(productimg.length() > 0 )
				    	{	
				    		String product_image = "thumb_"+ productimg;
				    		productimg=getString(R.string.productimgurl_path)+product_image;
				    	}
				    	else
				    	{
				    		productimg=getString(R.string.productimgurl_path)+productimg;
				    	}
						// A malformed URL throws here, and the inner catch then skips the
						// remaining rows and the adapter setup.
						URL url = new URL(productimg.replaceAll(" ", "%20"));
						finalurl = url.toString();
						
						HashMap<String, String> productmap=new HashMap<String, String>();
						
						productmap.put(Constant_strings.PRODUCT_ID, c.getString(Constant_strings.PRODUCT_ID));
						productmap.put("name", c.getString("name"));
						productmap.put(Constant_strings.PRODUCT_RATE, c.getString(Constant_strings.PRODUCT_RATE));
						productmap.put(Constant_strings.UNIT_NAME, c.getString(Constant_strings.UNIT_NAME));
						productmap.put("product_img", finalurl);
						// Category id and name come from the screen's current selection, not from
						// the server row.
						productmap.put(Constant_strings.CATEGORY_ID, category_id);
						productmap.put(Constant_strings.CATEGORY_NAME, categoryname);
						productmap.put(Constant_strings.CATALOG_NAME, c.getString(Constant_strings.CATALOG_NAME));
						productmap.put(Constant_strings.CATALOG_CODE, c.getString(Constant_strings.CATALOG_CODE));
						productmap.put(Constant_strings.PRODUCT_VISIBLE, c.getString(Constant_strings.PRODUCT_VISIBLE));
						adminproductlist.add(productmap);
					}

					// Each first load creates a new adapter and replaces the static one, which the
					// search, refresh and load-more code then use.
					adminAllproductAdapter=new AdminAllproductAdapter(getContext(), R.layout.item_admin_manageproduct, adminproductlist);
					list_product.setAdapter(adminAllproductAdapter);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
					// Any code other than "1" swaps the list for the no-products label.
					list_product.setVisibility(View.GONE);
					no_product_found.setVisibility(View.VISIBLE);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Reset even after an exception, since it sits outside both try blocks.
				objadminproductlist=null;
			}
		}
		
		//This is used to refresh the data when user pull down the image list view to refresh the data.
		private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void>
		{
			String jsonstr,responcecode;
			JSONObject jsonObject;
			JSONArray data ;
			ProgressDialog dialog;
			List<NameValuePair> params;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try
				{
					// Shown while the refresh request runs and dismissed in onPostExecute.
					dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), true);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... args) {
				try
				{
					String adminproductlisturl=getString(R.string.services)+getString(R.string.get_all_products_admin);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
					// Same request as the first load: current category and offset 0, so a refresh
					// replaces the list with the first page.
					if(category_id =="0")
					{
						params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, "all"));
						categoryname = "All";
					}
					else
					{
						params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, category_id));
					}
					
					params.add(new BasicNameValuePair("start_limit", "0"));

					jsonstr = jsonParser.makeHttpRequestReturnString(adminproductlisturl, "POST",params);
					jsonObject=new JSONObject(jsonstr);
					if(jsonObject!=null)
					{
						responcecode=jsonObject.getString("response_code");
					}
					
					if (isCancelled()) 
					{
						list_product.onRefreshComplete();
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try
				{
					if (dialog.isShowing())
						dialog.dismiss();
					

					// No parsed reply, from a failed request or unreadable text, shows a toast and
					// closes the header without touching the list.
					if (jsonObject == null) 
					{
						commonfunction.displaytoast(getApplicationContext(),"NO Product Found");
						list_product.onRefreshComplete();
					} 
					else 
					{
						// Read again here because the background read may have thrown after
						// parsing.
						responcecode = jsonObject.getString("response_code");
						
						if (responcecode.equals("1")) {
							// Rows are dropped only after a successful reply, so a failed refresh
							// keeps the old list.
							adminproductlist.clear();
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							
							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);
								HashMap<String, String> productmap=new HashMap<String, String>();
								String productimg=c.getString("product_img");
								if(productimg.length() > 0 )
						    	{	
						    		String product_image = "thumb_"+ productimg;
						    		productimg=getString(R.string.productimgurl_path)+product_image;
						    	}
						    	else
						    	{
						    		productimg=getString(R.string.productimgurl_path)+productimg;
						    	}
						    	
								URL url = new URL(productimg.replaceAll(" ", "%20"));
								finalurl = url.toString();
								productmap.put(Constant_strings.PRODUCT_ID, c.getString(Constant_strings.PRODUCT_ID));
								productmap.put("name", c.getString("name"));
								productmap.put(Constant_strings.PRODUCT_RATE, c.getString(Constant_strings.PRODUCT_RATE));
								productmap.put(Constant_strings.UNIT_NAME, c.getString(Constant_strings.UNIT_NAME));
								productmap.put("product_img", finalurl);
								productmap.put(Constant_strings.CATEGORY_ID, category_id);
								productmap.put(Constant_strings.CATEGORY_NAME, categoryname);
								productmap.put(Constant_strings.CATALOG_NAME, c.getString(Constant_strings.CATALOG_NAME));
								productmap.put(Constant_strings.CATALOG_CODE, c.getString(Constant_strings.CATALOG_CODE));
								productmap.put(Constant_strings.PRODUCT_VISIBLE, c.getString(Constant_strings.PRODUCT_VISIBLE));
								adminproductlist.add(productmap);
							}
							// Refresh reuses the adapter from the first load; a first load that
							// failed or ran offline left this list without one, so it is built here.
							// addAll also points the search copy at the reloaded rows.
							if (list_product.getAdapter() == null) {
								adminAllproductAdapter=new AdminAllproductAdapter(getContext(), R.layout.item_admin_manageproduct, adminproductlist);
								list_product.setAdapter(adminAllproductAdapter);
							}
							adminAllproductAdapter.addAll(adminproductlist);
							list_product.onRefreshComplete();
						} else {
							list_product.onRefreshComplete();
							// The server's "message" field is shown as the reason the refresh
							// returned no rows.
							Toast.makeText(AdminManageProducts.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					}
					// Inside the try, so after an exception the holder keeps its reference to this
					// finished task.
					objectpulltorefresh=null;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			@Override
			protected void onCancelled() {
				try
				{
					// A cancelled refresh still closes the header so the list is usable again.
					list_product.onRefreshComplete();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		}
		
		
		// This is used to load more data when the user scrolls down to the end of the list view.
		public class LoadMoreManageProducts extends AsyncTask<Void, Void, Void> 
		{
			/**
			 * No progress dialog here; the list footer shows progress while the next page loads.
			 */
			JSONObject jsonObject;
			String jsonstr,responcecode;
			JSONArray data ;
			@Override
			protected Void doInBackground(Void... args) {
				
				try
				{
					String adminproductlisturl=getString(R.string.services)+getString(R.string.get_all_products_admin);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
					if(category_id =="0")
					{
						params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, "all"));
						categoryname = "All";
					}
					else
					{
						params.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, category_id));
					}
					// The offset is the number of rows held: with 20 rows loaded, start_limit "20"
					// asks for the rows after them.
					params.add(new BasicNameValuePair("start_limit", String.valueOf(adminproductlist.size())));

					jsonstr = jsonParser.makeHttpRequestReturnString(adminproductlisturl, "POST",params);
					jsonObject=new JSONObject(jsonstr);
					if(jsonObject!=null)
					{
						responcecode=jsonObject.getString("response_code");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
			
				super.onPostExecute(result);
				try
				{
				// A null responcecode from a failed request throws here; the outer catch prints it
				// and the footer is still closed below.
				if (responcecode.equals("1")) {
					try
					{
					data = jsonObject.getJSONArray(Constant_strings.DATA);
					// The row count before appending is kept to restore the scroll position.
					int old = adminproductlist.size();
					
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> productmap=new HashMap<String, String>();
						String productimg=c.getString("product_img");
						if(productimg.length() > 0 )
				    	{	
				    		String product_image = "thumb_"+ productimg;
				    		productimg=getString(R.string.productimgurl_path)+product_image;
				    	}
				    	else
				    	{
				    		productimg=getString(R.string.productimgurl_path)+productimg;
				    	}
						URL url = new URL(productimg.replaceAll(" ", "%20"));
						finalurl = url.toString();
						productmap.put(Constant_strings.PRODUCT_ID, c.getString(Constant_strings.PRODUCT_ID));
						productmap.put("name", c.getString("name"));
						productmap.put(Constant_strings.PRODUCT_RATE, c.getString(Constant_strings.PRODUCT_RATE));
						productmap.put(Constant_strings.UNIT_NAME, c.getString(Constant_strings.UNIT_NAME));
						productmap.put("product_img", finalurl);
						productmap.put(Constant_strings.CATEGORY_ID, category_id);
						productmap.put(Constant_strings.CATEGORY_NAME, categoryname);
						productmap.put(Constant_strings.CATALOG_NAME, c.getString(Constant_strings.CATALOG_NAME));
						productmap.put(Constant_strings.CATALOG_CODE, c.getString(Constant_strings.CATALOG_CODE));
						productmap.put(Constant_strings.PRODUCT_VISIBLE, c.getString(Constant_strings.PRODUCT_VISIBLE));
						adminproductlist.add(productmap);
					}
					// The whole list is passed, as refresh does, not only the appended rows.
					adminAllproductAdapter.addAll(adminproductlist);
					// With 20 old rows this selects index 19, so the view stays near the previous
					// end instead of jumping to the top.
					list_product.setSelection(old-1);
					adminAllproductAdapter.notifyDataSetChanged();
					list_product.onLoadMoreComplete();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
					list_product.onLoadMoreComplete();
					// A non-"1" reply shows the server's "message" text; a missing field throws
					// JSONException, which is printed.
					commonfunction.displaytoast(AdminManageProducts.this, jsonObject.getString("message"));
					} 
					catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// A request with no reply or a reply that could not be read also closes the footer.
				list_product.onLoadMoreComplete();
				// Reset after every outcome, so the next scroll to the end can start another page.
				objectloadmoredatatask=null;
			}
			@Override
			protected void onCancelled() {
				try
				{
					// A cancelled page load still closes the footer.
					list_product.onLoadMoreComplete();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		

		// Applies the chosen category, closes the dropdown and reloads the products.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			edit_search.setText("");
			HashMap<String, String> categorydetail=new HashMap<String, String>();
			// The row id is taken as the index into admincategorylist, where index 0 is the "All"
			// row added by AdminCatgorylist.
			categorydetail=admincategorylist.get((int)id);
			category_id=categorydetail.get(Constant_strings.CATEGORY_ID);
			categoryname =categorydetail.get(Constant_strings.CATEGORY_NAME);
			// The cat_title view is shown only when All is chosen.
			if(categoryname.equalsIgnoreCase("All"))
			{
				cat_title.setVisibility(View.VISIBLE);
			}
			else
			{
				cat_title.setVisibility(View.GONE);
			}	
			category_name.setText(categoryname);
				
			try
			{
				// Marks the dropdown closed, so the next header tap opens it again.
				cat_click=true;
				cat_listview.clearAnimation();
				Commonfunction.setLayoutAnim_slideup(cat_listview, getContext());
				btn_dropdown.setImageDrawable(getResources().getDrawable(R.drawable.btn_dropdown));
				layout_category.setBackgroundColor(getResources().getColor(R.color.category_back_color));
				// Cleared here on the main thread before the new task starts; the task clears it
				// again when it runs.
				adminproductlist.clear();
				// Started directly, without the objadminproductlist guard or the connection check
				// used in onCreate.
				new Adminproductlist().execute();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
}
