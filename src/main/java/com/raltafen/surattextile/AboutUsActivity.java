package com.raltafen.surattextile;

import android.app.Activity;

public class AboutUsActivity extends Activity {
}
