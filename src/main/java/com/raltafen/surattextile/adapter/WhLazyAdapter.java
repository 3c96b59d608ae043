package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import java.util.ArrayList;
import java.util.HashMap;

public class WhLazyAdapter extends ArrayAdapter<HashMap<String, String>> {
	public static ArrayList<HashMap<String, String>> items;
	public WhLazyAdapter(Context c, int res, ArrayList<HashMap<String, String>> list) {
		super(c, res, list);
		items = list;
	}
}
