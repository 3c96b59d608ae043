package com.raltafen.surattextile;

import android.app.Activity;

public class AppVersionUpgrade extends Activity {
}
