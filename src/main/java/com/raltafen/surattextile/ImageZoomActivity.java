/*
 * Shows one product image full screen with pinch zoom. onCreate reads the "zoomdetail" int extra.
 * For 0 or 5 it hides the layout's zoom view, shows a centred spinner in the l1 container, and
 * starts GetBitmapUrl to download the "final_url" extra. For 1, 3, 4 and 6 it shows a bitmap
 * already held in a static field of another activity. The download writes myBitmap off the main
 * thread, and onPostExecute places it into the code-built view gs; onDestroy clears both views and
 * recycles myBitmap.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.polites.android.GestureImageView;
import com.raltafen.surattextile.utils.Commonfunction;

public class ImageZoomActivity extends Activity
{
	public GestureImageView mImageView;
	
	private class GetBitmapUrl extends AsyncTask<String, String, String> 
	{
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) 
		{
			try
			{
				// Runs off the main thread; any exception leaves myBitmap null, which
				// onPostExecute handles by keeping the placeholder image.
				myBitmap=Commonfunction.getBitmapFromURL(final_url);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String responseString) 
		{
			try
			{
				
				progressBar.setVisibility(View.GONE);		
				if (myBitmap != null) gs.setImageBitmap(myBitmap); // a failed download keeps the no_product placeholder
				// gs is added to l1 only here, after the download ends, so while loading the
				// spinner alone fills the container.
				l1.addView(gs);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	RelativeLayout.LayoutParams params;
	Bitmap myBitmap;
	GestureImageView gs;   
	RelativeLayout l1;
	String final_url;
	
	ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_imagezoom);
			l1=(RelativeLayout) findViewById(R.id.l1);
			gs=new GestureImageView(getApplicationContext());
			mImageView= (GestureImageView) findViewById(R.id.imagezoomComponent);
			
			l1.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			
			progressBar=new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
			// A missing extra reads as 0 in this first test, so it takes the download path; the
			// later tests are reached only when the extra is present and not 0.
			if(getIntent().getIntExtra("zoomdetail",0) == 0)
			{
				mImageView.setVisibility(View.GONE);
				l1.setVisibility(View.VISIBLE);
								
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				gs.setLayoutParams(params);
				// Placeholder that stays visible if the download yields no bitmap.
				gs.setImageResource(R.drawable.no_product);
				
				RelativeLayout.LayoutParams parentParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				progressBar.setLayoutParams(parentParams);
				
				l1.addView(progressBar, parentParams);
				final_url=getIntent().getStringExtra("final_url");
				try
				{
					GetBitmapUrl objGetBitmapUrl= new GetBitmapUrl();
					objGetBitmapUrl.execute();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(getIntent().getIntExtra("zoomdetail",1) == 1)
			{
				// The caller must set AdminAddProduct.bm before starting this screen with value 1;
				// values 3, 4 and 6 below follow the same pattern with their own static fields.
				mImageView.setImageBitmap(AdminAddProduct.bm);
			}	
			else if(getIntent().getIntExtra("zoomdetail",3) == 3)
			{
				mImageView.setImageBitmap(AdminUpdateProduct.bm);
			}
			else if(getIntent().getIntExtra("zoomdetail",4) == 4)
			{
				mImageView.setImageBitmap(AdminRequestedDesignDetailActivity.bitmap);
			}
			else if(getIntent().getIntExtra("zoomdetail",5) == 5)
			{
				mImageView.setVisibility(View.GONE);
				l1.setVisibility(View.VISIBLE);
								
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				gs.setImageResource(R.drawable.no_product);
				gs.setLayoutParams(params);
				gs.setImageResource(R.drawable.no_product);
				
				RelativeLayout.LayoutParams parentParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				progressBar.setLayoutParams(parentParams);
				
				l1.addView(progressBar, parentParams);
				final_url=getIntent().getStringExtra("final_url");
				try
				{
					GetBitmapUrl objGetBitmapUrl= new GetBitmapUrl();
					objGetBitmapUrl.execute();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(getIntent().getIntExtra("zoomdetail",6) == 6)
			{
				mImageView.setImageBitmap(AdminUpdateCatalog.bm);
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onDestroy() 
	{
		try 
		{
			// Both views are cleared before the recycle so neither keeps drawing a recycled
			// bitmap, which Android refuses to draw.
			mImageView.setImageResource(0);
			gs.setImageResource(0);
			if(myBitmap != null)
			{
				myBitmap.recycle();
				myBitmap = null;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	
	
}
