package com.raltafen.surattextile;

import android.app.Activity;
import android.graphics.Bitmap;

public class AdminUpdateProduct extends Activity {
	public static Bitmap bm;
	public static String product_img, productid2;
}
