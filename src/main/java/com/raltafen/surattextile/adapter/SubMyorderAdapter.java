/*
 * Shows one row per past order, read from a list of string maps: order id, converted order date,
 * product count and bill total. Caption fields get the light Roboto face and value fields the
 * regular one. A new row is inflated on every call, because convertView is ignored.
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

public class SubMyorderAdapter extends BaseAdapter {

	Context context;
	/**
	 * Static, so it is shared by all instances and set again by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> orderlist;
	/**
	 * Replaced on each getView call; only the last bound order is kept.
	 */
	HashMap<String, String> order = new HashMap<String, String>();

	public SubMyorderAdapter(Context context,
			ArrayList<HashMap<String, String>> orderlist) {
		this.orderlist = orderlist;
		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	

	@Override
	public int getCount() {
		// orderlist must not be null, because it is not checked here.
		return orderlist.size();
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
		View v;
		// Inflating each time gives a new holder per row, so the holder in the tag is never read
		// back.
		v = inflater.inflate(R.layout.item_myorder, null);
		Viewholder mHolder = new Viewholder();

		mHolder.text_order_no = (TextView) v.findViewById(R.id.text_order_no);
		mHolder.text_order_date = (TextView) v
				.findViewById(R.id.text_order_date);
		mHolder.text_total_products = (TextView) v
				.findViewById(R.id.text_total_products);
		mHolder.text_total_amount = (TextView) v
				.findViewById(R.id.text_total_amount);
		mHolder.ordernum = (TextView) v.findViewById(R.id.ordernum);
		mHolder.orderdate = (TextView) v.findViewById(R.id.orderdate);
		mHolder.totalproducts = (TextView) v.findViewById(R.id.totalproducts);
		mHolder.totalamount = (TextView) v.findViewById(R.id.totalamount);

		v.setTag(mHolder);

		order = orderlist.get(position);
		
		// The raw ORDER_ON value is converted by Commonfunction.DateConversion before display.
		String newdate = Commonfunction.DateConversion(order.get(Constant_strings.ORDER_ON));

		mHolder.text_order_no.setText(order.get(Constant_strings.ORDER_ID));
		mHolder.text_order_date.setText(newdate);
		mHolder.text_total_products.setText(order.get(Constant_strings.TOTAL_PRODUCTS));
		mHolder.text_total_amount.setText(order.get(Constant_strings.TOTAL_BILL));

		// Fixed captions use the light face.
		mHolder.ordernum.setTypeface(Commonfunction.RobotoLight(context));
		mHolder.orderdate.setTypeface(Commonfunction.RobotoLight(context));
		mHolder.totalproducts.setTypeface(Commonfunction.RobotoLight(context));
		mHolder.totalamount.setTypeface(Commonfunction.RobotoLight(context));

		// Order values use the regular face.
		mHolder.text_order_no.setTypeface(Commonfunction.RobotoRegular(context));
		mHolder.text_order_date.setTypeface(Commonfunction.RobotoRegular(context));
		mHolder.text_total_products.setTypeface(Commonfunction.RobotoRegular(context));
		mHolder.text_total_amount.setTypeface(Commonfunction.RobotoRegular(context));

		return v;
	}

	/**
	 * Holds the eight text views found in item_myorder, four values and four captions.
	 */
	public class Viewholder {
		private TextView text_order_no;
		private TextView text_order_date;
		private TextView text_total_products;
		private TextView text_total_amount;
		private TextView ordernum,orderdate,totalproducts,totalamount;

	}

}
