/*
 * An admin screen that shows one user's details and lets the admin block or unblock that user.
 * onCreate reads a user id from the launching intent and finds that user's row in the shared list
 * held statically by AdminManageUserAdapter. It labels a toggle Block or Unblock from the row's
 * block flag, then posts the id to a detail service in the background and fills the name, email,
 * order count and a device list from the JSON reply. Tapping the toggle posts the new flag through
 * one of two tasks. On success, the task writes the flag back into the shared row and flips the
 * label. Every task reads the activity's id field, and the block tasks also read position, so
 * onCreate must set both before any task runs.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.AdminManageUserAdapter;
import com.raltafen.surattextile.adapter.AdminManageUserDetailAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminManageSubadminDetail extends Activity implements View.OnClickListener {

	private ListView list_devices;
	private Button back;
	private TextView text_block_unblock, text_user_name, text_email_id, text_order;
	private TextView txtTitle, devices, uname, email, order;

	Commonfunction commonfunction;
	AdminManageUserDetailAdapter adminManageUserDetailAdapter;
	/**
	 * Only Devicedetail fills this list. It appends one map per device, in reply order, and hands
	 * the whole list to the adapter.
	 */
	ArrayList<HashMap<String, String>> devicesdetaillist = new ArrayList<HashMap<String, String>>();
	/**
	 * This points at the same list object as AdminManageUserAdapter.alluserlist, so puts through
	 * it change the shared rows.
	 */
	List<HashMap<String, String>> alluser;

	JSONParser jsonParser;
	private String id;
	/**
	 * Index into alluser of the user shown here. The block tasks read it to update the right row.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_admin_subadmindetail);

			jsonParser = new JSONParser();
			commonfunction = new Commonfunction();

			initcomponent();
			initlistener();

			id = getIntent().getStringExtra("user_id");
			// When the extra is absent, position falls back to 0, the first row of the shared
			// list. The row is then looked up by user_id, since the list may have been filtered.
			position = getIntent().getIntExtra("Position", 0);

			alluser = AdminManageUserAdapter.alluserlist;
			// If several rows match, the last match wins. If none matches, position keeps the
			// intent value. A missing user_id extra leaves id null, so equals throws and the outer
			// catch ends onCreate before any request is sent.
			for (int i = 0; i < alluser.size(); i++) if (id.equals(alluser.get(i).get("user_id"))) position = i;

			// "0" means the user is not blocked, so the screen offers Block. Any other value, "1"
			// included, shows Unblock. A missing key makes get return null, and that throws into
			// the outer catch.
			if (alluser.get(position).get(Constant_strings.IS_BLOCK).equals("0")) {
				text_block_unblock.setText("Block");
			} else {
				text_block_unblock.setText("Unblock");
			}

			// Without a connection only a toast is shown, and the name, email, order and device
			// views stay empty.
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				new Devicedetail().execute();
			} else {
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initlistener() {
		text_block_unblock.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initcomponent() {
		text_block_unblock = (TextView) findViewById(R.id.text_block_unblock);
		text_user_name = (TextView) findViewById(R.id.text_user_name);
		text_email_id = (TextView) findViewById(R.id.text_email_id);
		text_order = (TextView) findViewById(R.id.text_order);

		list_devices = (ListView) findViewById(R.id.list_devices);
		back = (Button) findViewById(R.id.back);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.user_detail));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));

		devices = (TextView) findViewById(R.id.devices);
		uname = (TextView) findViewById(R.id.username);
		order = (TextView) findViewById(R.id.order);
		email = (TextView) findViewById(R.id.email);

		uname.setTypeface(Commonfunction.RobotoLight(getContext()));
		order.setTypeface(Commonfunction.RobotoLight(getContext()));
		email.setTypeface(Commonfunction.RobotoLight(getContext()));

		text_user_name.setTypeface(Commonfunction.RobotoRegular(getContext()));
		text_email_id.setTypeface(Commonfunction.RobotoRegular(getContext()));
		text_order.setTypeface(Commonfunction.RobotoRegular(getContext()));
		devices.setTypeface(Commonfunction.RobotoRegular(getContext()));
		text_block_unblock.setTypeface(Commonfunction.RobotoRegular(getContext()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_block_unblock:
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				// The action follows the label text, not the shared row, so the tasks must keep
				// the label in step. For example, a label reading "Block" starts
				// Blockservice("1"), which posts the flag 1.
				if (text_block_unblock.getText().toString().equals("Block")) {
					new Blockservice("1").execute();
				} else {
					new UnBlockservice("0").execute();
				}
			} else {
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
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
	 * Returns the activity itself. The inner tasks call this to reach the outer instance for
	 * dialogs, toasts and the adapter.
	 */
	private Context getContext() {
		return AdminManageSubadminDetail.this;
	}

	/**
	 * Background fetch of one user's profile and devices. The reply is parsed off the UI thread,
	 * and the views are filled only in onPostExecute, which runs on the UI thread.
	 */
	public class Devicedetail extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		String jsonstr;
		JSONObject jsonObject;
		String responcecode;
		String username, email_id, order;
		JSONArray devices;
		JSONObject deviceJson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown on the UI thread before the request starts and is
			// dismissed at the top of onPostExecute.
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				String devicedetailurl = getString(R.string.services) + getString(R.string.get_user_detail_admin);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", id));

				// If the request or the JSON parse throws, the catch leaves jsonObject null.
				// onPostExecute reports that case as a slow connection.
				jsonstr = jsonParser.makeHttpRequestReturnString(devicedetailurl, "POST", params);
				jsonObject = new JSONObject(jsonstr);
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
					// This toast uses the application context, while the server-message toast
					// below uses the activity.
					commonfunction.displaytoast(getApplicationContext(), getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					// Only the string "1" counts as success. Any other code shows the server's
					// message and leaves the screen empty.
					if (responcecode.equals("1")) {
						try {
							username = jsonObject.getString("name");
							email_id = jsonObject.getString("email_id");
							order = jsonObject.getString("total_orders");
							// Each device object becomes one map with the same key names plus the
							// user id. If any field is missing, getString throws into the inner
							// catch. That skips the text fields and the adapter, so nothing from
							// this reply is shown.
							devices = jsonObject.getJSONArray(Constant_strings.DEVICES);
							for (int i = 0; i < devices.length(); i++) {
								deviceJson = devices.getJSONObject(i);
								HashMap<String, String> devicedetailmap = new HashMap<String, String>();
								devicedetailmap.put("user_id", id);
								devicedetailmap.put("record_id", deviceJson.getString("record_id"));
								devicedetailmap.put("device_id", deviceJson.getString("device_id"));
								devicedetailmap.put("allow_access", deviceJson.getString("allow_access"));
								devicedetailmap.put("device_type", deviceJson.getString("device_type"));
								devicedetailmap.put("reason", deviceJson.getString("reason"));
								devicedetailmap.put("logged_date", deviceJson.getString("logged_date"));
								devicedetailmap.put("reason_submitted_date", deviceJson.getString("reason_submitted_date"));
								devicesdetaillist.add(devicedetailmap);
							}

							text_user_name.setText(username);
							text_email_id.setText(email_id);
							text_order.setText(order);

							// The adapter is built once, after the loop, over the whole list.
							adminManageUserDetailAdapter = new AdminManageUserDetailAdapter(getContext(), devicesdetaillist);
							list_devices.setAdapter(adminManageUserDetailAdapter);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							commonfunction.displaytoast(getContext(), jsonObject.getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the block request. It keeps its own parser and Commonfunction instances, which hide
	 * the activity's fields of the same names.
	 */
	public class Blockservice extends AsyncTask<Void, Void, Void> {
		JSONParser jsonParser = new JSONParser();
		ProgressDialog dialog;
		JSONObject jsonObject;
		String responcecode;
		Commonfunction commonfunction = new Commonfunction();
		String blockstate;

		public Blockservice(String state) {
			blockstate = state;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				String blockserviceurl = getString(R.string.services) + getString(R.string.block_user);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", id));
				params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				params.add(new BasicNameValuePair(Constant_strings.IS_BLOCK, blockstate));

				// Here the parser returns the reply already parsed. A null result or an exception
				// both leave jsonObject null.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(blockserviceurl, "POST", params);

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
					commonfunction.displaytoast(getContext(), getString(R.string.internet_slow));

				} else {
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1")) {
						try {
							Commonfunction.displaydialogalert(getContext(), jsonObject.getString("message"));
							// The flag and label change only when the row still reads "0", so a
							// second success leaves them as they are. A non-"1" code shows the
							// message and keeps the label, so a retry sends the same request.
							if (alluser.get(position).get(Constant_strings.IS_BLOCK).equals("0")) {
								alluser.get(position).put(Constant_strings.IS_BLOCK, "1");
								text_block_unblock.setText("Unblock");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Commonfunction.displaydialogalert(getContext(), jsonObject.getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does the same as Blockservice but in the other direction: it posts flag "0" to the same
	 * block_user endpoint.
	 */
	public class UnBlockservice extends AsyncTask<Void, Void, Void> {
		JSONParser jsonParser = new JSONParser();
		ProgressDialog dialog;
		JSONObject jsonObject;
		String responcecode;
		Commonfunction commonfunction = new Commonfunction();
		String unBlockstate;

		public UnBlockservice(String state) {
			unBlockstate = state;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				String unblockserviceurl = getString(R.string.services) + getString(R.string.block_user);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", id));
				params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				params.add(new BasicNameValuePair(Constant_strings.IS_BLOCK, unBlockstate));

				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(unblockserviceurl, "POST", params);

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
				// Unlike Blockservice, a null reply here shows no message. Only the progress
				// dialog is dismissed.
				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1")) {
						try {
							Commonfunction.displaydialogalert(getContext(), jsonObject.getString("message"));
							// The flag is set back to "0" and the label to Block only when the row
							// still reads "1". The next tap then sends Blockservice again.
							if (alluser.get(position).get(Constant_strings.IS_BLOCK).equals("1")) {
								alluser.get(position).put(Constant_strings.IS_BLOCK, "0");
								text_block_unblock.setText("Block");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Commonfunction.displaydialogalert(getContext(), jsonObject.getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
