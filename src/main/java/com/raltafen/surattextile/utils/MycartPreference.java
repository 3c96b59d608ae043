/*
 * Same scheme as the wholesale cart, but in the file named by Constant_strings.Cart_prefs, which
 * logoutUser in the session preferences empties.
 */
package com.raltafen.surattextile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/** saves/retrieves the cart preferences to the disk */
public class MycartPreference {
	private SharedPreferences cartSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	Context context;
	
	@SuppressLint("CommitPrefEdits")
	public MycartPreference(Context context) {
		this.cartSharedPrefs = context.getSharedPreferences(Constant_strings.Cart_prefs,Context.MODE_PRIVATE);
		// One editor is kept per instance and reused, and commit writes synchronously.
		this.prefsEditor = cartSharedPrefs.edit();
		this.context=context;
	}

	public void saveCartArray(String Cart_Array) {
		prefsEditor.putString(Constant_strings.CART_ARRAY, Cart_Array);
		prefsEditor.commit();
	}

	public String getCartArray() {

		return cartSharedPrefs.getString(Constant_strings.CART_ARRAY, "[]");

	}

	public void clearCartArray() {
		prefsEditor.clear();
		prefsEditor.commit();
	}
}
