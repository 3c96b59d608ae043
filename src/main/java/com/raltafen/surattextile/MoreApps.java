package com.raltafen.surattextile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * "More Apps" from the side menus: opens the maker's page (the one the login screen's power_by
 * image opens) in the browser and closes.
 */
public class MoreApps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.more_apps_url)));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
