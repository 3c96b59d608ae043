package com.raltafen.surattextile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.raltafen.surattextile.WholesaleActivity;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * The logged-in customer's side menu on the retail home (AllProductWithCategoryActivity): the
 * rows of WhsubadminLeftmenuadapter seen from retail, so "WholeSale" opens WholesaleActivity and
 * "Retail" only closes the menu.
 */
public class SubadminLeftmenuadapter extends WhsubadminLeftmenuadapter {

	private Activity context;
	private MenuDrawer mMenuDrawer;

	public SubadminLeftmenuadapter(Activity context, MenuDrawer mMenuDrawer) {
		super(context, mMenuDrawer);
		this.context = context;
		this.mMenuDrawer = mMenuDrawer;
	}

	@Override
	protected void performNavigation(View view, int position) {
		String item = (String) getItem(position);
		if (item.equalsIgnoreCase("Retail")) {
			// Already on retail: the row is only marked and the menu closes.
			mMenuDrawer.setActiveView(view, position);
			mMenuDrawer.closeMenu();
			return;
		}
		if (item.equalsIgnoreCase("WholeSale")) {
			try {
				Intent wholesale_intent = new Intent(context, WholesaleActivity.class);
				wholesale_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(wholesale_intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Every other row, and the marking and closing for WholeSale, as on the wholesale side.
		super.performNavigation(view, position);
	}
}
