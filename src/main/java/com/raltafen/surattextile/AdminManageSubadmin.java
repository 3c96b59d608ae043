/*
 * Shows the users fetched from a web service in a pull-to-refresh, load-more list, with a search
 * box that filters the rows and a tap that opens a detail screen for the chosen user. Three
 * AsyncTasks post to the same service URL. The first load and a pull refresh both ask from offset
 * 0, while a load-more asks from the current row count and appends. Each task parses the JSON
 * reply into maps keyed user_id, name, email_id and the block flag, and these back one shared list
 * and adapter. The fields holding the running first-load and load-more tasks are checked before a
 * new one starts and are cleared in onPostExecute.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.surattextile.adapter.AdminManageUserAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own item click listener; the listener is attached only once a first load or a
 * refresh has built an adapter.
 */
public class AdminManageSubadmin extends Activity implements
		AdapterView.OnItemClickListener {

	JSONParser jsonParser;
	Commonfunction commonfunction;
	private AutoCompleteTextView edit_search;
	private TextView txtTitle;
	private Button  back;
	/**
	 * Public static, so code outside the activity can reach these views without an instance; they
	 * hold the views of the most recently created activity.
	 */
	public static TextView no_user_found;
	/**
	 * Backing rows for the adapter: a first load replaces it with a new list, a refresh clears and
	 * refills it, and a load-more appends to it.
	 */
	ArrayList<HashMap<String, String>> alluserlist;
	/**
	 * Null until a first load or a refresh succeeds. The search watcher and load-more use it
	 * without a null check, and any exception that results is caught and printed.
	 */
	AdminManageUserAdapter adminmanage_useradapter;

	public static PullAndLoadListView list_allUsers;

	/**
	 * Non-null while a page is loading; onLoadMore starts a task only when this is null.
	 */
	private LoadMoreManageSubadmin objectloadmoredatatask = null;
	private PullToRefreshDataTask objectpulltorefresh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// All of onCreate sits in one try, so a failure in any view lookup skips every
			// listener set up after it, and the failure is only printed.
			setContentView(R.layout.activity_manage_subadmin);

			jsonParser = new JSONParser();
			commonfunction = new Commonfunction();

			alluserlist = new ArrayList<HashMap<String, String>>();

			list_allUsers = (PullAndLoadListView) findViewById(R.id.list_allUsers);
			list_allUsers.setDividerHeight(0);

			edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(getResources().getString(R.string.manage_subadmin));
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			no_user_found = (TextView) findViewById(R.id.no_user_found);

			back = (Button) findViewById(R.id.back);

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			edit_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					try {
						// Throws while no load has built the adapter; the catch below absorbs
						// that, so typing before the list arrives does nothing.
						if (!adminmanage_useradapter.isEmpty()) {
							if (edit_search.getText().toString().trim()
									.length() >= 0) {
								// Passes the untrimmed text to the adapter's filter.
								adminmanage_useradapter.getFilter().filter(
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

			// Starts the first load only when online. objadminalluser stays set until that task
			// finishes, so the onResume that follows finds it non-null and does not start a second
			// one.
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				if (objadminalluser == null) {
					objadminalluser = new AdminAllUser();
					objadminalluser.execute();

				}
			} else {
				Commonfunction.displaydialogalert(getContext(),
						getString(R.string.no_internet_connection));
			}

			// ******************** SET ON LOAD MORE **********************
			list_allUsers.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					// A second scroll to the end while a page loads is ignored. When offline, the
					// footer is closed at once so it does not keep spinning.
					if (objectloadmoredatatask == null) {
						if (ConnectionDetector
								.isConnectingToInternet(getContext())) {
							objectloadmoredatatask = new LoadMoreManageSubadmin();
							objectloadmoredatatask.execute();
						} else {
							list_allUsers.onLoadMoreComplete();
							commonfunction.displaytoast(
									getApplicationContext(),
									getString(R.string.no_internet_connection));

						}
					}

				}
			});

			// ******************** PULL TO REFRESH **********************

			list_allUsers.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (objectloadmoredatatask == null) {
						if (ConnectionDetector
								.isConnectingToInternet(getContext())) {
							objectpulltorefresh = new PullToRefreshDataTask();
							objectpulltorefresh.execute();
						} else {
							list_allUsers.onRefreshComplete();
							commonfunction.displaytoast(
									getApplicationContext(),
									getString(R.string.no_internet_connection));

						}
					} else {
						// No refresh starts while a page is loading, so the header is closed here.
						list_allUsers.onRefreshComplete();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume, including straight after onCreate. The list is emptied (and the
			// adapter told) and reloaded each time the screen comes back, unless a load runs already.
			alluserlist.clear();
			// Null until a load has built it. Unlike onCreate, this path starts the load without
			// checking connectivity.
			if (adminmanage_useradapter != null) {
				adminmanage_useradapter.notifyDataSetChanged();
			}
			if (objadminalluser == null) {
				objadminalluser = new AdminAllUser();
				objadminalluser.execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the activity itself, so the inner tasks and listeners can pass it where a Context is
	 * needed.
	 */
	private Context getContext() {
		return this;
	}

	AdminAllUser objadminalluser;

	/**
	 * First load: shows a progress dialog, posts offset 0, and on success builds a fresh list and
	 * sets a new adapter on the list view.
	 */
	public class AdminAllUser extends AsyncTask<Void, Void, Void> {
		String jsonstr, responcecode;
		JSONObject jsonObject, c;
		JSONArray data;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);

		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String adminalluserurl = getString(R.string.services)
						+ getString(R.string.get_all_users);
				List<NameValuePair> params;
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(Constant_strings.START_LIMIT, "0"));
				// The reply is read as a string and parsed here. A network or parse failure leaves
				// jsonObject null, and onPostExecute reports that with the slow-internet toast.
				jsonstr = jsonParser.makeHttpRequestReturnString(adminalluserurl,
						"POST", params);
				jsonObject = new JSONObject(jsonstr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed before the reply is examined, so the dialog closes whatever the outcome.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {

				if (jsonObject == null) {
					commonfunction.displaytoast(getContext(),
							getString(R.string.internet_slow));
				} else {
					responcecode = jsonObject.getString("response_code");
					// Only the string "1" counts as success; any other code shows the reply's
					// message field as a toast.
					if (responcecode.equals("1")) {
						try {
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							// A missing key in any row throws. The catch then skips the adapter
							// setup, and the list view keeps whatever adapter it had before.
							alluserlist = new ArrayList<HashMap<String, String>>();

							for (int i = 0; i < data.length(); i++) {
								c = data.getJSONObject(i);

								HashMap<String, String> allusermap = new HashMap<String, String>();
								allusermap.put("user_id",
										c.getString("user_id"));
								allusermap.put("name",
										c.getString("name"));
								allusermap.put("email_id",
										c.getString("email_id"));
								allusermap.put(Constant_strings.IS_BLOCK,
										c.getString(Constant_strings.IS_BLOCK));
								alluserlist.add(allusermap);

							}
							adminmanage_useradapter = new AdminManageUserAdapter(
									getContext(), R.layout.item_admin_manageusers,
									alluserlist);
							list_allUsers.setAdapter(adminmanage_useradapter);
							list_allUsers.setOnItemClickListener(AdminManageSubadmin.this);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							commonfunction.displaytoast(getContext(),
									jsonObject.getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared in every outcome, so the next onResume can start another load.
			objadminalluser = null;
		}

	}

	/**
	 * Load-more: asks the service for the rows after those already held and appends them to the
	 * shared list.
	 */
	public  class LoadMoreManageSubadmin extends AsyncTask<Void, Void, Void> {

		String jsonstr, responcecode;
		JSONObject jsonObject, c;
		JSONArray data;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String adminalluserurl = getString(R.string.services) + getString(R.string.get_all_users);

				List<NameValuePair> params;
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				// The offset is the current row count. For example, with 10 rows loaded the
				// request sends "10".
				params.add(new BasicNameValuePair(Constant_strings.START_LIMIT,String.valueOf(alluserlist.size())));
				// Unlike the first load, this helper returns a parsed object directly. Null means
				// no usable reply, and nothing is added.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						adminalluserurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");

					if (responcecode.equals("1")) {
						try {
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							// Row count before appending. The list is scrolled to old - 1, the
							// last row that was already shown; for example, 10 old rows select
							// index 9.
							int old = alluserlist.size();
							for (int i = 0; i < data.length(); i++) {
								c = data.getJSONObject(i);
								HashMap<String, String> allusermap = new HashMap<String, String>();
								allusermap.put("user_id",c.getString("user_id"));
								allusermap.put("name",c.getString("name"));
								allusermap.put("email_id",c.getString("email_id"));
								allusermap.put(Constant_strings.IS_BLOCK,c.getString(Constant_strings.IS_BLOCK));
								alluserlist.add(allusermap);

							}
							adminmanage_useradapter.addAll(alluserlist);
							list_allUsers.setSelection(old - 1);
							adminmanage_useradapter.notifyDataSetChanged();
							list_allUsers.onLoadMoreComplete();

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						try {
							// Closes the footer before showing the server's message, so a failed
							// page does not leave it loading.
							list_allUsers.onLoadMoreComplete();
							commonfunction.displaytoast(
									AdminManageSubadmin.this,
									jsonObject.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset after every outcome, including a null response or a parse error, so the footer
			// stops loading and the next onLoadMore call can start a task.
			list_allUsers.onLoadMoreComplete();
			objectloadmoredatatask = null;

		}

		@Override
		protected void onCancelled() {
			// Only closes the footer.
			try {
				list_allUsers.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}// end inner class

	/**
	 * Pull refresh: shows a progress dialog, posts offset 0 and replaces the rows in place.
	 */
	private class PullToRefreshDataTask extends
			AsyncTask<Void, Void, Void> {
		JSONObject jsonObject, c;
		JSONArray data;
		String responcecode, finalurl, finalurl2;
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pdialog = ProgressDialog.show(getContext(), "",
						getString(R.string.progress_message), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String adminalluserurl = getString(R.string.services) + getString(R.string.get_all_users);

				List<NameValuePair> params;
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(Constant_strings.START_LIMIT, "0"));
				// Returns a parsed object or null. Null skips all handling below except closing
				// the header.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(adminalluserurl,"POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// Dismissed inside the try, so if the dialog was never shown the exception skips
				// the reply but still reaches the header reset below.
				pdialog.dismiss();
				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1")) {
						// Refresh clears and refills the existing list in place. The adapter is
						// only notified, not rebuilt, unless no first load built it.
						alluserlist.clear();
						data = jsonObject.getJSONArray(Constant_strings.DATA);
						// A missing key in any row throws and leaves the list partly refilled,
						// with no notify sent to the adapter.
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);

							HashMap<String, String> allusermap = new HashMap<String, String>();
							allusermap.put("user_id",c.getString("user_id"));
							allusermap.put("name",c.getString("name"));
							allusermap.put("email_id",c.getString("email_id"));
							allusermap.put(Constant_strings.IS_BLOCK,c.getString(Constant_strings.IS_BLOCK));

							alluserlist.add(allusermap);

						}
						if (adminmanage_useradapter == null) {
							adminmanage_useradapter = new AdminManageUserAdapter(
									getContext(), R.layout.item_admin_manageusers,
									alluserlist);
							list_allUsers.setAdapter(adminmanage_useradapter);
							list_allUsers.setOnItemClickListener(AdminManageSubadmin.this);
						}
						adminmanage_useradapter.notifyDataSetChanged();
						list_allUsers.onRefreshComplete();
					} else {
						list_allUsers.onRefreshComplete();
						// A failed refresh keeps the rows that were already shown and shows the
						// server's message as a long toast.
						Commonfunction.toastLong(getContext(),
								jsonObject.getString("message"));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also after a null response or a parse error, so the header never stays refreshing.
			list_allUsers.onRefreshComplete();
			objectpulltorefresh = null;
		}

		@Override
		protected void onCancelled() {
			try {
				// Only closes the header.
				list_allUsers.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}// end inner class

	/**
	 * Opens the detail screen for the tapped row. It reads the row map at the index given by id
	 * and passes that index as Position, together with the row's user_id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Clearing the search fires onTextChanged, which filters again with empty text while
			// the adapter holds rows.
			edit_search.setText("");
			HashMap<String, String> allusermap = new HashMap<String, String>();
			allusermap = adminmanage_useradapter.getItem((int) id);
			Intent mContent = new Intent(getContext(), AdminManageSubadminDetail.class);
			mContent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContent.putExtra("Position", (int) id);
			mContent.putExtra("user_id", allusermap.get("user_id"));
			startActivity(mContent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
