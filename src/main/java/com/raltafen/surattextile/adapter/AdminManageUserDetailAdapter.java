/*
 * Renders one row per registered device of a user from a list of string maps, and lets an admin
 * switch each device's access on or off. Tapping a row's toggle opens a confirm dialog. Confirming
 * checks connectivity, updates the row's views and its map entry at once, then starts
 * AllowUnallowAccessUrl to post the change. That task shows the server's message and, unless the
 * response code is "1", flips the map entry back and refreshes the list. The dialog, its buttons
 * and its message view are fields shared by every row, so they always refer to the dialog opened
 * most recently.
 */
package com.raltafen.surattextile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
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

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AdminManageUserDetailAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * Backing rows. Each map needs the keys device_id, reason, allow_access and device_type, and
	 * the tap handlers also read user_id and record_id. The adapter writes allow_access back into
	 * these same maps, so the caller's list sees every change.
	 */
	ArrayList<HashMap<String, String>> devicesdetaillist;
	/**
	 * Holds the map of the row bound last in getView; the tap handlers read the list by position
	 * instead of using this field.
	 */
	HashMap<String, String> deviceuserdetailmap = new HashMap<String, String>();
	Boolean flag = false;
	private TextView responce_msg;
	Button yes, no;
	/**
	 * The confirm dialog opened last from any row; onPostExecute dismisses whichever dialog this
	 * field holds when a request ends.
	 */
	Dialog dialog;

	public AdminManageUserDetailAdapter(Context context,
			ArrayList<HashMap<String, String>> devicesdetaillist) {
		super();
		this.context = context;
		this.devicesdetaillist = devicesdetaillist;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return devicesdetaillist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so each row's
		// listeners capture that call's own holder and position.
		View v = inflater.inflate(R.layout.item_admin_subadmindetail_devices,
				null);
		Viewholder mHolder = new Viewholder();
		mHolder.text_reason = (TextView) v.findViewById(R.id.text_reason);
		mHolder.text_date = (TextView) v.findViewById(R.id.text_date);
		mHolder.img_allow_notallowed = (ImageView) v
				.findViewById(R.id.img_allow_notallowed);
		mHolder.img_android_apple = (ImageView) v
				.findViewById(R.id.img_android_apple);
		mHolder.edit_deviceid = (EditText) v.findViewById(R.id.edit_deviceid);
		mHolder.edit_reason = (EditText) v.findViewById(R.id.edit_reason);
		mHolder.edit_date = (EditText) v.findViewById(R.id.edit_date);
		mHolder.toggle_allow = (ImageView) v.findViewById(R.id.toggle_allow);
		mHolder.toggle_unallow = (ImageView) v.findViewById(R.id.toggle_unallow);

		v.setTag(mHolder);

		deviceuserdetailmap = devicesdetaillist.get(position);
		// A reason holding the literal text "null" marks a device with no submitted reason, so its
		// reason and date fields are hidden.
		if (deviceuserdetailmap.get("reason").equals("null")) {

			mHolder.edit_deviceid.setText(deviceuserdetailmap.get("device_id"));
			mHolder.edit_reason.setVisibility(View.GONE);
			mHolder.edit_date.setVisibility(View.GONE);
			mHolder.text_reason.setVisibility(View.GONE);
			mHolder.text_date.setVisibility(View.GONE);

			// In this branch only "1" counts as allowed, giving a green dot and the unallow
			// toggle; any other value shows red and the allow toggle.
			if (deviceuserdetailmap.get("allow_access").equals("1")) {
				mHolder.img_allow_notallowed.setImageResource(R.drawable.circle_green);
				mHolder.toggle_allow.setVisibility(View.GONE);
				mHolder.toggle_unallow.setVisibility(View.VISIBLE);
			} else {
				mHolder.img_allow_notallowed.setImageResource(R.drawable.circle_red);
				mHolder.toggle_unallow.setVisibility(View.GONE);
				mHolder.toggle_allow.setVisibility(View.VISIBLE);
			}
			// Any device_type other than "android" gets the iOS icon.
			if (deviceuserdetailmap.get("device_type").equals("android")) {
				mHolder.img_android_apple
						.setImageResource(R.drawable.android1);
			} else {
				mHolder.img_android_apple
						.setImageResource(R.drawable.icon_ios);
			}
		} else {
			mHolder.edit_deviceid.setText(deviceuserdetailmap.get("device_id"));
			mHolder.edit_reason.setText(deviceuserdetailmap.get("reason"));
			mHolder.edit_date.setText(deviceuserdetailmap
					.get("reason_submitted_date"));
			// In this branch only "0" counts as refused; any other value shows green and the
			// unallow toggle.
			if (deviceuserdetailmap.get("allow_access").equals("0")) {
				mHolder.img_allow_notallowed
						.setImageResource(R.drawable.circle_red);
				mHolder.toggle_unallow.setVisibility(View.GONE);
				mHolder.toggle_allow.setVisibility(View.VISIBLE);
			} else {
				mHolder.img_allow_notallowed
						.setImageResource(R.drawable.circle_green);
				mHolder.toggle_allow.setVisibility(View.GONE);
				mHolder.toggle_unallow.setVisibility(View.VISIBLE);
			}
			if (deviceuserdetailmap.get("device_type").equals("android")) {
				mHolder.img_android_apple
						.setImageResource(R.drawable.android1);
			} else {
				mHolder.img_android_apple
						.setImageResource(R.drawable.icon_ios);
			}
		}

		mHolder.edit_deviceid.setTypeface(Commonfunction.RobotoLight(context));

		// Unallow path: the admin confirms in a dialog, then allow_access "0" is sent.
		mHolder.toggle_unallow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is sized to full width with wrapped height, and its window background
				// is made transparent so the layout's own shape shows.
				dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_ios);
				Window w = dialog.getWindow();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(w.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				w.setAttributes(lp);
				dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				responce_msg = (TextView) dialog.findViewById(R.id.text_msg);
				String msg = "Are you sure You Want to Unallow access ?";
				responce_msg.setText(msg);
				yes = (Button) dialog.findViewById(R.id.btn_yes);
				no = (Button) dialog.findViewById(R.id.btn_no);
				yes.setVisibility(View.VISIBLE);
				no.setVisibility(View.VISIBLE);
				dialog.show();

				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Values are read from the list by the captured position at tap time, not
						// from the row bound last.
						String userid = devicesdetaillist.get(position).get(
								"user_id");
						String record_id = devicesdetaillist.get(position).get(
								"record_id");
						String device_type = devicesdetaillist.get(position)
								.get("device_type");
						String allow_access = "0";
						// Without a connection nothing changes, and the dialog stays open behind
						// the alert.
						if (ConnectionDetector.isConnectingToInternet(context)) {
							// The row and its map are updated before the request ends;
							// onPostExecute sets the map back if the server does not answer with
							// code "1".
							mHolder.toggle_allow.setVisibility(View.VISIBLE);
							mHolder.toggle_unallow.setVisibility(View.GONE);
							mHolder.img_allow_notallowed
									.setImageResource(R.drawable.circle_red);
							devicesdetaillist.get(position).put("allow_access", allow_access);
							new AllowUnallowAccessUrl(userid, record_id,
									device_type, allow_access).execute();
							dialog.dismiss();
						} else {
							Commonfunction.displaydialogalert(context,
									context.getString(R.string.no_internet_connection));
						}

					}
				});

				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

			}
		});

		// The allow path mirrors the unallow one with allow_access "1", except that the dialog is
		// dismissed before the task starts.
		mHolder.toggle_allow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_ios);
				Window w = dialog.getWindow();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(w.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				w.setAttributes(lp);
				dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				responce_msg = (TextView) dialog.findViewById(R.id.text_msg);
				String msg = "Are you sure You Want to Allow access ?";
				responce_msg.setText(msg);
				yes = (Button) dialog.findViewById(R.id.btn_yes);
				no = (Button) dialog.findViewById(R.id.btn_no);
				yes.setVisibility(View.VISIBLE);
				no.setVisibility(View.VISIBLE);
				dialog.show();

				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String userid = devicesdetaillist.get(position).get(
								"user_id");
						String record_id = devicesdetaillist.get(position).get(
								"record_id");
						String device_type = devicesdetaillist.get(position)
								.get("device_type");
						String allow_access = "1";

						if (ConnectionDetector.isConnectingToInternet(context)) {
							mHolder.toggle_allow.setVisibility(View.GONE);
							mHolder.toggle_unallow.setVisibility(View.VISIBLE);
							mHolder.img_allow_notallowed
									.setImageResource(R.drawable.circle_green);
							devicesdetaillist.get(position).put("allow_access", allow_access);
							dialog.dismiss();
							new AllowUnallowAccessUrl(userid, record_id,
									device_type, allow_access).execute();
						} else {
							Commonfunction.displaydialogalert(context,
									context.getString(R.string.no_internet_connection));
						}

					}
				});

				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
			}
		});
		return v;
	}

	public class Viewholder {
		private TextView text_reason, text_date;
		private ImageView img_allow_notallowed, img_android_apple,
				toggle_allow, toggle_unallow;
		private EditText edit_deviceid, edit_reason, edit_date;
	}

	/**
	 * Posts one access change off the UI thread, then reports the result on the UI thread.
	 */
	public class AllowUnallowAccessUrl extends AsyncTask<Void, Void, Void> {

		JSONParser jsonParser = new JSONParser();
		Commonfunction commonfunction = new Commonfunction();
		JSONObject jsonObject;
		String user_id, record_id, device_type, response_code, allow_access;

		public AllowUnallowAccessUrl(String userid, String record_id,
				String device_type, String allow_access) {
			super();
			this.user_id = userid;
			this.record_id = record_id;
			this.device_type = device_type;
			this.allow_access = allow_access;
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				// The endpoint is two string resources joined together; the admin id parameter's
				// name and value also come from resources.
				String allowacessurl = context.getString(R.string.services)
						+ context.getString(R.string.allow_access);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(context
						.getString(R.string.admin_id), context
						.getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("record_id", record_id));
				params.add(new BasicNameValuePair("device_type", device_type));
				params.add(new BasicNameValuePair("allow_access", allow_access));

				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						allowacessurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {
				// Dismisses the shared dialog field, which may already be dismissed or may belong
				// to a later tap.
				dialog.dismiss();
				if (jsonObject == null) {
					commonfunction.displaytoast(context, "Not Getting Data");
				} else {
					// Both codes show the server's message the same way; the code only decides
					// whether the revert below runs.
					response_code = jsonObject.getString("response_code");
					if (response_code.equals("1")) {
						Commonfunction.displaydialogalert(context,
								jsonObject.getString("message"));
					} else {
						Commonfunction.displaydialogalert(context,
								jsonObject.getString("message"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A request that failed or was refused changed nothing, so the device's row goes back.
			if (!"1".equals(response_code)) {
				// Example: allowing a device sends "1". If jsonObject came back null,
				// response_code stays null, so "1".equals fails and every map with that record_id
				// is set back to "0".
				for (HashMap<String, String> device : devicesdetaillist) {
					if (record_id.equals(device.get("record_id"))) {
						device.put("allow_access", allow_access.equals("1") ? "0" : "1");
					}
				}
				// Redraws all rows so the reverted maps show, since getView rebuilds each row from
				// its map.
				notifyDataSetChanged();
			}
		}
	}
}
