package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.WholesaleActivity;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Catalog rows of WholesaleActivity. The shown rows live in the static items list, which the
 * activity indexes by row id; itemsAdapter keeps the loaded rows that the name filter searches.
 */
public class WhLazyAdapter extends ArrayAdapter<HashMap<String, String>>
		implements Filterable {
	public ImageLoader imageLoader;
	Context context;
	private int viewResourceId;
	private LayoutInflater inflater = null;
	/**
	 * The activity's own catalog list, so rows added by a refresh are searched too.
	 */
	private ArrayList<HashMap<String, String>> itemsAdapter;
	HashMap<String, String> catalog = new HashMap<String, String>();
	/**
	 * Static, so the host activity can read a tapped row as WhLazyAdapter.items.get((int) id).
	 */
	public static ArrayList<HashMap<String, String>> items;

	public WhLazyAdapter(Context context, int viewResourceId,
			ArrayList<HashMap<String, String>> cataloglist) {
		super(context, viewResourceId, cataloglist);
		this.context = context;
		this.viewResourceId = viewResourceId;
		items = cataloglist;
		itemsAdapter = cataloglist;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Replaces both the shown and the searchable rows and drops any active filter.
	 */
	public void addAll(ArrayList<HashMap<String, String>> cataloglist) {
		items = cataloglist;
		itemsAdapter = cataloglist;
		this.notifyDataSetChanged();
	}

	/**
	 * Counts items, so the count follows the latest filter result.
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * True only while no catalog is loaded; a search that matched nothing leaves the adapter
	 * searchable, so the host keeps filtering as the query changes.
	 */
	@Override
	public boolean isEmpty() {
		return itemsAdapter == null || itemsAdapter.isEmpty();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Viewholder mholder;
			if (convertView == null) {
				convertView = inflater.inflate(viewResourceId, null);
				mholder = new Viewholder();
				mholder.catalogimg = (ImageView) convertView.findViewById(R.id.product_img);
				mholder.catalogname = (TextView) convertView.findViewById(R.id.product_name);
				mholder.code = (TextView) convertView.findViewById(R.id.code_catalog);
				mholder.rate = (TextView) convertView.findViewById(R.id.rating);
				mholder.productcount = (TextView) convertView.findViewById(R.id.text_item);
				mholder.new_img = (ImageView) convertView.findViewById(R.id.new_img);
				mholder.catalogname.setTypeface(Commonfunction.RobotoRegular(context));
				mholder.code.setTypeface(Commonfunction.RobotoRegular(context));
				mholder.rate.setTypeface(Commonfunction.RobotoRegular(context));
				mholder.productcount.setTypeface(Commonfunction.RobotoRegular(context));
				convertView.setTag(mholder);
			} else {
				mholder = (Viewholder) convertView.getTag();
			}

			catalog = items.get(position);

			mholder.catalogname.setText(catalog.get(Constant_strings.CATALOG_NAME));
			mholder.code.setText(catalog.get(Constant_strings.CODE));
			// A rate of exactly "0" is shown as "-", as for products.
			if (!catalog.get(Constant_strings.RATE).equalsIgnoreCase("0")) {
				mholder.rate.setText(catalog.get(Constant_strings.RATE));
			} else {
				mholder.rate.setText("-");
			}
			mholder.productcount.setText(catalog.get(Constant_strings.PRODUCT_COUNT) + " Products");
			// Any non-empty tag ("new") shows the new_img badge.
			if (!catalog.get(Constant_strings.TAG).equalsIgnoreCase("")) {
				mholder.new_img.setVisibility(View.VISIBLE);
			} else {
				mholder.new_img.setVisibility(View.GONE);
			}
			// CATALOG_IMAGE holds the thumbnail URL the activity built.
			imageLoader.DisplayImage(catalog.get(Constant_strings.CATALOG_IMAGE),
					mholder.catalogimg, context.getResources());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class Viewholder {
		private ImageView catalogimg, new_img;
		private TextView catalogname, code, rate, productcount;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	/**
	 * Case-insensitive substring match on the trimmed catalog name, over the loaded rows.
	 */
	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			return ((HashMap<String, String>) resultValue).get(Constant_strings.CATALOG_NAME);
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<HashMap<String, String>> new_res = new ArrayList<HashMap<String, String>>();
			if (constraint == null || constraint.toString().length() <= 0) {
				results.values = itemsAdapter;
				results.count = itemsAdapter.size();
			} else {
				for (int index = 0; index < itemsAdapter.size(); index++) {
					try {
						HashMap<String, String> si = itemsAdapter.get(index);
						if (si.get(Constant_strings.CATALOG_NAME).trim().toLowerCase()
								.contains(constraint.toString().toLowerCase())) {
							new_res.add(si);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				results.values = new_res;
				results.count = new_res.size();
			}
			return results;
		}

		// Runs on the UI thread, so the activity's no_product_found text can be changed here.
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			items = (ArrayList<HashMap<String, String>>) results.values;
			if (WholesaleActivity.no_product_found != null) {
				WholesaleActivity.no_product_found.setVisibility(results.count > 0 ? View.GONE : View.VISIBLE);
			}
			notifyDataSetChanged();
		}
	};
}
