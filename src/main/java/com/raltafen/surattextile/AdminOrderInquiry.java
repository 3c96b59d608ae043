/*
 * Shows an admin's order inquiries, fetched page by page from a web service, with text filtering,
 * sorting by date or order id, and a tap through to each order's detail screen. onCreate wires the
 * views and starts OrderInquiry. That task posts a start limit of 0 and fills the shared
 * admin_orderinquirylist with one string map per order. Only after that does it build the adapter
 * and enable sorting. Scrolling to the end runs LoadMoreOrderInquiry, which posts the current list
 * size as the start limit and appends the rows that come back. Each task is held in a field that
 * it clears when it finishes, and a new one is started only while that field is null.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.surattextile.adapter.AdminOrderInquiryAdapter;
import com.raltafen.surattextile.object.DateCompare;
import com.raltafen.surattextile.object.OrderCompare;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own item click listener, but it is registered on the list only after the first page
 * loads successfully.
 */
public class AdminOrderInquiry extends Activity implements AdapterView.OnItemClickListener {

	LoadMoreListView list_admin_orderinquiry;
	AdminOrderInquiryAdapter adminOrderInquiryAdapter;

	AutoCompleteTextView edit_search;
	/**
	 * Holds the running first-page task; null means none is running, and onPostExecute sets it
	 * back to null.
	 */
	OrderInquiry objorderinquiry = null;
	/**
	 * Holds every order fetched so far, one map per order keyed by the Constant_strings field
	 * names. Both tasks append to it, and the sort buttons reorder it in place.
	 */
	ArrayList<HashMap<String, String>> admin_orderinquirylist = new ArrayList<HashMap<String, String>>();
	JSONParser jsonparser;
	Commonfunction commonfunction;
	private TextView no_order_found;
	/**
	 * Guards load-more: onLoadMore starts a task only while this is null, and the task clears it
	 * at the end of onPostExecute.
	 */
	private LoadMoreOrderInquiry objectloadmoredatatask = null;

	private Button btn_sort;
	private Button button1;
	private Button button2;
	Dialog dialog;
	/**
	 * Set by the sort dialog so that later pages are sorted the same way. The load-more task
	 * clears the date flag after it reapplies the date sort once, while the order flag stays set.
	 */
	boolean flg_sortdate = false;
	boolean flg_sortorder = false;

	private TextView txtTitle;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_admin_orderinquiry);
			jsonparser = new JSONParser();
			commonfunction = new Commonfunction();

			list_admin_orderinquiry = (LoadMoreListView) findViewById(R.id.list_admin_orderinquiry);
			list_admin_orderinquiry.setDividerHeight(0);
			btn_sort = (Button) findViewById(R.id.btn_sort);
			btn_sort.setVisibility(View.VISIBLE);
			// Stays disabled until the first page loads successfully, because the sort handlers
			// use the adapter that this load creates.
			btn_sort.setEnabled(false);
			back = (Button) findViewById(R.id.back);
			no_order_found = (TextView) findViewById(R.id.no_order_found);

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(getResources()
					.getString(R.string.order_inquiry));
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));

			edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);

			edit_search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					try {
						// Both branches pass the whole search text to the adapter's filter, and
						// the length test is always true. Before the first load builds the
						// adapter, this call throws and the catch prints the trace, so typing has
						// no effect until then.
						if (!adminOrderInquiryAdapter.isEmpty()) {
							if (edit_search.getText().toString().trim().length() >= 0) {
								adminOrderInquiryAdapter.getFilter().filter(
										edit_search.getText().toString());
							}
						} else {
							if (edit_search.getText().toString().trim().length() >= 0) {
								adminOrderInquiryAdapter.getFilter().filter(
										edit_search.getText().toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent backIntent = new Intent(getContext(),
							AdminHomeScreen.class);
					backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(backIntent);
					finish();
				}
			});

			btn_sort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Builds a new dialog on each tap. button1 sorts the full list by order date
					// and button2 sorts it by order id, and each then refreshes the adapter and
					// closes the dialog.
					dialog = new Dialog(AdminOrderInquiry.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_sorting);
					Window w = dialog.getWindow();
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(w.getAttributes());
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

					w.setAttributes(lp);
					w.setBackgroundDrawableResource(android.R.color.transparent);
					button1 = (Button) dialog.findViewById(R.id.button1);
					button2 = (Button) dialog.findViewById(R.id.button2);

					dialog.show();

					button1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Records the choice so that LoadMoreOrderInquiry also sorts newly
							// added rows by date.
							flg_sortdate = true;
							Collections.sort(admin_orderinquirylist,
									new DateCompare(Constant_strings.ORDER_DATE));
							adminOrderInquiryAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});

					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							flg_sortorder = true;
							Collections.sort(admin_orderinquirylist,
									new OrderCompare(Constant_strings.ORDER_ID));
							adminOrderInquiryAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
				}
			});

			// Starts the first-page request only when online and when none is already held. When
			// offline, the list stays empty and the sort button stays disabled.
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				if (objorderinquiry == null) {
					objorderinquiry = new OrderInquiry();
					objorderinquiry.execute();
				}
			} else {
				commonfunction.displaytoast(getContext(),
						getString(R.string.no_internet_connection));
			}

			list_admin_orderinquiry
					.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							try {
								// Ignores further end-of-list events while a load-more task is
								// running.
								if (objectloadmoredatatask == null) {
									if (ConnectionDetector
											.isConnectingToInternet(getContext())) {
										objectloadmoredatatask = new LoadMoreOrderInquiry();
										objectloadmoredatatask.execute();
									} else {
										// Completes the footer even though no request is sent, so
										// the list leaves its loading state.
										list_admin_orderinquiry
												.onLoadMoreComplete();
										commonfunction
												.displaytoast(
														getApplicationContext(),
														getString(R.string.no_internet_connection));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the first page while a progress dialog is shown, then either fills the list or shows
	 * the server's message in its place.
	 */
	public class OrderInquiry extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		JSONArray data;
		String responcecode;
		ProgressDialog dialog;
		String jsonstr;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String adminorder_inquiryurl = getString(R.string.services)
						+ getString(R.string.get_order_inquiry);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				// A start limit of 0 asks for rows from the beginning; LoadMoreOrderInquiry sends
				// the current list size instead.
				params.add(new BasicNameValuePair(Constant_strings.START_LIMIT,
						"0"));

				jsonstr = jsonparser.makeHttpRequestReturnString(
						adminorder_inquiryurl, "POST", params);

				// If the response is not valid JSON, the constructor throws, jsonObject stays
				// null, and onPostExecute shows the slow-internet toast.
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					responcecode = jsonObject
							.getString("response_code");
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
				// There are three outcomes: no parsed response gives a toast, response_code "1"
				// fills the list, and any other code hides the list and shows the server's message
				// text.
				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.internet_slow));
				} else if (responcecode
						.equals("1")) {

					no_order_found.setVisibility(View.GONE);
					list_admin_orderinquiry.setVisibility(View.VISIBLE);
					data = jsonObject.getJSONArray(Constant_strings.DATA);
					// Each element becomes a map with six string fields. A missing field makes
					// getString throw, which ends the loop and skips the adapter setup below.
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> orderinquiry = new HashMap<String, String>();
						orderinquiry.put(Constant_strings.ORDER_ID,
								c.getString(Constant_strings.ORDER_ID));
						orderinquiry.put(Constant_strings.ORDER_DATE,
								c.getString(Constant_strings.ORDER_DATE));
						orderinquiry.put(Constant_strings.ORDER_FROM,
								c.getString(Constant_strings.ORDER_FROM));
						orderinquiry.put(Constant_strings.TOTAL_BILL,
								c.getString(Constant_strings.TOTAL_BILL));
						orderinquiry.put(Constant_strings.IS_VIEWED,
								c.getString(Constant_strings.IS_VIEWED));
						orderinquiry.put(Constant_strings.MOBILE_NO,
								c.getString(Constant_strings.MOBILE_NO));
						admin_orderinquirylist.add(orderinquiry);
					}

					// Creates the adapter only here, over the shared list, which is why the search
					// and sort handlers depend on this load succeeding.
					adminOrderInquiryAdapter = new AdminOrderInquiryAdapter(
							getContext(), R.layout.item_admin_orderinquiry,
							admin_orderinquirylist);
					list_admin_orderinquiry
							.setAdapter(adminOrderInquiryAdapter);
					list_admin_orderinquiry
							.setOnItemClickListener(AdminOrderInquiry.this);

					btn_sort.setEnabled(true);
				} else {
					list_admin_orderinquiry.setVisibility(View.GONE);
					no_order_found.setVisibility(View.VISIBLE);
					no_order_found.setText(jsonObject
							.getString("message"));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared on every outcome, including a caught exception.
			objorderinquiry = null;
		}
	}

	private Context getContext() {
		return AdminOrderInquiry.this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> ordermap = new HashMap<String, String>();
		// Casts the row id to an int and uses it as the adapter index to find the tapped order.
		ordermap = adminOrderInquiryAdapter.getItem((int) id);
		// Marks the tapped row (from the list the adapter shows, filtered or not) as viewed in the
		// local list before opening the detail, so the list shows
		// it as read without reloading.
		ordermap.put(Constant_strings.IS_VIEWED, "1");
		adminOrderInquiryAdapter.notifyDataSetChanged();

		Intent orderinquiry_detailIntent = new Intent(getContext(),
				AdminOrderInquiryDetail.class);
		// Passes only the order id to the detail screen.
		orderinquiry_detailIntent.putExtra(Constant_strings.ORDER_ID,
				ordermap.get(Constant_strings.ORDER_ID));
		orderinquiry_detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		orderinquiry_detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(orderinquiry_detailIntent);
	}

	@Override
	public void onBackPressed() {
		// Matches the back button: it returns to the admin home screen, clears the activities
		// above it, and closes this one.
		Intent backIntent = new Intent(getContext(), AdminHomeScreen.class);
		backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backIntent);
		finish();
	}

	/**
	 * Fetches the next page, appends it to the shared list, keeps the scroll near the old end, and
	 * reapplies any sort the user chose.
	 */
	public class LoadMoreOrderInquiry extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		JSONArray data;
		String responcecode;
		String jsonstr;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String adminorder_inquiryurl = getString(R.string.services)
						+ getString(R.string.get_order_inquiry);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				// Uses the number of rows already held as the start limit; for example, it sends
				// "40" after 40 rows have been loaded.
				params.add(new BasicNameValuePair(Constant_strings.START_LIMIT,
						String.valueOf(admin_orderinquirylist.size())));

				jsonstr = jsonparser.makeHttpRequestReturnString(
						adminorder_inquiryurl, "POST", params);

				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					responcecode = jsonObject
							.getString("response_code");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),
							getString(R.string.internet_slow));
				} else if (responcecode
						.equals("1")) {
					data = jsonObject.getJSONArray(Constant_strings.DATA);

					// Records the size before appending. With 20 rows held, setSelection(19) below
					// keeps the last old row in view as the new rows arrive.
					int old = admin_orderinquirylist.size();
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> orderinquiry = new HashMap<String, String>();
						orderinquiry.put(Constant_strings.ORDER_ID,
								c.getString(Constant_strings.ORDER_ID));
						orderinquiry.put(Constant_strings.ORDER_DATE,
								c.getString(Constant_strings.ORDER_DATE));
						orderinquiry.put(Constant_strings.ORDER_FROM,
								c.getString(Constant_strings.ORDER_FROM));
						orderinquiry.put(Constant_strings.TOTAL_BILL,
								c.getString(Constant_strings.TOTAL_BILL));
						orderinquiry.put(Constant_strings.IS_VIEWED,
								c.getString(Constant_strings.IS_VIEWED));
						orderinquiry.put(Constant_strings.MOBILE_NO,
								c.getString(Constant_strings.MOBILE_NO));
						admin_orderinquirylist.add(orderinquiry);
					}
					// Passes the whole shared list to the adapter, not just the rows added by this
					// page.
					adminOrderInquiryAdapter.addAll(admin_orderinquirylist);
					list_admin_orderinquiry.setSelection(old - 1);

					// Reapplies the last chosen sort, with the date sort taking priority if both
					// flags are set. Only the date flag is cleared here, so the order sort keeps
					// applying to every later page.
					if (flg_sortdate) {
						Collections.sort(admin_orderinquirylist,
								new DateCompare(Constant_strings.ORDER_DATE));
						flg_sortdate = false;
					} else if (flg_sortorder) {
						Collections.sort(admin_orderinquirylist,
								new OrderCompare(Constant_strings.ORDER_ID));
					}

					adminOrderInquiryAdapter.notifyDataSetChanged();
					list_admin_orderinquiry.onLoadMoreComplete();
				} else {
					try {
						commonfunction.displaytoast(AdminOrderInquiry.this,
								jsonObject.getString("message"));
						list_admin_orderinquiry.onLoadMoreComplete();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after success, a server message, a null response or a caught error, so the
			// footer stops loading and the next scroll to the end can start another request.
			list_admin_orderinquiry.onLoadMoreComplete();
			objectloadmoredatatask = null;
		}

		@Override
		protected void onCancelled() {
			try {
				list_admin_orderinquiry.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
