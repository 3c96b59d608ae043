/*
 * Shows one product's details fetched from the server and lets the user step through the product
 * list of the screen that opened it. It also toggles the product in a local Favourite table
 * (directly for guests, through the server first for logged-in users), adds a quantity to a retail
 * cart kept as a JSON array in preferences, and shares a watermarked product image by mail or
 * WhatsApp. onCreate looks up views, wires listeners and starts ProductDetail. That task's
 * onPostExecute fills the fields the cart, wishlist, zoom and share paths later read:
 * product_visible, wholesale_only, privacy_type, imgname, finalurl, finalurl2, is_qty and
 * productqtycount. no_product, adminemail, favourite_img and bitmap are static, so their values
 * outlive a single instance.
 */
package com.raltafen.surattextile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.object.Product;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.MyWholesalecartPreference;
import com.raltafen.surattextile.utils.MycartPreference;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back, cart, share and inquiry clicks come through onClick below; the stepper, add-to-cart,
 * favourite, next, previous and image taps use their own anonymous listeners.
 */
public class ProductDetailActivity extends Activity implements OnClickListener {
	
	private Button button1, cart_btn, plus_btn, minus_btn, ok_btn, sendinquiry;
	private ProgressBar progress;
	private TextView productname, txtTitle, productrate,rate_slash_pro,productcategory,productqty,textdisplay,productdescription,rate_unit,ratetextview,rupees,catname,des;
	private LinearLayout linearLayout;
	private ImageView previous,next;
	private EditText editText;
	private Button ordernow;
	private ImageView productimgsrc;
	private String finalurl,finalurl2,imgname;
	/**
	 * Guards only the first detail load started in onCreate; next and previous start fresh
	 * ProductDetail tasks without checking or setting it.
	 */
	ProductDetail objproductdetailtask = null;
	/**
	 * is_qty is 1 when the server marks the stock quantity as displayed, else 0; productqtycount
	 * holds the stock count in both cases, and both are stored with a favourite.
	 */
	private int is_qty,productqtycount;
	private String product_id, product_name, unit_name, rate, wholesale_only, product_visible, privacy_type;
	Commonfunction commonfunction;
	JSONParser jsonParser;
	Dialog cutomdialog;
	ImageLoader imageLoader;
	/**
	 * uprange and downrange bound the quantity stepper to 0..100, and isDataValide rejects
	 * quantities above 100 with the same bound.
	 */
	private final int uprange=100;
	private final int downrange=0;
	public int defaultvalue=0;
	/**
	 * Read by DownloadImageFromURL.onPostExecute: true opens the WhatsApp share, false sends an
	 * inquiry mail to adminemail.
	 */
	boolean shareOnWhatsApp = true;
	/**
	 * Set when the caller passes an isWhatsApp extra; together with user type "2" it hides the
	 * share icon.
	 */
	private boolean isWhatsApp = false;
	/**
	 * Empty after a successful detail load, otherwise the server's message; insertLocalDb acts
	 * only while it is empty, and add-to-cart refuses on one exact message.
	 */
	public static String no_product="";
	/**
	 * Taken from the latest detail response and used as the recipient of the inquiry mail.
	 */
	public static String adminemail;
	private Button btn_big_image,btn_cancel,ok;
	private Button btn_thumbnail_image;
	private Animation animrotate,animShake;
	private TextView alerttext;
	private ImageView share_whatsapp;
	UsersessionmanagerPreferences sessionPreferences;
	private TextView item_count,item_count_wh;
	/**
	 * position indexes the static list of the opening screen; size is that list's length,
	 * recomputed on every next click.
	 */
	private int position,size;
	DatabaseHandler db;
	public static ImageView favourite_img;
	/**
	 * Filled by DownloadImage and recycled in onDestroy; being static, it is shared by every
	 * instance of this screen.
	 */
	public static Bitmap bitmap = null;
	MycartPreference mycartPreference;
	MyWholesalecartPreference myWholesalecartPreference;
	/**
	 * Each is non-null while its request is in flight and reset in its onPostExecute, so taps
	 * during a request start no second add or delete.
	 */
	private AddWishlistRetail objwishlistretail = null;
	private DeleteWishlistRetail objdelwishlistretail = null;
	/**
	 * Reads the product identity from the intent, marks the favourite icon from the local table,
	 * shows cart counters, then loads details online or shows the intent's name and rate offline.
	 * Everything runs inside one try, so an exception at any step skips every later step,
	 * including listener setup.
	 */
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_productdetail);
				// The extras tell which list screen opened this one; its static fromscreen flag is
				// set, and next and previous use the same extras to pick the list they read.
				if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isAllProduct")) {
					AllProduct.fromscreen=true;
				}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isPublicProduct")){
					PublicProducts.fromscreen=true;
				}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isPrivateProduct")){
					PrivateProducts.fromscreen=true;	
				}
				productimgsrc = (ImageView) findViewById(R.id.img_product);
				progress = (ProgressBar) findViewById(R.id.progress);
				imageLoader=new ImageLoader(getApplicationContext());
				// Shows the list's image URL at once; a successful detail load later replaces it
				// with the 300x300 thumbnail URL.
				imageLoader.DisplayImage(getIntent().getStringExtra("finalurl"), productimgsrc, getResources());
				product_id = getIntent().getStringExtra("product_id");
				product_name = getIntent().getStringExtra("product_name");
				unit_name = getIntent().getStringExtra("unit_name");
				rate = getIntent().getStringExtra("rate");
				// Defaults to 0 when the caller passes no position, so next then starts from the
				// first product.
				position = getIntent().getIntExtra("position", 0);
				
				share_whatsapp = (ImageView) findViewById(R.id.share_whatsapp);
				favourite_img = (ImageView) findViewById(R.id.favourite_img);
				commonfunction = new Commonfunction();
				jsonParser = new JSONParser();
				db = new DatabaseHandler(getContext());
				sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());				
				
				SQLiteDatabase db1=db.getReadableDatabase();
				
				String query;
				// Guests are stored with uid '-' and an empty usertype, matching the rows
				// insertLocalDb writes for guests. Integer.parseInt throws on a non-numeric
				// product_id, which ends the whole setup in the outer catch.
				if(sessionPreferences.getUserId().equalsIgnoreCase("")){
					query = "SELECT * FROM Favourite WHERE uid='-' AND  usertype='' AND product_id="
							+ Integer.parseInt(product_id);
				}else{
					query = "SELECT * FROM Favourite WHERE uid=" + sessionPreferences.getUserId() + " AND  usertype="
							+ sessionPreferences.getUserType() + " AND product_id=" + Integer.parseInt(product_id);
				}
				Cursor cursor = db1.rawQuery(query,null);
					// A row for this product shows the "unfavourite" drawable, since a tap would
					// then remove it; no row shows "favourite".
					if(cursor.getCount() > 0){
					favourite_img.setImageResource(R.drawable.unfavourite);
					}
					else{
						favourite_img.setImageResource(R.drawable.favourite);
					}
					if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isWhatsApp")) {
						isWhatsApp = true;
					}
					
					// Share is hidden only when both hold: user type "2" and the isWhatsApp extra.
					if (sessionPreferences.getUserType().equalsIgnoreCase("2") && isWhatsApp) {
						share_whatsapp.setVisibility(View.GONE);
					}
					
					mycartPreference = new MycartPreference(getApplicationContext());
					myWholesalecartPreference = new MyWholesalecartPreference(getApplicationContext());
					item_count = (TextView) findViewById(R.id.item_count);
					item_count_wh = (TextView) findViewById(R.id.item_count_wh);
					
					// User type "1" sees no cart counters; initcomponent also hides the cart
					// button for this type.
					if(sessionPreferences.getUserType().equalsIgnoreCase("1")){
						item_count.setVisibility(View.GONE);
						item_count_wh.setVisibility(View.GONE);
					}
					
					// initcomponent must run before initlistener and before the unit and offline
					// blocks below, since those dereference the views it looks up.
					initcomponent();
					initlistener();
					
					// Expects the unit_name extra to be present; a missing one throws here and the
					// outer catch skips the remaining setup.
					if(!getIntent().getStringExtra("unit_name").equals("")){
						rate_slash_pro.setVisibility(View.VISIBLE);
						rate_unit.setText(getIntent().getStringExtra("unit_name"));
					}
					if(ConnectionDetector.isConnectingToInternet(getContext())){
						if(objproductdetailtask == null){
							objproductdetailtask = new ProductDetail();
							objproductdetailtask.execute();
						}
					}else{
						// Offline only name and rate from the intent are shown; progress stays
						// enabled, so an image tap keeps reporting that the image is loading.
						productname.setText(product_name);
						productrate.setText(rate);
						commonfunction.displaytoast(getContext(),
								getString(R.string.no_internet_connection));
					}
					
					favourite_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// privacy_type is otherwise set only by a detail response; offline it
							// is given "2" so the guest insert in insertLocalDb has a number to
							// parse.
							if(!ConnectionDetector.isConnectingToInternet(getContext())){
								privacy_type = "2";
							}
							insertLocalDb();
						}
					});
					
					
					
					next.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								
								
								previous.setEnabled(true);
								previous.setImageResource(R.drawable.icon_prev);
								
								// Moves first, then checks bounds; on overflow the else branch
								// moves it back.
								position++;
								
								
								// The same extras as in onCreate choose the list; with none of
								// them the dashboard's list is used.
								if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isAllProduct")){
									size=AllProduct.productlist.size();
								}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isPublicProduct")){
									size= PublicProducts.productlist.size();
								}else if( getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isPrivateProduct")){
									size= PrivateProducts.productlist.size();
								}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isFavouriteProduct")){
									size= FavouriteProducts.favouriteproducts.size();
								}else{
									size= DashboardActivity.productlist.size();
								}
								// Example: size 5 and position 4 becomes 5, fails this test, and
								// the else branch shows a message, disables next and resets
								// position to 4.
								if (position < size) {
									HashMap<String, String> productdetail = new HashMap<String, String>();
									Product productItemsObj = new Product();
									if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isAllProduct")) {
										productdetail=AllProduct.productlist.get(position);
									}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isPublicProduct")){
										productdetail=PublicProducts.productlist.get(position);
									}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isPrivateProduct")){
										productdetail=PrivateProducts.productlist.get(position);
									}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isFavouriteProduct")){
										productItemsObj=FavouriteProducts.favouriteproducts.get(position);
									}
									else{
										productdetail=DashboardActivity.productlist.get(position);
									}
									// The favourites list holds Product objects, so only the id is
									// updated from it; the other lists are maps from which id,
									// name and rate are all taken.
									if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isFavouriteProduct")) 
									{
										product_id = String.valueOf(productItemsObj.getProId());
									}else{
									product_id = productdetail.get(Constant_strings.PRODUCT_ID);
									product_name = productdetail
											.get(Constant_strings.PRODUCT_NAME);
									rate = productdetail
											.get(Constant_strings.PRODUCT_RATE);
									}
									// Logged-in lookups parse uid and user type as integers;
									// guests use the same '-' and empty-usertype form as onCreate.
									if(sessionPreferences.getUserLogin()) 
									{
										String query = "SELECT * FROM Favourite WHERE uid="+Integer.parseInt(sessionPreferences.getUserId())
												+ " AND  USERTYPE="+Integer.parseInt(sessionPreferences.getUserType())
												+" AND product_id="+Integer.parseInt(product_id);
										SQLiteDatabase db2=db.getReadableDatabase();
										Cursor cursor = db2.rawQuery(query,null);
									
										if(cursor.getCount() > 0){
											favourite_img.setImageResource(R.drawable.unfavourite);
										}else{
											favourite_img.setImageResource(R.drawable.favourite);
										}
										cursor.close();
										db2.close();
									}else{
										String query = "SELECT * FROM Favourite WHERE uid='-' AND  usertype='' AND product_id="
												+Integer.parseInt(product_id);
										
										SQLiteDatabase db2 = db.getReadableDatabase();
										Cursor cursor = db2.rawQuery(query,null);
									
										if(cursor.getCount() > 0){
											favourite_img.setImageResource(R.drawable.unfavourite);
										}else{
											favourite_img.setImageResource(R.drawable.favourite);
										}
										cursor.close();
										db2.close();
									}
									
									// Each step starts a new detail load for the new product_id,
									// which refills all views and the shared fields.
									new ProductDetail().execute();
								}else{
									Commonfunction.toastShort(getContext(),"No More Product Found");
									next.setEnabled(false);
									next.setImageResource(R.drawable.icon_next_disable);
									position =size-1;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					previous.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								next.setEnabled(true);
								next.setImageResource(R.drawable.icon_next);
								position--;
								// Example: at position 0 a tap makes -1, shows the message,
								// disables previous and restores 0.
								if(position < 0){
									Commonfunction.toastShort(getContext(), "No More Product Found");
									previous.setEnabled(false);
									previous.setImageResource(R.drawable.icon_prev_disable);
									position++;
								}else{
									HashMap<String, String> productdetail = new HashMap<String, String>();
									Product productItemsObj = new Product();
									if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isAllProduct")) {
										productdetail=AllProduct.productlist.get(position);
									}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isPublicProduct")){
										productdetail=PublicProducts.productlist.get(position);
									}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isPrivateProduct")){
										productdetail=PrivateProducts.productlist.get(position);
									}else if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isFavouriteProduct")){
										productItemsObj=FavouriteProducts.favouriteproducts.get(position);
									}
									else{
										productdetail=DashboardActivity.productlist.get(position);
									}
									if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isFavouriteProduct")) 
									{
										product_id = String.valueOf(productItemsObj.getProId());
									}else{
									product_id = productdetail.get(Constant_strings.PRODUCT_ID);
									product_name = productdetail
											.get(Constant_strings.PRODUCT_NAME);
									rate = productdetail
											.get(Constant_strings.PRODUCT_RATE);
									}
									if(sessionPreferences.getUserLogin()) 
									{
										String query = "SELECT * FROM Favourite WHERE uid="+Integer.parseInt(sessionPreferences.getUserId())
												+ " AND  USERTYPE="+Integer.parseInt(sessionPreferences.getUserType())
												+" AND product_id="+Integer.parseInt(product_id);
										
										SQLiteDatabase db2=db.getReadableDatabase();
										Cursor cursor = db2.rawQuery(query,null);
									
										if(cursor.getCount() > 0){
											favourite_img.setImageResource(R.drawable.unfavourite);
										}else{
											favourite_img.setImageResource(R.drawable.favourite);
										}
										cursor.close();
										db2.close();
									}else{
										String query = "SELECT * FROM Favourite WHERE uid='-' AND  usertype='' AND product_id="
												+Integer.parseInt(product_id);
										SQLiteDatabase db2=db.getReadableDatabase();
										Cursor cursor = db2.rawQuery(query,null);
									
										if(cursor.getCount() > 0){
											favourite_img.setImageResource(R.drawable.unfavourite);
										}else{
											favourite_img.setImageResource(R.drawable.favourite);
										}
										cursor.close();
										db2.close();
									}
									new ProductDetail().execute();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					productimgsrc.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// progress is disabled only after a successful detail load or
								// DownloadImage, so an enabled bar means the image is still
								// pending.
								if (!progress.isEnabled()) {
									// finalurl2 is the full-size URL built by ProductDetail; an
									// empty one opens nothing.
									if (!finalurl2.equals("")) {
										Intent imagezoomIntent = new Intent(
												ProductDetailActivity.this,
												ImageZoomActivity.class);
										imagezoomIntent
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										imagezoomIntent
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										imagezoomIntent.putExtra("final_url",
												finalurl2);
										// zoomdetail 0 is passed along with the full-size URL for
										// the zoom screen.
										imagezoomIntent.putExtra("zoomdetail",0);
										startActivity(imagezoomIntent);
									}
								} else {

									Commonfunction.toastLong(
											getContext(),
											"Image is still loading...");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					// The cursor and connection opened for the first favourite lookup are closed
					// only here, after all setup has run.
					cursor.close();
					db1.close();
			 }catch (Exception e) {
				e.printStackTrace();
		    }
		}
	
	/**
	 * Posts pro_id and the admin id to the product-detail service, then fills the views and the
	 * shared fields from the first-level "data" array. It runs for the first load and for every
	 * next or previous step.
	 */
	public class ProductDetail extends AsyncTask<Void, Void, Void> {

		ProgressDialog pdialog;
		
		String responcecode;
		JSONArray data;
		String jsonstr;
		JSONObject c;
		JSONObject jsonObject;
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The dialog is dismissed in onPostExecute, whatever the result.
			pdialog = ProgressDialog.show(ProductDetailActivity.this, "",getString(R.string.progress_message), false);

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String productdetailurl = getString(R.string.services)+ getString(R.string.get_product_detail);
				List<NameValuePair> params12 = new ArrayList<NameValuePair>();
				params12.add(new BasicNameValuePair("pro_id", product_id));
				params12.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				jsonstr = jsonParser.makeHttpRequestReturnString(productdetailurl, "POST", params12);
				// A null or malformed response throws here, leaving jsonObject null, which
				// onPostExecute reports with the slow-internet message.
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			try {
				if (jsonObject == null) {
					commonfunction.displaytoast(
							getApplicationContext(),
							getString(R.string.internet_slow));
				} else if (responcecode.equals("1")) {
							// Success clears no_product, so wishlist toggling and add-to-cart are
							// allowed again for this product.
							no_product="";
							data = jsonObject.getJSONArray("data");
							// Each element overwrites the same views and fields, so with several
							// entries the last one wins.
							for (int i = 0; i < data.length(); i++) {
								c = data.getJSONObject(i);
								productname.setText(c.getString(Constant_strings.PRODUCT_NAME));
										// A rate of "0" is shown as "-", and add-to-cart then
										// records a total of 0.0 for it.
										if(!c.getString(Constant_strings.PRODUCT_RATE).equalsIgnoreCase("0")){
											productrate.setText(c.getString(Constant_strings.PRODUCT_RATE));
										}else{
											productrate.setText("-");
										}
									productcategory.setText(c.getString(Constant_strings.CATEGORY_NAME));
									product_visible = c.getString("product_visible");
									wholesale_only = c.getString("wholesale_only");
									adminemail = c.getString("admin_email");
									if(c.getString(Constant_strings.IS_QTY_DISPLAY).equals("1")){
											is_qty = 1;
											textdisplay.setVisibility(View.VISIBLE);
											productqty.setVisibility(View.VISIBLE);
											productqty.setText(c.getString(Constant_strings.PRODUCT_QTY));
											// The stock count is parsed even when hidden; a
											// non-numeric value throws and skips the rest of the
											// fill, including the image URLs and enabling ok_btn.
											productqtycount = Integer.parseInt(c.getString(Constant_strings.PRODUCT_QTY));
									}else{
											is_qty = 0;
											productqtycount = Integer.parseInt(c.getString(Constant_strings.PRODUCT_QTY));
											textdisplay.setVisibility(View.GONE);
											productqty.setVisibility(View.GONE);
									}
									if(c.getString(Constant_strings.PRODUCT_DESCRIPTION).equals("")){
										productdescription.setText("No Product Description Found");
									}else{
											productdescription.setText(c.getString(Constant_strings.PRODUCT_DESCRIPTION));
									}	
									String productimg = c.getString(Constant_strings.PRODUCT_IMAGE);
									// An empty unit hides the "/" before the unit text.
									if(c.getString(Constant_strings.UNIT_NAME).equalsIgnoreCase("")){
												rate_slash_pro.setVisibility(View.GONE);
												rate_unit.setText(c.getString(Constant_strings.UNIT_NAME));
									}else{
											rate_slash_pro.setVisibility(View.VISIBLE);
											rate_unit.setText(c.getString(Constant_strings.UNIT_NAME));
									}
									// Kept as text and parsed with Integer when the product is
									// stored as a favourite.
									privacy_type = c.getString("privacy_type");
									// Thumbnail URL: the thumb prefix, the image path and the file
									// name with size parameters; "red saree.jpg" becomes
									// "…red%20saree.jpg&x=300&y=300&q=100&f=0" after the space
									// replacement below.
									String product_image = getString(R.string.thumb_img_path)+ getString(R.string.productimgurl_path) + productimg+"&x=300&y=300&q=100&f=0";
									String projectrealpath = product_image;
									URL productimgurl = new URL(projectrealpath.replaceAll(" ", "%20"));
									finalurl = productimgurl.toString();
									imageLoader.DisplayImage(finalurl, productimgsrc, getResources());
									imgname = productimg;
									// Full-size URL without the thumb prefix or size parameters;
									// used for zoom and for the big-image share.
									String projectrealpath2 =  getString(R.string.productimgurl_path) + productimg;
									URL productimgurl2 = new URL(projectrealpath2.replaceAll(" ", "%20"));
									finalurl2 = productimgurl2.toString();
									// The add-to-cart button is enabled here once a product has
									// loaded.
									ok_btn.setEnabled(true);
									progress.setVisibility(View.GONE);
									// Disabling progress marks the image as loaded for the
									// image-tap check in onCreate.
									progress.setEnabled(false);
							}
				}else{
					progress.setVisibility(View.GONE);
					// The server message is kept in no_product so later cart and wishlist taps can
					// refuse.
					no_product=jsonObject.getString("message");
					commonfunction.displaytoast(getContext(), jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
 }
	
	/**
	 * Toggles the current product in the wishlist. Guests change only the local Favourite table;
	 * logged-in users need a connection and go through AddWishlistRetail or DeleteWishlistRetail,
	 * which update the local table after the request.
	 */
	private void insertLocalDb() {
	    // Does nothing after a failed detail load, because no_product then holds the server
	    // message.
	    if(no_product.equalsIgnoreCase(""))
		{
			SQLiteDatabase db1 = db.getReadableDatabase();
			if(sessionPreferences.getUserId().equalsIgnoreCase("")){
				
				String query = "SELECT * FROM Favourite WHERE uid='-' AND usertype='' AND product_id="+ Integer.parseInt(product_id);
				Cursor cursor = db1.rawQuery(query, null);
					String uid = "-";
					if (cursor.getCount() > 0) {
						Commonfunction.toastLong(getContext(), "Product deleted from wishlist");
						favourite_img.setImageResource(R.drawable.favourite);
						// Removes rows by product id alone, without a uid or user-type filter.
						db.deleteProduct(Integer.parseInt(product_id));
					} else {
						Commonfunction.toastLong(getContext(),"Product added to wishlist");
						favourite_img.setImageResource(R.drawable.unfavourite);
					
						// Stored fields come from the last detail load; Float.parseFloat(rate) and
						// Integer.valueOf(privacy_type) throw on null or non-numeric values,
						// ending the toggle with no row added.
						db.addFavouriteProduct(new Product(uid, Integer.parseInt(product_id),product_name, Float.parseFloat(rate),productdescription.getText().toString().trim(), productqtycount,rate_unit.getText().toString(), imgname,productcategory.getText().toString(), is_qty, Integer.valueOf(privacy_type),adminemail, sessionPreferences.getUserType(),product_visible));
					}
					cursor.close();
			}else{
		// Logged-in users change nothing while offline; only the no-connection message is shown.
		if (ConnectionDetector.isConnectingToInternet(getContext())) 
		{
			
			String query = "SELECT * FROM Favourite WHERE uid="+ sessionPreferences.getUserId()
					+ " AND usertype="+ sessionPreferences.getUserType() + " AND product_id="
					+ Integer.parseInt(product_id);
			Cursor cursor = db1.rawQuery(query, null);
			
			//if product is already added to wishlist then delete it
			if (cursor.getCount() > 0) 
			{
				// An existing row means the product is already a favourite, so the tap removes it.
				if (objdelwishlistretail == null)
				{
					objdelwishlistretail = new DeleteWishlistRetail();
					objdelwishlistretail.execute();
				}
			} else 
			{
				if (objwishlistretail == null) {
					objwishlistretail = new AddWishlistRetail();
					objwishlistretail.execute();
				}
			}
			cursor.close();
				
		}else{
			Commonfunction.toastLong(getContext(),getString(R.string.no_internet_connection));
		}
		}
		// Closed for both the guest and the logged-in branches.
		db1.close();
		}
	}
	
	/**
	 * Counters are refreshed on every resume, for example after returning from the cart screen.
	 */
	@Override 
	protected void onResume() {
		try {
			cartitem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Shows the number of entries in the retail and wholesale carts; if either string fails to
	 * parse, both counters show 0.
	 */
	private void cartitem() 
	{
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

	/**
	 * Registers this activity for back, cart, share and inquiry, then sets up the quantity stepper
	 * and add-to-cart listeners.
	 */
	private void initlistener() {
		try {
			sendinquiry.setOnClickListener(this);
			ordernow.setOnClickListener(this);
			button1.setOnClickListener(this);
			cart_btn.setOnClickListener(this);
			share_whatsapp.setOnClickListener(this);
			plus_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					editText.setError(null);
					editText.clearFocus();
					minus_btn.setEnabled(true);
					// An empty box becomes "0" without stepping.
					if(!editText.getText().toString().equals("")){
							defaultvalue = Integer.parseInt(editText.getText().toString());
				
							// Example: 5 becomes 6; 100 becomes 101, which the next check clamps
							// to 100 and then disables plus. A typed 150 is not stepped but still
							// clamped to 100.
							if(defaultvalue>=downrange && defaultvalue<=100){
								defaultvalue++;
							}
							if(defaultvalue > uprange){
								defaultvalue = uprange;
								plus_btn.setEnabled(false);
							}
							editText.setText(""+defaultvalue);
					}else{
							editText.setText("0");
					}	
				}
			});
			minus_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setError(null);
					editText.clearFocus();
					plus_btn.setEnabled(true);
					if(!editText.getText().toString().equals("")){
						defaultvalue = Integer.parseInt(editText.getText().toString());
						// Example: 3 becomes 2; 0 becomes -1, which the next check resets to 0 and
						// then disables minus. A typed 150 is left unchanged.
						if(defaultvalue>=downrange && defaultvalue<=uprange){
								defaultvalue--;    	
						}
						if(defaultvalue < 0){
								defaultvalue = 0;
								minus_btn.setEnabled(false);
						}
						editText.setText(""+ defaultvalue);
					}else{
							editText.setText("0");
					}
				}
			});
		
			// Add to cart
			ok_btn.setOnClickListener(new OnClickListener() 
			{			     
				@Override
				public void onClick(View v) 
				{
					
					ok_btn.startAnimation(animShake);
					item_count.startAnimation(animrotate);
					// Only this exact server message blocks the add; other failures still reach
					// the checks below.
					if (no_product.equalsIgnoreCase("No Product found")) {
						Commonfunction.toastLong(getContext(),"Sorry ! Product Not Availble");
					} else 
					{
						try {
							if (isDataValide()) 
							{
								float total_amount ;
								// Put in aray
								if(!productrate.getText().toString().equalsIgnoreCase("-")){
								total_amount = Float.parseFloat(editText.getText().toString())*Float.parseFloat(productrate.getText().toString());
								}else{
									total_amount = 0.0f;
								}
								JSONObject obj = new JSONObject();
								try {
									obj.put(Constant_strings.PRODUCT_ID, product_id);
									obj.put(Constant_strings.PRODUCT_NAME, productname.getText().toString().trim());
									obj.put(Constant_strings.RATE, productrate.getText().toString().trim());
									obj.put(Constant_strings.PRODUCT_QTY, editText.getText().toString().trim());
									obj.put(Constant_strings.PRODUCT_TOTAL_AMOUNT, String.valueOf(total_amount));
									obj.put(Constant_strings.PRODUCT_VISIBLE, product_visible);
									obj.put(Constant_strings.WHOLESALE_ONLY, wholesale_only);
									// The cart keeps the raw image name under the "finalurl" key,
									// not the built URL.
									obj.put("finalurl", imgname);
								
								} catch (JSONException e) {
									e.printStackTrace();
								}
			
								MycartPreference mycartPreference = new MycartPreference(getApplicationContext());
			
								String cart_array_str = mycartPreference.getCartArray();
								JSONArray cart_arrArray;
								try {
									cart_arrArray = new JSONArray(cart_array_str);
								} catch (JSONException e) {
									e.printStackTrace();
									cart_arrArray = new JSONArray();
								}
								// Cart entries are matched by product name, compared without case,
								// not by product id.
								String text_product_name,pqty,product_name = productname.getText().toString();
								JSONObject jsonobject,	oldobj = null;
								JSONArray cart_arrArray_new = new JSONArray();
								// Rebuilds the array without the matching entry; entries that fail
								// to read are dropped from the new array as well.
								for(int i = 0; i < cart_arrArray.length(); i++) {
			
									try {
										jsonobject = (JSONObject) cart_arrArray.get(i);
										text_product_name = jsonobject.getString(Constant_strings.PRODUCT_NAME);
										pqty = jsonobject.getString(Constant_strings.PRODUCT_QTY);
										if(text_product_name.equalsIgnoreCase(product_name)) 
										{
											// Same quantity means nothing changes in effect; a
											// different one replaces the stored quantity.
											if(pqty.equalsIgnoreCase(editText.getText().toString().trim())){
												Commonfunction.toastShort(getContext(), "Product already added to cart");
											}else{
												Commonfunction.toastShort(getContext(), "Product Qty updated in cart");
											}
											oldobj = jsonobject;
										} else {
											cart_arrArray_new.put(jsonobject);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
			
								}
			// add it 
								if(oldobj == null) 
								{
									Commonfunction.toastShort(getContext(),"Product added to cart");
			
									cart_arrArray_new.put(obj);
			
								} else {
			
									// The replacement takes the new quantity and total, not their
									// sum: a cart holding 2 of a product and a new add of 5 ends
									// with 5.0.
									String new_qty = null;
									String new_total_amount = null;
									try {
										oldobj.getString(Constant_strings.PRODUCT_QTY);
										oldobj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
			
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										new_qty = obj.getString(Constant_strings.PRODUCT_QTY);
										new_total_amount = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
			
									} catch (JSONException e) {
										e.printStackTrace();
									}
									float final_qty = Float.parseFloat(new_qty);
			
									float final_total_amount = Float.parseFloat(new_total_amount);
			
									JSONObject obj_new = new JSONObject();
			
									try {
										obj_new.put(Constant_strings.PRODUCT_ID, product_id);
										obj_new.put(Constant_strings.PRODUCT_NAME, productname.getText().toString().trim());
										obj_new.put(Constant_strings.RATE, productrate.getText().toString().trim());
										// Quantity and total are stored as floats here, while a
										// fresh entry stores them as strings.
										obj_new.put(Constant_strings.PRODUCT_QTY, final_qty);
										obj_new.put(Constant_strings.PRODUCT_TOTAL_AMOUNT, final_total_amount);
										obj_new.put(Constant_strings.PRODUCT_VISIBLE, product_visible);
										obj_new.put(Constant_strings.WHOLESALE_ONLY, wholesale_only);
										obj_new.put("finalurl", imgname);
									} catch (JSONException e) {
										e.printStackTrace();
									}
			
									// The replaced entry is appended, so it moves to the end of
									// the cart.
									cart_arrArray_new.put(obj_new);
								}
								// Saving the rebuilt array replaces the whole stored cart; the
								// counters are then refreshed.
								mycartPreference.saveCartArray(cart_arrArray_new.toString());
			                    
								cartitem();
									
							}
						 }catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gives the inner classes and listeners this activity as the Context.
	 */
	private Context getContext() {
		return this;
	}

	/**
	 * Looks up every view used elsewhere and sets fonts; it must run before initlistener, which
	 * attaches listeners to these views.
	 */
	private void initcomponent() 
	{
		productname = (TextView) findViewById(R.id.text_product_name);
		productrate = (TextView) findViewById(R.id.text_rate);
		this.rate_slash_pro = (TextView) findViewById(R.id.rate_slash_pro);
		productcategory =(TextView) findViewById(R.id.text_category_name);
		productqty = (TextView) findViewById(R.id.text_qty);
		productdescription = (TextView) findViewById(R.id.edit_description);
		textdisplay =(TextView) findViewById(R.id.text_display);
		sendinquiry = (Button) findViewById(R.id.btn_send_inquiry);
		ordernow = (Button) findViewById(R.id.btn_order_now);
		cart_btn = (Button) findViewById(R.id.cart_btn);
		rate_unit = (TextView) findViewById(R.id.rate_unit);
		linearLayout = (LinearLayout) findViewById(R.id.layout_cartview);
		editText = (EditText) findViewById(R.id.edit_qty_num);
		plus_btn = (Button) findViewById(R.id.btn_up);
		minus_btn = (Button) findViewById(R.id.btn_down);
		ok_btn = (Button) findViewById(R.id.btn_ok);
		previous = (ImageView) findViewById(R.id.previous);
		next = (ImageView) findViewById(R.id.next);
		button1 = (Button) findViewById(R.id.button1);
		button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		ratetextview = (TextView) findViewById(R.id.ratetextview);
		rupees = (TextView) findViewById(R.id.rupees);
		catname = (TextView) findViewById(R.id.catname);
		des = (TextView) findViewById(R.id.des);
		
		// User type "1" also loses the cart button, matching the hidden counters in onCreate.
		if (sessionPreferences.getUserType().equalsIgnoreCase("1")) 
		{
			cart_btn.setVisibility(View.INVISIBLE);
		}
		
		animrotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		animShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		rupees.setTypeface(Commonfunction.RobotoRegular(getContext()));
		txtTitle.setText(getResources().getString(R.string.product_details));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		ratetextview.setTypeface(Commonfunction.RobotoLight(getContext()));
		productrate.setTypeface(Commonfunction.RobotoRegular(getContext()));
		rate_slash_pro.setTypeface(Commonfunction.RobotoRegular(getContext()));
		rate_unit.setTypeface(Commonfunction.RobotoRegular(getContext()));
		productcategory.setTypeface(Commonfunction.RobotoRegular(getContext()));
		catname.setTypeface(Commonfunction.RobotoLight(getContext()));
		textdisplay.setTypeface(Commonfunction.RobotoLight(getContext()));
		productqty.setTypeface(Commonfunction.RobotoRegular(getContext()));
		des.setTypeface(Commonfunction.RobotoRegular(getContext()));
		productdescription.setTypeface(Commonfunction.RobotoLight(getContext()));
		
	}


	/**
	 * Back closes the screen, cart opens the cart screen with the current product, share opens a
	 * thumbnail, big-image or cancel dialog, and inquiry downloads the thumbnail for a mail.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			ProductDetailActivity.this.finish();
			break;
		case R.id.cart_btn:
			Intent cartinIntent = new Intent(getContext(),
					MycartActivity2.class);
			cartinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The cart screen gets the name, rate and unit shown on screen, not the intent's
			// originals.
			cartinIntent.putExtra("mycartid", "2");
			cartinIntent.putExtra("product_id", product_id);
			cartinIntent.putExtra("product_name", productname.getText()
					.toString());
			cartinIntent.putExtra("rate", productrate.getText().toString());
			cartinIntent.putExtra("unit_name", rate_unit.getText().toString());
			startActivity(cartinIntent);
			break;
		case R.id.share_whatsapp:
			cutomdialog = new Dialog(getContext());
			cutomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			cutomdialog.setContentView(R.layout.dialog_whatsapp_sharing);
			// The dialog window is widened to the full screen width with a transparent background.
			Window w = cutomdialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			btn_thumbnail_image = (Button) cutomdialog.findViewById(R.id.btn_thumbnail_image);
			btn_big_image = (Button) cutomdialog.findViewById(R.id.btn_big_image);
			btn_cancel = (Button) cutomdialog.findViewById(R.id.btn_cancel);
			cutomdialog.show();
			btn_thumbnail_image.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View v) {
					if(ConnectionDetector.isConnectingToInternet(getContext())){
						shareOnWhatsApp = true;
						// The thumbnail URL is shared; the big-image button below shares finalurl2
						// instead.
						new DownloadImageFromURL().execute(finalurl);
						cutomdialog.dismiss();
					}else{
						commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
					}
				}
			});

			btn_big_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ConnectionDetector.isConnectingToInternet(getContext())){
						shareOnWhatsApp = true;
						new DownloadImageFromURL().execute(finalurl2);
						cutomdialog.dismiss();
					}else{
						commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
					}
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cutomdialog.dismiss();
				}
			});
			break;
		case R.id.btn_send_inquiry:
			if(ConnectionDetector.isConnectingToInternet(getContext())){
				// shareOnWhatsApp is set after execute, which still takes effect: onPostExecute runs on the
				// main thread only after this handler returns. false sends the image as an inquiry
				// mail.
				new DownloadImageFromURL().execute(finalurl);
				shareOnWhatsApp = false;
			}else{
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}
			break;
		}
	}
	
	/**
	 * Returns true only for a whole number from 1 to 100. An empty box is reset to "0", zero or
	 * less shows an alert, and above 100 sets an error on the box.
	 */
	public boolean isDataValide() {
		boolean validate = false;
		if (editText.getText().toString().trim().equals("")) {
			validate = false;
			editText.setText("0");
		} else if (Integer.parseInt(editText.getText().toString().trim()) <= 0) {
			Commonfunction.displaydialogalert(getContext(),"Please Enter atleast one quantity");
		} else if (Long.parseLong(editText.getText().toString().trim()) > 100) {
			editText.setError("You Enter Above the Maximum Quantity(100)");
			editText.requestFocus();
		} else {
			return validate = true;
		}
		return validate;
	}
	
	/**
	 * Removes the shared image file from the external storage root and releases the static bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			String imagePath = Environment.getExternalStorageDirectory()
					.toString() + "/myimage.jpg";
			File imageFileToShare = new File(imagePath);
			if (imageFileToShare.exists()) {
				imageFileToShare.delete();
			}
			productimgsrc.setImageResource(0);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Downloads one URL to a file, watermarks it, and then shares it by mail or WhatsApp depending
	 * on shareOnWhatsApp.
	 */
	private class DownloadImageFromURL extends AsyncTask<String, String, String> {
		/**
		 * The dialog cannot be cancelled and stays until onPostExecute dismisses it.
		 */
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProductDetailActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				// The last share's file goes first, so a failed download cannot send its image.
				new File("/sdcard/myimage.jpg").delete();
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				// Reads through an 8 KB buffer and copies in 1 KB chunks to the file.
				InputStream input = new BufferedInputStream(url.openStream(),8192);
				OutputStream output = new FileOutputStream("/sdcard/myimage.jpg");
				byte data[] = new byte[1024];
				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Example: with a 40000-byte length, 10240 bytes read gives 25.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			}catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	   @Override
	   protected void onPostExecute(String file_url) 
	   {
		   super.onPostExecute(file_url);
		   String imagePath = Environment.getExternalStorageDirectory().toString() + "/myimage.jpg";
		   BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
		   // The downloaded file is decoded, watermarked, and written back to the same path as a
		   // quality-100 JPEG before it is shared. A failed download leaves no file: mark then
		   // throws on the null bitmap inside the try, and the share goes on without an image.
		   Bitmap bm = BitmapFactory.decodeFile(imagePath, btmapOptions);
		   try {
			   // The bitmap is replaced by a watermarked copy before being written back.
			   bm = mark(bm, "catalog.example");
			   File nFile = new File(Environment.getExternalStorageDirectory().toString()+ "/myimage.jpg");
			   if (nFile.exists()) {
				   nFile.delete();
			   }
			   FileOutputStream fOut = new FileOutputStream(nFile);
			   bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			   fOut.flush();
			   fOut.close();
		   } catch (Exception e) {
			e.printStackTrace();
		   }
		   imagePath = Environment.getExternalStorageDirectory().toString() + "/myimage.jpg";
		   File imageFileToShare = new File(imagePath);
		   // The share sends a file Uri for that path.
		   Uri uri = Uri.fromFile(imageFileToShare);
		   if (pDialog.isShowing()) {
			pDialog.dismiss();
		   }
		   if (shareOnWhatsApp == false) 
		   {   
			 try {
				 // Example: a product named "Silk" gives the app name, " - Silk" and "  Inquiry".
				 String Subject = getString(R.string.app_name)+ " - " +productname.getText().toString()+ "  Inquiry";
				 Intent share = new Intent(Intent.ACTION_SEND);
				 share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				 share.setType("image/*");
				 share.putExtra(Intent.EXTRA_EMAIL,new String[] { adminemail });
				 share.putExtra(Intent.EXTRA_SUBJECT, Subject);
				 share.putExtra(Intent.EXTRA_TEXT, "");
				 share.putExtra(Intent.EXTRA_STREAM, uri);
				 startActivity(Intent.createChooser(share, "Send Mail..."));
		 	 	}catch (Exception e) {
		 	 		e.printStackTrace();
		 	 	}
		  }else{
			 try {
				 Intent waIntent = new Intent(Intent.ACTION_SEND);
				 waIntent.setType("image/*");
				 // Limiting the intent to the com.whatsapp package means only that app can take
				 // the share.
				 waIntent.setPackage("com.whatsapp");
				 waIntent.putExtra(Intent.EXTRA_STREAM, uri);
				 waIntent.putExtra(Intent.EXTRA_TEXT, "");
				 startActivity(Intent.createChooser(waIntent, "Share with"));
			 }catch (Exception e) 
			 {
				// Any exception while starting the share shows this alert with the not-installed
				// message.
				cutomdialog = new Dialog(getContext());
				cutomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				cutomdialog.setContentView(R.layout.dialog_alert);
				alerttext=(TextView) cutomdialog.findViewById(R.id.responce_msg);
				alerttext.setText("Whatsapp Not Installed");
				
				ok=(Button) cutomdialog.findViewById(R.id.btn_ok);
				
				cutomdialog.show();	
				
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cutomdialog.dismiss();
					}
				});
		    }
		  }
		}
	}
 	/**
 	 * Copies src into a new bitmap of the same size and config, then draws a filled red shape and
 	 * the watermark text across the top. It throws on a null src at getWidth.
 	 */
 	public static Bitmap mark(Bitmap src, String watermark) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		// The filled red rectangle is given corners (w, 15) and (0, 0).
		canvas.drawRect(w, 15, 0, 0, paint);
		paint.setTextSize(12);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setUnderlineText(true);
		// Text is 12 px, white and underlined, centred at half the width with its baseline at y 8;
		// a 300-wide image centres it at x 150.
		canvas.drawText(watermark, w / 2, 8, paint);
		return result;
	}
	
	/**
	 * Loads finalurl into the static bitmap in the background and shows it, or the no-product
	 * drawable when loading fails.
	 */
	public class DownloadImage extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs after the detail load has set finalurl; before that the URL is null.
				bitmap = Commonfunction.getBitmapFromURL(finalurl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			try {
				// Success also disables progress, which allows the image tap to open the zoom
				// screen.
				if (bitmap != null) {
					productimgsrc.setImageBitmap(bitmap);
					progress.setEnabled(false);
				} else {
					productimgsrc.setImageDrawable(getResources().getDrawable(R.drawable.no_product));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the admin id, user id and product id to the add-wishlist service, and stores the
	 * product locally when a response arrives.
	 */
	private class AddWishlistRetail extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		
		@Override
		protected Void doInBackground(Void... args) {
			try {
				String addwishlistretailurl = getString(R.string.services)+ getString(R.string.add_wishlist_retail);
				List<NameValuePair> params12 = new ArrayList<NameValuePair>();
				params12.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				params12.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				params12.add(new BasicNameValuePair("pro_id_str", product_id));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(addwishlistretailurl, "POST", params12);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
				try {
					// Any non-null response counts as success; its content is not checked.
					if (jsonObject != null) {
							Commonfunction.toastLong(getContext(), "Product added to wishlist");
							favourite_img.setImageResource(R.drawable.unfavourite);
							// Uses the same fields as the guest insert, with the real user id in
							// place of '-'.
							db.addFavouriteProduct(new Product(sessionPreferences.getUserId(),Integer.parseInt(product_id),product_name, Float.parseFloat(rate),productdescription.getText().toString().trim(),productqtycount,rate_unit.getText().toString(),imgname,productcategory.getText().toString(),is_qty, Integer.parseInt(privacy_type),adminemail, sessionPreferences.getUserType(),product_visible));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			// Reset after every outcome, so the next tap can start a new request.
			objwishlistretail= null;
		}
	}	
	
	/**
	 * Posts the admin id, user id and product id to the delete-wishlist service, then removes the
	 * product from the local table.
	 */
	public class DeleteWishlistRetail extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		
		@Override
		protected Void doInBackground(Void... args) {
			try {
				String addwishlistretailurl = getString(R.string.services)+ getString(R.string.delete_wishlist_retail);
				List<NameValuePair> params12 = new ArrayList<NameValuePair>();
				params12.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				params12.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				params12.add(new BasicNameValuePair("pro_id_str", product_id));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(addwishlistretailurl, "POST", params12);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				//Delete data From localDB
				Commonfunction.toastLong(getContext(), "Product deleted from wishlist");
				favourite_img.setImageResource(R.drawable.favourite);
				// The local row is deleted whatever the server answered, even when the request
				// failed.
				db.deleteProduct(Integer.parseInt(product_id));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset after every outcome so a later tap can start another delete.
			objdelwishlistretail= null;
		}
	}
}
