/*
 * Fetches a paged list of design requests from the server by POST and shows each request's email,
 * description, date and image in a pull-to-refresh, load-more list. The first load and a
 * pull-to-refresh both ask for offset 0, and load-more asks from the current row count. All three
 * tasks fill the one requestdesignlist that the adapter reads, and the refresh task empties it
 * first. The task fields act as busy flags that each task clears when it finishes, and a refresh
 * is refused while a page is loading. Tapping a row opens the detail screen with that row's email,
 * description and full-size image URL.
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

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.raltafen.surattextile.adapter.AdminRequestedDesignAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminRequestedDesignActivity extends Activity implements AdapterView.OnItemClickListener {
	Button back;
	private TextView txtTitle,no_product_found;
	JSONParser jsonParser;
	AdminRequestDesignQuote objadminrequestdesignquote;
	Commonfunction commonfunction;
	/**
	 * Non-null only while a load-more task runs. onRefresh checks it to refuse a refresh, and
	 * onLoadMore checks it to avoid a second page request.
	 */
	private LoadMoreRequestDesign objectloadmoredatatask = null;
	/**
	 * Set while a refresh task runs and cleared in its onPostExecute.
	 */
	private PullToRefreshDataTask objectpulltorefresh = null;

	/**
	 * Each row is a map with the keys "email_id", "desc", "created_date", "finalurl2" and
	 * Constant_strings.FINAL_URL. The adapter is given this same list object, so rows appended
	 * later show after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> requestdesignlist = new ArrayList<HashMap<String, String>>();
	private PullAndLoadListView listView;
	/**
	 * Created by the first successful load, or by a refresh if no first load built one. Load-more
	 * only notifies it and reads its count.
	 */
	AdminRequestedDesignAdapter adminrequesteddesignadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_admin_requesteddesign);
			jsonParser = new JSONParser();
			commonfunction = new Commonfunction();
			listView = (PullAndLoadListView) findViewById(R.id.list_admin_requestdesign);
			listView.setDividerHeight(0);
			back = (Button) findViewById(R.id.back);
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(getResources().getString(R.string.requested_design));
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			no_product_found = (TextView) findViewById(R.id.no_product_found);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// To check internet connection available or not
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				// The field is reset in onPostExecute, so this check only stops a second start
				// while the first load is still running.
				if (objadminrequestdesignquote == null) {
					objadminrequestdesignquote = new AdminRequestDesignQuote();
					objadminrequestdesignquote.execute();
				}
			} else {
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}
			// To Update data from server when list is pulled and reloaded.
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					try {
						if (objectloadmoredatatask == null) {
							if (ConnectionDetector.isConnectingToInternet(getContext()) == true) {
								objectpulltorefresh = new PullToRefreshDataTask();
								objectpulltorefresh.execute();
							} else {
								listView.onRefreshComplete();
								commonfunction.displaytoast(getApplicationContext(), getString(R.string.no_internet_connection));
							}
						} else {
							// No refresh starts while a page is loading, so the header is closed here.
							listView.onRefreshComplete();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			// To Load more data from server when list is scrolled to last item
			listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					try {
						if (ConnectionDetector.isConnectingToInternet(getContext()) == true) {

							// Do asynctask to called webservice to load more
							// data
							if (objectloadmoredatatask == null) {
								objectloadmoredatatask = new LoadMoreRequestDesign();
								objectloadmoredatatask.execute();
							} else {
								listView.onLoadMoreComplete();
							}
						} else {
							// No task starts without internet, so the footer is closed here.
							listView.onLoadMoreComplete();
							commonfunction.displaytoast(getApplicationContext(), getString(R.string.no_internet_connection));
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the activity itself, so the listeners and inner tasks can pass a Context without
	 * writing AdminRequestedDesignActivity.this.
	 */
	private Context getContext() {
		return this;
	}

	/******************************
	 * 
	 * Function Name : AdminRequestDesignQuote Asynctask Function
	 *                
	 *****************************/
	
	public class AdminRequestDesignQuote extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		JSONObject c;
		JSONArray data;
		String jsonstr;
		ProgressDialog dialog;
		String finalurl, responcecode,finalurl2;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute dismisses it, whether or not the request
			// succeeded.
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				// The endpoint is the two string resources joined together. The admin id pair and
				// START_LIMIT "0" request the first page.
				String adminrequestdesignurl = getString(R.string.services) + getString(R.string.get_request_design);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(Constant_strings.START_LIMIT,
						"0"));
				// This runs off the UI thread. If anything throws, jsonObject stays null and
				// onPostExecute leaves the screen unchanged.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						adminrequestdesignurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (jsonObject!=null) {
					responcecode = jsonObject.getString("response_code");
					// Only "1" counts as rows found. Any other code shows the no_product_found
					// text and builds no adapter.
					if (responcecode.equals("1")) {
						no_product_found.setVisibility(View.GONE);
						data = jsonObject.getJSONArray(Constant_strings.DATA);
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("email_id", c.getString("email_id"));
							map.put("desc", c.getString("description"));
							map.put("created_date", c.getString("created_date"));
							String productimg = c.getString("design_image");

							String projectrealpath = "";
							// A non-blank image name gets a thumbnail URL, for example
							// thumb_img_path + requesteddesignurl_path + "a b.jpg" +
							// "&x=250&y=250&q=100&f=0". A blank name leaves only the folder path.
							if (productimg.trim().length() > 0) {
								projectrealpath = getString(R.string.thumb_img_path) + getString(R.string.requesteddesignurl_path) + productimg + "&x=250&y=250&q=100&f=0";
							} else {
								projectrealpath = getString(R.string.requesteddesignurl_path) + productimg;
							}
							// Spaces become %20, so "a b.jpg" becomes "a%20b.jpg". new URL throws
							// on a malformed string, which ends the loop in the outer catch before
							// the adapter is set.
							URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
							finalurl = url.toString();
							// This is the full-size image path without the thumbnail query.
							// onItemClick passes it to the detail screen, while the FINAL_URL
							// thumbnail is left for the adapter.
							String projectrealpath2 = getString(R.string.requesteddesignurl_path) + productimg;
							URL url2 = new URL(projectrealpath2.replaceAll(" ", "%20"));
							finalurl2 = url2.toString();
							map.put("finalurl2", finalurl2);
							map.put(Constant_strings.FINAL_URL,finalurl);

							requestdesignlist.add(map);
						}
						adminrequesteddesignadapter = new AdminRequestedDesignAdapter(getContext(), requestdesignlist);
						/**
						 * Updating parsed JSON data into ListView
						 **/
						listView.setAdapter(adminrequesteddesignadapter);
						// The click listener is attached only once rows exist, so onItemClick
						// never runs against an empty list from this load.
						listView.setOnItemClickListener(AdminRequestedDesignActivity.this);
					} else {
						no_product_found.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clears the guard that onCreate checked.
			objadminrequestdesignquote = null;
		}
	}

	/******************************
	 *
	 * Function Name : LoadMoreRequestDesign
	 *
	 *****************************/

	public class LoadMoreRequestDesign extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		JSONObject c;
		JSONArray data;
		String jsonstr;

		String finalurl, finalurl2, responcecode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String adminrequestdesignurl = getString(R.string.services) + getString(R.string.get_request_design);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(Constant_strings.START_LIMIT,
						String.valueOf(requestdesignlist.size())));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						adminrequestdesignurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				if (jsonObject!=null) {
					responcecode = jsonObject.getString("response_code");
					// Any other code, such as when no more rows are left, shows the server's
					// "message" text as a toast and appends nothing.
					if (responcecode.equals("1")) {
						// If a row fails to parse, the loop stops there. The rows added before it
						// stay in the list and are still shown by the notify below.
						try {
							data = jsonObject.getJSONArray(Constant_strings.DATA);
							for (int i = 0; i < data.length(); i++) {
								c = data.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("email_id", c.getString("email_id"));
								map.put("desc", c.getString("description"));
								map.put("created_date", c.getString("created_date"));
								String productimg = c.getString("design_image");

								String projectrealpath = "";
								if (productimg.trim().length() > 0) {
									projectrealpath = getString(R.string.thumb_img_path) + getString(R.string.requesteddesignurl_path) + productimg + "&x=250&y=250&q=100&f=0";
								} else {
									projectrealpath = getString(R.string.requesteddesignurl_path) + productimg;
								}
								URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
								finalurl = url.toString();
								String projectrealpath2 = getString(R.string.requesteddesignurl_path) + productimg;
								URL url2 = new URL(projectrealpath2.replaceAll(" ", "%20"));
								finalurl2 = url2.toString();
								map.put("finalurl2", finalurl2);
								map.put(Constant_strings.FINAL_URL,finalurl);
								requestdesignlist.add(map);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						commonfunction.displaytoast(AdminRequestedDesignActivity.this, jsonObject.getString("message"));
					}
					// Scrolls to the last entry the adapter counts, then notifies it so the
					// appended rows are drawn.
					listView.setSelection(adminrequesteddesignadapter.getCount() - 1);
					adminrequesteddesignadapter.notifyDataSetChanged();
					listView.onLoadMoreComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also after a null response or an error above, so the footer never keeps loading.
			listView.onLoadMoreComplete();
			// Clearing the field allows both the next load-more and a pull-to-refresh again.
			objectloadmoredatatask = null;
		}

		// Ends the load-more indicator when the task is cancelled
		@Override
		protected void onCancelled() {
			try {
				listView.onLoadMoreComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/******************************
	 *
	 * Function Name : PullToRefreshDataTask
	 *
	 *****************************/
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		JSONObject c;
		JSONArray data;

		String finalurl,finalurl2, responcecode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String adminrequestdesignurl = getString(R.string.services) + getString(R.string.get_request_design);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(Constant_strings.START_LIMIT,
						"0"));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						adminrequestdesignurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				if (jsonObject!=null) {
					responcecode = jsonObject.getString("response_code");
					if (responcecode.equals("1")) {

						// The list is emptied only after a "1" response, so a failed or
						// empty-handed refresh keeps the old rows on screen.
						requestdesignlist.clear();
						data = jsonObject.getJSONArray(Constant_strings.DATA);
						for (int i = 0; i < data.length(); i++) {
							c = data.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("email_id", c.getString("email_id"));
							map.put("desc", c.getString("description"));
							map.put("created_date", c.getString("created_date"));
							String productimg = c.getString("design_image");
							String projectrealpath = "";
							if (productimg.trim().length() > 0) {
								projectrealpath = getString(R.string.thumb_img_path) + getString(R.string.requesteddesignurl_path) + productimg + "&x=250&y=250&q=100&f=0";
							} else {
								projectrealpath = getString(R.string.requesteddesignurl_path) + productimg;
							}
							URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
							finalurl = url.toString();
							String projectrealpath2 = getString(R.string.requesteddesignurl_path) + productimg;
							URL url2 = new URL(projectrealpath2.replaceAll(" ", "%20"));
							finalurl2 = url2.toString();
							map.put("finalurl2", finalurl2);
							map.put(Constant_strings.FINAL_URL,finalurl);
							requestdesignlist.add(map);
						}
						// Uses the adapter created by the first load and redraws it from the
						// refilled list; when no first load built one, it is built here.
						no_product_found.setVisibility(View.GONE);
						if (adminrequesteddesignadapter == null) {
							adminrequesteddesignadapter = new AdminRequestedDesignAdapter(getContext(), requestdesignlist);
							listView.setAdapter(adminrequesteddesignadapter);
							listView.setOnItemClickListener(AdminRequestedDesignActivity.this);
						}
						adminrequesteddesignadapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					} else {
						listView.onRefreshComplete();
						// For a non-"1" code, the header is closed and the server's message is
						// shown as a long toast.
						Commonfunction.toastLong(getContext(),jsonObject.getString("message"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also after a null response or an error above, so the header never stays refreshing.
			listView.onRefreshComplete();
			// Clears the refresh busy field.
			objectpulltorefresh = null;
		}

		// Ends the refresh indicator when the task is cancelled
		@Override
		protected void onCancelled() {
			try {
				listView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			HashMap<String, String> requestdesignmap = new HashMap<String, String>();
			// The row id, cast to int, is used as the index into requestdesignlist. Each extra is
			// copied from that row's map.
			requestdesignmap = requestdesignlist.get((int) id);
			Intent design_detailIntent = new Intent(getContext(), AdminRequestedDesignDetailActivity.class);
			design_detailIntent.putExtra("email_id",requestdesignmap.get("email_id"));
			design_detailIntent.putExtra("desc",requestdesignmap.get("desc"));
			// The full-size "finalurl2" goes under the FINAL_URL key, which the detail screen
			// downloads and passes on to the zoom screen.
			design_detailIntent.putExtra(Constant_strings.FINAL_URL,requestdesignmap.get("finalurl2"));
			startActivity(design_detailIntent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
