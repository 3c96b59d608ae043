/*
 * Shows the shopping cart kept as a JSON array string in MycartPreference, totals each item's
 * PRODUCT_TOTAL_AMOUNT rounded up, and lets the user empty the cart or send it as an order.
 * Sending needs a logged-in session; without one the user is routed to Loginactivity. A logged-in
 * user with a stored country code sends at once. Otherwise a confirm dialog collects a country
 * code, picked from a list that Countrylist fetches, and a mobile number, checked by isDataValid,
 * before SendOrder posts the cart and contact to the server. Click handlers write total_bill and
 * the dialog views, SendOrder reads them, and objsendorder keeps at most one send running.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.CountryAdapter;
import com.raltafen.surattextile.adapter.MycartAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;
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
 * Acts as the click listener for its own buttons and as the item listener for the country list
 * that Countrylist fills.
 */
public class MycartActivity extends Activity implements OnClickListener, OnItemClickListener {
	private ListView list_mycart, country_listview;
	MycartAdapter mycartAdapter;
	private Button emptycart, sendorder, ok, back, btn_country;
	UsersessionmanagerPreferences sessionPreferences;
	private TextView txtTitle;
	MycartPreference mycartPreference;
	JSONParser jsonParser;
	private Dialog dialog_alert, dialog_order, countrydialog;
	private TextView alerttext, total_product_bill;
	/**
	 * Recomputed from zero before each send, because SendOrder posts its rounded-up value.
	 */
	private float total_bill = 0.0f;
	/**
	 * Only onCreate adds to this, starting from its initial zero.
	 */
	float bill = 0;
	private ProgressDialog pDialog;
	ArrayList<HashMap<String, String>> countrylist;
	CountryAdapter countryadapter;
	private Button btn_confirm, btn_cancel;
	private EditText edit_mob_number;
	Commonfunction commonfunction;
	private RelativeLayout layout_cart, layout_empty_my_cart;
	public static Context finalgetcontext;
	/**
	 * user holds the session user type read when the order button is pressed; countryid holds the
	 * id of the last country row picked.
	 */
	private String user, countryid;

	/**
	 * Binds views and listeners, fills the list through refresh_listview, then parses the stored
	 * cart again to set the total label from bill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_mycart);
			countrylist = new ArrayList<HashMap<String, String>>();
			finalgetcontext = this;
			mycartPreference = new MycartPreference(getApplicationContext());
			sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
			jsonParser = new JSONParser();
			commonfunction = new Commonfunction();
			list_mycart = (ListView) findViewById(R.id.list_mycart);
			emptycart = (Button) findViewById(R.id.btn_empty_cart);
			emptycart.setVisibility(View.VISIBLE);
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(getResources().getString(R.string.my_cart));
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			sendorder = (Button) findViewById(R.id.btn_send_order);
			back = (Button) findViewById(R.id.back);
			layout_empty_my_cart = (RelativeLayout) findViewById(R.id.layout_empty_my_cart);
			layout_cart = (RelativeLayout) findViewById(R.id.layout_cart);
			total_product_bill = (TextView) findViewById(R.id.total_product_bill);
			emptycart.setOnClickListener(this);
			sendorder.setOnClickListener(this);
			back.setOnClickListener(this);
			// Logged-out users keep the button text from the layout.
			if (sessionPreferences.getUserLogin() == true) {
				sendorder.setText("Order Now");
			}
			refresh_listview();
			JSONArray cartarray;
			String cart_array = mycartPreference.getCartArray();
			// A stored string that is not a valid JSON array is treated as an empty cart.
			try {
				cartarray = new JSONArray(cart_array);
			} catch (JSONException e) {
				e.printStackTrace();
				cartarray = new JSONArray();
			}
			// With no items the cart layout is hidden and the empty-cart layout shown instead.
			if (cartarray.length() != 0) {
				for (int i = 0; i < cartarray.length(); i++) {
					try {
						JSONObject obj = (JSONObject) cartarray.get(i);
						String totalpurchasebill = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
						// An item whose amount is missing or not numeric is skipped by the catch
						// below; the other items still count.
						bill = bill + Float.parseFloat(totalpurchasebill);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Math.ceil rounds the sum up before display, e.g. items of 120.5 and 99.25 give
				// 219.75, shown as "220.0".
				total_product_bill.setText(String.valueOf(Math.ceil(bill)));
			} else {
				layout_cart.setVisibility(View.GONE);
				layout_empty_my_cart.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any failure during setup is only logged, and the activity stays open with whatever
			// was bound so far.
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the adapter from the stored cart and sums the item amounts into total_bill. It
	 * hides the cart layout when empty but never makes it visible again.
	 */
	public void refresh_listview() {
		JSONArray cart_arrArray;
		String cart_array_str = mycartPreference.getCartArray();
		try {
			cart_arrArray = new JSONArray(cart_array_str);
		} catch (JSONException e) {
			e.printStackTrace();
			cart_arrArray = new JSONArray();
		}
		// Reset first so that repeated calls do not add onto an earlier total.
		total_bill = 0;
		if (cart_arrArray.length() != 0) {
			for (int i = 0; i < cart_arrArray.length(); i++) {
				try {
					JSONObject obj = (JSONObject) cart_arrArray.get(i);
					String totalpurchasebill = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
					total_bill = total_bill + Float.parseFloat(totalpurchasebill);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mycartAdapter = new MycartAdapter(MycartActivity.this, cart_arrArray);
			list_mycart.setAdapter(mycartAdapter);
			total_product_bill.setText(String.valueOf(Math.ceil(total_bill)));
		} else {
			layout_cart.setVisibility(View.GONE);
			layout_empty_my_cart.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the empty-cart, back and send-order buttons, which were registered in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_empty_cart: {
				JSONArray cartarray;
				// A fresh preference object reads the cart as currently stored.
				mycartPreference = new MycartPreference(getApplicationContext());
				String cart_array = mycartPreference.getCartArray();
				try {
					cartarray = new JSONArray(cart_array);
				} catch (JSONException e) {
					e.printStackTrace();
					cartarray = new JSONArray();
				}
				// When the cart is already empty, pressing the button does nothing and no dialog
				// appears.
				if (cartarray.length() != 0) {
					dialog_alert = new Dialog(getContext());
					dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_alert.setContentView(R.layout.dialog_ios);
					Window w = dialog_alert.getWindow();
					// Copies the current window attributes, then sets full width and content
					// height; the transparent background lets only the layout's own drawing show.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(w.getAttributes());
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					w.setAttributes(lp);
					w.setBackgroundDrawableResource(android.R.color.transparent);
					TextView tt = (TextView) dialog_alert.findViewById(R.id.text_msg);
					tt.setText("Do you Want Cart Empty ?");
					Button btn_yes = (Button) dialog_alert.findViewById(R.id.btn_yes);
					Button btn_no = (Button) dialog_alert.findViewById(R.id.btn_no);
					btn_yes.setVisibility(View.VISIBLE);
					btn_no.setVisibility(View.VISIBLE);
					dialog_alert.show();
					btn_yes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONArray cart_arrArray;
							mycartPreference = new MycartPreference(getApplicationContext());
							// Clears the stored cart and reads it back; the branch below normally
							// lands on the empty-cart layout, and rebinds the list only if items
							// remain.
							mycartPreference.clearCartArray();
							String cart_array_str = mycartPreference.getCartArray();
							try {
								cart_arrArray = new JSONArray(cart_array_str);
							} catch (JSONException e) {
								e.printStackTrace();
								cart_arrArray = new JSONArray();
							}
							if (cart_arrArray.length() == 0) {
								layout_cart.setVisibility(View.GONE);
								layout_empty_my_cart.setVisibility(View.VISIBLE);
							} else {
								mycartAdapter = new MycartAdapter(MycartActivity.this, cart_arrArray);
								list_mycart.setAdapter(mycartAdapter);
							}
							dialog_alert.dismiss();
						}
					});
					btn_no.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_alert.dismiss();
						}
					});
				}
				break;
			}
			case R.id.back:
				finish();
				break;
			case R.id.btn_send_order:
				if (!sessionPreferences.getUserLogin()) {
					// mycartid "1" goes to login with loginid "3". Any other value uses loginid
					// "1" and passes along the product extras this screen received. Both carry
					// my_cart, so that login comes back to this cart.
					if (getIntent().getStringExtra("mycartid").equals("1")) {
						Intent loginIntent = new Intent(getContext(), Loginactivity.class);
						loginIntent.putExtra("loginid", "3");
						loginIntent.putExtra("my_cart", true);
						startActivity(loginIntent);
						finish();
					} else {
						Intent loginIntent = new Intent(getContext(), Loginactivity.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						loginIntent.putExtra("loginid", "1");
						loginIntent.putExtra("my_cart", true);
						loginIntent.putExtra("product_id", getIntent().getStringExtra("product_id"));
						loginIntent.putExtra("product_name", getIntent().getStringExtra("product_name"));
						loginIntent.putExtra("rate", getIntent().getStringExtra("rate"));
						loginIntent.putExtra("unit_name", getIntent().getStringExtra("unit_name"));
						startActivity(loginIntent);
						finish();
					}
				} else {
					// Saved for SendOrder, which sends is_admin from it and uses it to choose the
					// screen after success.
					user = sessionPreferences.getUserType();
					dialog_order = new Dialog(getContext());
					dialog_order.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_order.setContentView(R.layout.dialog_confirm);
					btn_country = (Button) dialog_order.findViewById(R.id.btn_country);
					edit_mob_number = (EditText) dialog_order.findViewById(R.id.edit_mob_number);
					// Opens the country picker. The dialog is built here but shown only by
					// Countrylist.onPostExecute once data arrives.
					btn_country.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cleared so that a second fetch does not add every country again.
							countrylist.clear();
							countrydialog = new Dialog(MycartActivity.this);
							countrydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							countrydialog.setContentView(R.layout.countrylist);
							country_listview = (ListView) countrydialog.findViewById(R.id.country_listview);
							country_listview.setDividerHeight(0);
							if (ConnectionDetector.isConnectingToInternet(MycartActivity.this.getContext())) {
								new Countrylist().execute();
							} else {
								Commonfunction.toastLong(getContext(), getString(R.string.no_internet_connection));
							}
						}
					});
					btn_confirm = (Button) dialog_order.findViewById(R.id.btn_confirm);
					btn_cancel = (Button) dialog_order.findViewById(R.id.btn_cancel);
					// With no stored country code, the confirm dialog is shown to collect one. The
					// stored value may be the text "null", not only empty. With a stored code, the
					// order is sent at once with the stored code and mobile number, and the dialog
					// is never shown.
					String countryCodeString = sessionPreferences.getCountryCode();
					if (countryCodeString.equalsIgnoreCase("null") || countryCodeString.equalsIgnoreCase("")) {
						// A mobile number stored as "null" resets the button to the placeholder
						// "CODE", which isDataValid and SendOrder treat as no country chosen.
						// Otherwise the button keeps its layout text.
						if (sessionPreferences.getMobileNo().equalsIgnoreCase("null")) {
							btn_country.setText("CODE");
							edit_mob_number.setText("");
						}
						dialog_order.show();
					} else {
						// SendOrder reads the contact from the dialog's views, so they carry the
						// stored values even though the dialog stays hidden.
						btn_country.setText(countryCodeString);
						edit_mob_number.setText(sessionPreferences.getMobileNo());
						mycartPreference = new MycartPreference(getApplicationContext());
						JSONArray cartarray;
						String cart_array = mycartPreference.getCartArray();
						try {
							cartarray = new JSONArray(cart_array);
						} catch (JSONException e) {
							e.printStackTrace();
							cartarray = new JSONArray();
						}
						// Totalled again from the stored cart so that the posted TOTAL_BILL
						// matches what is stored now.
						total_bill = 0;
						for (int i = 0; i < cartarray.length(); i++) {
							try {
								JSONObject obj = (JSONObject) cartarray.get(i);
								String totalpurchasebill = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
								total_bill = total_bill + Float.parseFloat(totalpurchasebill);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (ConnectionDetector.isConnectingToInternet(getContext())) {
							// An empty cart shows an alert instead of sending.
							if (cartarray.length() == 0) {
								dialog_alert = new Dialog(getContext());
								dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog_alert.setContentView(R.layout.dialog_mycart);
								alerttext = (TextView) dialog_alert.findViewById(R.id.responce_msg);
								alerttext.setText("Your cart is empty !!");
								ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
								dialog_alert.show();
								ok.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog_alert.dismiss();
									}
								});
							} else {
								// A send starts only when none is running; SendOrder.onPostExecute
								// sets this back to null.
								if (objsendorder == null) {
									objsendorder = new SendOrder();
									objsendorder.execute();
								}
							}
						} else {
							commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
						}
					}
					btn_confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// On invalid input isDataValid marks the error and the dialog stays
							// open; only valid input reaches the send and the dismiss below.
							if (isDataValid()) {
								mycartPreference = new MycartPreference(getApplicationContext());
								JSONArray cartarray;
								String cart_array = mycartPreference.getCartArray();
								try {
									cartarray = new JSONArray(cart_array);
								} catch (JSONException e) {
									e.printStackTrace();
									cartarray = new JSONArray();
								}
								total_bill = 0;
								for (int i = 0; i < cartarray.length(); i++) {
									try {
										JSONObject obj = (JSONObject) cartarray.get(i);
										String totalpurchasebill = obj.getString(Constant_strings.PRODUCT_TOTAL_AMOUNT);
										total_bill = total_bill + Float.parseFloat(totalpurchasebill);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (ConnectionDetector.isConnectingToInternet(getContext())) {
									if (cartarray.length() == 0) {
										dialog_alert = new Dialog(getContext());
										dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog_alert.setContentView(R.layout.dialog_mycart);
										alerttext = (TextView) dialog_alert.findViewById(R.id.responce_msg);
										alerttext.setText("Your cart is empty !!");
										ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
										dialog_alert.show();
										ok.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog_alert.dismiss();
											}
										});
									} else {
										if (objsendorder == null) {
											objsendorder = new SendOrder();
											objsendorder.execute();
										}
									}
								} else {
									commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
								}
								// Dismissed whether a send started, the empty-cart alert opened or
								// the offline toast showed.
								dialog_order.dismiss();
							}
						}
					});
					btn_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Wiping the stored code and number makes the next order press show
							// this dialog again. The saved country id is left as it is.
							sessionPreferences.setCountryCode("");
							sessionPreferences.setMobileNo("");
							btn_country.setText(sessionPreferences.getCountryCode());
							edit_mob_number.setText(sessionPreferences.getMobileNo());
							dialog_order.dismiss();
						}
					});
				}
				break;
		}
	}

	/**
	 * Non-null while a send is in progress; both send paths check it.
	 */
	SendOrder objsendorder = null;

	/**
	 * Posts the order. onPreExecute shows a progress dialog, doInBackground builds the form and
	 * makes the request, and onPostExecute acts on response_code.
	 */
	public class SendOrder extends AsyncTask<Void, Void, Void> {
		String responcecode;
		ProgressDialog dialog;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				// The URL joins the services base string with the send_order path string.
				String sendorderurl = getString(R.string.services) + getString(R.string.send_order);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sent rounded up, the same as the label, e.g. 219.75 becomes "220.0".
				params.add(new BasicNameValuePair(Constant_strings.TOTAL_BILL, String.valueOf(Math.ceil(total_bill))));
				// Placeholder "CODE" with a blank number sends empty country and mobile values.
				// Any other case saves the dialog's code and number to the session and sends them.
				if (btn_country.getText().toString().equalsIgnoreCase("CODE") && edit_mob_number.getText().toString().trim().length() == 0) {
					params.add(new BasicNameValuePair("country_id", ""));
					params.add(new BasicNameValuePair("mobile_no", ""));
				} else {
					sessionPreferences.setCountryId(sessionPreferences.getCountryId());
					sessionPreferences.setCountryCode(btn_country.getText().toString().trim());
					sessionPreferences.setMobileNo(edit_mob_number.getText().toString().trim());
					// The country id comes from the session, where onItemClick stores it when a
					// row is picked.
					params.add(new BasicNameValuePair("country_id", sessionPreferences.getCountryId()));
					params.add(new BasicNameValuePair("mobile_no", sessionPreferences.getMobileNo()));
				}
				params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				// products carries the raw stored cart JSON string.
				params.add(new BasicNameValuePair("products", mycartPreference.getCartArray()));
				// User type "1" sends is_admin "1"; any other type sends "0".
				if (user.equalsIgnoreCase("1")) {
					params.add(new BasicNameValuePair("is_admin", "1"));
				} else {
					params.add(new BasicNameValuePair("is_admin", "0"));
				}
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(sendorderurl, "POST", params);
				if (jsonObject != null) {
					// If the request returns null or throws, responcecode stays null; the outer
					// catch in onPostExecute then absorbs the exception, so only the progress
					// dialog closes.
					responcecode = jsonObject.getString("response_code");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// Code "1" means the order was accepted. The cart is cleared and the list rebound
				// to the now-empty array; the layouts are not switched.
				if (responcecode.equals("1")) {
					try {
						JSONArray cart_arrArray;
						mycartPreference.clearCartArray();
						String cart_array_str = mycartPreference.getCartArray();
						try {
							cart_arrArray = new JSONArray(cart_array_str);
						} catch (JSONException e) {
							e.printStackTrace();
							cart_arrArray = new JSONArray();
						}
						mycartAdapter = new MycartAdapter(MycartActivity.this, cart_arrArray);
						list_mycart.setAdapter(mycartAdapter);
						dialog_alert = new Dialog(getContext());
						dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog_alert.setContentView(R.layout.dialog_sucees);
						// The success dialog can only be closed with its OK button, not with back
						// or an outside touch.
						dialog_alert.setCancelable(false);
						dialog_alert.setCanceledOnTouchOutside(false);
						alerttext = (TextView) dialog_alert.findViewById(R.id.responce_msg);
						alerttext.setText(jsonObject.getString("message"));
						ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
						dialog_alert.show();
						ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog_alert.dismiss();
								// User type "1" stays on this screen after OK. Other users go to
								// MyorderInquiry, and because setFlags replaces the flag added
								// just before, the intent carries only FLAG_ACTIVITY_NEW_TASK.
								if (!user.equalsIgnoreCase("1")) {
									Intent myorderIntent = new Intent(getContext(), MyorderInquiry.class);
									myorderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									myorderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(myorderIntent);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Any other response code shows the server message as a toast and keeps
						// the cart.
						commonfunction.displaytoast(getApplicationContext(), jsonObject.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared on every outcome so the next order press can start a new send.
			objsendorder = null;
		}
	}

	/**
	 * Returns the activity itself, used for dialogs and toasts; the preference objects use the
	 * application context instead.
	 */
	private Context getContext() {
		return this;
	}

	/**
	 * Fetches the country list with an empty POST form and fills countrylist. It then binds
	 * CountryAdapter and shows the picker dialog built by the country button handler.
	 */
	public class Countrylist extends AsyncTask<Void, Void, Void> {
		HashMap<String, String> country = new HashMap<String, String>();
		JSONArray tblcountry;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so that onPostExecute can dismiss it.
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String countrylisturl = getString(R.string.services) + getString(R.string.get_country_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				jsonParser = new JSONParser();
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(countrylisturl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null) {
				pDialog.dismiss();
			}
			try {
				// With no response the user sees a "Slow Internet Connection" toast and the picker
				// is not shown.
				if (jsonObject == null) {
					Commonfunction.toastLong(getContext(), "Slow Internet Connection");
				} else {
					if (jsonObject.getString("response_code").equals("1")) {
						tblcountry = jsonObject.getJSONArray("data");
						for (int i = 0; i < tblcountry.length(); i++) {
							// Each row needs country_name, country_id and country_code. A missing
							// key throws, and the catch below leaves any rows already added in
							// countrylist without showing the dialog.
							JSONObject c = tblcountry.getJSONObject(i);
							country = new HashMap<String, String>();
							country.put("country_name", c.getString("country_name"));
							country.put("country_id", c.getString("country_id"));
							country.put("country_code", c.getString("country_code"));
							countrylist.add(country);
						}
						countryadapter = new CountryAdapter(getContext(), countrylist);
						country_listview.setAdapter(countryadapter);
						countrydialog.show();
						// Row clicks go to this activity's onItemClick.
						country_listview.setOnItemClickListener(MycartActivity.this);
					} else {
						// A response code other than "1" toasts the value stored under "success".
						Commonfunction.toastLong(getContext(), jsonObject.getString("success"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the row id, cast to int, as the index into countrylist, so it relies on
	 * CountryAdapter's ids matching list positions. It shows the code on the button and saves both
	 * the id and the code to the session at once.
	 */
	@Override
	public void onItemClick(AdapterView<?> Parent, View v, int position, long id) {
		HashMap<String, String> countrydetail = new HashMap<String, String>();
		countrydetail = countrylist.get((int) id);
		countryid = countrydetail.get("country_id");
		btn_country.setText(countrydetail.get("country_code"));
		sessionPreferences.setCountryId(countryid);
		sessionPreferences.setCountryCode(btn_country.getText().toString().trim());
		countrydialog.dismiss();
	}

	/**
	 * Checks the confirm dialog in order: "CODE" with a blank number, "CODE" with a number, a code
	 * with a blank number, then the number length. For example, code "+1" with "12345" fails the
	 * under-6 check, "CODE" with "98765" shows the country-code alert, and a code with a 10-digit
	 * number is valid. Only the missing-code case uses an alert dialog; every other failure sets
	 * an error on the number field and focuses it.
	 */
	private boolean isDataValid() {
		boolean isDataValid = false;
		if (btn_country.getText().toString().equalsIgnoreCase("CODE") && edit_mob_number.getText().toString().trim().length() == 0) {
			edit_mob_number.setError(getString(R.string.mob_number));
			edit_mob_number.requestFocus();
		} else if (btn_country.getText().toString().equalsIgnoreCase("CODE") && edit_mob_number.getText().toString().trim().length() > 0) {
			Commonfunction.displaydialogalert(getContext(), getString(R.string.country_code));
		} else if (!btn_country.getText().toString().equalsIgnoreCase("CODE") && edit_mob_number.getText().toString().trim().length() == 0) {
			edit_mob_number.setError(getString(R.string.mob_number));
			edit_mob_number.requestFocus();
		} else if (edit_mob_number.getText().toString().trim().length() < 6) {
			edit_mob_number.setError(getString(R.string.mob_number_limit2));
			edit_mob_number.requestFocus();
		} else if (edit_mob_number.getText().toString().trim().length() > 20) {
			edit_mob_number.setError(getString(R.string.mob_number_limit));
			edit_mob_number.requestFocus();
		} else {
			isDataValid = true;
		}
		return isDataValid;
	}

	/**
	 * Closes the screen just like the back button does.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
