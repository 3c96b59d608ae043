/*
 * Shows the signed-in user's orders in a list that pages in more rows from a web service, and
 * opens a detail screen for a tapped order. onCreate finds the views, then starts Myorder, which
 * posts the user id, start_limit 0 and an admin id, turns the response rows into maps in orderlist
 * and binds the adapter. When the list reaches its end, LoadMoreOrderInquiry posts again with
 * start_limit set to the rows already held, appends to the same orderlist and refreshes the
 * adapter that the first load created. Each task clears its own field when it finishes so a later
 * one can start.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.surattextile.adapter.SubMyorderAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyorderInquiry extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	UsersessionmanagerPreferences sessionPreferences;
	JSONParser jsonParser;
	Commonfunction commonfunction;

	LoadMoreListView list_myorder;
	Button back;
	/**
	 * Task for the first page; it sets this back to null in its onPostExecute.
	 */
	Myorder objmyorder;
	/**
	 * Rows shared by both tasks and the adapter; each map holds ORDER_ID, ORDER_ON, TOTAL_PRODUCTS
	 * and TOTAL_BILL, and its size is the offset for the next page.
	 */
	ArrayList<HashMap<String, String>> orderlist;
	SubMyorderAdapter subMyorderAdapter;

	private TextView no_product_found, txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderinquiry);

		initComponent();
		initListener();

		sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
		jsonParser = new JSONParser();
		commonfunction = new Commonfunction();

		orderlist = new ArrayList<HashMap<String, String>>();

		// With no connection no fetch runs, so the list stays empty and only the toast appears.
		if (ConnectionDetector.isConnectingToInternet(getContext())) {
			if (objmyorder == null) {
				objmyorder = new Myorder();
				objmyorder.execute();
			}

		} else {
			commonfunction.displaytoast(getContext(),getString(R.string.no_internet_connection));
		}

		list_myorder.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				// Only one load-more task runs at a time; the field returns to null at the end of
				// that task's onPostExecute.
				if (objectloadmoredatatask == null) {

					if (ConnectionDetector
							.isConnectingToInternet(getContext())) {

						objectloadmoredatatask = new LoadMoreOrderInquiry();

						objectloadmoredatatask.execute();

					} else {

						// The footer is reset so that a later scroll to the end can ask again.
						list_myorder.onLoadMoreComplete();
						commonfunction.displaytoast(
								getApplicationContext(),
								getString(R.string.no_internet_connection));
					}

				}
			}
		});
	}

	private void initListener() {
		back.setOnClickListener(this);
	}

	private void initComponent() {
		list_myorder = (LoadMoreListView) findViewById(R.id.list_myorder);
		list_myorder.setDividerHeight(0);
		back = (Button) findViewById(R.id.back);
		no_product_found = (TextView)findViewById(R.id.no_product_found);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.my_order));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
	}

	private Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> ordermap = new HashMap<String, String>();
		// The position indexes orderlist directly, which lines up because the adapter was built
		// over this same list.
		ordermap = orderlist.get(position);

		Intent orderinquiry_detailIntent = new Intent(getContext(),
				AdminOrderInquiryDetail.class);

		// Clears any copies of the detail screen above it in the back stack, so repeated taps
		// don't pile up detail screens.
		orderinquiry_detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		orderinquiry_detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Only the order id is passed on to the detail screen.
		orderinquiry_detailIntent.putExtra(Constant_strings.ORDER_ID,
				ordermap.get(Constant_strings.ORDER_ID));
		startActivity(orderinquiry_detailIntent);

	}

	public class Myorder extends AsyncTask<Void, Void, Void> {

		JSONArray jsonArray;
		JSONObject jsonObject;
		String responcecode, jsonstr;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute dismisses it, whatever the outcome.
			dialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {

			try {

				String get_myorder_inquiryurl = getString(R.string.services)
						+ getString(R.string.get_my_orders);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id",sessionPreferences.getUserId()));
				// The first page always starts at offset 0.
				params.add(new BasicNameValuePair("start_limit","0"));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				jsonstr = jsonParser.makeHttpRequestReturnString(
						get_myorder_inquiryurl, "POST", params);

				// A network failure or text that isn't JSON is caught below and leaves jsonObject
				// null, which onPostExecute reports as a slow connection.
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
				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),getString(R.string.internet_slow));
				} else {
					// Only the code "1" counts as success; any other code hides the list and shows
					// the empty-state text.
					if (responcecode.equals("1")) {
						try {

							no_product_found.setVisibility(View.GONE);
							list_myorder.setVisibility(View.VISIBLE);

							jsonArray = jsonObject.getJSONArray(Constant_strings.DATA);

							// A row missing any of the four keys throws, which skips the adapter
							// setup for this load.
							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject c = jsonArray.getJSONObject(i);

								HashMap<String, String> order = new HashMap<String, String>();

								order.put(Constant_strings.ORDER_ID,
										c.getString(Constant_strings.ORDER_ID));
								order.put(Constant_strings.ORDER_ON,
										c.getString(Constant_strings.ORDER_ON));
								order.put(Constant_strings.TOTAL_PRODUCTS,
										c.getString(Constant_strings.TOTAL_PRODUCTS));
								order.put(Constant_strings.TOTAL_BILL,
										c.getString(Constant_strings.TOTAL_BILL));

								orderlist.add(order);
							}
							subMyorderAdapter = new SubMyorderAdapter(
									getContext(), orderlist);
							list_myorder.setAdapter(subMyorderAdapter);
							// Taps are handled only once data has been bound.
							list_myorder.setOnItemClickListener(MyorderInquiry.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						try {
							list_myorder.setVisibility(View.GONE);
							no_product_found.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared so that the field no longer holds a finished task.
			objmyorder = null;
		}
	}

	/**
	 * Load-more task in flight; null means none is running.
	 */
	private LoadMoreOrderInquiry objectloadmoredatatask = null;

	public class LoadMoreOrderInquiry extends AsyncTask<Void, Void, Void> {

		JSONArray data;
		JSONObject jsonObject;
		String responcecode, jsonstr;

		@Override
		protected Void doInBackground(Void... args) {

			try {

				String get_myorder_inquiryurl = getString(R.string.services)
						+ getString(R.string.get_my_orders);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id",sessionPreferences.getUserId()));
				// The offset is the count already loaded. After a first page of 10 rows the
				// request asks from 10. The list only changes in onPostExecute on the UI thread.
				params.add(new BasicNameValuePair("start_limit",String.valueOf(orderlist.size())));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				jsonstr = jsonParser.makeHttpRequestReturnString(get_myorder_inquiryurl, "POST", params);				
				jsonObject = new JSONObject(jsonstr);

				if (jsonObject != null) {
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

			try {
				if (jsonObject == null) {
					commonfunction.displaytoast(getApplicationContext(),getString(R.string.internet_slow));
					list_myorder.onLoadMoreComplete();
				} else {

					if (responcecode.equals("1")) {

						data = jsonObject.getJSONArray(Constant_strings.DATA);
						// The count is taken before appending so the scroll position can refer to
						// the previous page.
						int old = orderlist.size();
						
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);

							HashMap<String, String> order = new HashMap<String, String>();

							order.put(Constant_strings.ORDER_ID,c.getString(Constant_strings.ORDER_ID));
							order.put(Constant_strings.ORDER_ON,c.getString(Constant_strings.ORDER_ON));
							order.put(Constant_strings.TOTAL_PRODUCTS,c.getString(Constant_strings.TOTAL_PRODUCTS));
							order.put(Constant_strings.TOTAL_BILL,c.getString(Constant_strings.TOTAL_BILL));

							orderlist.add(order);
						}

						// Selects the last row of the previous page. With 10 old rows, index 9 is
						// selected and the new rows follow below it.
						list_myorder.setSelection(old - 1);
						
						// The adapter wraps orderlist, so notifying it is enough to show the
						// appended rows.
						subMyorderAdapter.notifyDataSetChanged();
						list_myorder.onLoadMoreComplete();
					} else {
						try {
							// On a non-success code the server's message is shown, and the footer
							// is reset so more pages can be requested later.
							commonfunction.displaytoast(MyorderInquiry.this,jsonObject.getString("message"));
							list_myorder.onLoadMoreComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A row that fails to parse ends the page: the footer is reset and the rows added
				// so far are shown.
				list_myorder.onLoadMoreComplete();
				subMyorderAdapter.notifyDataSetChanged();
			}

			// Reset so the next scroll to the end can start a new task.
			objectloadmoredatatask = null;

		}

		@Override
		protected void onCancelled() {
			try {
				list_myorder.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
