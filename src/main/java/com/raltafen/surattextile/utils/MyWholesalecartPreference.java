/*
 * Stores the wholesale cart as one string under a single key in its own private preferences file,
 * and each save or clear is committed to disk at once.
 */
package com.raltafen.surattextile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/** saves/retrieves the wholesale cart preferences to the disk */
public class MyWholesalecartPreference {
	private SharedPreferences wholesalecartSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	Context context;
	
	@SuppressLint("CommitPrefEdits")
	public MyWholesalecartPreference(Context context) {
		this.wholesalecartSharedPrefs = context.getSharedPreferences(Constant_strings.Wholesale_Cart_prefs,Context.MODE_PRIVATE);
		this.prefsEditor = wholesalecartSharedPrefs.edit();
		this.context=context;
	}

	public void saveCartArray(String Cart_Array) {
		prefsEditor.putString(Constant_strings.CART_ARRAY, Cart_Array);
		prefsEditor.commit();
	}

	public String getCartArray() {

		// With nothing saved, the cart reads as "[]", an empty array.
		return wholesalecartSharedPrefs.getString(Constant_strings.CART_ARRAY, "[]");

	}

	public void clearCartArray() {
		// clear drops every key in this file, not only the cart entry.
		prefsEditor.clear();
		prefsEditor.commit();
	}
}
