/*
 * Shows the retail and wholesale carts, each stored as a JSON array string in its own preference
 * store, totals them, and submits the order to the server. On create, both stored arrays are
 * parsed, with a malformed string giving an empty cart; the line amounts are summed into the
 * displayed bill, and each list is stretched to fit all its rows. On start, BackGroundServiceCall
 * posts the cart's product and catalog ids, writes the server's visibility and count flags back
 * into both stores, then calls refresh_listview to redraw. Send order first checks quantities; a
 * guest's ids are posted and a success opens the login screen, while a logged-in user must also
 * pass the phone and address checks before SendOrder posts both whole carts and, on success,
 * clears them. The async tasks read shared fields such as productstring, catalogstring,
 * total_bill, countryid and edited_add, so these must be set before execute is called.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.CountryAdapter;
import com.raltafen.surattextile.adapter.MyWholesaleCartAdapter;
import com.raltafen.surattextile.adapter.MycartAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.MyWholesalecartPreference;
import com.raltafen.surattextile.utils.MycartPreference;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button on the screen and as the item-click listener for
 * the country list dialog, so both onClick and onItemClick are routed through this instance.
 */
public class MycartActivity2 extends Activity implements OnClickListener, OnItemClickListener
{
	private ListView list_mycart;
	private ListView wholesale_cart;

	private TextView txtTitle;
	/**
	 * Public static reference to the running activity, assigned in onCreate.
	 */
	public static Context finalgetcontext;
	private Button clear, back, emptycart;
	private LinearLayout shipping_layout;
	private EditText edit_mob_number;
	private EditText shipping_address;
	private TextView order_confirmation;
	private Button sendorder;
	private TextView no_retail_found, no_wholesale_found;
	private CheckBox ship_checkbox;
	private LinearLayout amount_layout;
	private TextView total_amount;
	private Dialog dialog_alert;
	private Button ok;
	private TextView alerttext;
	private Dialog countrydialog;
	ListView country_listview;
	private MycartAdapter mycartAdapter;
	private Button btn_country;
	private ProgressDialog pDialog;
	private MyWholesaleCartAdapter myWholesaleCartAdapter;

	MycartPreference mycartPreference;
	MyWholesalecartPreference myWholesalecartPreference;
	ArrayList<HashMap<String, String>> countrylist;
	CountryAdapter countryadapter;
	JSONParser jsonParser;
	Commonfunction commonfunction;
	/**
	 * Ids read from the retail and wholesale carts by getAllProductid and getAllCatalogid; neither
	 * method returns null, and an empty cart gives a zero-length array.
	 */
	private String[] allproductid, allcatalogid;
	/**
	 * Ids joined with ", ", e.g. {"12","7"} becomes "12, 7"; sent as product_str and catalog_str
	 * by all three network tasks.
	 */
	private String productstring, catalogstring;
	/**
	 * Starts as the session's country id, is replaced by onItemClick when a country is picked, is
	 * sent as country_id and is saved back to the session after a successful order.
	 */
	private String countryid;
	/**
	 * Non-null while a SendOrder task is running; the send button starts a new task only when it
	 * is null, and onPostExecute sets it back to null.
	 */
	SendOrder objsendorder = null;
	UsersessionmanagerPreferences sessionPreferences;
	/**
	 * Running sums recomputed from the stored carts by the refresh methods and the logged-in send
	 * path; they are reset to 0 before each pass so repeated refreshes do not add onto old totals.
	 */
	private float total_bill_retail = 0;
	private float total_bill_wholesale = 0;
	/**
	 * Sums used only by onCreate; unlike the fields above, they are never reset, so they count
	 * just the cart loaded on first creation.
	 */
	float bill_retail = 0;
	float bill_wholesale = 0;
	float bill = 0;
	/**
	 * "1" when the ship checkbox is ticked and "0" otherwise; set just before SendOrder starts and
	 * sent as is_edit.
	 */
	private String edited_add;
	/**
	 * Retail plus wholesale total; SendOrder sends its ceiling as the bill, so it has to be
	 * recomputed from the stored carts before that task runs.
	 */
	private float total_bill = 0;
	/**
	 * Same guard as objsendorder, but for the guest order task.
	 */
	private GuestSendOrder objguestsendorder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.activity_cart);
			// Allocated once here; the country button clears it and Countrylist refills it, and
			// onItemClick indexes into it.
			countrylist = new ArrayList<HashMap<String, String>>();
			finalgetcontext = this;
			mycartPreference = new MycartPreference(getApplicationContext());
			myWholesalecartPreference = new MyWholesalecartPreference(getApplicationContext());
			sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
			jsonParser = new JSONParser();
			commonfunction = new Commonfunction();
			list_mycart = (ListView) findViewById(R.id.retail_cart);
			wholesale_cart = (ListView) findViewById(R.id.wholesale_cart);
			shipping_layout = (LinearLayout) findViewById(R.id.shipping_layout);
			order_confirmation = (TextView) findViewById(R.id.order_confirmation);
			amount_layout = (LinearLayout) findViewById(R.id.amount_layout);
			total_amount = (TextView) findViewById(R.id.total_amount);
			btn_country = (Button) findViewById(R.id.btn_country);
			edit_mob_number = (EditText) findViewById(R.id.edit_mob_number);
			shipping_address = (EditText) findViewById(R.id.shipping_address);
			ship_checkbox = (CheckBox) findViewById(R.id.ship_checkbox);
			// Both lists are disabled and have no divider; the zero divider height also makes the
			// divider term in setListViewHeightBasedOnChildren equal to zero.
			list_mycart.setEnabled(false);
			list_mycart.setDividerHeight(0);
			wholesale_cart.setEnabled(false);
			wholesale_cart.setDividerHeight(0);
			emptycart = (Button) findViewById(R.id.btn_empty_cart);
			emptycart.setVisibility(View.VISIBLE);
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			no_retail_found = (TextView) findViewById(R.id.no_retail_found);
			no_wholesale_found = (TextView) findViewById(R.id.no_wholesale_found);
			txtTitle.setText(getResources().getString(R.string.my_cart));
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			sendorder = (Button) findViewById(R.id.btn_send_order);
			back = (Button) findViewById(R.id.back);
			clear = (Button) findViewById(R.id.clear);
			emptycart.setOnClickListener(this);
			btn_country.setOnClickListener(this);
			sendorder.setOnClickListener(this);
			back.setOnClickListener(this);
			clear.setOnClickListener(this);
			// Shipping fields and the order confirmation are shown only to a logged-in user; a
			// guest orders without them.
			if (sessionPreferences.getUserLogin())
			{
				shipping_layout.setVisibility(View.VISIBLE);
				order_confirmation.setVisibility(View.VISIBLE);
			}
			// A stored address equal to the literal text "null", in any case, is treated the same
			// as an empty one and not shown.
			if (sessionPreferences.getShippingAddress().equalsIgnoreCase("") || sessionPreferences.getShippingAddress().equalsIgnoreCase("null"))
			{
				shipping_address.setText("");
			}
			else
			{
				shipping_address.setText(sessionPreferences.getShippingAddress());
			}
			if (!sessionPreferences.getMobileNo().equalsIgnoreCase(""))
			{
				edit_mob_number.setText(sessionPreferences.getMobileNo());
			}
			else
			{
				edit_mob_number.setText("");

			}
			// "CODE" is the placeholder shown when no country is saved; isDataValid compares the
			// button text against this same word to detect that no country was picked.
			if (!sessionPreferences.getCountryCode().equalsIgnoreCase(""))
			{

				btn_country.setText(sessionPreferences.getCountryCode());
			}
			else
			{
				btn_country.setText("CODE");
			}
			countryid = sessionPreferences.getCountryId();
			String cart_array = mycartPreference.getCartArray();
			String wholesale_cart_array = myWholesalecartPreference.getCartArray();
			JSONArray cartarray;
			JSONArray wholesalearray;
			// Both carts are parsed in one try, so if either string is not valid JSON, both carts
			// are treated as empty for this screen.
			try
			{
				cartarray = new JSONArray(cart_array);
				wholesalearray = new JSONArray(wholesale_cart_array);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				cartarray = new JSONArray();
				wholesalearray = new JSONArray();
			}
			if (cartarray.length() != 0)
			{
				// Adds each entry's total amount to the retail sum; an entry without the amount
				// key, or with a non-numeric value, throws and is skipped, so it adds nothing.
				// E.g. "249.5" and "100.25" give 349.75.
				for (int i = 0; i < cartarray.length(); i++)
				{
					try
					{
						JSONObject obj = (JSONObject) cartarray.get(i);
						String totalpurchasebill = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
						bill_retail = bill_retail + Float.parseFloat(totalpurchasebill);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				mycartAdapter = new MycartAdapter(this, cartarray);
				list_mycart.setAdapter(mycartAdapter);
				// Stretches the list to the height of all its rows; it runs after setAdapter
				// because the measuring reads the rows through the attached adapter.
				setListViewHeightBasedOnChildren(list_mycart);
			}
			else
			{
				list_mycart.setVisibility(View.GONE);
				no_retail_found.setVisibility(View.VISIBLE);
			}

			if (wholesalearray.length() != 0)
			{
				for (int i = 0; i < wholesalearray.length(); i++)
				{
					try
					{
						JSONObject obj = (JSONObject) wholesalearray.get(i);
						String totalpurchasebill = obj.getString(Constant_strings.CATALOG_TOTAL_AMOUNT);
						bill_wholesale = bill_wholesale + Float.parseFloat(totalpurchasebill);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				myWholesaleCartAdapter = new MyWholesaleCartAdapter(this, wholesalearray);
				wholesale_cart.setAdapter(myWholesaleCartAdapter);
				setListViewHeightBasedOnChildren(wholesale_cart);

			}
			else
			{
				wholesale_cart.setVisibility(View.GONE);
				no_wholesale_found.setVisibility(View.VISIBLE);
			}
			// When the combined bill is exactly 0, the amount, send, shipping and empty-cart
			// controls are all hidden; this also happens when both carts hold entries whose
			// amounts could not be parsed.
			bill = bill_retail + bill_wholesale;
			if (bill == 0)
			{
				amount_layout.setVisibility(View.GONE);
				sendorder.setVisibility(View.GONE);
				order_confirmation.setVisibility(View.GONE);
				shipping_layout.setVisibility(View.GONE);
				emptycart.setVisibility(View.GONE);
			}
			else
			{
				amount_layout.setVisibility(View.VISIBLE);
				sendorder.setVisibility(View.VISIBLE);
				emptycart.setVisibility(View.VISIBLE);
				if (sessionPreferences.getUserLogin())
				{
					shipping_layout.setVisibility(View.VISIBLE);
					order_confirmation.setVisibility(View.VISIBLE);
				}
			}
			// The ceiling of the float sum is shown as a double, e.g. 349.75 rounds up to 350.0
			// and is shown as "350.0".
			total_amount.setText(String.valueOf(Math.ceil(bill)));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart()
	{
		try
		{
			// Both id lists are rebuilt from the stored carts on every start, so the server check
			// sees the cart as it is now, including changes made on other screens.
			allproductid = getAllProductid();
			allcatalogid = getAllCatalogid();
			if (allproductid != null || allcatalogid != null)
			{
				if (allproductid.length > 0 || allcatalogid.length > 0)
				{
					productstring = TextUtils.join(", ", allproductid);
					catalogstring = TextUtils.join(", ", allcatalogid);
					// Without a connection no check is made, and the carts stay as they were
					// stored.
					if (ConnectionDetector.isConnectingToInternet(getContext()))
					{
						new BackGroundServiceCall().execute();
					}
				}
			}
			// super.onStart is called inside the try after the check is launched, so the task's
			// progress dialog is shown before the activity finishes starting.
			super.onStart();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads both stored carts and recomputes the totals and which controls are shown; unlike
	 * refresh_listview, it does not set adapters on the lists or change their heights.
	 */
	public void refresh_listviewwithounotify()
	{
		String cart_array_str = mycartPreference.getCartArray();
		String wholesale_cart_array_str = myWholesalecartPreference.getCartArray();
		JSONArray cart_arrArray, wholesale_cart_arrArray;
		try
		{
			cart_arrArray = new JSONArray(cart_array_str);
			wholesale_cart_arrArray = new JSONArray(wholesale_cart_array_str);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			cart_arrArray = new JSONArray();
			wholesale_cart_arrArray = new JSONArray();
		}
		// The totals are fields, so they are cleared here; otherwise each refresh would add the
		// whole cart onto the previous sum.
		total_bill_retail = 0;
		total_bill_wholesale = 0;
		if (cart_arrArray.length() != 0)
		{

			for (int i = 0; i < cart_arrArray.length(); i++)
			{
				try
				{
					JSONObject obj = (JSONObject) cart_arrArray.get(i);
					String totalpurchasebill = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
					total_bill_retail = total_bill_retail + Float.parseFloat(totalpurchasebill);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			mycartAdapter = new MycartAdapter(this, cart_arrArray);
			mycartAdapter.notifyDataSetChanged();

		}
		else
		{
			list_mycart.setVisibility(View.GONE);
			no_retail_found.setVisibility(View.VISIBLE);
		}

		if (wholesale_cart_arrArray.length() != 0)
		{

			for (int i = 0; i < wholesale_cart_arrArray.length(); i++)
			{
				try
				{
					JSONObject obj = (JSONObject) wholesale_cart_arrArray.get(i);
					String totalpurchasebill = obj.getString(Constant_strings.CATALOG_TOTAL_AMOUNT);
					total_bill_wholesale = total_bill_wholesale + Float.parseFloat(totalpurchasebill);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			myWholesaleCartAdapter = new MyWholesaleCartAdapter(this, wholesale_cart_arrArray);
			myWholesaleCartAdapter.notifyDataSetChanged();

		}
		else
		{
			wholesale_cart.setVisibility(View.GONE);
			no_wholesale_found.setVisibility(View.VISIBLE);
		}
		total_bill = total_bill_retail + total_bill_wholesale;
		// Same visibility rule as onCreate: a zero total hides all ordering controls, and the
		// shipping fields come back only for a logged-in user.
		if (total_bill == 0)
		{
			amount_layout.setVisibility(View.GONE);
			sendorder.setVisibility(View.GONE);
			order_confirmation.setVisibility(View.GONE);
			shipping_layout.setVisibility(View.GONE);
			emptycart.setVisibility(View.GONE);
		}
		else
		{
			amount_layout.setVisibility(View.VISIBLE);
			sendorder.setVisibility(View.VISIBLE);
			emptycart.setVisibility(View.VISIBLE);
			if (sessionPreferences.getUserLogin())
			{
				shipping_layout.setVisibility(View.VISIBLE);
				order_confirmation.setVisibility(View.VISIBLE);
			}
		}
		total_amount.setText(String.valueOf(Math.ceil(total_bill)));
	}

	/**
	 * Re-reads both stored carts, sets fresh adapters on the lists, resizes them and recomputes
	 * the total; BackGroundServiceCall calls it after writing the server's flags into the stores.
	 */
	public void refresh_listview()
	{
		String cart_array_str = mycartPreference.getCartArray();
		String wholesale_cart_array_str = myWholesalecartPreference.getCartArray();
		JSONArray cart_arrArray, wholesale_cart_arrArray;
		try
		{
			cart_arrArray = new JSONArray(cart_array_str);
			wholesale_cart_arrArray = new JSONArray(wholesale_cart_array_str);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			cart_arrArray = new JSONArray();
			wholesale_cart_arrArray = new JSONArray();
		}
		total_bill_retail = 0;
		total_bill_wholesale = 0;
		if (cart_arrArray.length() != 0)
		{

			for (int i = 0; i < cart_arrArray.length(); i++)
			{
				try
				{
					JSONObject obj = (JSONObject) cart_arrArray.get(i);
					String totalpurchasebill = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
					total_bill_retail = total_bill_retail + Float.parseFloat(totalpurchasebill);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			mycartAdapter = new MycartAdapter(this, cart_arrArray);
			list_mycart.setAdapter(mycartAdapter);
			mycartAdapter.notifyDataSetChanged();
			// Sizing runs after setAdapter because setListViewHeightBasedOnChildren measures rows
			// through the list's current adapter.
			setListViewHeightBasedOnChildren(list_mycart);
		}
		else
		{
			list_mycart.setVisibility(View.GONE);
			no_retail_found.setVisibility(View.VISIBLE);
		}

		if (wholesale_cart_arrArray.length() != 0)
		{

			for (int i = 0; i < wholesale_cart_arrArray.length(); i++)
			{
				try
				{
					JSONObject obj = (JSONObject) wholesale_cart_arrArray.get(i);
					String totalpurchasebill = obj.getString(Constant_strings.CATALOG_TOTAL_AMOUNT);
					total_bill_wholesale = total_bill_wholesale + Float.parseFloat(totalpurchasebill);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			myWholesaleCartAdapter = new MyWholesaleCartAdapter(this, wholesale_cart_arrArray);
			wholesale_cart.setAdapter(myWholesaleCartAdapter);
			myWholesaleCartAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(wholesale_cart);
		}
		else
		{
			wholesale_cart.setVisibility(View.GONE);
			no_wholesale_found.setVisibility(View.VISIBLE);
		}
		total_bill = total_bill_retail + total_bill_wholesale;
		if (total_bill == 0)
		{
			amount_layout.setVisibility(View.GONE);
			sendorder.setVisibility(View.GONE);
			order_confirmation.setVisibility(View.GONE);
			shipping_layout.setVisibility(View.GONE);
			emptycart.setVisibility(View.GONE);
		}
		else
		{
			amount_layout.setVisibility(View.VISIBLE);
			sendorder.setVisibility(View.VISIBLE);
			emptycart.setVisibility(View.VISIBLE);
			if (sessionPreferences.getUserLogin())
			{
				shipping_layout.setVisibility(View.VISIBLE);
				order_confirmation.setVisibility(View.VISIBLE);
			}
		}
		total_amount.setText(String.valueOf(Math.ceil(total_bill)));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_empty_cart:
			{
				// Fresh preference objects are made before reading, so the check sees what is
				// currently stored and not what was read at creation.
				mycartPreference = new MycartPreference(getApplicationContext());
				myWholesalecartPreference = new MyWholesalecartPreference(getApplicationContext());
				String cart_array = mycartPreference.getCartArray();
				String wholesale_cart_array = myWholesalecartPreference.getCartArray();
				JSONArray cartarray;
				JSONArray wholesalearray;
				try
				{
					cartarray = new JSONArray(cart_array);
					wholesalearray = new JSONArray(wholesale_cart_array);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					cartarray = new JSONArray();
					wholesalearray = new JSONArray();
				}
				// When both carts are already empty, no confirmation is asked; the lists are
				// hidden and the empty labels are shown.
				if (cartarray.length() == 0 && wholesalearray.length() == 0)
				{
					list_mycart.setVisibility(View.GONE);
					no_retail_found.setVisibility(View.VISIBLE);
					wholesale_cart.setVisibility(View.GONE);
					no_wholesale_found.setVisibility(View.VISIBLE);
				}
				else
				{
					dialog_alert = new Dialog(getContext());
					dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_alert.setContentView(R.layout.dialog_ios);
					Window w = dialog_alert.getWindow();
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(w.getAttributes());
					// This makes the dialog take up the full width
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					w.setAttributes(lp);
					w.setBackgroundDrawableResource(android.R.color.transparent);
					TextView responce_msg = (TextView) dialog_alert.findViewById(R.id.text_msg);
					responce_msg.setText("Are you sure you want to Empty Cart?");
					Button btn_yes = (Button) dialog_alert.findViewById(R.id.btn_yes);
					Button btn_no = (Button) dialog_alert.findViewById(R.id.btn_no);
					btn_yes.setVisibility(View.VISIBLE);
					btn_no.setVisibility(View.VISIBLE);
					dialog_alert.show();
					// On "yes", both stores are cleared and read back; the results are expected to
					// be empty, so both lists are hidden and the total and ordering controls are
					// reset to zero.
					btn_yes.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							mycartPreference.clearCartArray();
							myWholesalecartPreference.clearCartArray();
							String cart_array_str = mycartPreference.getCartArray();
							String wholesale_cart_array_str = myWholesalecartPreference.getCartArray();
							JSONArray cart_arrArray, wholesalearray;
							try
							{
								cart_arrArray = new JSONArray(cart_array_str);
								wholesalearray = new JSONArray(wholesale_cart_array_str);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								cart_arrArray = new JSONArray();
								wholesalearray = new JSONArray();
							}
							if (cart_arrArray.length() != 0)
							{
								mycartAdapter = new MycartAdapter(MycartActivity2.this, cart_arrArray);
								list_mycart.setAdapter(mycartAdapter);
							}
							else
							{
								list_mycart.setVisibility(View.GONE);
								no_retail_found.setVisibility(View.VISIBLE);
							}
							if (wholesalearray.length() != 0)
							{
								myWholesaleCartAdapter = new MyWholesaleCartAdapter(MycartActivity2.this, wholesalearray);
								wholesale_cart.setAdapter(myWholesaleCartAdapter);
							}
							else
							{
								wholesale_cart.setVisibility(View.GONE);
								no_wholesale_found.setVisibility(View.VISIBLE);
							}
							dialog_alert.dismiss();
							total_bill = 0;
							total_amount.setText(String.valueOf(Math.ceil(total_bill)));
							amount_layout.setVisibility(View.GONE);
							sendorder.setVisibility(View.GONE);
							shipping_layout.setVisibility(View.GONE);
							order_confirmation.setVisibility(View.GONE);
							emptycart.setVisibility(View.GONE);
						}
					});
					btn_no.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog_alert.dismiss();
						}
					});
				}
				break;
			}
			case R.id.btn_country:
				// The list is cleared before each load so that tapping the button again does not
				// add the countries a second time.
				countrylist.clear();
				// The dialog is built here, but Countrylist shows it only after a successful
				// response fills the list.
				countrydialog = new Dialog(this);
				countrydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				countrydialog.setContentView(R.layout.countrylist);
				country_listview = (ListView) countrydialog.findViewById(R.id.country_listview);
				country_listview.setDividerHeight(0);
				if (ConnectionDetector.isConnectingToInternet(getContext()))
				{
					new Countrylist().execute();
				}
				else
				{
					Commonfunction.toastLong(getContext(), getString(R.string.no_internet_connection));
				}
				break;
			case R.id.clear:
				shipping_address.setText("");
				shipping_address.setError(null);
				break;
			case R.id.btn_send_order:
				// Quantity checks come first for both guests and logged-in users; cartValidation
				// shows its own alert when it fails.
				if (cartValidation())
				{
					// Guest path: the id strings are posted to the server, and a success opens the
					// login screen instead of placing the order.
					if (!sessionPreferences.getUserLogin())
					{
						allproductid = getAllProductid();
						allcatalogid = getAllCatalogid();
						if (allproductid != null || allcatalogid != null)
						{
							if (allproductid.length > 0 || allcatalogid.length > 0)
							{
								productstring = TextUtils.join(", ", allproductid);
								catalogstring = TextUtils.join(", ", allcatalogid);
								if (ConnectionDetector.isConnectingToInternet(getContext()))
								{
									// A tap while a guest task is still running clears the
									// reference instead of starting another task, so the tap after
									// that can start a new one.
									if (objguestsendorder == null)
									{
										objguestsendorder = new GuestSendOrder();
										objguestsendorder.execute();
									}
									else
									{
										objguestsendorder = null;
									}
								}
								else
								{
									Commonfunction.displaydialogalert(getContext(), getString(R.string.no_internet_connection));
								}
							}
						}
					}
					else
					{
						// Logged-in path: total_bill is recomputed from the stored carts here
						// because SendOrder sends it and other code may have changed the carts
						// since the last refresh.
						mycartPreference = new MycartPreference(getApplicationContext());
						myWholesalecartPreference = new MyWholesalecartPreference(getApplicationContext());
						String cart_array = mycartPreference.getCartArray();
						String wholesale_cart_array = myWholesalecartPreference.getCartArray();
						JSONArray cartarray;
						JSONArray wholesalearray;
						try
						{
							cartarray = new JSONArray(cart_array);
							wholesalearray = new JSONArray(wholesale_cart_array);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							cartarray = new JSONArray();
							wholesalearray = new JSONArray();
						}
						total_bill_retail = 0;
						total_bill_wholesale = 0;
						for (int i = 0; i < cartarray.length(); i++)
						{
							try
							{
								JSONObject obj = (JSONObject) cartarray.get(i);
								String totalpurchasebill = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
								total_bill_retail = total_bill_retail + Float.parseFloat(totalpurchasebill);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						for (int i = 0; i < wholesalearray.length(); i++)
						{
							try
							{
								JSONObject obj = (JSONObject) wholesalearray.get(i);
								String totalpurchasebill = obj.getString(Constant_strings.CATALOG_TOTAL_AMOUNT);
								total_bill_wholesale = total_bill_wholesale + Float.parseFloat(totalpurchasebill);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						total_bill = total_bill_retail + total_bill_wholesale;
						if (ConnectionDetector.isConnectingToInternet(getContext()))
						{
							if (cartarray.length() == 0 && wholesalearray.length() == 0)
							{
								dialog_alert = new Dialog(getContext());
								dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog_alert.setContentView(R.layout.dialog_mycart);
								alerttext = (TextView) dialog_alert.findViewById(R.id.responce_msg);
								alerttext.setText("Your cart is empty !!");
								ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
								dialog_alert.show();
								ok.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										dialog_alert.dismiss();
									}
								});
							}
							else if (isDataValid())
							{
								// The id strings are rebuilt right before sending so that they
								// match the carts whose totals were just summed.
								allproductid = getAllProductid();
								productstring = TextUtils.join(", ", allproductid);
								allcatalogid = getAllCatalogid();
								catalogstring = TextUtils.join(", ", allcatalogid);
								if (ship_checkbox.isChecked())
								{
									edited_add = "1";
								}
								else
								{
									edited_add = "0";
								}
								if (ConnectionDetector.isConnectingToInternet(getContext()))
								{
									// Only one SendOrder runs at a time; while one is in flight,
									// further taps do nothing.
									if (objsendorder == null)
									{
										objsendorder = new SendOrder();
										objsendorder.execute();
									}
								}
								else
								{
									Commonfunction.displaydialogalert(getContext(), getString(R.string.no_internet_connection));
								}
							}
						}
						else
						{
							commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
						}
					}
				}
				break;
			case R.id.back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Returns true only when at least one cart has entries and every quantity that parses is
	 * between 1 and 100. E.g. a retail qty of "150" sets retailflag to false and shows the
	 * qty-limit alert; an empty quantity fails as well.
	 */
	private boolean cartValidation()
	{
		boolean isValid = false;
		String cart_array_str = mycartPreference.getCartArray();
		String wholesale_cart_array_str = myWholesalecartPreference.getCartArray();
		boolean retailflag = true;
		boolean wholesaleflag = true;
		JSONArray cart_arrArray, wholesale_cart_arrArray;
		try
		{
			cart_arrArray = new JSONArray(cart_array_str);
			wholesale_cart_arrArray = new JSONArray(wholesale_cart_array_str);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			cart_arrArray = new JSONArray();
			wholesale_cart_arrArray = new JSONArray();
		}
		if (cart_arrArray.length() > 0 || wholesale_cart_arrArray.length() > 0)
		{
			if (cart_arrArray.length() != 0)
			{
				for (int i = 0; i < cart_arrArray.length(); i++)
				{
					try
					{
						JSONObject obj = (JSONObject) cart_arrArray.get(i);
						String qty = obj.getString(Constant_strings.PRODUCT_QTY);
						// A quantity that is not an integer makes Integer.valueOf throw; the
						// exception is caught, so that entry does not clear the flag.
						if (qty.equalsIgnoreCase("") || Integer.valueOf(qty) == 0 || Integer.valueOf(qty) > 100)
						{
							retailflag = false;
							// The loop stops at the first bad quantity, since one is enough to
							// fail the check.
							break;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			if (wholesale_cart_arrArray.length() != 0)
			{

				for (int i = 0; i < wholesale_cart_arrArray.length(); i++)
				{
					try
					{
						JSONObject obj = (JSONObject) wholesale_cart_arrArray.get(i);
						String qty = obj.getString(Constant_strings.CATALOG_QTY);
						if (qty.equalsIgnoreCase("") || Integer.valueOf(qty) == 0 || Integer.valueOf(qty) > 100)
						{
							wholesaleflag = false;
							break;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			if (retailflag && wholesaleflag)
			{
				isValid = true;
			}
			else
			{
				// Both carts are checked before this single alert is shown, so the message does
				// not say which cart holds the bad quantity.
				Commonfunction.displaydialogalert(getContext(), "Please Enter Proper Qty. Qty limit up to 100.");
			}
		}
		else
		{
			Commonfunction.displaydialogalert(getContext(), "Cart is Empty!");
		}

		return isValid;
	}

	/**
	 * Collects the product id of each retail cart entry, in stored order; entries without an id
	 * are skipped, and an unreadable cart string gives an empty array.
	 */
	private String[] getAllProductid()
	{
		ArrayList<String> productidList = new ArrayList<String>();
		String cart_array = mycartPreference.getCartArray();
		JSONArray cartarray;
		try
		{
			cartarray = new JSONArray(cart_array);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			cartarray = new JSONArray();
		}
		for (int i = 0; i < cartarray.length(); i++)
		{
			try
			{
				JSONObject obj = (JSONObject) cartarray.get(i);
				String productid = obj.getString(Constant_strings.PRODUCT_ID);
				productidList.add(productid);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return productidList.toArray(new String[productidList.size()]);
	}

	/**
	 * Same as getAllProductid, but reads catalog ids from the wholesale cart.
	 */
	private String[] getAllCatalogid()
	{
		ArrayList<String> catalogidList = new ArrayList<String>();
		String wholesale_array = myWholesalecartPreference.getCartArray();
		JSONArray wholesalearray;
		try
		{
			wholesalearray = new JSONArray(wholesale_array);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			wholesalearray = new JSONArray();
		}
		for (int i = 0; i < wholesalearray.length(); i++)
		{
			try
			{
				JSONObject obj = (JSONObject) wholesalearray.get(i);
				String catalogid = obj.getString(Constant_strings.CATALOG_ID);
				catalogidList.add(catalogid);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return catalogidList.toArray(new String[catalogidList.size()]);
	}

	/**
	 * Returns the activity itself; it is used wherever a dialog or toast needs a context tied to
	 * this activity.
	 */
	private Context getContext()
	{
		return this;
	}

	/**
	 * Loads the country list from the server; on success it fills countrylist, binds it to the
	 * list in countrydialog and shows that dialog.
	 */
	public class Countrylist extends AsyncTask<Void, Void, Void>
	{
		JSONObject jsonObject;
		JSONArray tblcountry;
		HashMap<String, String> country = new HashMap<String, String>();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			try
			{
				// The endpoint is the base services string with the country-list path appended;
				// the request has no parameters.
				String url = getString(R.string.services) + getString(R.string.get_country_list);
				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				jsonParser = new JSONParser();
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", parameter);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (pDialog != null)
			{
				pDialog.dismiss();
			}
			try
			{
				// A null response, e.g. from a failed request, gives a toast and the dialog is not
				// shown.
				if (jsonObject == null)
				{
					Commonfunction.toastLong(getContext(), "Slow Internet Connection");
				}
				else
				{
					String responce = jsonObject.getString("response_code");
					// Only a response_code of exactly "1" counts as success; any other value shows
					// the server's "success" text as a toast.
					if (responce.equals("1"))
					{
						tblcountry = jsonObject.getJSONArray("data");
						for (int i = 0; i < tblcountry.length(); i++)
						{
							JSONObject c = tblcountry.getJSONObject(i);
							country = new HashMap<String, String>();
							// Each country becomes a map with three keys; onItemClick reads
							// country_id and country_code from it.
							country.put("country_name", c.getString("country_name"));
							country.put("country_id", c.getString("country_id"));
							country.put("country_code", c.getString("country_code"));
							countrylist.add(country);
						}

						countryadapter = new CountryAdapter(getContext(), countrylist);
						country_listview.setAdapter(countryadapter);
						countrydialog.show();
						// The item listener is set after the dialog is shown, and a pick goes to
						// this activity's onItemClick.
						country_listview.setOnItemClickListener(MycartActivity2.this);

					}
					else
					{
						Commonfunction.toastLong(getContext(), jsonObject.getString("success"));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// The row id is used as the index into countrylist; the chosen id is kept for the order,
		// and its code replaces the "CODE" placeholder on the button.
		HashMap<String, String> countrydetail = new HashMap<String, String>();
		countrydetail = countrylist.get((int) id);
		countryid = countrydetail.get("country_id");
		btn_country.setText(countrydetail.get("country_code"));
		countrydialog.dismiss();
	}

	/**
	 * Checks the form in a fixed order and stops at the first failure, showing its error. E.g. a
	 * country picked with mobile "12345" fails the length check under 6, since the trimmed length
	 * is 5; only after the mobile number passes is the address checked for being blank.
	 */
	private boolean isDataValid()
	{
		boolean isvalid = false;
		if (btn_country.getText().toString().equalsIgnoreCase("CODE") && edit_mob_number.getText().toString().trim().length() == 0)
		{
			edit_mob_number.setError(getString(R.string.mob_number));
			edit_mob_number.requestFocus();
		}
		else if (btn_country.getText().toString().equalsIgnoreCase("CODE") && edit_mob_number.getText().toString().trim().length() > 0)
		{
			// A mobile number entered without a country shows a dialog instead of a field error,
			// since the missing value is on the button.
			Commonfunction.displaydialogalert(getContext(), getString(R.string.country_code));
		}
		else if (!btn_country.getText().toString().equalsIgnoreCase("CODE") && (edit_mob_number.getText().toString().trim().length() == 0))
		{
			edit_mob_number.setError(getString(R.string.mob_number));
			edit_mob_number.requestFocus();
		}
		else if (edit_mob_number.getText().toString().trim().length() < 6)
		{
			edit_mob_number.setError(getString(R.string.mob_number_limit2));
			edit_mob_number.requestFocus();
		}
		else if (edit_mob_number.getText().toString().trim().length() > 20)
		{
			edit_mob_number.setError(getString(R.string.mob_number_limit));
			edit_mob_number.requestFocus();
		}
		else if (shipping_address.getText().toString().trim().length() == 0)
		{
			shipping_address.setError("Please Enter Shipping Address");
			shipping_address.requestFocus();
		}
		else
		{
			isvalid = true;
		}
		return isvalid;
	}

	/**
	 * Posts the logged-in order; on success it applies the server's update flags to the session,
	 * clears both carts and shows the server's message before reloading this screen.
	 */
	public class SendOrder extends AsyncTask<Void, Void, Void>
	{
		JSONObject jsonObject;
		String responcecode;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				String url = getString(R.string.services) + getString(R.string.send_order);
				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				// The bill is sent as the rounded-up total, e.g. 349.75 is sent as "350.0".
				parameter.add(new BasicNameValuePair(Constant_strings.TOTAL_BILL, String.valueOf(Math.ceil(total_bill))));
				// The mobile counts as unedited ("0") only when both the number and the country
				// code on the button match the session; any change to either sends "1".
				if (sessionPreferences.getMobileNo().equalsIgnoreCase(edit_mob_number.getText().toString().trim()) && sessionPreferences.getCountryCode().equalsIgnoreCase(btn_country.getText().toString().trim()))
				{
					parameter.add(new BasicNameValuePair("is_mobile_edited", "0"));
				}
				else
				{
					parameter.add(new BasicNameValuePair("is_mobile_edited", "1"));
				}
				parameter.add(new BasicNameValuePair("country_id", countryid));
				parameter.add(new BasicNameValuePair("mobile_no", edit_mob_number.getText().toString().trim()));
				parameter.add(new BasicNameValuePair("shipping_add", shipping_address.getText().toString().trim()));
				parameter.add(new BasicNameValuePair("is_edit", edited_add));
				parameter.add(new BasicNameValuePair("product_str", productstring));
				parameter.add(new BasicNameValuePair("catalog_str", catalogstring));
				parameter.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				parameter.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				parameter.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				// Besides the id strings, both carts are sent whole, as their stored JSON text.
				parameter.add(new BasicNameValuePair("products", mycartPreference.getCartArray()));
				parameter.add(new BasicNameValuePair("catalogs", myWholesalecartPreference.getCartArray()));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", parameter);
				// responcecode stays null when no response came back; onPostExecute then fails on
				// the equals call, that exception is caught, and the reset at the end still runs.
				if (jsonObject != null)
				{
					responcecode = jsonObject.getString("response_code");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			try
			{
				if (responcecode.equals("1"))
				{
					try
					{
						String updated_add = jsonObject.getString("updated_add");
						String updated_mobile = jsonObject.getString("updated_mobile");
						// The session is updated only for the fields the server reports as
						// changed; a new mobile number also stores the country code and id that go
						// with it.
						if (updated_add.equalsIgnoreCase("1"))
						{
							sessionPreferences.setShippingAddress(shipping_address.getText().toString().trim());
						}
						if (updated_mobile.equalsIgnoreCase("1"))
						{
							sessionPreferences.setMobileNo(edit_mob_number.getText().toString().trim());
							sessionPreferences.setCountryCode(btn_country.getText().toString().trim());
							sessionPreferences.setCountryId(countryid);
						}
						// Both stores are cleared only after a success, then read back and set on
						// fresh adapters so the lists show the empty carts.
						mycartPreference.clearCartArray();
						myWholesalecartPreference.clearCartArray();
						String cart_array_str = mycartPreference.getCartArray();
						JSONArray cart_arrArray;
						try
						{
							cart_arrArray = new JSONArray(cart_array_str);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							cart_arrArray = new JSONArray();
						}
						String wholesale_array_str = myWholesalecartPreference.getCartArray();
						JSONArray wholesale_arrArray;
						try
						{
							wholesale_arrArray = new JSONArray(wholesale_array_str);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							wholesale_arrArray = new JSONArray();
						}
						mycartAdapter = new MycartAdapter(MycartActivity2.this, cart_arrArray);
						list_mycart.setAdapter(mycartAdapter);
						myWholesaleCartAdapter = new MyWholesaleCartAdapter(MycartActivity2.this, wholesale_arrArray);
						wholesale_cart.setAdapter(myWholesaleCartAdapter);
						dialog_alert = new Dialog(getContext());
						dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog_alert.setContentView(R.layout.dialog_ios);
						Window w = dialog_alert.getWindow();
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(w.getAttributes());
						// This makes the dialog take up the full width
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						w.setAttributes(lp);
						w.setBackgroundDrawableResource(android.R.color.transparent);

						TextView responce_msg = (TextView) dialog_alert.findViewById(R.id.text_msg);

						responce_msg.setText(jsonObject.getString("message"));
						Button btn_ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
						btn_ok.setVisibility(View.VISIBLE);
						dialog_alert.show();
						// OK dismisses the dialog, starts this screen again so it reloads from the
						// now-empty stores, and finishes this instance.
						btn_ok.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								dialog_alert.dismiss();
								Intent cartIntent = new Intent(getContext(), MycartActivity2.class);
								cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								cartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(cartIntent);
								finish();
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						// On a non-success response, the server's message is shown and the carts
						// are left as they are, so the user can retry.
						Commonfunction.displaydialogalert(getContext(), jsonObject.getString("message"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs whether the order succeeded or failed, so the send button works again.
			objsendorder = null;
		}
	}

	/**
	 * Guest order check: posts only the id strings; a success opens the login screen, with an
	 * extra that marks the cart screen as the caller.
	 */
	private class GuestSendOrder extends AsyncTask<Void, Void, Void>
	{
		JSONObject json;
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pdialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				String guestuserurl = getString(R.string.services) + getString(R.string.send_order_login);
				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				parameter.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				parameter.add(new BasicNameValuePair("product_str", productstring));
				parameter.add(new BasicNameValuePair("catalog_str", catalogstring));
				json = jsonParser.makeHttpRequestReturnJsonObject(guestuserurl, "POST", parameter);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try
			{
				// The dismiss is inside the try, so a failure here is caught along with any JSON
				// error.
				pdialog.dismiss();
				if (json != null)
				{
					String responcecode = json.getString("response_code");

					// Unlike SendOrder, the code is compared ignoring case, and the carts are not
					// cleared; they stay stored for after login.
					if (responcecode.equalsIgnoreCase("1"))
					{
						Intent orderintent = new Intent(getContext(), Loginactivity.class);
						orderintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						orderintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						orderintent.putExtra("isMycartScn", true);
						startActivity(orderintent);
					}
					else
					{
						Commonfunction.displaydialogalert(getContext(), json.getString("message"));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Always cleared, so the next tap on send starts a fresh guest task.
			objguestsendorder = null;
		}
	}

	/**
	 * Sets the list's height to fit all its rows, measuring each row at its unconstrained size.
	 * E.g. 3 rows of 100 px with no divider give 3 × (100 + 10) + 0 + 30 = 360 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		try
		{

			int totalHeight = 0;
			// Each row gets 10 px extra, and 30 px is added to the whole list on top of that.
			for (int i = 0; i < listView.getAdapter().getCount(); i++)
			{
				View listItem = listView.getAdapter().getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight() + 10;
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1)) + 30;
			listView.setLayoutParams(params);
			listView.requestLayout();
			// Both adapters are notified on every call, whichever list was resized; if either
			// adapter field is still null, the exception is caught after the height has already
			// been set.
			mycartAdapter.notifyDataSetChanged();
			myWholesaleCartAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Background task that checks the cart's products and catalogs with the server
	 * */
	private class BackGroundServiceCall extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pdialog;
		JSONObject jsonObject;
		JSONArray products, data;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute()
		{
			// The progress dialog is shown and dismissed on the UI thread, around the request made
			// in the background.
			super.onPreExecute();
			pdialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		/**
		 * getting json object from server
		 * */
		@Override
		protected Void doInBackground(Void... args)
		{
			try
			{
				String bgservice = getString(R.string.services) + getString(R.string.check_order);
				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				parameter.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				// is_login is sent only for a logged-in user; guests send no is_login value.
				if (sessionPreferences.getUserLogin())
				{
					parameter.add(new BasicNameValuePair("is_login", "1"));
				}
				parameter.add(new BasicNameValuePair("product_str", productstring));
				parameter.add(new BasicNameValuePair("catalog_str", catalogstring));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(bgservice, "POST", parameter);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Dismiss the progress dialog, store the server status in the saved carts
		 * and refresh the lists
		 * **/
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try
			{
				pdialog.dismiss();
				if (jsonObject != null)
				{
					// The products array is read before data, so if the response lacks products,
					// the exception skips the wholesale update and the refresh.
					products = jsonObject.getJSONArray("products");
					if (products.length() > 0)
					{
						String cart_array_str = mycartPreference.getCartArray();
						JSONArray cart_arrArray, cart_arrArray_new;
						cart_arrArray_new = new JSONArray();
						try
						{
							cart_arrArray = new JSONArray(cart_array_str);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							cart_arrArray = new JSONArray();
						}
						// For each product the server returns, the whole retail cart is scanned; a
						// matching entry is given the server's is_approved and wholesaleonly
						// values. The entries are changed in place, so updates from earlier passes
						// carry into later ones.
						for (int i = 0; i < products.length(); i++)
						{
							JSONObject c = products.getJSONObject(i);
							String proid = c.getString("product_id");
							String is_approved = c.getString("is_approved");
							String wholesaleonly = c.getString("wholesaleonly");
							for (int j = 0; j < cart_arrArray.length(); j++)
							{
								try
								{
									JSONObject obj = (JSONObject) cart_arrArray.get(j);
									if (proid.equalsIgnoreCase(obj.getString(Constant_strings.PRODUCT_ID)))
									{
										obj.put(Constant_strings.PRODUCT_VISIBLE, is_approved);
										obj.put(Constant_strings.WHOLESALE_ONLY, wholesaleonly);
									}
									// Every entry, matched or not, is copied to the same index in
									// the new array, so the saved cart keeps all its entries in
									// their order.
									cart_arrArray_new.put(j, obj);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							// The cart is saved after each server product; the last save holds all
							// the updates.
							mycartPreference.saveCartArray(cart_arrArray_new.toString());
						}
					}
					data = jsonObject.getJSONArray("data");
					if (data.length() > 0)
					{
						String wholesale_cart_array_str = myWholesalecartPreference.getCartArray();
						JSONArray wholesale_cart_arrArray, cart_arrArray_new;
						cart_arrArray_new = new JSONArray();
						try
						{
							wholesale_cart_arrArray = new JSONArray(wholesale_cart_array_str);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							wholesale_cart_arrArray = new JSONArray();
						}
						for (int i = 0; i < data.length(); i++)
						{
							JSONObject c = data.getJSONObject(i);
							String cata_id = c.getString("catalog_id");
							String is_show = c.getString("is_show");
							String total_products = c.getString("total_products");
							for (int j = 0; j < wholesale_cart_arrArray.length(); j++)
							{
								try
								{
									JSONObject obj = (JSONObject) wholesale_cart_arrArray.get(j);
									if (cata_id.equalsIgnoreCase(obj.getString(Constant_strings.CATALOG_ID)))
									{
										// qtyUpdated is set to "1" when the server's product count
										// differs from the stored count, e.g. stored "8" with
										// server "10"; the stored count is then replaced by the
										// server's.
										if (!(total_products.equalsIgnoreCase(obj.getString(Constant_strings.PRODUCT_COUNT))))
										{
											obj.put("qtyUpdated", "1");
										}
										else
										{
											obj.put("qtyUpdated", "0");
										}
										obj.put(Constant_strings.CATALOG_VISIBLE, is_show);
										obj.put(Constant_strings.PRODUCT_COUNT, total_products);
									}
									cart_arrArray_new.put(j, obj);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							// As with products, the wholesale cart is saved after each server
							// catalog, with every entry copied at its original index.
							myWholesalecartPreference.saveCartArray(cart_arrArray_new.toString());
						}
					}
					// Redraws both lists from the stores just written, so the new flags reach the
					// adapters; it runs only when a response was received.
					refresh_listview();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
