package com.raltafen.surattextile;

import android.app.Activity;

public class MoreApps extends Activity {
}
