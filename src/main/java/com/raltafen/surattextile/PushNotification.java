/*
 * Displays a push message in a full-width window with a transparent background, showing the title
 * and message taken from the launching intent's extras. The show button closes the window and
 * starts SplashScreenActivity with FLAG_ACTIVITY_CLEAR_TOP. The cancel button only closes it.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PushNotification extends Activity {

	final Context context = this;
		
	String url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must be requested before setContentView, which is why it comes before the try block.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

			try {
				final String titleText = getIntent().getStringExtra("title");
				final String msg = getIntent().getStringExtra("message");
				setContentView(R.layout.push_notification);

				Window w = getWindow();

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				// Copies the current window attributes and changes only the size: full width, with
				// height fitted to the content.
				lp.copyFrom(w.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				w.setAttributes(lp);

				w.setBackgroundDrawableResource(android.R.color.transparent);

				TextView title = (TextView) findViewById(R.id.txt_title);
				title.setText(titleText);

				TextView message = (TextView) findViewById(R.id.txt_message);
				message.setText(msg);

				Button show = (Button) findViewById(R.id.btn_show);
				show.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						finish();
						
						// If the first attempt throws, the catch repeats the same start once.
						try {
							Intent intent = new Intent(PushNotification.this, SplashScreenActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Intent intent = new Intent(PushNotification.this, SplashScreenActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						
						}
					}
				});
				
				Button cancel = (Button) findViewById(R.id.btn_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}	
}
