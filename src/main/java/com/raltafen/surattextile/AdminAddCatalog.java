package com.raltafen.surattextile;

import android.app.Activity;

public class AdminAddCatalog extends Activity {
}
