package com.raltafen.surattextile;

import android.app.Activity;
import android.graphics.Bitmap;

public class AdminAddProduct extends Activity {
	public static Bitmap bm;
}
