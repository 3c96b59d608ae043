/*
 * Shows each entry of a wholesale cart JSON array as a list row with name, editable quantity,
 * rate, line total, product count, an out-of-stock label and a thumbnail. getView builds every row
 * and attaches two listeners: a quantity watcher that recomputes the row total and calls
 * updatecart, and a delete button that asks for confirmation in a dialog before calling
 * removeFromCart. Both methods rewrite the stored cart string through MyWholesalecartPreference
 * and then ask the activity held in MycartActivity2.finalgetcontext to refresh. The watcher passes
 * the new total to updatecart through the shared field total_amount_new, so that field must be set
 * before updatecart runs.
 */
package com.raltafen.surattextile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.MycartActivity2;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.MyWholesalecartPreference;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWholesaleCartAdapter extends BaseAdapter {
	Activity activity;
	JSONArray data;
	/**
	 * Static and set only by the two-argument constructor, which also sets data; getCount and
	 * getView need both, so the one-argument constructor alone does not prepare this adapter for
	 * display.
	 */
	private static LayoutInflater inflater = null;
	ImageLoader imglLoader;
	Dialog dialog;
	TextView responce_msg;
	Button yes, no, ok;

	/**
	 * Holds the row total text last written by the quantity watcher. It is shared by all rows, and
	 * updatecart copies it into the matching stored entry.
	 */
	String total_amount_new;

	public MyWholesaleCartAdapter(Activity activity) {
		this.activity = activity;
	}

	public MyWholesaleCartAdapter(Activity activity, JSONArray data) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.data = data;
		imglLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {

		try {
			// A new row is inflated on every call and the passed-in view is not reused, so each
			// returned row carries only the listeners added below.
			vi = inflater.inflate(R.layout.item_mywholesale_cart, null);

			final Viewholder holder = new Viewholder();

			holder.product_img = (ImageView) vi.findViewById(R.id.product_img);
			holder.text_product_name = (TextView) vi.findViewById(R.id.text_product_name);
			holder.text_qty = (EditText) vi.findViewById(R.id.text_qty);
			holder.text_rate = (TextView) vi.findViewById(R.id.text_rate);
			holder.text_total = (TextView) vi.findViewById(R.id.text_total);
			holder.text_delete = (Button) vi.findViewById(R.id.text_delete);
			holder.product_count = (TextView) vi.findViewById(R.id.product_count);
			holder.out_of_stock = (TextView) vi.findViewById(R.id.out_of_stock);

			holder.static_total_products = (TextView) vi.findViewById(R.id.static_total_products);
			holder.rupees = (TextView) vi.findViewById(R.id.rupees);
			holder.total = ( TextView ) vi.findViewById(R.id.total);
			holder.rs = ( TextView ) vi.findViewById(R.id.rs);
			
			vi.setTag(holder);

			holder.text_product_name.setTypeface(Commonfunction.RobotoRegular(activity));
			holder.rupees.setTypeface(Commonfunction.RobotoLight(activity));
			holder.text_rate.setTypeface(Commonfunction.RobotoLight(activity));
			holder.text_qty.setTypeface(Commonfunction.RobotoLight(activity));
			holder.total.setTypeface(Commonfunction.RobotoLight(activity));
			holder.rs.setTypeface(Commonfunction.RobotoLight(activity));
			holder.text_total.setTypeface(Commonfunction.RobotoLight(activity));
			holder.static_total_products.setTypeface(Commonfunction.RobotoRegular(activity));
			holder.product_count.setTypeface(Commonfunction.RobotoRegular(activity));
			// A missing key throws JSONException here, which stops filling the rest of this row;
			// the row is still returned and its listeners are still attached.
			try {
				JSONObject cart_data = (JSONObject) data.get(position);
				holder.text_product_name.setText(cart_data.getString(Constant_strings.CATALOG_NAME));
				// The quantity is set before the TextWatcher is added, so filling the row does not
				// write to the stored cart.
				holder.text_qty.setText(cart_data.getString(Constant_strings.CATALOG_QTY));
				holder.text_rate.setText(cart_data.getString(Constant_strings.RATE));
				holder.text_total.setText(cart_data.getString(Constant_strings.CATALOG_TOTAL_AMOUNT));

				// A qtyUpdated value of "1", compared ignoring case, turns the product count and
				// its label red; any other value keeps them black.
				if (cart_data.getString("qtyUpdated").equalsIgnoreCase("1")) {
					holder.product_count.setTextColor(Color.RED);
					holder.static_total_products.setTextColor(Color.RED);
				} else {
					holder.product_count.setTextColor(Color.BLACK);
					holder.static_total_products.setTextColor(Color.BLACK);
				}

				if (cart_data.getString(Constant_strings.CATALOG_VISIBLE).equalsIgnoreCase("1")) {
					holder.out_of_stock.setVisibility(View.VISIBLE);
				} else {
					holder.out_of_stock.setVisibility(View.GONE);
				}

				holder.product_count.setText(cart_data.getString(Constant_strings.PRODUCT_COUNT));

				try {
					// The thumbnail URL is two string resources, then finalurl, then fixed query
					// parameters for a 250 by 250 image; spaces become %20, and a malformed URL
					// only skips the image.
					String projectrealpath = activity.getString(R.string.thumb_img_path) + activity.getString(R.string.catalogimg_path) + cart_data.getString("finalurl")
							+ "&x=250&y=250&q=100&f=0";
					URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
					imglLoader.DisplayImage(url.toString(), holder.product_img, activity.getResources());

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			holder.text_qty.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						JSONObject cart_data = (JSONObject) data.get(position);
						String cataid = cart_data.getString(Constant_strings.CATALOG_ID);

						// Because of short-circuiting, an empty field is matched before any parse;
						// an empty or zero quantity shows "0.0" and an error, yet is still saved
						// together with that total.
						if (holder.text_qty.getText().toString().trim().equalsIgnoreCase("") || Integer.valueOf(holder.text_qty.getText().toString().trim()) == 0) {
							holder.text_total.setText("0.0");
							total_amount_new = holder.text_total.getText().toString().trim();
							updatecart(cataid, holder.text_qty.getText().toString().trim());
							holder.text_qty.setError("Enter quantity");
						} else {
							holder.text_qty.setError(null);

							String qty = holder.text_qty.getText().toString().trim();
							String rate = cart_data.getString(Constant_strings.RATE);
							// Example: quantity "3" and rate "99.5" give 298.5, and Math.ceil
							// turns it into 299.0. Math.ceil returns a double, so the shown total
							// always ends in ".0".
							float total_amount = (Float.parseFloat(qty) * Float.parseFloat(rate));
							holder.text_total.setText("" + Math.ceil(total_amount));

							total_amount_new = holder.text_total.getText().toString().trim();
							updatecart(cataid, qty);
						}

						// After each edit, input is kept numeric and focus stays on this field.
						holder.text_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
						holder.text_qty.requestFocus();
					} catch (Exception e) {
						// Also a quantity that is no int (too many digits): the stored one stays.
						e.printStackTrace();
					}
				}
			});

			holder.text_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The dialog and its buttons are kept in shared fields, so each delete tap
						// replaces the ones stored by the previous tap.
						JSONObject cart_data = (JSONObject) data.get(position);
						final String cataid = cart_data.getString(Constant_strings.CATALOG_ID);

						// Ask for confirmation before removing the item
						dialog = new Dialog(activity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_ios);
						// The back key and outside touches are ignored, so only the yes or no
						// button closes the dialog.
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);

						final Window window = dialog.getWindow();
						// The window attributes are copied, widened to full width and given a
						// transparent background before the dialog is laid out.
						WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
						layoutParams.copyFrom(window.getAttributes());
						layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(layoutParams);
						window.setBackgroundDrawableResource(android.R.color.transparent);

						responce_msg = (TextView) dialog.findViewById(R.id.text_msg);
						responce_msg.setText("Are you sure you want to remove " + holder.text_product_name.getText().toString() + " from Cart ?");
						yes = (Button) dialog.findViewById(R.id.btn_yes);
						no = (Button) dialog.findViewById(R.id.btn_no);
						yes.setVisibility(View.VISIBLE);
						no.setVisibility(View.VISIBLE);

						dialog.show();

						yes.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The stored cart is rewritten and the list refreshed before the
								// dialog is dismissed.
								removeFromCart(cataid);
								dialog.dismiss();
							}
						});

						no.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return vi;
	};

	/**
	 * Holds the views of one row, so the listeners created in getView can reach them.
	 */
	public class Viewholder {
		private ImageView product_img;
		private TextView text_product_name;
		private EditText text_qty;
		private TextView text_rate;
		private TextView text_total;
		private Button text_delete;
		private TextView product_count;
		private TextView out_of_stock;

		private TextView static_total_products, rs, rupees, total;
	}

	/**
	 * Parses the stored cart string and treats unparsable text as an empty cart, in which case an
	 * empty array is saved. Every entry whose catalog id matches cataid, ignoring case, gets the
	 * new quantity and total_amount_new.
	 */
	public void updatecart(String cataid, String qty) {
		MyWholesalecartPreference myWholesalecartPreference = new MyWholesalecartPreference(activity.getApplicationContext());
		String cart_array_str = myWholesalecartPreference.getCartArray();
		JSONArray cart_arrArray;
		try {
			cart_arrArray = new JSONArray(cart_array_str);
		} catch (JSONException e) {
			e.printStackTrace();
			cart_arrArray = new JSONArray();
		}
		JSONArray cart_arrArray_new = new JSONArray();
		for (int i = 0; i < cart_arrArray.length(); i++) {

			try {
				JSONObject obj = (JSONObject) cart_arrArray.get(i);

				String cata_id = obj.getString(Constant_strings.CATALOG_ID);

				if (cata_id.equalsIgnoreCase(cataid)) {
					obj.put(Constant_strings.CATALOG_TOTAL_AMOUNT, total_amount_new);
					obj.put(Constant_strings.CATALOG_QTY, qty);
				}

				// An entry without a catalog id throws before this put and is left out of the
				// saved array.
				cart_arrArray_new.put(obj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		myWholesalecartPreference.saveCartArray(cart_arrArray_new.toString());
		// finalgetcontext must hold a MycartActivity2 for this cast to succeed; the refresh runs
		// after the save, so it sees the new cart.
		MycartActivity2 mycartactivity_obj = (MycartActivity2) MycartActivity2.finalgetcontext;
		mycartactivity_obj.refresh_listviewwithounotify();

	}

	/**
	 * Rebuilds the stored cart, keeping only entries whose catalog id differs from cataid,
	 * ignoring case. Every entry with that id is removed, and entries without an id are dropped as
	 * well.
	 */
	public void removeFromCart(String cataid) {
		MyWholesalecartPreference myWholesalecartPreference = new MyWholesalecartPreference(activity.getApplicationContext());
		String cart_array_str = myWholesalecartPreference.getCartArray();
		JSONArray cart_arrArray;
		try {
			cart_arrArray = new JSONArray(cart_array_str);
		} catch (JSONException e) {
			e.printStackTrace();
			cart_arrArray = new JSONArray();
		}
		JSONArray cart_arrArray_new = new JSONArray();
		for (int i = 0; i < cart_arrArray.length(); i++) {

			try {
				JSONObject obj = (JSONObject) cart_arrArray.get(i);

				String cata_id = obj.getString(Constant_strings.CATALOG_ID);

				if (!cata_id.equalsIgnoreCase(cataid)) {
					cart_arrArray_new.put(obj);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		myWholesalecartPreference.saveCartArray(cart_arrArray_new.toString());
		MycartActivity2 mycartactivity_obj = (MycartActivity2) MycartActivity2.finalgetcontext;
		// Unlike updatecart, which calls refresh_listviewwithounotify, this method calls
		// refresh_listview after the save.
		mycartactivity_obj.refresh_listview();
	}
}
