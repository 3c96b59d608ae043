/*
 * Lets an admin browse, search, page through and add product categories held on a remote service.
 * When a connection is reported, onCreate starts CategoryAll. It posts a start offset of 0 and
 * builds the adapter over getallcategorylist. LoadMoreManageCategory appends further pages when
 * the list asks, sending the current row count as the offset. AddCategory posts a name typed in a
 * dialog and puts the new row at the top. The tasks share jsonParser, the row list and the
 * adapter, and treat a reply as success only when its response_code is "1".
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.surattextile.adapter.AdminAllCategoryAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminManageCategory extends Activity implements View.OnClickListener
{
	Commonfunction commonfunction;
	private Button btn_add_category, back;
	private TextView no_category_found, txtTitle;
	/**
	 * Public and static; AddCategory clears it after a successful add so the filter no longer
	 * hides rows.
	 */
	public static AutoCompleteTextView edit_search;
	private Dialog dialog;
	private EditText editText;
	/**
	 * Null unless the first-page load is running; onCreate starts one only while it is null, and
	 * CategoryAll.onPostExecute resets it.
	 */
	CategoryAll objcategoryall = null;
	AddCategory objaddcategory=null;
	/**
	 * Non-null while a page is being fetched, so further load-more callbacks in that time start
	 * nothing.
	 */
	private LoadMoreManageCategory objectloadmoredatatask = null;
	/**
	 * Rows of the list, each a map of category id, name, product count and catalog count.
	 * CategoryAll replaces this list and the other tasks add to it. Its size is the offset sent
	 * for the next page.
	 */
	ArrayList<HashMap<String, String>> getallcategorylist = new ArrayList<HashMap<String, String>>();
	// Making HTTP request
	JSONParser jsonParser;
	LoadMoreListView listallcategory = null;
	AdminAllCategoryAdapter adminAllCategoryAdapter;

	/**
	 * Wires the views, the search filter and the click handlers, starts the first-page load when
	 * online, and registers the load-more callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_managecategory);
		commonfunction = new Commonfunction();
		jsonParser = new JSONParser();
		listallcategory = (LoadMoreListView) findViewById(R.id.list_allcategory);
		listallcategory.setDividerHeight(0);
		btn_add_category = (Button) findViewById(R.id.btn_add_category);
		btn_add_category.setVisibility(View.VISIBLE);
		back = (Button) findViewById(R.id.back);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.manage_category));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
		no_category_found = (TextView) findViewById(R.id.no_category_found);
		// Both branches run the same filter, and the length test holds for any text. So every
		// change, even clearing the box, filters by the whole current text.
		edit_search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				try 
				{

					if (!adminAllCategoryAdapter.isEmpty())
					{
						if (edit_search.getText().toString().trim().length() >= 0) 
						{

							adminAllCategoryAdapter.getFilter().filter(
									edit_search.getText().toString());
						}
					} 
					else
					{
						if (edit_search.getText().toString().trim().length() >= 0) 
						{

							adminAllCategoryAdapter.getFilter().filter(
									edit_search.getText().toString());
						}
					}
				} 
				catch (Exception ex) 
				{

					ex.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		btn_add_category.setOnClickListener(this);
		back.setOnClickListener(this);
		// The first page is fetched only when a connection is reported; otherwise a toast is shown
		// and the list is left empty.
		if(ConnectionDetector.isConnectingToInternet(getContext()))
		{
			if (objcategoryall == null)
			{
				objcategoryall = new CategoryAll();
				objcategoryall.execute();
			}
		}
		else
		{
			commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
		}
		// The list calls onLoadMore when the user reaches its end. A page task starts only if none
		// is running and a connection is reported.
		listallcategory.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
		{
			public void onLoadMore()
			{
				if (objectloadmoredatatask == null)
				{
					if(ConnectionDetector.isConnectingToInternet(getContext()))
					{
						objectloadmoredatatask = new LoadMoreManageCategory();
						objectloadmoredatatask.execute();
					}
					else
					{
						// Releasing the footer here keeps the list from waiting for a load that
						// was never started.
						listallcategory.onLoadMoreComplete();
						commonfunction.displaytoast(getApplicationContext(), getString(R.string.no_internet_connection));	
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.btn_add_category:
			// A new dialog is built on each tap, and the dialog and editText fields then point at
			// it. AddCategory reads the name from editText.
			dialog = new Dialog(getContext());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_addcategory);
			Window w = dialog.getWindow();
			// Copying the window's current attributes and changing only width and height makes the
			// dialog span the screen width while its height follows its content.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			// With a transparent window background only the layout's own background is visible.
			w.setBackgroundDrawableResource(android.R.color.transparent); 
			editText = (EditText) dialog.findViewById(R.id.edit_category_name);
			editText.setTypeface(Commonfunction.RobotoRegular(getContext()));
			TextView addcategory_title = (TextView) dialog.findViewById(R.id.addcategory_title);
			addcategory_title.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			Button ok_btn = (Button) dialog.findViewById(R.id.btn_ok);
			dialog.show();
			ok_btn.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View view)
				{
					if(ConnectionDetector.isConnectingToInternet(getContext()))
					{
						// A name that is blank after trimming gets an inline error and the dialog
						// stays open. This check runs only when a connection is reported.
						if (editText.getText().toString().trim().equals("")) 
						{
							editText.setError("Category Name is Empty");
						} 
						else
						{
							// The dialog is closed before the request, but editText keeps its
							// text. AddCategory reads that text both when posting and when
							// building the new row.
							dialog.dismiss();
							objaddcategory = new AddCategory();
							objaddcategory.execute();
						}
					}
					else
					{
						commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
					}
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * Returns the activity itself, so listeners and inner tasks, where this means the inner
	 * object, can pass it as a Context.
	 */
	private Context getContext()
	{
		return AdminManageCategory.this;
	}

	/**
	 * Posts the admin id, device type and the trimmed dialog text as name. On success it shows the
	 * server message and puts a row with the returned cat_id and zero counts at the head of the
	 * list.
	 */
	public class AddCategory extends AsyncTask<Void, Void, Void> 
	{
		String responcecode,category_id;
		ProgressDialog pdialog;
		JSONObject jsonObject;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The progress dialog cannot be cancelled, so the screen is blocked until
			// onPostExecute dismisses it.
			pdialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				String addcategoryurl =getString(R.string.services)+ getString(R.string.add_category);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				nameValuePairs.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				nameValuePairs.add(new BasicNameValuePair("name",editText.getText().toString().trim()));
				// If the request throws, jsonObject stays null, which onPostExecute reports as no
				// connection.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(addcategoryurl, "POST", nameValuePairs);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try 
			{
				// The spinner is dismissed before any outcome is handled, so the alerts below are
				// not shown under it.
				if (pdialog.isShowing())
				{
					pdialog.dismiss();
				}
				if (jsonObject != null)
				{
					responcecode = jsonObject.getString("response_code");

					if (responcecode.equalsIgnoreCase("1")) 
					{
						category_id = jsonObject.getString("cat_id");
						Commonfunction.displaydialogalert(getContext(),jsonObject.getString("message"));
						// Clearing the search box runs the text watcher with empty text, so the
						// filter is reset and the new row is not hidden.
						edit_search.setText("");
						HashMap<String, String> getallcategory = new HashMap<String, String>();
						getallcategory.put(Constant_strings.CATEGORY_ID, category_id);
						getallcategory.put(Constant_strings.CATEGORY_NAME,editText.getText().toString().trim());
						// A new category has no products or catalogs yet, so both counts are set
						// to "0" without asking the server.
						getallcategory.put(Constant_strings.TOTAL_PRODUCTS, "0");
						getallcategory.put(Constant_strings.TOTAL_CATALOGS,"0");
						// Index 0 puts the newest category at the top of the list.
						getallcategorylist.add(0, getallcategory);
						// The first category of an empty list has no adapter to go into yet.
						if (adminAllCategoryAdapter == null) {
							adminAllCategoryAdapter = new AdminAllCategoryAdapter(getContext(), R.layout.item_admin_allcategory, getallcategorylist);
							listallcategory.setAdapter(adminAllCategoryAdapter);
							no_category_found.setVisibility(View.GONE);
						}
						adminAllCategoryAdapter.addAll(getallcategorylist);
						adminAllCategoryAdapter.notifyDataSetChanged();
					} 
					else 
					{
						Commonfunction
								.displaydialogalert(getContext(),
										jsonObject.getString("message"));
					}

				} 
				else 
				{
					// A null reply is shown as a no-connection alert, and the catch below shows a
					// parse error the same way.
					Commonfunction.displaydialogalert(getContext(),
							getString(R.string.no_internet_connection));
				}
			} 
			catch (Exception e) 
			{

				e.printStackTrace();
				Commonfunction.displaydialogalert(getContext(),
						getString(R.string.no_internet_connection));
			}
			// Reset whatever the outcome; an AsyncTask instance can run only once, so each OK tap
			// makes a new one.
			objaddcategory=null;
		}
	}

	/**
	 * Fetches the first page with START_LIMIT 0. On success it builds a fresh row list and a new
	 * adapter over it, replacing any rows held before.
	 */
	public class CategoryAll extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog dialog;
		JSONObject jsonObject;
		JSONArray jsonArray;
		String responcecode;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				String getallcategoryurl =getString(R.string.services)+ getString(R.string.get_all_categories_admin);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				nameValuePairs.add(new BasicNameValuePair(Constant_strings.START_LIMIT, "0"));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(getallcategoryurl, "POST", nameValuePairs);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try 
			{
				if (dialog.isShowing())
				{
					dialog.dismiss();
				}
				if (jsonObject != null)
				{
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1"))
					{
						no_category_found.setVisibility(View.GONE);
						listallcategory.setVisibility(View.VISIBLE);
						jsonArray = jsonObject.getJSONArray(Constant_strings.DATA);
						// A new list replaces the field, so later load-more offsets count from
						// this first page. The adapter below is built over this same list object.
						getallcategorylist = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject c = jsonArray.getJSONObject(i);
							HashMap<String, String> getallcategory = new HashMap<String, String>();
							getallcategory.put(Constant_strings.CATEGORY_ID, c.getString(Constant_strings.CATEGORY_ID));
							getallcategory.put(Constant_strings.CATEGORY_NAME,c.getString(Constant_strings.CATEGORY_NAME));
							getallcategory.put(Constant_strings.TOTAL_PRODUCTS,c.getString(Constant_strings.TOTAL_PRODUCTS));
							getallcategory.put(Constant_strings.TOTAL_CATALOGS,c.getString(Constant_strings.TOTAL_CATALOGS));
							getallcategorylist.add(getallcategory);
						}
						adminAllCategoryAdapter = new AdminAllCategoryAdapter(getContext(), R.layout.item_admin_allcategory,getallcategorylist);
						listallcategory.setAdapter(adminAllCategoryAdapter);
					} 
					else 
					{
						// Any response_code other than "1" shows the empty-state text and leaves
						// the adapter as it was.
						no_category_found.setVisibility(View.VISIBLE);
					}

				} 
				else 
				{
					Commonfunction.displaydialogalert(getContext(),
							getString(R.string.no_internet_connection));
				}
			} 
			catch (Exception e)
			{

				e.printStackTrace();
				Commonfunction.displaydialogalert(getContext(),
						getString(R.string.no_internet_connection));
			}
			// Clearing the field allows the first-page load to be started again by a later
			// onCreate of this instance.
			objcategoryall=null;
		}
	}
	/**
	 * Fetches the next page when the list asks for it, sending the number of rows held as
	 * START_LIMIT, and appends the returned rows. It shows no progress dialog; the list's
	 * load-more state is released through onLoadMoreComplete.
	 */
	public class LoadMoreManageCategory extends AsyncTask<Void, Void, Void>
	  {
	  	JSONObject jsonObject;
	  	String responcecode;
	    JSONArray  jsonArray,data;
	    @Override
	    protected Void doInBackground(Void... args)
	    {
	      // Preparing post params
	      try
	      {
	      String getallcategoryurl =getString(R.string.services)+ getString(R.string.get_all_categories_admin);
		  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		  nameValuePairs.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
		  // Example: with 20 rows loaded the offset sent is "20". The guard in onLoadMore keeps
		  // two page loads from reading this count at the same time.
		  nameValuePairs.add(new BasicNameValuePair(Constant_strings.START_LIMIT,  String.valueOf(getallcategorylist.size())));
		  jsonObject = jsonParser.makeHttpRequestReturnJsonObject(getallcategoryurl, "POST", nameValuePairs);
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	      return null;
	    }

	    @Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try
			{
				if (jsonObject!=null)
				{
				    responcecode = jsonObject.getString("response_code"); 
					if(responcecode.equals("1"))
					{
						
						jsonArray = jsonObject.getJSONArray(Constant_strings.DATA);
						// old is the row count before this page, so setSelection(old - 1) below
						// lands on the last row already shown. With old = 20 it selects row 19.
						int old= getallcategorylist.size();						
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject c = jsonArray.getJSONObject(i);
							HashMap<String, String> getallcategory = new HashMap<String, String>();
							getallcategory.put(Constant_strings.CATEGORY_ID, c.getString(Constant_strings.CATEGORY_ID));
							getallcategory.put(Constant_strings.CATEGORY_NAME,c.getString(Constant_strings.CATEGORY_NAME));
							getallcategory.put(Constant_strings.TOTAL_PRODUCTS,c.getString(Constant_strings.TOTAL_PRODUCTS));
							getallcategory.put(Constant_strings.TOTAL_CATALOGS,c.getString(Constant_strings.TOTAL_CATALOGS));
							getallcategorylist.add(getallcategory);
						}
						adminAllCategoryAdapter.addAll(getallcategorylist);
						listallcategory.setSelection(old - 1);
						adminAllCategoryAdapter.notifyDataSetChanged();
						listallcategory.onLoadMoreComplete();
					}
					else 
					{
						// A reply other than "1" ends this load and shows the server's message as
						// a toast instead of an alert.
						listallcategory.onLoadMoreComplete();
						commonfunction.displaytoast(AdminManageCategory.this,jsonObject.getString("message"));	
					}
					
				}
				else {
					// Unlike a non-success reply, a null reply is shown as a blocking alert.
					Commonfunction.displaydialogalert(getContext(),
							getString(R.string.no_internet_connection));
				}
			
			} catch (Exception e) {

				e.printStackTrace();
			}
			// A request with no reply or a reply that could not be read also releases the footer.
			listallcategory.onLoadMoreComplete();
			// Cleared only at the very end, so the next time the user reaches the end of the list
			// another page can start.
			objectloadmoredatatask = null;
		}

		@Override
		protected void onCancelled() {
			try {
				listallcategory.onLoadMoreComplete();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	  }
}
