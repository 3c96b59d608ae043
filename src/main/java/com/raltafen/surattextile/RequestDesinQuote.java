package com.raltafen.surattextile;

import android.app.Activity;

public class RequestDesinQuote extends Activity {
}
