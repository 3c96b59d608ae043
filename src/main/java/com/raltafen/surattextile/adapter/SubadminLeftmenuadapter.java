package com.raltafen.surattextile.adapter;

import android.app.Activity;
import net.simonvt.menudrawer.MenuDrawer;

public class SubadminLeftmenuadapter extends WhsubadminLeftmenuadapter {
	public SubadminLeftmenuadapter(Activity a, MenuDrawer m) {
		super(a, m);
	}
}
