/*
 * Loads one order's details from a server and shows them on an Android screen, with a list of the
 * ordered products and catalogs. onCreate binds the views through initComponent and, when a
 * connection exists, starts the OrderDetailProduct task. The task posts the admin id, the order id
 * from the launching intent and the user type, then in onPostExecute fills the header fields,
 * builds one shared row list from the "products" and "catalogs" arrays, attaches the adapter and
 * sizes the list to its rows. The reply button opens a mail chooser addressed to the email shown
 * on screen.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.AdminOrderInquiryDetailAdapter;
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
import org.json.JSONObject;

public class AdminOrderInquiryDetail extends Activity{
private Button back,btn_send_reply;
private TextView txtTitle, products,order_no,order_date,name,text_name,from,contact_no,shipping_address,shipping,country;
private TextView text_order_no,text_order_date,text_From,text_total_amount,text_contact_no,text_country;


/**
 * Rows for the adapter, keyed by Constant_strings names: product rows are added first, then
 * catalog rows, so the adapter sees them in that order.
 */
ArrayList<HashMap<String, String>> orderdetail_product_list;
AdminOrderInquiryDetailAdapter adminorderinquiry_detailadapter;
ListView productlist;
/**
 * Static, so it keeps the order id of the last successful load even after this activity instance
 * is gone.
 */
public static String text_order_no_st;
LinearLayout li1;
JSONParser jsonParser;
Commonfunction commonfunction;
/**
 * Non-null while a load task is pending; onCreate starts a task only when this is null, and
 * onPostExecute sets it back to null.
 */
OrderDetailProduct objorderdetailproduct = null;
UsersessionmanagerPreferences sessionPreferences ;

protected void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	// Any exception during setup is only printed, and the steps after it, such as attaching the
	// click listeners, are then skipped.
	try{
	setContentView(R.layout.activity_admin_orderinquirydetail);
	jsonParser = new JSONParser();
	commonfunction = new Commonfunction();
	orderdetail_product_list = new ArrayList<HashMap<String,String>>();
	// Must be created before initComponent, which reads the user type from it.
	sessionPreferences = new UsersessionmanagerPreferences(getContext());
	initComponent();
	// With no connection there is only a toast and no retry, so the fields keep their layout text.
	if ((ConnectionDetector.isConnectingToInternet(getContext()))) 
	{
		if (objorderdetailproduct == null)
		{
			objorderdetailproduct = new OrderDetailProduct();
			objorderdetailproduct.execute();
		}
	} 
	else
	{
		commonfunction.displaytoast(getContext(),getString(R.string.no_internet_connection));
	}
	back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	});
	
	btn_send_reply.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			if ((ConnectionDetector.isConnectingToInternet(getContext()))) 
			{
				
				final String Subject = "Regarding  Order Inquiry - "+getString(R.string.app_name);
				// The recipient is whatever text_From shows: the server's email_id after a
				// successful load, otherwise the layout's initial text.
				String name = text_From.getText().toString();
		        Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
		        emailintent.setType("text/plain");
		        emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{name});
		        emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
		        emailintent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		        // Sends with an empty body and lets the user pick the mail app from a chooser.
		        startActivity(Intent.createChooser(emailintent, "Choose you app to give suggestion"));
			}
			else
			{
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}	
		}
	});
	}
	catch(Exception e){e.printStackTrace();}
}



private void initComponent()
{
	productlist = (ListView)findViewById(R.id.list_order_product);
	
	text_order_no =(TextView)findViewById(R.id.text_order_no);
	text_order_date =(TextView)findViewById(R.id.text_order_date);
	text_From =(TextView)findViewById(R.id.text_From);
	text_total_amount =(TextView)findViewById(R.id.text_total_amount);
	text_contact_no =(TextView)findViewById(R.id.text_contact_no);
	text_country =(TextView)findViewById(R.id.text_country);
	shipping_address = (TextView)findViewById(R.id.shipping_address);
	country = (TextView)findViewById(R.id.country);
	shipping = (TextView)findViewById(R.id.shipping);
	name = (TextView)findViewById(R.id.name);
	text_name = (TextView)findViewById(R.id.text_name);
	
	li1 = (LinearLayout)findViewById(R.id.li1);
	
	back = (Button)findViewById(R.id.back);
	btn_send_reply = (Button)findViewById(R.id.btn_send_reply);
	// The reply button is made visible only when the stored user type equals "1", ignoring case;
	// for other types it keeps the layout's visibility.
	if(sessionPreferences.getUserType().equalsIgnoreCase("1"))
	{
		btn_send_reply.setVisibility(View.VISIBLE);
	}
	
	txtTitle = (TextView)findViewById(R.id.txtTitle);
	txtTitle.setText(getResources().getString(R.string.order_inquiry_detail));
	txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
	
	// Dividers are set to zero height, so setListViewHeightBasedOnChildren only has to add up the
	// row heights.
	productlist.setDividerHeight(0);
	
	// These are the static labels and get the light font; the value fields get the regular font in
	// onPostExecute once data arrives.
	order_no=(TextView)findViewById(R.id.order_no);
	order_date=(TextView)findViewById(R.id.order_date);
	from=(TextView)findViewById(R.id.from);
	contact_no=(TextView)findViewById(R.id.contact_no);
	
	products = (TextView)findViewById(R.id.pro);
	products.setTypeface(Commonfunction.RobotoRegular(getContext()));
	order_no.setTypeface(Commonfunction.RobotoLight(getContext()));
	order_date.setTypeface(Commonfunction.RobotoLight(getContext()));
	from.setTypeface(Commonfunction.RobotoLight(getContext()));
	contact_no.setTypeface(Commonfunction.RobotoLight(getContext()));
	country.setTypeface(Commonfunction.RobotoLight(getContext()));
	shipping.setTypeface(Commonfunction.RobotoLight(getContext()));
	name.setTypeface(Commonfunction.RobotoLight(getContext()));
	text_name.setTypeface(Commonfunction.RobotoRegular(getContext()));
}

/**
 * Returns the activity itself, so the anonymous listeners and the inner task can use it as a
 * Context.
 */
private Context getContext()
{
	return AdminOrderInquiryDetail.this;
}

/**
 * Runs the HTTP request off the UI thread in doInBackground, then updates the views in
 * onPostExecute on the UI thread, with a progress dialog shown in between.
 */
public class OrderDetailProduct extends AsyncTask<Void, Void, Void> 
{
	ProgressDialog dialog;
	JSONObject jsonObject;
	JSONArray Products,Catalogs;
	String jsonstr,responcecode,text_shipp_add;
	String text_From_st,text_order_date_st,text_total_amount_st,text_contact_no_st,text_country_st;
	HashMap<String, String> orderdetailmap;
	String uname;
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		dialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message),false);
	}

	@Override
	protected Void doInBackground(Void... args) {
		try 
		{
			
			// The endpoint is the two string resources joined with no separator added.
			final String orderdetailurl = getString(R.string.services) + getString(R.string.get_order_detail);
		
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
			// The order id comes from the launching intent's extra, which is null if the caller
			// did not set it.
			params.add(new BasicNameValuePair(Constant_strings.ORDER_ID,getIntent().getStringExtra(Constant_strings.ORDER_ID)));
			params.add(new BasicNameValuePair("user_type",sessionPreferences.getUserType()));
			// If the request throws, jsonObject stays null, and onPostExecute shows the
			// slow-internet toast.
			jsonObject = jsonParser.makeHttpRequestReturnJsonObject(orderdetailurl, "POST",params);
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
		if (dialog.isShowing()) 
		{
		dialog.dismiss();
		}
		try 
		{
			if (jsonObject == null)
			{
				commonfunction.displaytoast(getApplicationContext(), getString(R.string.internet_slow));
			} 
			else 
			{
				// Only "1" leads to the success path; any other code shows the server's "message"
				// field as a toast.
				if (jsonObject.getString("response_code").equalsIgnoreCase("1"))
				{

					text_order_no_st=jsonObject.getString(Constant_strings.ORDER_ID);
					text_order_date_st=jsonObject.getString(Constant_strings.ORDER_DATE);
					text_From_st=jsonObject.getString("email_id");
					uname = jsonObject.getString("name");
					text_total_amount_st=jsonObject.getString("total_bill");
					text_contact_no_st=jsonObject.getString("mobile_no");
					text_country_st=jsonObject.getString("country");
					text_shipp_add = jsonObject.getString("shipping_add");
					
					// getJSONArray throws if "products" is missing, and the catch below then skips
					// every view update, including the fields already read.
					Products = jsonObject.getJSONArray(Constant_strings.PRODUCTS);
					
					
					for (int i = 0; i < Products.length(); i++) 
					{
						JSONObject c = Products.getJSONObject(i);
						orderdetailmap = new HashMap<String, String>();
						orderdetailmap.put(Constant_strings.PRODUCT_ID, c.getString(Constant_strings.PRODUCT_ID));
						orderdetailmap.put(Constant_strings.PRODUCT_NAME, c.getString(Constant_strings.PRODUCT_NAME));
						orderdetailmap.put(Constant_strings.TYPE, c.getString(Constant_strings.TYPE));
						
						
						String imgname = c.getString(Constant_strings.PRODUCT_IMAGE);
						String newpath = "";
						// A non-blank name gets a thumbnail URL. For example, "a b.jpg" becomes
						// the thumbnail path, plus the product path, plus "a
						// b.jpg&x=250&y=250&q=100&f=0". A blank name gets only the product base
						// path.
						if(imgname.trim().length()>0)
						{
							newpath = getString(R.string.thumb_img_path)+getString(R.string.productimgurl_path)+imgname+"&x=250&y=250&q=100&f=0";
						}
						else
						{
							newpath = getString(R.string.productimgurl_path)+imgname;
						}
						// Only spaces are encoded, as %20. new URL throws on a string it cannot
						// parse, which ends the whole success branch.
						URL url = new URL(newpath.replaceAll(" ", "%20"));
						String finalurl = url.toString();
							
							
						// The zoom URL is the full image path, without the thumbnail prefix or
						// size parameters.
						String zoomimgpath = getString(R.string.productimgurl_path)+imgname;
						URL url2 = new URL(zoomimgpath.replaceAll(" ", "%20"));
						String finalurl2 = url2.toString();
						orderdetailmap.put("zoomurl", finalurl2);
						
						orderdetailmap.put(Constant_strings.PRODUCT_IMAGE, finalurl);
						orderdetailmap.put(Constant_strings.PRODUCT_QTY, c.getString(Constant_strings.PRODUCT_QTY));
						orderdetailmap.put(Constant_strings.PRODUCT_RATE, c.getString(Constant_strings.PRODUCT_RATE));
						orderdetailmap.put(Constant_strings.TOTAL_PURCHASE_BILL, c.getString(Constant_strings.TOTAL_PURCHASE_BILL));
						orderdetail_product_list.add(orderdetailmap);
						
						
					}
					// Catalog rows carry catalog id, name, image and "total_pro" in place of the
					// product id, name and image keys, so the adapter has to tell the two row
					// kinds apart by their keys.
					Catalogs = jsonObject.getJSONArray(Constant_strings.CATALOGS);
					if(Catalogs.length() > 0)
					{
						for (int i = 0; i < Catalogs.length(); i++) 
						{
							JSONObject c = Catalogs.getJSONObject(i);
							
							 orderdetailmap = new HashMap<String, String>();
							 
							 orderdetailmap.put(Constant_strings.TYPE, c.getString(Constant_strings.TYPE));
							 orderdetailmap.put(Constant_strings.PRODUCT_QTY, c.getString(Constant_strings.PRODUCT_QTY));
							 orderdetailmap.put(Constant_strings.PRODUCT_RATE, c.getString(Constant_strings.PRODUCT_RATE));
							 orderdetailmap.put(Constant_strings.TOTAL_PURCHASE_BILL, c.getString(Constant_strings.TOTAL_PURCHASE_BILL));
							 orderdetailmap.put(Constant_strings.CATALOG_ID, c.getString(Constant_strings.CATALOG_ID));
							 orderdetailmap.put(Constant_strings.CATALOG_NAME, c.getString(Constant_strings.CATALOG_NAME));
							 
							 String imgname = c.getString(Constant_strings.CATALOG_IMAGE);
							 String newpath = "";
							 if(imgname.trim().length()>0)
							 {
								 newpath = getString(R.string.thumb_img_path)+getString(R.string.catalogimg_path)+imgname+"&x=250&y=250&q=100&f=0";
							 }
							 else
							 {
								 newpath = getString(R.string.catalogimg_path)+imgname;
							 }
							 URL url = new URL(newpath.replaceAll(" ", "%20"));
							 String finalurl = url.toString();
									
							 String zoomimgpath = getString(R.string.catalogimg_path)+imgname;
							 URL url2 = new URL(zoomimgpath.replaceAll(" ", "%20"));
							 String finalurl2 = url2.toString();
							 orderdetailmap.put("zoomurl", finalurl2);
									
							 orderdetailmap.put(Constant_strings.CATALOG_IMAGE, finalurl);
							 orderdetailmap.put("total_pro", c.getString("total_pro"));
							 
							 orderdetail_product_list.add(orderdetailmap);
					    }
					}
					
					
					text_order_no.setText(text_order_no_st);
					
					// The order date is reformatted by Commonfunction.DateConversion, while the
					// total amount is shown exactly as the server sent it.
					String newdate  = Commonfunction.DateConversion(text_order_date_st);
					
				
					text_order_no.setTypeface(Commonfunction.RobotoRegular(getContext()));
					text_order_date.setTypeface(Commonfunction.RobotoRegular(getContext()));
					text_From.setTypeface(Commonfunction.RobotoRegular(getContext()));
					text_contact_no.setTypeface(Commonfunction.RobotoRegular(getContext()));
					text_country.setTypeface(Commonfunction.RobotoRegular(getContext()));
					shipping_address.setTypeface(Commonfunction.RobotoRegular(getContext()));
					text_order_date.setText(newdate);
					text_From.setText(text_From_st);
					
					text_total_amount.setText(text_total_amount_st);
					
					text_contact_no.setText(text_contact_no_st);
					text_country.setText(text_country_st);
					shipping_address.setText(text_shipp_add);
					text_name.setText(uname);
					adminorderinquiry_detailadapter = new AdminOrderInquiryDetailAdapter(getContext(), orderdetail_product_list);
					productlist.setAdapter(adminorderinquiry_detailadapter);
					// Called after setAdapter because it measures the rows through the adapter now
					// attached to the list.
					setListViewHeightBasedOnChildren(productlist);
					
				}
			 else 
			{
				commonfunction.displaytoast(getContext(), jsonObject.getString("message"));
			}
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}

	// Outside the try, so the guard is cleared after success, an error response or an exception
	// alike.
	objorderdetailproduct = null;

}
}


/**
 * Builds and measures each row view and adds its height to the total, then fixes the ListView
 * height to that total. An exception here is only logged, and the height is left unchanged.
 */
public void setListViewHeightBasedOnChildren(ListView listView) 
{
    try 
    {
    	 // Builds each row with a null convertView and measures it with spec 0, meaning
    	 // unspecified, so each row reports its natural height. For example, rows of 120, 120 and
    	 // 80 px give a total of 320.
    	 int totalHeight = 0;
		for (int i = 0; i < listView.getAdapter().getCount(); i++) 
		{
		    View listItem = listView.getAdapter().getView(i, null, listView);
		    listItem.measure(0, 0);
		    totalHeight += listItem.getMeasuredHeight();
		}
		    // The summed height replaces the list's layout height, so every row fits without the
		    // list scrolling on its own; requestLayout makes the new height take effect.
		    ViewGroup.LayoutParams params = listView.getLayoutParams();
		    params.height = totalHeight;
		    listView.setLayoutParams(params);
		    listView.requestLayout();
	}
 	catch (Exception e) {
 		e.printStackTrace();	
 	}

}
}
