/*
 * Shows a product name and image for each string map in a list, for a grid of order catalog items.
 * Rows are reused: a new view and Viewholder are made only when no convertView is given, and the
 * holder stored in the tag is read back on every call.
 */
package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderCatalogViewAdapter extends BaseAdapter {

	private ImageLoader imgLoader;
	private ArrayList<HashMap<String, String>> data;
	private HashMap<String, String> ordercatalogmap = new HashMap<String, String>();
	private Context context;
	private LayoutInflater inflater = null;

	public OrderCatalogViewAdapter(Context context,ArrayList<HashMap<String, String>> product_list) {
		this.context = context;
		this.data = product_list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoader(context);

	}

	@Override
	public int getCount() {

		// Returns -1 when the list is null; otherwise the list size.
		if (null == data)
			return -1;
		else
			return data.size();

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		try {

			// A recycled view must come from this adapter, because its tag is cast to Viewholder
			// below.
			if (convertView == null) {
				v = inflater.inflate(R.layout.item_order_grid_catalog, null);

				Viewholder mholder = new Viewholder();

				mholder.product_img = (ImageView) v.findViewById(R.id.product_img);
				mholder.product_name = (TextView) v.findViewById(R.id.product_name);

				v.setTag(mholder);
			} else
				v = convertView;

			Viewholder mholder = (Viewholder) v.getTag();

			// getting row data
			
			ordercatalogmap = data.get(position);
			
			// ordercatalogmap is replaced on each call and holds only the row bound last.
			mholder.product_name.setText(ordercatalogmap.get(Constant_strings.PRODUCT_NAME));
			// The PRODUCT_IMAGE value goes to the loader unchanged, with no path prefix or
			// escaping added.
			imgLoader.DisplayImage(ordercatalogmap.get(Constant_strings.PRODUCT_IMAGE), mholder.product_img, context.getResources());

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return v;
	}

	public class Viewholder {
		private ImageView product_img;
		private TextView product_name;
	}
}
