/*
 * Shows each cart entry, a JSONObject in a JSONArray, as a row with name, editable quantity, rate,
 * total, an out-of-stock label and a lazily loaded thumbnail. Editing the quantity recomputes the
 * row total, puts it in total_amount_new and calls updatecart, which rewrites the matching entry
 * in the cart JSON kept by MycartPreference. The delete button opens a confirmation dialog whose
 * yes button calls removeFromCart, which saves the cart without that product. Both methods save
 * the whole array and then refresh the hosting screen: the adapter's own activity if it is a
 * MycartActivity, otherwise the MycartActivity2 held in MycartActivity2.finalgetcontext.
 */
package com.raltafen.surattextile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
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

import com.raltafen.surattextile.MycartActivity;
import com.raltafen.surattextile.MycartActivity2;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.MycartPreference;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MycartAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by all instances; only the two-argument constructor sets it.
	 */
	private static LayoutInflater inflater = null;
	JSONArray data;
	Activity activity;
	Dialog dialog;
	TextView responce_msg;
	Button ok, yes, no;
	/**
	 * Set by the quantity watcher just before it calls updatecart, which stores it as the entry's
	 * total; any other caller of updatecart stores whatever was set last, or null if nothing was.
	 */
	String total_amount_new;
	/**
	 * Overwritten on every getView call; the listeners read their own row from data instead of
	 * this field.
	 */
	JSONObject cart_data;
	ImageLoader imglLoader;
    
	/**
	 * Sets only activity, so getCount and getView need the other constructor; this one is enough
	 * for updatecart and removeFromCart.
	 */
	public MycartAdapter(Activity a) {
		activity = a;
	}
	

	public MycartAdapter(Activity activity, JSONArray data) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		try {
			// A fresh row is inflated on every call and convertView is ignored, so each row gets
			// exactly one TextWatcher; reusing a view would add another watcher to the same
			// EditText.
			v = inflater.inflate(R.layout.item_mycart2, null);
	
			Viewholder mHolder = new Viewholder();
	
			mHolder.product_img = (ImageView) v.findViewById(R.id.product_img);
			mHolder.text_product_name = (TextView) v
					.findViewById(R.id.text_product_name);
			mHolder.text_qty = (EditText) v.findViewById(R.id.text_qty);
			mHolder.text_rate = (TextView) v.findViewById(R.id.text_rate);
			mHolder.text_total = (TextView) v.findViewById(R.id.text_total);
			mHolder.text_delete = (Button) v.findViewById(R.id.text_delete);
			mHolder.out_of_stock = (TextView) v.findViewById(R.id.out_of_stock);
			
			mHolder.rupees = (TextView) v.findViewById(R.id.rupees);
			mHolder.total = (TextView) v.findViewById(R.id.total);
			mHolder.rs = (TextView) v.findViewById(R.id.rs);
	
			v.setTag(mHolder);
			
			mHolder.text_product_name.setTypeface(Commonfunction.RobotoRegular(activity));
			mHolder.rupees.setTypeface(Commonfunction.RobotoLight(activity));
			mHolder.text_rate.setTypeface(Commonfunction.RobotoLight(activity));
			mHolder.text_qty.setTypeface(Commonfunction.RobotoLight(activity));
			mHolder.total.setTypeface(Commonfunction.RobotoLight(activity));
			mHolder.rs.setTypeface(Commonfunction.RobotoLight(activity));
			mHolder.text_total.setTypeface(Commonfunction.RobotoLight(activity));
	
			try {
				cart_data = (JSONObject) data.get(position);
				mHolder.text_product_name.setText(cart_data.getString(Constant_strings.PRODUCT_NAME));
				// The quantity is filled in before the watcher is attached further down, so
				// showing a row does not trigger updatecart.
				mHolder.text_qty.setText(cart_data.getString(Constant_strings.PRODUCT_QTY));
				mHolder.text_rate.setText(cart_data.getString(Constant_strings.PRODUCT_RATE));
				mHolder.text_total.setText(cart_data.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT));
				
				//setting product visibility
				String product_visibility = cart_data.getString(Constant_strings.PRODUCT_VISIBLE);
				String wholesale_only = cart_data.getString(Constant_strings.WHOLESALE_ONLY);
				
				// The label is hidden only for visible "1" together with wholesale-only "0"; any
				// other pair, such as "1" and "1", shows it.
				if(product_visibility.equalsIgnoreCase("1") && wholesale_only.equalsIgnoreCase("0"))
				{
					mHolder.out_of_stock.setVisibility(View.GONE);
				}else {
					mHolder.out_of_stock.setVisibility(View.VISIBLE);
				}
				//setting product image
				
				try {
				// The thumbnail URL is the thumb path, then the product image path, then the
				// entry's finalurl, then a fixed size query; spaces become %20, and any failure
				// here only skips the image.
				String thum_str  = new StringBuilder(activity.getString(R.string.thumb_img_path))
									.append(activity.getString(R.string.productimgurl_path))
									.append(cart_data.getString("finalurl"))
									.append("&x=250&y=250&q=100&f=0").toString();
				URL url = new URL(thum_str.replaceAll(" ","%20"));
				imglLoader.DisplayImage(url.toString(), mHolder.product_img, activity.getResources());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			final Viewholder holder = mHolder;
			mHolder.text_qty.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
	
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
	
				}
	
				@Override
				public void afterTextChanged(Editable s) {
	
					String pid;
					try {
						JSONObject cart_data = (JSONObject) data.get(position);
						pid = cart_data.getString(Constant_strings.PRODUCT_ID);
	
						// The || stops early on an empty field, so Integer.valueOf only sees
						// non-empty text; an empty or zero quantity is still saved to the cart,
						// with a total of "0.0".
						if (holder.text_qty.getText().toString().trim().equalsIgnoreCase("")
								|| Integer.valueOf(holder.text_qty.getText().toString().trim()) == 0) {
							holder.text_total.setText("0.0");
							total_amount_new = holder.text_total.getText().toString().trim();
							updatecart(pid,holder.text_qty.getText().toString().trim());
							
							holder.text_qty.setError("Enter quantity");
						} else {
							holder.text_qty.setError(null);
							String qty = holder.text_qty.getText().toString().trim();
							String rate = cart_data.getString(Constant_strings.PRODUCT_RATE);
							// Example: quantity "3" at rate "99.5" gives 298.5, which Math.ceil
							// rounds up to 299.0, so "299.0" is shown and saved.
							float total_amount = Float.parseFloat(qty) * Float.parseFloat(rate);
	
							holder.text_total.setText(String.valueOf(Math.ceil(total_amount)));
							// The saved total is read back from the view, so the cart keeps the
							// same text the row shows.
							total_amount_new =  holder.text_total.getText().toString().trim();
							updatecart(pid,qty);
						}
					} catch (Exception e) {
						// Also a quantity that is no int (too many digits): the stored one stays.
						e.printStackTrace();
					}
	
				}
			});
	
			mHolder.text_delete.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					try {
						JSONObject cart_data = (JSONObject) data.get(position);
						final String pid = cart_data.getString(Constant_strings.PRODUCT_ID);
	
						
						// The dialog and its buttons are stored in shared fields, but pid is
						// captured per click, so yes removes the product whose row was clicked.
						dialog = new Dialog(activity);

						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_ios);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						Window w = dialog.getWindow();
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(w.getAttributes());
						// Full width and wrap height, with a transparent window background so that
						// only the dialog_ios layout is drawn.
						lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
						lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

						w.setAttributes(lp);
						w.setBackgroundDrawableResource(android.R.color.transparent);

						responce_msg = (TextView)dialog.findViewById(R.id.text_msg);
						responce_msg.setText("Are you sure you want to remove " + holder.text_product_name.getText().toString() + " from Cart ?");
						yes = (Button)dialog.findViewById(R.id.btn_yes);
						no = (Button)dialog.findViewById(R.id.btn_no);

						yes.setVisibility(View.VISIBLE);
						no.setVisibility(View.VISIBLE);
						dialog.show();
						
						yes.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The cart is saved and the screen refreshed before the dialog
								// closes.
								removeFromCart(pid);
								dialog.dismiss();
							}
						});

						no.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Rebuilds the stored cart, giving every entry whose PRODUCT_ID matches pid, ignoring case,
	 * the new quantity and total_amount_new; the other entries keep their order.
	 */
	@SuppressWarnings("unused")
	public void updatecart(String pid, String qty) {

		MycartPreference mycartPreference = new MycartPreference(activity.getApplicationContext());

		String cart_array_str = mycartPreference.getCartArray();

		JSONArray cart_arrArray;
		try {
			// If the stored text does not parse, an empty array is used, so "[]" is saved.
			cart_arrArray = new JSONArray(cart_array_str);
		} catch (JSONException e1) {
			e1.printStackTrace();
			cart_arrArray = new JSONArray();
		}

		JSONArray cart_arrArray_new = new JSONArray();

		for (int i = 0; i < cart_arrArray.length(); i++) {
			try {

				JSONObject obj = (JSONObject) cart_arrArray.get(i);
				String pro_id = obj.getString(Constant_strings.PRODUCT_ID);
				if (pro_id.equalsIgnoreCase(pid)) {
					obj.put(Constant_strings.PRODUCT_TOTAL_AMOUNT, total_amount_new);
					obj.put(Constant_strings.PRODUCT_QTY, qty);
				}
				// An entry whose PRODUCT_ID cannot be read throws before this put and is left out
				// of the saved array.
				cart_arrArray_new.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mycartPreference.saveCartArray(cart_arrArray_new.toString());
		// The hosting MycartActivity is refreshed itself; otherwise MycartActivity2.finalgetcontext
		// must hold a MycartActivity2, or the cast throws.
		if (activity instanceof MycartActivity) { ((MycartActivity) activity).refresh_listview(); return; }
		// Reached only when the adapter's activity is not a MycartActivity.
		MycartActivity2 mycartactivity_obj = (MycartActivity2) MycartActivity2.finalgetcontext;
		mycartactivity_obj.refresh_listviewwithounotify();
	}

	/**
	 * Saves the cart without any entry whose PRODUCT_ID matches pid, ignoring case, so duplicate
	 * entries are all removed.
	 */
	@SuppressWarnings("unused")
	public void removeFromCart(String pid) {

		MycartPreference mycartPreference = new MycartPreference(activity.getApplicationContext());

		String cart_array_str = mycartPreference.getCartArray();

		JSONArray cart_arrArray;
		try {
			cart_arrArray = new JSONArray(cart_array_str);
		} catch (JSONException e1) {
			e1.printStackTrace();
			cart_arrArray = new JSONArray();
		}

		JSONArray cart_arrArray_new = new JSONArray();

		for (int i = 0; i < cart_arrArray.length(); i++) {
			try {

				JSONObject obj = (JSONObject) cart_arrArray.get(i);
				String pro_id = obj.getString(Constant_strings.PRODUCT_ID);
				// Entries without a readable PRODUCT_ID throw here and are dropped as well.
				if (!pro_id.equalsIgnoreCase(pid)) {
					cart_arrArray_new.put(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mycartPreference.saveCartArray(cart_arrArray_new.toString());
		if (activity instanceof MycartActivity) { ((MycartActivity) activity).refresh_listview(); return; }
		MycartActivity2 mycartactivity_obj = (MycartActivity2) MycartActivity2.finalgetcontext;
		mycartactivity_obj.refresh_listview();

	}

	/**
	 * Set as the row's tag, but getView never reads it back.
	 */
	public class Viewholder {
		private ImageView product_img;
		private TextView text_product_name;
		private EditText text_qty;
		private Button text_delete;
		private TextView text_rate;
		private TextView text_total;
		private TextView rupees,total,rs;
		private TextView out_of_stock;

		
	}
}
