package com.raltafen.surattextile;

import android.app.Activity;
import android.graphics.Bitmap;

public class AdminUpdateCatalog extends Activity {
	public static Bitmap bm;
}
