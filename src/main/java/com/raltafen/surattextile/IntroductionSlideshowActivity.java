package com.raltafen.surattextile;

import android.app.Activity;

public class IntroductionSlideshowActivity extends Activity {
}
