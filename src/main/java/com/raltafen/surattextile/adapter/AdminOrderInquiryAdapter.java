/*
 * Lists order inquiries from string maps and filters them by order id. admin_orderinquirylist is
 * what the list shows, while itemsAdapter keeps the full set that the filter searches; addAll
 * replaces both with one list. The filter matches order ids by substring, ignoring case. An empty
 * query brings back the full set, and a query with no match restores it with a toast. getCount,
 * getItem and getView all read the shown list, not the ArrayAdapter's own storage.
 */
package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdminOrderInquiryAdapter extends ArrayAdapter<HashMap<String, String>>  implements Filterable{

	List<HashMap<String, String>> admin_orderinquirylist;
	HashMap<String, String> admin_ordermap = new HashMap<String, String>();
	Context context;
	ArrayList<HashMap<String, String>> itemsAdapter = new ArrayList<HashMap<String, String>>();
	LayoutInflater inflater = null;

	public AdminOrderInquiryAdapter(Context context, int resource,
			List<HashMap<String, String>> objects) {
		super(context, resource, objects);
		this.context = context;
		admin_orderinquirylist = objects;
		inflater = LayoutInflater.from(context);

		// The unfiltered rows are the caller's list itself (as addAll makes them), so sorting that
		// list also orders what an empty search brings back.
		itemsAdapter = (ArrayList<HashMap<String, String>>) objects;

	}
	
	/**
	 * Points both the shown set and the full set at the same list object, so a later filter
	 * searches exactly these rows.
	 */
	public void addAll(ArrayList<HashMap<String, String>> list) {

		admin_orderinquirylist = list;
		itemsAdapter = list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return admin_orderinquirylist == null ? -1 : admin_orderinquirylist
				.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return admin_orderinquirylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			Viewholder mHolder;
			// Rows are recycled: the holder is built once per inflated view and fetched from its
			// tag on later binds.
			if (view == null) {
				view = inflater.inflate(R.layout.item_admin_orderinquiry, null);
				mHolder = new Viewholder();
				mHolder.order_no = (TextView) view.findViewById(R.id.order_no);
				mHolder.order_date = (TextView) view
						.findViewById(R.id.order_date);
				mHolder.from = (TextView) view.findViewById(R.id.from);
				mHolder.contact_no = (TextView) view
						.findViewById(R.id.contact_no);
				mHolder.total_amount = (TextView) view
						.findViewById(R.id.total_amount);
				mHolder.text_order_no = (TextView) view
						.findViewById(R.id.text_order_no);
				mHolder.text_order_date = (TextView) view
						.findViewById(R.id.text_order_date);
				mHolder.text_From = (TextView) view.findViewById(R.id.text_From);
				mHolder.text_total_amount = (TextView) view
						.findViewById(R.id.text_total_amount);
				mHolder.text_viewd = (TextView) view.findViewById(R.id.text_viewd);
				mHolder.text_contact_no = (TextView) view
						.findViewById(R.id.text_contact_no);
				view.setTag(mHolder);

			} else {
				mHolder = (Viewholder) view.getTag();
			}

			admin_ordermap = admin_orderinquirylist.get(position);

			// The order date goes through Commonfunction.DateConversion before it is shown.
			String newdate = Commonfunction.DateConversion(admin_ordermap
					.get(Constant_strings.ORDER_DATE));

			mHolder.text_order_no.setText(admin_ordermap
					.get(Constant_strings.ORDER_ID));
			mHolder.text_order_date.setText(newdate);
			mHolder.text_From.setText(admin_ordermap
					.get(Constant_strings.ORDER_FROM));
			mHolder.text_contact_no.setText(admin_ordermap
					.get(Constant_strings.MOBILE_NO));
			mHolder.text_total_amount.setText(admin_ordermap
					.get(Constant_strings.TOTAL_BILL));
			// An IS_VIEWED value of "1" shows Viewed; any other value shows New.
			if (admin_ordermap.get(Constant_strings.IS_VIEWED).equals("1")) {
				mHolder.text_viewd.setText("Viewed");
			} else {
				mHolder.text_viewd.setText("New");
			}

			// Values get the regular typeface and labels the light one, set again on every bind.
			mHolder.text_order_no.setTypeface(Commonfunction
					.RobotoRegular(getContext()));
			mHolder.text_order_date.setTypeface(Commonfunction
					.RobotoRegular(getContext()));
			mHolder.text_From.setTypeface(Commonfunction
					.RobotoRegular(getContext()));
			mHolder.text_contact_no.setTypeface(Commonfunction
					.RobotoRegular(getContext()));
			mHolder.text_total_amount.setTypeface(Commonfunction
					.RobotoRegular(getContext()));

			mHolder.order_no.setTypeface(Commonfunction
					.RobotoLight(getContext()));
			mHolder.order_date.setTypeface(Commonfunction
					.RobotoLight(getContext()));
			mHolder.from.setTypeface(Commonfunction.RobotoLight(getContext()));
			mHolder.contact_no.setTypeface(Commonfunction
					.RobotoLight(getContext()));
			mHolder.total_amount.setTypeface(Commonfunction
					.RobotoLight(getContext()));

		} catch (Exception e) {
			// Any exception while binding is printed and the view is returned as it stands,
			// possibly only partly filled.
			e.printStackTrace();
		}
		return view;
	}

	public class Viewholder {
		private TextView order_no, order_date, from, contact_no, total_amount,
				text_order_no, text_order_date, text_From,
				text_total_amount,text_viewd,text_contact_no;
		String viewd_value;
	}

	Filter nameFilter = new Filter() {

		// A chosen result converts to its order id.
		public String convertResultToString(Object resultValue) {
			String str = (((HashMap<String, String>) resultValue)
					.get(Constant_strings.ORDER_ID));
			return str;
		}

		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread with the results from performFiltering.
			admin_orderinquirylist = (ArrayList<HashMap<String, String>>) results.values;

			// A zero count, from no match or from an empty full set, falls back to the full set
			// and shows a toast.
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			} else {
				admin_orderinquirylist = itemsAdapter;
				Toast.makeText(getContext(), "No Order Found",
						Toast.LENGTH_LONG).show();
				notifyDataSetChanged();
			}
		}

		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<HashMap<String, String>> new_res = new ArrayList<HashMap<String, String>>();
			// For a non-empty query, each row is kept whose lowercased order id contains the
			// lowercased query; for example "a12" matches "A120" and "XA12".
			if (constraint != null && constraint.toString().length() > 0) {

				for (int index = 0; index < itemsAdapter.size(); index++) {
					try {
						HashMap<String, String> si = itemsAdapter.get(index);
						if (si.get(Constant_strings.ORDER_ID).toLowerCase()
								.contains(constraint.toString().toLowerCase())) {
							new_res.add(si);
						}

					} catch (Exception e) {
						// A row whose order id is missing throws here and is skipped.
						e.printStackTrace();
					}
				}

				results.values = new_res;
				results.count = new_res.size();

			}

			else {
				// A null or empty query returns the full set itself, not a copy.
				results.values = itemsAdapter;
				results.count = itemsAdapter.size();
			}
			return results;
		}
	};

	public Filter getFilter() {
		return nameFilter;
	}
}
