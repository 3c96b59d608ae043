/*
 * Builds the admin's left navigation drawer from a fixed list of labels and turns a tap on a row
 * into navigation. getView draws row 0 as a header showing the stored user name and every other
 * row as a label with an icon chosen by its index. performNavigation records the tapped row as the
 * drawer's active view, then picks an action by matching the row's label text: it starts an admin
 * activity, emails technical support, or logs out and finishes the host activity. For technical
 * support, the nested ContactUsInquiry task fetches the admin's email address from the server and
 * then offers a mail chooser.
 */
package com.raltafen.surattextile.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.surattextile.AdminManageCatalog;
import com.raltafen.surattextile.AdminManageCategory;
import com.raltafen.surattextile.AdminManageProducts;
import com.raltafen.surattextile.AdminManageSubadmin;
import com.raltafen.surattextile.AdminMyprofile;
import com.raltafen.surattextile.AdminOrderInquiry;
import com.raltafen.surattextile.AdminRequestedDesignActivity;
import com.raltafen.surattextile.AdminSendBroadcastMeassage;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.WholesaleActivity;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AdminLeftmenuadapter extends BaseAdapter {
	/**
	 * Order matters: getView picks icons by index and performNavigation matches these exact
	 * strings, so a label or position change must be made in all three places.
	 */
	private ArrayList<String> menuItems = new ArrayList<String>();
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is highlighted until the first tap sets it.
	 */
	private int mActivePosition = -1;
	private MenuDrawer mMenuDrawer;
	UsersessionmanagerPreferences sessionprefrences;
	Commonfunction commonfunction;
	JSONParser jsonParser;

	/**
	 * Any failure during setup is only printed, which can leave later fields such as
	 * commonfunction and jsonParser null.
	 */
	public AdminLeftmenuadapter(Activity mContext, MenuDrawer mDrawer) {
		try {
			context = mContext;
			mInflater = LayoutInflater.from(mContext);
			mMenuDrawer = mDrawer;
			sessionprefrences = new UsersessionmanagerPreferences(
					context.getApplicationContext());

			fillMenu();

			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void fillMenu() {
		try {
			menuItems.add("UserProfile");
			menuItems.add("My Profile");
			menuItems.add("Order Inquiry");
			menuItems.add("Retail");
			menuItems.add("Wholesale");
			menuItems.add("Manage Users");
			menuItems.add("Manage Category");
			menuItems.add("Manage Products");
			menuItems.add("Manage CataLog");
			menuItems.add("Send Broadcast Message");
			menuItems.add("Requested Design Quote");
			menuItems.add("Technical Support");
			menuItems.add("Sign Out");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Declares two view types, but every row comes from the same left_menu layout; visibility
	 * decides whether the header or the label half shows.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Tells the list that some rows may be disabled, so it asks about each row instead of treating
	 * them all as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		View v = convertview;
		if (v == null) {
			v = mInflater.inflate(R.layout.left_menu, parent, false);
		}
		try {

			LinearLayout lila_1 = (LinearLayout) v
					.findViewById(R.id.lila_leftmenu_userprofile);
			LinearLayout lila_4 = (LinearLayout) v
					.findViewById(R.id.lila_leftmenu_categories);
			TextView cat_name = (TextView) v
					.findViewById(R.id.leftmenu_categoryname);
			cat_name.setText(menuItems.get(position));
			// Row 0 is the profile header: its label view is still filled but hidden, and the name
			// comes from the session preferences.
			if (position == 0) {
				lila_1.setVisibility(View.VISIBLE);
				lila_4.setVisibility(View.GONE);

				TextView txtPersonName = (TextView) v
						.findViewById(R.id.leftmenu_displayname);
				txtPersonName.setText(sessionprefrences.getUserName());
				txtPersonName.setTypeface(Commonfunction
						.GetHeaderFontPath(context));
			} else {
				lila_1.setVisibility(View.GONE);
				lila_4.setVisibility(View.VISIBLE);
				ImageView leftmenu_icon = (ImageView) v
						.findViewById(R.id.leftmenu_icon);

				// Icons are chosen by index, for example position 8 gets the manage catalog icon;
				// an index past 12 leaves whatever icon a recycled view last had.
				if (position == 1) {
					leftmenu_icon.setImageResource(R.drawable.icon_user);
				} else if (position == 2) {
					leftmenu_icon.setImageResource(R.drawable.icon_order_inquiry);
				} else if (position == 3) {
					leftmenu_icon.setImageResource(R.drawable.icon_retail);
				} else if (position == 4) {
					leftmenu_icon.setImageResource(R.drawable.icon_wholesal);
				} else if (position == 5) {
					leftmenu_icon.setImageResource(R.drawable.icon_manage_user);
				} else if (position == 6) {
					leftmenu_icon
							.setImageResource(R.drawable.icon_manage_category);
				} else if (position == 7) {
					leftmenu_icon
							.setImageResource(R.drawable.icon_manage_products);
				} else if (position == 8) {
					leftmenu_icon
							.setImageResource(R.drawable.icon_manage_catalog);
				} else if (position == 9) {
					leftmenu_icon
							.setImageResource(R.drawable.icon_send_broadcast);
				} else if (position == 10) {
					leftmenu_icon
							.setImageResource(R.drawable.icon_request_designquote);
				} else if (position == 11) {
					leftmenu_icon
							.setImageResource(R.drawable.icon_technical_support);
				} else if (position == 12) {
					leftmenu_icon.setImageResource(R.drawable.icon_logout);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The tag and the active-row check run on every bind because rows are recycled; the row at
		// mActivePosition is reported to the drawer again so its highlight follows the right view.
		v.setTag(R.id.mdActiveViewPosition, position);
		if (position == mActivePosition) {
			mMenuDrawer.setActiveView(v, position);
		}

		// A fresh listener is set on each bind so that the captured final position matches the row
		// the view now shows.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performNavigation(v, position);
			}
		});

		return v;
	}

	/**
	 * Records the active row before dispatching so that the highlight survives rebinds, and the
	 * drawer is closed at the end whichever branch ran, even if it threw.
	 */
	protected void performNavigation(View view, int position) {
		mActivePosition = position;
		mMenuDrawer.setActiveView(view, position);
		try {
			// Labels are compared case-insensitively, so "Manage CataLog" from fillMenu matches
			// the "Manage Catalog" branch below; "UserProfile" and "Retail" do nothing beyond
			// closing the drawer.
			if (menuItems.get(position).equalsIgnoreCase("UserProfile")) {

			} else if (menuItems.get(position).equalsIgnoreCase("My Profile")) {

				try {

					Intent adminprofileIntent = new Intent(context,
							AdminMyprofile.class);
					adminprofileIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// NEW_TASK is added for each target, together with CLEAR_TOP, so an existing
					// instance of the target is brought forward with the activities above it
					// cleared.
					adminprofileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(adminprofileIntent);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (menuItems.get(position).equalsIgnoreCase("Order Inquiry")) {

				try {

					Intent orderinquiryintent = new Intent(context,
							AdminOrderInquiry.class);
					// setFlags replaces any flags, but on a new Intent it has the same effect as
					// addFlags.
					orderinquiryintent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					orderinquiryintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(orderinquiryintent);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (menuItems.get(position).equalsIgnoreCase("Retail")) {

			} else if (menuItems.get(position).equalsIgnoreCase("Wholesale")) {

				try {

					Intent wholesale_intent = new Intent(context,
							WholesaleActivity.class);
					wholesale_intent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					wholesale_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(wholesale_intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equalsIgnoreCase("Manage Users")) {

				try {
					Intent managesubadminIntent = new Intent(context,
							AdminManageSubadmin.class);
					managesubadminIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					managesubadminIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(managesubadminIntent);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (menuItems.get(position)
					.equalsIgnoreCase("Manage Category")) {
				try {

					Intent managecategoryIntent = new Intent(context,
							AdminManageCategory.class);
					managecategoryIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					managecategoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(managecategoryIntent);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (menuItems.get(position)
					.equalsIgnoreCase("Manage Products")) {

				try {

					Intent manageproductsIntent = new Intent(context,
							AdminManageProducts.class);
					manageproductsIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					manageproductsIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(manageproductsIntent);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (menuItems.get(position)
					.equalsIgnoreCase("Manage Catalog")) {

				try {

					Intent managecatalogIntent = new Intent(context,
							AdminManageCatalog.class);
					managecatalogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					managecatalogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(managecatalogIntent);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (menuItems.get(position).equalsIgnoreCase(
					"Send Broadcast Message")) {
				try {

					Intent sendbroadcastintent = new Intent(context,
							AdminSendBroadcastMeassage.class);
					sendbroadcastintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sendbroadcastintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(sendbroadcastintent);
				} catch (Exception e) {
				}

			} else if (menuItems.get(position).equalsIgnoreCase(
					"Requested Design Quote")) {

				try {
					Intent requestdesignquote = new Intent(context,
							AdminRequestedDesignActivity.class);
					requestdesignquote
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					requestdesignquote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(requestdesignquote);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (menuItems.get(position).equalsIgnoreCase(
					"Technical Support")) {

				try {

					// The request is only started when a connection is reported; otherwise a
					// no-connection toast is shown and nothing is sent.
					boolean internet_connectivity = ConnectionDetector
							.isConnectingToInternet(context);
					if (internet_connectivity) {

						new ContactUsInquiry().execute();
					} else {
						commonfunction.displaytoast(context,
								context.getString(R.string.no_internet_connection));
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (menuItems.get(position).equalsIgnoreCase("Sign Out")) {
				try {
					// Clears the session first, then finishes the host activity so the admin
					// screens close.
					sessionprefrences.logoutUser();
					context.finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		mMenuDrawer.closeMenu();

	}

	/**
	 * Runs the support lookup off the UI thread: onPreExecute shows a blocking progress dialog,
	 * doInBackground fills jsonObject, and onPostExecute reads it after the dialog is dismissed.
	 */
	public class ContactUsInquiry extends AsyncTask<Void, Void, Void> {
		String response_code;

		ProgressDialog dialog;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled by the user, so it stays up until onPostExecute
			// dismisses it.
			dialog = ProgressDialog.show(context, "",
					context.getString(R.string.progress_message), false);

		}

		@Override
		protected Void doInBackground(Void... args) {

			try {

				// The endpoint URL is the services base string followed by the get_admin_detail
				// path, both from resources, and it is posted with an empty parameter list.
				String contactusurl = context
						.getString(R.string.services)
						+ context.getString(R.string.get_admin_detail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				jsonObject = jsonParser
						.makeHttpRequestReturnJsonObject(contactusurl, "POST",
								params);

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

				// A null object means the request failed or returned nothing parsable, which is
				// reported as a slow connection.
				if (jsonObject != null) {
					response_code = jsonObject
							.getString("response_code");
					// Only a response_code of "1" opens mail; any other code does nothing. A
					// missing key throws JSONException, which the catch below absorbs.
					if (response_code.equals("1")) {
						String admin_email = jsonObject
								.getString("admin_email");
						String Subject = "Technical Support Inquiry - "
								+ context.getString(R.string.app_name);

						// Builds a plain-text send intent addressed to the returned admin email,
						// with a subject such as "Technical Support Inquiry - " followed by the
						// app name, and lets the user pick the mail app through a chooser.
						Intent emailintent = new Intent(
								android.content.Intent.ACTION_SEND);
						emailintent.setType("text/plain");
						emailintent.putExtra(
								android.content.Intent.EXTRA_EMAIL,
								new String[] { admin_email });
						emailintent.putExtra(
								android.content.Intent.EXTRA_SUBJECT, Subject);
						emailintent.putExtra(
								android.content.Intent.EXTRA_TEXT, "");
						context.startActivity(Intent.createChooser(emailintent,
								"Choose you app to give suggestion"));

					}
				} else {
					commonfunction.displaytoast(context,
							context.getString(R.string.internet_slow));

				}

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

	}

}
