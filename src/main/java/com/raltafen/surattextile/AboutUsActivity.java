/*
 * Shows a static About Us screen. initComponent sets the header title, the app name and the
 * contact line, each with its font, and the back button closes the activity.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;

/**
 * "About Us" from the side menus: the shop's name, a few words about it and its contact number.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	private Button back;
	private TextView txtTitle, text_app_name, text_about, text_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// initComponent must run after setContentView, because findViewById only finds views of
		// the layout already set. It must also run before back gets its listener, because it is
		// what assigns back.
		initComponent();
		back.setOnClickListener(this);
	}

	private void initComponent() {
		back = (Button) findViewById(R.id.back);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.about_us));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(this));

		text_app_name = (TextView) findViewById(R.id.text_app_name);
		text_app_name.setText(getString(R.string.app_name));
		text_app_name.setTypeface(Commonfunction.RobotoRegular(this));

		text_about = (TextView) findViewById(R.id.text_about);
		// text_about keeps the text its layout gives it; only its font is set here.
		text_about.setTypeface(Commonfunction.RobotoLight(this));

		text_contact = (TextView) findViewById(R.id.text_contact);
		// The "contact us on" label and the number are joined with a newline, so they show on two
		// lines.
		text_contact.setText(getString(R.string.contact_us_on) + "\n"
				+ getString(R.string.contactus_number));
		text_contact.setTypeface(Commonfunction.RobotoRegular(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
