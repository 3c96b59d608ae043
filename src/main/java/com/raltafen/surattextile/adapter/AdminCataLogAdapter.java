/*
 * Binds a list of catalog entries, each a string map, to rows of the category_list_item layout so
 * that each row shows the catalog name and catalog code. Both the dash and the code views are
 * forced visible, and all three text views get the Roboto regular typeface from Commonfunction.
 * The adapter keeps a reference to the caller's list rather than a copy.
 */
package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminCataLogAdapter extends BaseAdapter {
	Context context;
	/**
	 * Static, so one inflater is shared by every instance, and each construction replaces it with
	 * one from the newest context.
	 */
	private static LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> cataloglistitem;
	HashMap<String, String> catalogmap;

	public AdminCataLogAdapter(Context mContext,
			ArrayList<HashMap<String, String>> admincataloglist) {
		context = mContext;
		cataloglistitem = admincataloglist;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return cataloglistitem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map, so callers needing the data must
		// index the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on each call instead of reusing convertView, so the Viewholder tag is
		// attached but not read back here.
		View v = inflater.inflate(R.layout.category_list_item, null);
		Viewholder mHolder = new Viewholder();
		mHolder.textview = (TextView) v.findViewById(R.id.textView1);
		mHolder.dash = (TextView) v.findViewById(R.id.dash);
		mHolder.dash.setVisibility(View.VISIBLE);
		mHolder.code_catalog = (TextView) v.findViewById(R.id.code_catalog);
		mHolder.code_catalog.setVisibility(View.VISIBLE);
		v.setTag(mHolder);
		mHolder.textview.setTypeface(Commonfunction.RobotoRegular(context));
		mHolder.dash.setTypeface(Commonfunction.RobotoRegular(context));
		mHolder.code_catalog.setTypeface(Commonfunction.RobotoRegular(context));

		// Field reassigned on every bind, so after a scroll it holds whichever row was bound last.
		catalogmap = cataloglistitem.get(position);

		mHolder.textview.setText(catalogmap.get(Constant_strings.CATALOG_NAME));
		mHolder.code_catalog.setText(catalogmap
				.get(Constant_strings.CATALOG_CODE));
		return v;
	}

	public class Viewholder {
		private TextView textview;
		private TextView dash;
		private TextView code_catalog;

	}

}
