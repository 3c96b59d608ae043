/*
 * Shows one product's details and lets the user send an inquiry by email with its image attached.
 * onCreate takes the product id, name and a preview URL from the intent, displays that preview
 * through ImageLoader and starts ProductDetail, which posts the id to the product-detail service.
 * Its onPostExecute fills the text views, stores the admin email, replaces finalurl with a
 * thumbnail URL, sets finalurl2 to the full image URL, and runs DownloadImage to swap in the
 * fetched bitmap. Tapping the image opens a zoom view of finalurl2 once that bitmap has loaded;
 * the inquiry button downloads finalurl to a file and hands it to an email chooser. The tasks
 * communicate only through the activity's fields.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailCatalog extends Activity implements	View.OnClickListener 
{
	private Button back,btn_send_inquiry;
	/**
	 * Static, so it is shared by every instance: ProductDetail sets it from the response, and
	 * DownloadImageFromURL puts it in EXTRA_EMAIL.
	 */
	public static String adminemail;

	private ImageView img_product;
	/**
	 * Set by DownloadImage and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private ImageLoader imgLoader;
	private ProgressBar progress;
	private TextView txtTitle,text_product_name, text_category_name, edit_description,des,catname;
	private ProductDetail objprodetail = null;
	JSONParser jsonParser;
	Commonfunction commonfunction;
	/**
	 * finalurl starts as the intent's preview URL and is replaced by ProductDetail with the
	 * service's thumbnail URL; finalurl2 is set only there, to the full-size image URL used for
	 * zooming.
	 */
	private String name, product_id, finalurl,finalurl2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_productdetail_catalog);
			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();
			imgLoader = new ImageLoader(getApplicationContext());

			if (getIntent().getExtras() != null) {
				product_id = getIntent().getStringExtra("id");
				name = getIntent().getStringExtra("product_name");
				finalurl = getIntent().getStringExtra("finalurl");
			}

			initComponent();
			initListener();
			// The preview from the intent is shown right away, before the detail request finishes.
			imgLoader.DisplayImage(finalurl,img_product,getResources());
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				if (objprodetail == null) {
					objprodetail = new ProductDetail();
					objprodetail.execute();
				}
				else
					objprodetail = null;
			} 
			else
			{
				// When offline the spinner is hidden and an alert is shown; the texts keep only
				// the name passed in the intent.
				progress.setVisibility(View.GONE);
				Commonfunction.displaydialogalert(getContext(),getString(R.string.no_internet_connection));
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponent()
	{
		back = (Button) findViewById(R.id.back);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Product Details"); 
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		
		btn_send_inquiry = (Button) findViewById(R.id.btn_send_inquiry);

		progress = (ProgressBar) findViewById(R.id.progress);

		text_product_name = (TextView) findViewById(R.id.text_product_name);
		text_product_name.setText(name);

		catname= (TextView) findViewById(R.id.catname);
		catname.setTypeface(Commonfunction.RobotoRegular(getContext()));

		text_category_name = (TextView) findViewById(R.id.text_category_name);
		text_category_name.setTypeface(Commonfunction.RobotoRegular(getContext()));

		des= (TextView) findViewById(R.id.des);
		edit_description = (TextView) findViewById(R.id.edit_description);
		des.setTypeface(Commonfunction.RobotoRegular(getContext()));
		edit_description.setTypeface(Commonfunction.RobotoLight(getContext()));

		img_product = (ImageView) findViewById(R.id.img_product);		
	}

	private void initListener()
	{
		back.setOnClickListener(this);
		img_product.setOnClickListener(this);
		btn_send_inquiry.setOnClickListener(this);
	}

	private Context getContext() {return ProductDetailCatalog.this;}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_inquiry:
				if (ConnectionDetector.isConnectingToInternet(getContext())) 
				{
					// Sends whatever finalurl holds at tap time: the intent's preview before
					// ProductDetail completes, and the service thumbnail after.
					new DownloadImageFromURL().execute(finalurl);					
				} 
				else
				{
					commonfunction.displaytoast(getContext(),getString(R.string.no_internet_connection));
				}

				break;
			case R.id.back:
				finish();
				break; 
			case R.id.img_product:
				try {
					// DownloadImage disables the progress bar only after it has set a real bitmap,
					// so a disabled bar means the image is ready; until then a toast is shown
					// instead.
					if(!progress.isEnabled())
					{
						if(!finalurl2.equals(""))
						{
							Intent imagezoomIntent = new Intent(ProductDetailCatalog.this,ImageZoomActivity.class);
							imagezoomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							imagezoomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							imagezoomIntent.putExtra("final_url", finalurl2);
							imagezoomIntent.putExtra("zoomdetail", 0);
							startActivity(imagezoomIntent);
						}
					}
					else
					{
						Commonfunction.toastLong(getContext(),  "Image is still loading...");										
					}
				} catch (Exception e) {
					e.printStackTrace();
				}		
				break;
		} 
	}

	/**
	 * Fetches finalurl as a Bitmap off the main thread and swaps it into img_product, showing the
	 * progress bar meanwhile.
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
				bitmap = Commonfunction.getBitmapFromURL(finalurl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				progress.setVisibility(View.GONE);
				if (bitmap != null) {
					img_product.setImageBitmap(bitmap);
					// Marks the image as loaded for the zoom check in onClick; when no bitmap
					// arrives the bar stays enabled, so zoom stays blocked and the placeholder
					// drawable is shown.
					progress.setEnabled(false);				
				} else
					img_product.setImageDrawable(getResources().getDrawable(R.drawable.no_product));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts pro_id and the admin id to the detail service and keeps the parsed JSON in fields for
	 * onPostExecute.
	 */
	public class ProductDetail extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog;
		JSONObject jsonObject,c;
		JSONArray data;
		String jsonstr,responcecode;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = ProgressDialog.show(ProductDetailCatalog.this, "",getString(R.string.progress_message), false);
		}
		@Override
		protected Void doInBackground(Void... args) {
			try {
				String productdetailurl = getString(R.string.services)	+ getString(R.string.get_product_detail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pro_id", product_id));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				jsonstr = jsonParser.makeHttpRequestReturnString(productdetailurl, "POST",params);
				// If the request or the parse throws, jsonObject remains null and onPostExecute
				// shows the slow-internet toast.
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) 
				{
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
			try {
				if(pdialog.isShowing())
				{
					pdialog.dismiss();
				}
				if(jsonObject==null)
				{
					Commonfunction.toastLong(getApplicationContext(), getString(R.string.internet_slow));
				}
				else
				{
					if (responcecode.equals("1")) 
					{
						data = jsonObject.getJSONArray("data");
						// Each entry overwrites the texts, adminemail, finalurl and finalurl2 and
						// starts its own DownloadImage, so with several entries the last one's
						// values remain.
						for (int i = 0; i < data.length(); i++) 
						{
							c = data.getJSONObject(i);
							text_product_name.setText(c.getString(Constant_strings.PRODUCT_NAME));
							text_category_name.setText(c.getString(Constant_strings.CATEGORY_NAME));
							adminemail=c.getString("admin_email");
							// An empty description shows a fixed placeholder text.
							if(c.getString(Constant_strings.PRODUCT_DESCRIPTION).equals(""))
							{
								edit_description.setText("No Product Description Found");
							}
							else
							{
								edit_description.setText(c.getString(Constant_strings.PRODUCT_DESCRIPTION));
							}
							
							String productimg = c.getString(Constant_strings.PRODUCT_IMAGE);
							String product_image = "";
							// Thumbnail request built from the thumb prefix, the image base path,
							// the file name and a fixed query suffix; spaces are escaped as %20
							// below, e.g. "red saree.jpg" becomes "red%20saree.jpg".
							product_image = getString(R.string.thumb_img_path)+ getString(R.string.productimgurl_path)+ productimg+ "&x=300&y=300&q=100&f=0";
							String projectrealpath = product_image;
							URL url = new URL(projectrealpath.replaceAll(" ","%20"));
							finalurl = url.toString();
							
							String projectrealpath2 = getString(R.string.productimgurl_path)+ productimg;
							URL url2 = new URL(projectrealpath2.replaceAll(" ","%20"));
							finalurl2 = url2.toString();
							
							if (ConnectionDetector.isConnectingToInternet(ProductDetailCatalog.this)) 
							{
								new DownloadImage().execute();
							} 
							else
							{
								commonfunction.displaytoast(ProductDetailCatalog.this,getString(R.string.no_internet_connection));
								
							}
						}
					}
				else
				{
					progress.setVisibility(View.GONE);
					commonfunction.displaytoast(getContext(), jsonObject.getString("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared after each run, whether it succeeded or not, so another ProductDetail may be
		// started.
		objprodetail = null;
	} }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Detaches the bitmap from the view before recycling it, so the view never draws a
			// recycled bitmap.
			img_product.setImageResource(0);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads the image at the given URL to a file on external storage, then opens an email
	 * chooser with that file attached; the doInBackground result tells onPostExecute whether the
	 * download finished.
	 */
	private class DownloadImageFromURL extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;	
		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProductDetailCatalog.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
			}
		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream(), 8192);

				// Output stream to write file
				OutputStream output = new FileOutputStream("/sdcard/myimage.jpg");

				byte data[] = new byte[1024];

				long total = 0;

				// Copies 1 KB at a time and computes the percentage as total*100/length, e.g. 512
				// of 2048 bytes gives 25; a reported length of zero makes this division throw,
				// which the catch turns into a null result.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress
					publishProgress(""+(int)((total*100)/lenghtOfFile));

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
				// Only a finished download returns non-null; a failure falls through to null.
				return f_url[0];

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after the file was downloaded
			super.onPostExecute(file_url);
			try {
				// Builds the external-storage path of the downloaded file for the attachment URI.
				String imagePath = Environment.getExternalStorageDirectory().toString() + "/" +"myimage.jpg"; 
				File imageFileToShare = new File(imagePath);
				Uri uri = Uri.fromFile(imageFileToShare);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				// A failed download sends nothing: the file is missing, partial or a previous
				// product's image.
				if (file_url == null) {
					commonfunction.displaytoast(getContext(), getString(R.string.internet_slow));
					return;
				}
				
				// The subject is the app name, a dash, the product name currently displayed and
				// "Inquiry".
				String Subject=getString(R.string.app_name)+" - "+text_product_name.getText().toString()+"  Inquiry";
				final Intent share = new Intent(Intent.ACTION_SEND);
		        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		        share.setType("image/*");
		        // EXTRA_EMAIL takes an array; adminemail holds whatever the last successful
		        // ProductDetail stored, in any instance.
		        share.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{adminemail});
		        share.putExtra(android.content.Intent.EXTRA_SUBJECT,Subject);
		        share.putExtra(android.content.Intent.EXTRA_TEXT, "");
		        share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "Send Mail..."));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		}	
}
