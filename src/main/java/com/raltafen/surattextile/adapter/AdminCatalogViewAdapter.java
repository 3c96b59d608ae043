/*
 * Backs the admin catalog grid, where each tile is either one product map or an empty "Add
 * Product" slot; getView binds the name, image and visibility toggle and attaches three actions.
 * Toggling posts a hide request through HideProduct, the delete button asks for confirmation and
 * posts through DeleteProduct, and tapping a filled tile loads its details through EditProductName
 * before opening the update screen, while an empty tile opens the add screen. When a delete
 * response carries hidden "1", AdminCatalogdetail refetches the catalog, pads it with empty slots
 * up to total_qty and installs a new adapter on AdminCatalogView's grid. The tasks read and write
 * static state on AdminCatalogView, AdminUpdateProduct and this class, and apply their results in
 * onPostExecute on the UI thread.
 */
package com.raltafen.surattextile.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltafen.surattextile.AdminAddProduct;
import com.raltafen.surattextile.AdminCatalogView;
import com.raltafen.surattextile.AdminUpdateProduct;
import com.raltafen.surattextile.ProductDetailActivity;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminCatalogViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static handle to the adapter most recently built by AdminCatalogdetail after a reload; this
	 * class sets it only there.
	 */
	public static AdminCatalogViewAdapter admincatalogviewadapter;
	Dialog dialog;
	Button ok,yes,no;
	private TextView responce_msg;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Scratch map that every getView call reassigns to the current row; it holds no state between
	 * calls.
	 */
	private HashMap<String, String> productmap = new HashMap<String, String>();
	private LayoutInflater inflater = null;
	/**
	 * Set by HideProduct and DeleteProduct when the server response carries hidden "1"; nothing in
	 * this class reads it.
	 */
	public static boolean hiddenflag=false;
	DatabaseHandler db;
	/**
	 * Non-null while a hide request is in flight and cleared at the end of
	 * HideProduct.onPostExecute, so only one toggle request runs at a time.
	 */
	private HideProduct objhideproduct=null;
	/**
	 * Carries the toggle's new state from the click to the HideProduct constructor; true asks the
	 * server to hide the product.
	 */
	private boolean isChecked=true;
	/**
	 * Static guard for the edit flow: a click on a product tile starts EditProductName only while
	 * this is false, and sets it to true first.
	 */
	public static boolean flag=false;
	private ImageLoader imgLoader;
	/**
	 * Non-null while a catalog reload is running, so a second delete response cannot start a
	 * parallel reload.
	 */
	private AdminCatalogdetail objcatalogdetail=null;
	
	/**
	 * Reused for every row that EditProductName parses and adds to adminproductdetail_list, which
	 * is then passed to AdminUpdateProduct.
	 */
	HashMap<String,String> productdetailmap=new HashMap<String, String>();
	ArrayList<HashMap<String,String>> adminproductdetail_list=new ArrayList<HashMap<String,String>>();
	
	/**
	 * Static list that AdminCatalogdetail clears and refills in place, then hands to the new
	 * adapter it creates.
	 */
	public static ArrayList<HashMap<String,String>> arrayproductlist=new ArrayList<HashMap<String,String>>();
	
	/**
	 * Keeps a reference to product_list rather than a copy, so the visibility updates made by
	 * HideProduct land in the caller's list.
	 */
	public AdminCatalogViewAdapter(Context context,ArrayList<HashMap<String, String>> product_list) {
		this.context=context;
		this.data=product_list;
		inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader=new ImageLoader(context);
		db=new DatabaseHandler(context);
	}

	@Override
	public int getCount() {
		return data == null ? -1:data.size() ;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
     View v = null;
      Viewholder mholder;
		try {
			if (convertview== null) {
				v = inflater.inflate(R.layout.item_grid_catalog, null);
				mholder=new Viewholder();
				mholder.hidden_layout=(RelativeLayout)v.findViewById(R.id.hidden_layout);
				mholder.hidden_layout.setVisibility(View.VISIBLE);
				mholder.product_img=(ImageView)v.findViewById(R.id.product_img);
				mholder.product_name=(TextView)v.findViewById(R.id.product_name);
				mholder.toggleButton1=(ToggleButton)v.findViewById(R.id.toggleButton1);
				mholder.btn_delete=(Button)v.findViewById(R.id.btn_delete);
				v.setTag(mholder);
			}else{
				v = convertview;
			}
			mholder = (Viewholder) v.getTag();
			// Each row map needs "name", "image" and PRODUCT_VISIBLE keys; a missing key throws a
			// null dereference below, which the outer catch swallows, leaving the tile only partly
			// bound.
			productmap=data.get(position);
			
			// An empty name marks a placeholder slot created by AdminCatalogdetail: the tile shows
			// "Add Product" and disables both the toggle and the delete button, which gets the
			// greyed drawable.
			if(productmap.get("name").equalsIgnoreCase("")){
				mholder.product_name.setText("Add Product");
				mholder.toggleButton1.setEnabled(false);
				mholder.btn_delete.setEnabled(false);
				mholder.btn_delete.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.delete_disable));
			}else{
				mholder.product_name.setText(productmap.get("name"));
				mholder.toggleButton1.setEnabled(true);
				mholder.btn_delete.setEnabled(true);
				mholder.btn_delete.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.delete));
			}
			
			// Toggle is checked while the product is shown; PRODUCT_VISIBLE "1" marks it hidden
			if(productmap.get(Constant_strings.PRODUCT_VISIBLE).equalsIgnoreCase("1")){
				mholder.toggleButton1.setChecked(false);
			}else{
				mholder.toggleButton1.setChecked(true);
			}
			
			// Loads the tile image asynchronously through ImageLoader; for placeholders the URL is
			// just the product image path with no file name.
			imgLoader.DisplayImage(productmap.get("image"), mholder.product_img, context.getResources());
			// Copied into a final local so the anonymous toggle listener can read the holder.
			final Viewholder mholderfinal=mholder;
			mholder.toggleButton1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The ToggleButton has already flipped when onClick runs. A checked toggle
					// therefore means the user asked to show the product (isChecked false, is_hide
					// "0"), and an unchecked one asks to hide it.
					if(mholderfinal.toggleButton1.isChecked())
					{
						isChecked=false;
					}
					else
					{
						isChecked=true;
					}
					// Reads the id from data at click time through the captured position, not from
					// productmap, which later getView calls overwrite.
					final String id=data.get(position).get(Constant_strings.PRODUCT_ID);
					if(ConnectionDetector.isConnectingToInternet(context))
					{
						// While an earlier request is pending the click sends nothing, though the
						// toggle stays flipped on screen.
						if(objhideproduct==null)
						{
						    objhideproduct=new HideProduct(id,isChecked);
						    objhideproduct.execute();
						}
					}
					else
					{
				    	Commonfunction.toastLong(context,context.getString(R.string.no_internet_connection));
				    }
				}
			});
			
				mholder.btn_delete.setOnClickListener(new OnClickListener() 
				{

					@Override
					public void onClick(View v)
					{
						final Commonfunction commonfunction=new Commonfunction();
						// A new Dialog is built on each delete click and stored in the shared
						// dialog field, which DeleteProduct.onPostExecute also dismisses.
						dialog = new Dialog(context);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_ios);
						Window w     = dialog.getWindow();
						// Copies the window's attributes, sets full width and wrapped height, and
						// clears the background so the dialog_ios layout draws its own frame.
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(w.getAttributes());
						lp.width     = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height    = WindowManager.LayoutParams.WRAP_CONTENT;
						w.setAttributes(lp);
						w.setBackgroundDrawableResource(android.R.color.transparent);
					    responce_msg = (TextView) dialog.findViewById(R.id.text_msg);
					    // Example: a row named "Silk Saree" gives "Are you sure you want to Delete
					    // Silk Saree Product?".
					    String msg="Are you sure you want to Delete "+data.get(position).get("name")+" Product?";
					    responce_msg.setText(msg);
					 	yes = (Button) dialog.findViewById(R.id.btn_yes);
					    no = (Button) dialog.findViewById(R.id.btn_no);
					    yes.setVisibility(View.VISIBLE);
					    no.setVisibility(View.VISIBLE);
						dialog.show();
						yes.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									final String id=data.get(position).get(Constant_strings.PRODUCT_ID);
									// Without a connection the dialog stays open and only a toast
									// appears, so the user can retry from the same dialog.
									if (ConnectionDetector.isConnectingToInternet(context))
										{
												dialog.dismiss();
										    	new DeleteProduct(id).execute();
									}else
									{
									      commonfunction.displaytoast(context,context.getString(R.string.no_internet_connection));
								    } 
								}
							});
						no.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
					}
				});
	
			// Tile click: an empty PRODUCT_ID opens the add screen for this catalog slot, and a
			// filled one fetches product details first and opens the update screen from
			// EditProductName.
			v.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v)
				{
				try{	
					 HashMap<String,String> map=new HashMap<String, String>();
					 map=data.get(position);
					 if(map.get(Constant_strings.PRODUCT_ID).equalsIgnoreCase(""))
					 {
						 Intent addproduct_intent=new Intent(context,AdminAddProduct.class);
			   			 // CLEAR_TOP, plus the category and catalog ids and names copied from
			   			 // AdminCatalogView's statics, tell AdminAddProduct which catalog slot to
			   			 // fill; isCatalog true marks the catalog flow.
			   			 addproduct_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   			 addproduct_intent.putExtra("isCatalog", true);
			   			 addproduct_intent.putExtra(Constant_strings.PRODUCT_ID,map.get(Constant_strings.PRODUCT_ID));
			   			 addproduct_intent.putExtra("category_id",AdminCatalogView.category_id);
			   			 addproduct_intent.putExtra("cat_name",AdminCatalogView.cat_name);
			   			 addproduct_intent.putExtra("cata_id",AdminCatalogView.cata_id);
			   			 addproduct_intent.putExtra("cata_name",AdminCatalogView.cata_name);
				         context.startActivity(addproduct_intent);	
				         
					 }else
					 {
						// flag becomes true before the connectivity check, and this class never
						// sets it back to false.
						if(!flag)
						{
						 flag=true;
						 final String id=map.get(Constant_strings.PRODUCT_ID);
						  if(ConnectionDetector.isConnectingToInternet(context))
						    {
							   new EditProductName(id).execute();
						    }
						  else
						   {
							  Commonfunction.displaydialogalert(context,context.getString(R.string.no_internet_connection));
						   }
						}
					 }
				}catch(Exception e){
					e.printStackTrace();
				}
				}
			});
			}catch (Exception e) {
				e.printStackTrace();
			}
			return v;
	}


	/**
	 * Posts the hide or show request for one product: onPreExecute shows a blocking progress
	 * dialog, doInBackground posts, and onPostExecute applies the result on the UI thread.
	 */
	private class HideProduct extends AsyncTask<Void,Void,Void>
	{  
		JSONObject jsonObject;JSONParser jsonParser = new JSONParser();
		ProgressDialog pdialog;
		String responcecode;
		Commonfunction commonfunction=new Commonfunction();
		/**
		 * This isChecked shadows the adapter field and is fixed at construction, so later toggle
		 * clicks cannot change a request that is already queued.
		 */
		String productid;String jsonstr;boolean isChecked;
		
		public HideProduct(String id, boolean isChecked) {
			      this.productid=id;
			      this.isChecked=isChecked;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pdialog=ProgressDialog.show(context, "", context.getString(R.string.progress_message),false);
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try 
		    {
		        // The endpoint is the services base string followed by the hide_product path, both
		        // taken from resources.
		        String hideproducturl = ""+context.getString(R.string.services)+""+context.getString(R.string.hide_product);
		     
			    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			    params1.add(new BasicNameValuePair("pro_id", productid));
			    params1.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
			    params1.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));
			    // The catalog id is read from AdminCatalogView's static field on the background
			    // thread when the request is built.
			    params1.add(new BasicNameValuePair("catalog_id", AdminCatalogView.cata_id));
			    // is_hide "1" hides the product and "0" shows it again, matching how getView reads
			    // PRODUCT_VISIBLE.
			    if(isChecked)
			    {
			    params1.add(new BasicNameValuePair("is_hide", "1"));
			    }else
			    {
			    params1.add(new BasicNameValuePair("is_hide", "0"));
			    }
			    // Any exception leaves jsonObject null, which onPostExecute reports as a missing
			    // connection.
			    jsonObject=jsonParser.makeHttpRequestReturnJsonObject(hideproducturl,"POST",params1);
			  
			  
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try{
				  if (pdialog.isShowing())
	              {
	                  pdialog.dismiss(); 
	              }
				  if(jsonObject!=null)
				  {
					  // getString throws JSONException on a missing key; the catch below prints it
					  // and skips the message dialog.
					  if(jsonObject.getString("response_code").equalsIgnoreCase("1"))
						{
					         // the tile keeps the state that was sent
					         for(HashMap<String,String> map:data)
					        	 if(map.get(Constant_strings.PRODUCT_ID).equals(productid)) map.put(Constant_strings.PRODUCT_VISIBLE, isChecked?"1":"0");
					         // A hidden value of "1" enables make_it_live and shows it in place of
					         // its disabled twin on AdminCatalogView.
					         if(jsonObject.getString("hidden").equalsIgnoreCase("1"))
					         {
					        	 hiddenflag=true;
					        	 AdminCatalogView.make_it_live.setEnabled(true);
									AdminCatalogView.make_it_live_disable.setVisibility(View.GONE);
									AdminCatalogView.make_it_live.setVisibility(View.VISIBLE);
					         }
					     
						}
					  // The server's message is shown whether or not response_code was "1".
					  String msg=jsonObject.getString("message");
					  Commonfunction.displaydialogalert(context, msg);
				  }
				  else
				   {
					 Commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
				   }
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			// Reset after the try/catch, so even a failed parse frees the toggle for the next
			// request.
			objhideproduct=null;
			
		}
	}
	
	/**
	 * Widget cache stored as each inflated view's tag; hidden_layout is made visible once, at
	 * inflation.
	 */
	public class Viewholder
	{
		private RelativeLayout hidden_layout;
		private ImageView product_img;
		private ToggleButton toggleButton1;
		private TextView product_name;
		private Button btn_delete;
	}
	
	/**
	 * Deletes a product through the update_product endpoint with is_delete "1", then removes it
	 * from the local DatabaseHandler store.
	 */
	public class DeleteProduct extends AsyncTask<Void,Void,Void>
	{  
		JSONObject jsonObject;JSONParser jsonParser = new JSONParser();
		ProgressDialog pdialog;
		String responcecode;
		Commonfunction commonfunction=new Commonfunction();
		String productid;
			
		public DeleteProduct(String id) {
			  productid=id;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pdialog=ProgressDialog.show(context, "", context.getString(R.string.progress_message),false);
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try 
		    {
		        String deleteproducturl = ""+context.getString(R.string.services)+""+context.getString(R.string.update_product) ;
		     
			    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			    
			    // The id is sent under the PRODUCT_ID key here, while HideProduct and
			    // EditProductName send it as "pro_id".
			    params1.add(new BasicNameValuePair(Constant_strings.PRODUCT_ID, productid));
			    params1.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
			    params1.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));
			    params1.add(new BasicNameValuePair("is_delete", "1"));
			    jsonObject=jsonParser.makeHttpRequestReturnJsonObject(deleteproducturl,"POST",params1);
			  
			  
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try{
				// Closes the confirmation dialog held in the adapter's dialog field; the yes
				// handler already dismissed it before execute, so this repeats the call.
				dialog.dismiss();
				  if (pdialog.isShowing())
	              {
	                  pdialog.dismiss(); 
	              }
				  if(jsonObject!=null)
				  {
					  if(jsonObject.getString("response_code").equals("1"))
						{
					         // A hidden value of "1" triggers a catalog reload through
					         // AdminCatalogdetail, which rebuilds the grid with a new adapter;
					         // otherwise the grid keeps its current rows.
					         if(jsonObject.getString("hidden").equalsIgnoreCase("1"))
					         {
					        	  hiddenflag=true;
					        	  if(ConnectionDetector.isConnectingToInternet(context))
					        	    {
					        		       if(objcatalogdetail==null)
					        		       {
					        		    	   objcatalogdetail=new AdminCatalogdetail();
					        		           objcatalogdetail.execute();
					        	           }
					              }
				                 else
				                 {
					               Commonfunction.toastLong(context,context.getString(R.string.no_internet_connection));
				                 }
					         }
					         // Parses the id as an int for the local store; a non-numeric id
					         // throws NumberFormatException, which the catch below takes, skipping
					         // the message and the icon reset.
					         db.deleteProductdatabase(Integer.parseInt(productid));
					         String msg=jsonObject.getString("message");
						     Commonfunction.displaydialogalert(context, msg);
					         // Resets the static favourite icon on ProductDetailActivity to its
					         // plain drawable after the product is removed locally.
					         ProductDetailActivity.favourite_img.setImageResource(R.drawable.favourite);
					        
						}else
						{
						  String msg=jsonObject.getString("message");
						  Commonfunction.displaydialogalert(context, msg);
				         }
				  }
				  else
				  {
					 Commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
				  }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Fetches one product's full details, copies them into maps keyed by Constant_strings names,
	 * and opens AdminUpdateProduct with that list.
	 */
	public class EditProductName extends AsyncTask<Void,Void,Void>
	{  
		JSONObject jsonObject;JSONParser jsonParser = new JSONParser();
		ProgressDialog pdialog;
		String responcecode;
		Commonfunction commonfunction=new Commonfunction();
		String productid;JSONArray data;String finalurl;
			
		public EditProductName(String id) {
			  productid=id;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pdialog=ProgressDialog.show(context, "", context.getString(R.string.progress_message),false);
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try 
		    {
		        String adminproductdetailurl = ""+context.getString(R.string.services)+""+context.getString(R.string.get_product_detail);
		     
			    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			    
			    // Only the product id and the admin id are posted; no device type goes with this
			    // request.
			    params1.add(new BasicNameValuePair("pro_id", productid));
			    params1.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
			    jsonObject=jsonParser.makeHttpRequestReturnJsonObject(adminproductdetailurl,"POST",params1);
			    
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try{
				
				  if (pdialog.isShowing())
	              {
	                  pdialog.dismiss(); 
	              }
				  if(jsonObject!=null)
				  {
					  responcecode=jsonObject.getString("response_code");
						if(responcecode.equals("1"))
						{
							try {
								// Each entry's fields are copied one by one; a missing key throws,
								// and the inner catch prints it without opening the update screen.
								data=jsonObject.getJSONArray(Constant_strings.DATA);
								for(int i=0;i<data.length();i++)
								{
									JSONObject c=data.getJSONObject(i);
									
									productdetailmap.put(Constant_strings.PRODUCT_ID, productid);
									productdetailmap.put(Constant_strings.PRODUCT_NAME, c.getString(Constant_strings.PRODUCT_NAME));
									productdetailmap.put(Constant_strings.PRODUCT_RATE, c.getString(Constant_strings.PRODUCT_RATE));
									productdetailmap.put(Constant_strings.UNIT_NAME, c.getString(Constant_strings.UNIT_NAME));
									productdetailmap.put(Constant_strings.PRODUCT_DESCRIPTION, c.getString(Constant_strings.PRODUCT_DESCRIPTION));
									productdetailmap.put(Constant_strings.PRODUCT_QTY, c.getString(Constant_strings.PRODUCT_QTY));
									productdetailmap.put(Constant_strings.IS_QTY_DISPLAY, c.getString(Constant_strings.IS_QTY_DISPLAY));
									productdetailmap.put("privacy_type", c.getString("privacy_type"));
									productdetailmap.put(Constant_strings.CATEGORY_ID, c.getString(Constant_strings.CATEGORY_ID));
									productdetailmap.put(Constant_strings.CATEGORY_NAME, c.getString(Constant_strings.CATEGORY_NAME));
									productdetailmap.put(Constant_strings.PRODUCT_VISIBLE, c.getString(Constant_strings.PRODUCT_VISIBLE));
									productdetailmap.put(Constant_strings.WHOLESALE_COUNT, c.getString(Constant_strings.WHOLESALE_COUNT));
									productdetailmap.put(Constant_strings.RETAIL_COUNT, c.getString(Constant_strings.RETAIL_COUNT));
									productdetailmap.put(Constant_strings.WHOLESALE_ONLY, c.getString(Constant_strings.WHOLESALE_ONLY));
									productdetailmap.put(Constant_strings.CATALOG_ID, c.getString(Constant_strings.CATALOG_ID));
									productdetailmap.put(Constant_strings.CATALOG_NAME, c.getString(Constant_strings.CATALOG_NAME));
									productdetailmap.put(Constant_strings.CATALOG_SHOW, c.getString(Constant_strings.CATALOG_SHOW));
									
									final String productimg=c.getString(Constant_strings.PRODUCT_IMAGE);
									// The image URL is productimgurl_path plus the file name with
									// spaces escaped as %20, so "red silk.jpg" becomes
									// "red%20silk.jpg"; the bare name is also kept under
									// PRODUCT_IMAGE_NAME.
									String projectrealpath=""+context.getString(R.string.productimgurl_path)+""+productimg;
									URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
									finalurl=url.toString();
									
									productdetailmap.put(Constant_strings.PRODUCT_IMAGE_NAME, c.getString(Constant_strings.PRODUCT_IMAGE));
									productdetailmap.put(Constant_strings.FINAL_URL, finalurl);
									adminproductdetail_list.add(productdetailmap);
								}
								// Clears AdminUpdateProduct's static image and id from a previous
								// edit before launching it again.
								if(AdminUpdateProduct.product_img!=null)
								{
								  AdminUpdateProduct.product_img="";
								  AdminUpdateProduct.productid2="";
								}
								Intent editproductIntent=new Intent(context,AdminUpdateProduct.class);
								// The list travels as a Serializable extra, since ArrayList and
								// HashMap are serializable, together with isCatalog true and the
								// product id.
								editproductIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								editproductIntent.putExtra("adminproductdetail_list", adminproductdetail_list);
								editproductIntent.putExtra("isCatalog", true);
								editproductIntent.putExtra(Constant_strings.PRODUCT_ID, productid);
								context.startActivity(editproductIntent);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						else
						{
							String msg=jsonObject.getString("message");
							Commonfunction.displaydialogalert(context, msg);
						}
				  }
				  else
				  {
					 Commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
				  }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Reloads the catalog's product list and rebuilds the grid with placeholders; in this class
	 * only DeleteProduct starts it.
	 */
	private class AdminCatalogdetail extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog pDialog;
		JSONParser jsonParser=new JSONParser();
		JSONObject jsonObject;
		JSONArray products;
		String total_qty;
	
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(context, "" ,context.getString(R.string.progress_message),false);
		}

		protected Void doInBackground(Void... arg0) 
		{
			try 
			{
				
				// Posts the admin id and the current catalog id from AdminCatalogView to
				// get_catalog_products.
				String catalogviewurl = ""+context.getString(R.string.services)+""+context.getString(R.string.get_catalog_products);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(Constant_strings.CATALOG_ID, AdminCatalogView.cata_id));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(catalogviewurl, "POST", params);
			}
			catch (Exception e)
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
				    pDialog.dismiss();
					if(jsonObject !=null)
					{
					    // total_qty and is_show are read before response_code, so a missing key
					    // aborts the whole rebuild through the outer catch.
					    total_qty=jsonObject.getString("total_qty");
					    
					    // is_show "1" shows the enabled make_it_live button; any other value shows
					    // the disabled twin instead.
					    if(jsonObject.getString("is_show").equalsIgnoreCase("1"))
					    {
					    	AdminCatalogView.make_it_live.setEnabled(true);
							AdminCatalogView.make_it_live_disable.setVisibility(View.GONE);
							AdminCatalogView.make_it_live.setVisibility(View.VISIBLE);
					    }else
					    {
					    	AdminCatalogView.make_it_live.setEnabled(false);
							AdminCatalogView.make_it_live.setVisibility(View.GONE);
							AdminCatalogView.make_it_live_disable.setVisibility(View.VISIBLE);
					    }
					    if(jsonObject.getString("response_code").equalsIgnoreCase("1"))
						{
							arrayproductlist.clear();
							products=jsonObject.getJSONArray("products");
							// Example: total_qty "6" with 4 products gives remainingqty 2, so the
							// grid shows 4 product tiles and then 2 placeholders; if there are
							// more products than total_qty the count is negative and no
							// placeholder is added.
							int remainingqty=Integer.valueOf(total_qty)-products.length();
							for(int i=0;i<products.length();i++)
							{
								JSONObject c=products.getJSONObject(i);
							    HashMap<String,String> adminproductlist = new HashMap<String, String>();
							    adminproductlist.put(Constant_strings.PRODUCT_ID, c.getString(Constant_strings.PRODUCT_ID));
		    			   	    final String imgname=c.getString("image");
		    			   	   
		    			   	    String newpath;
	    			                // A non-empty name goes through thumb_img_path with fixed
	    			                // query parameters appended, while an empty name keeps the
	    			                // bare product image path.
	    			                if(imgname.trim().length()>0)
	    	                        {
	    	                                newpath=""+context.getString(R.string.thumb_img_path)+""+context.getString(R.string.productimgurl_path)+imgname+"&x=150&y=150&q=100&f=0";
	    	                        }else
	    	                         {
	    	                            newpath=""+context.getString(R.string.productimgurl_path)+imgname;
	    	                         }
	    				   
	    			                URL url = new URL(newpath.replaceAll(" ", "%20"));
	    			                final String finalurl=url.toString(); 
	    			                adminproductlist.put("name", c.getString("name"));
								    adminproductlist.put("image",finalurl);
								    adminproductlist.put(Constant_strings.PRODUCT_VISIBLE, c.getString(Constant_strings.PRODUCT_VISIBLE));
								    arrayproductlist.add(adminproductlist);
								}
							// Fill the remaining catalog slots with empty "Add Product" entries
							for (int i = 0; i < remainingqty; i++)
							    {
								 HashMap<String,String> adminproductlist = new HashMap<String, String>();
								 adminproductlist.put(Constant_strings.PRODUCT_ID, "");
								 final String imgname="";
   			                    String newpath;
			                        // imgname is always empty here, so only the else branch runs.
			                        if(imgname.trim().length()>0)
	                                {
	                                    newpath=""+context.getString(R.string.thumb_img_path)+""+context.getString(R.string.productimgurl_path)+imgname+"&x=150&y=150&q=100&f=0";
	                                }else
	                                 {
	                                    newpath=""+context.getString(R.string.productimgurl_path)+imgname;
	                                 }
			   
			                        URL url = new URL(newpath.replaceAll(" ", "%20"));
			                        final String finalurl=url.toString(); 
								 
								 adminproductlist.put("name", "");
								 adminproductlist.put("image", finalurl);
								 adminproductlist.put(Constant_strings.PRODUCT_VISIBLE, "1");
								 arrayproductlist.add(adminproductlist);
							    }
						}
						else
						{
							arrayproductlist.clear();
							// When response_code is not "1", the grid is rebuilt with total_qty
							// placeholders and no products.
							for (int i = 0; i <Integer.parseInt(total_qty); i++)
							{
							    HashMap<String,String> adminproductlist = new HashMap<String, String>();
							    adminproductlist.put(Constant_strings.PRODUCT_ID, "");
							    
							    final String imgname="";
			                    String newpath;
		                        if(imgname.trim().length()>0)
                                {
                                    newpath=""+context.getString(R.string.thumb_img_path)+""+context.getString(R.string.productimgurl_path)+imgname+"&x=150&y=150&q=100&f=0";
                                }else
                                 {
                                    newpath=""+context.getString(R.string.productimgurl_path)+imgname;
                                 }
		   
		                        URL url = new URL(newpath.replaceAll(" ", "%20"));
		                        final String finalurl=url.toString(); 
							   
							    adminproductlist.put("name", "");
							    adminproductlist.put("image", finalurl);
							    adminproductlist.put(Constant_strings.PRODUCT_VISIBLE, "1");
							    arrayproductlist.add(adminproductlist);
							}
						}
						
						// A new adapter wraps the static arrayproductlist and replaces the grid's
						// adapter, and the static handle is pointed at it.
						admincatalogviewadapter=new AdminCatalogViewAdapter(context, arrayproductlist);
						AdminCatalogView.grid_catalog.setAdapter(admincatalogviewadapter);
					}
		
				 
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		    // Reset after the catch, so a failed reload does not block the next one.
		    objcatalogdetail=null;
		}
		
	}

}
