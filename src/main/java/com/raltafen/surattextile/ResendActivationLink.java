package com.raltafen.surattextile;

import android.app.Activity;

public class ResendActivationLink extends Activity {
}
