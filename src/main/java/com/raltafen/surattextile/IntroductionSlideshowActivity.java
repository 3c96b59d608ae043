package com.raltafen.surattextile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

/**
 * Introduction slideshow, shown by the splash while pref FirstInstall is "0". Once shown, the
 * first run counts as done. "Next" turns the slides; on the last one, or with "Skip", the user goes
 * on to the screen the splash would have opened.
 */
public class IntroductionSlideshowActivity extends Activity implements
		View.OnClickListener {

	private ViewFlipper view_flipper;
	private Button btn_skip, btn_next;
	UsersessionmanagerPreferences sessionPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction_slideshow);
		sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
		sessionPreferences.setIsFirstInstall("1");
		view_flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		btn_skip = (Button) findViewById(R.id.btn_skip);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_skip.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (view_flipper.getDisplayedChild() < view_flipper.getChildCount() - 1) {
				view_flipper.showNext();
				if (view_flipper.getDisplayedChild() == view_flipper.getChildCount() - 1) {
					btn_next.setText(getString(R.string.intro_done));
				}
			} else {
				moveToHome();
			}
			break;
		case R.id.btn_skip:
			moveToHome();
			break;
		default:
			break;
		}
	}

	/** Routes as SplashScreenActivity.moveToHome does. */
	private void moveToHome() {
		Intent intent;
		if (!sessionPreferences.getUserLogin()) {
			intent = new Intent(this, DashboardActivity.class);
		} else if (sessionPreferences.getUserType().equals("1")) {
			intent = new Intent(this, AdminHomeScreen.class);
		} else {
			intent = new Intent(this, AllProductWithCategoryActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
