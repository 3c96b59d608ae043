package com.raltafen.surattextile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;

/**
 * Forced upgrade screen, opened by Commonfunction.showUpdateDialog when the stored latest
 * version is above versionCode. Its button opens the app's store page (market://, else the web
 * page), as the side menu's "Rate Us" row does.
 */
public class AppVersionUpgrade extends Activity implements View.OnClickListener {

	private Button back, btn_upgrade;
	private TextView txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_version_upgrade);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.app_upgrade_title));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(this));
		back = (Button) findViewById(R.id.back);
		btn_upgrade = (Button) findViewById(R.id.btn_upgrade);
		back.setOnClickListener(this);
		btn_upgrade.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upgrade:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
