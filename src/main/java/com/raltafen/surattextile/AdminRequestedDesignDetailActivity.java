/*
 * Shows one design request, taking the email and description from the launching intent and loading
 * the full-size image from its FINAL_URL extra in a background task. The decoded bitmap lives in a
 * static field: the image click checks it before opening the zoom screen, and onDestroy recycles
 * it. The reply button opens a chooser for a send intent addressed to the shown email.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.InputStream;
import java.net.URL;

public class AdminRequestedDesignDetailActivity extends Activity implements View.OnClickListener {
	Button back;
	Button send_reply;
	EditText desc;
	TextView email_id;
	/**
	 * Static, so it outlives this instance. It is written on the download task's background
	 * thread, read on image clicks and recycled and cleared in onDestroy.
	 */
	static Bitmap bitmap;
	Commonfunction commonfunction;
	ImageView design_img;
	private TextView preview_text;
	UsersessionmanagerPreferences sessionPreferences;
	String admin_email;
	private TextView txtTitle;
	/**
	 * Non-null only while the image download runs. onPostExecute resets it.
	 */
	private DownloadImageUrl downloadimgurl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.requestdesigndetail);
			sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
			commonfunction = new Commonfunction();
			admin_email = sessionPreferences.getUserEmail();
			initcomponent();
			initListener();
			// Without extras, the email and description views keep whatever the layout gives them.
			if(getIntent().getExtras()!=null) {
				email_id.setText(getIntent().getStringExtra("email_id"));
				desc.setText(getIntent().getStringExtra("desc"));
			}
			if (ConnectionDetector.isConnectingToInternet(this)) {
				if (downloadimgurl == null) {
					downloadimgurl = new DownloadImageUrl();
					downloadimgurl.execute();
				}
			} else {
				commonfunction.displaytoast(this, getString(R.string.no_internet_connection));
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private void initcomponent(){
		try {
			email_id = (TextView) findViewById(R.id.email_id);
			design_img = (ImageView) findViewById(R.id.imageView1);
			desc = (EditText) findViewById(R.id.description);
			back = (Button) findViewById(R.id.back);
			send_reply = (Button) findViewById(R.id.btn_reply);
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText("Design Details");
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			preview_text = (TextView) findViewById(R.id.preview_text);
			preview_text.setTypeface(Commonfunction.RobotoLight(getContext()));
			email_id.setTypeface(Commonfunction.RobotoRegular(getContext()));
			send_reply.setTypeface(Commonfunction.RobotoRegular(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener(){
		back.setOnClickListener(this);
		send_reply.setOnClickListener(this);
		design_img.setOnClickListener(this);
	}
	private Context getContext() {
		return this;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The view's image is cleared before the bitmap is recycled, so it does not keep
			// drawing a recycled bitmap.
			design_img.setImageResource(0);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.imageView1:
				try {
					// The bitmap is null when the download failed, decoded nothing or has not
					// finished, so the user sees a toast instead of the zoom screen.
					if (bitmap != null) {
						Intent imagezoomIntent = new Intent(this, ImageZoomActivity.class);
						imagezoomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						imagezoomIntent.putExtra("final_url",getIntent().getStringExtra(Constant_strings.FINAL_URL));
						imagezoomIntent.putExtra("zoomdetail", 4);
						startActivity(imagezoomIntent);
					} else {
						commonfunction.displaytoast(this, "No Image Available");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.back:
				finish();
				break;

			case R.id.btn_reply:
				try {
					String Subject = "Regarding design requested "+ " - " + getString(R.string.app_name);
					String mail = email_id.getText().toString();
					Intent share = new Intent(Intent.ACTION_SEND);
					share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
					share.setType("text/*");
					// EXTRA_EMAIL takes an array of addresses, here just the shown email. The body
					// is sent empty.
					share.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
					share.putExtra(Intent.EXTRA_SUBJECT, Subject);
					share.putExtra(Intent.EXTRA_TEXT, "");
					startActivity(Intent.createChooser(share, "Send Mail..."));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	/******************************
	 *
	 * Function Name : DownloadImageUrl
	 *
	 *****************************/
	public class DownloadImageUrl extends AsyncTask<String, String, Bitmap> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(AdminRequestedDesignDetailActivity.this, "", getString(R.string.progress_message), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				// The URL content is cast to an InputStream for decoding. decodeStream gives null
				// for undecodable data, and an exception leaves the static field as it was.
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(getIntent().getStringExtra(Constant_strings.FINAL_URL)).getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				// The static field decides the branch. When the download succeeded, it is the same
				// object as result.
				if (bitmap != null) {
					design_img.setImageBitmap(result);
				} else {
					// The no_product drawable is shown when no image could be decoded.
					design_img.setImageDrawable(getResources().getDrawable(R.drawable.no_product));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Resets the guard that onCreate checks.
			downloadimgurl = null;
		}
	}
}
