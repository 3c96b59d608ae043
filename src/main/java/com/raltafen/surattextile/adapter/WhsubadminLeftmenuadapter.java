/*
 * Builds the left navigation drawer list: thirteen fixed labels are filled once in the
 * constructor, and getView draws row 0 as a header with the session user's name and every other
 * row as a label with an icon. A click on any row calls performNavigation. It records the active
 * position, highlights the row in the MenuDrawer and matches the row's label text to start a
 * screen, run the contact lookup or log out, then closes the drawer. The Contact Us path runs the
 * inner AsyncTask, which posts to a service URL off the UI thread and, on response code "1", opens
 * an email chooser addressed to the returned admin email. Labels must stay in step with both
 * methods, since icons are picked by index and actions by label text.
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

import com.raltafen.surattextile.AllProductWithCategoryActivity;
import com.raltafen.surattextile.FavouriteCatalogs;
import com.raltafen.surattextile.FavouriteProducts;
import com.raltafen.surattextile.MycartActivity2;
import com.raltafen.surattextile.MyorderInquiry;
import com.raltafen.surattextile.MyprofileActivity;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.RequestDesinQuote;
import com.raltafen.surattextile.SuggestionBugActivity;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WhsubadminLeftmenuadapter extends BaseAdapter {

	/**
	 * Order matters: getView picks icons by index in this list, while performNavigation picks
	 * actions by the label text at that index.
	 */
	private ArrayList<String> menuItems = new ArrayList<String>();
	/**
	 * -1 means no row is active yet; it is set on click and read in getView to mark the active row
	 * again when its view is rebound.
	 */
	private int mActivePosition = -1;
	private Activity context;
	private LayoutInflater mInflater;
	private MenuDrawer mMenuDrawer;

	// Sessionmanagement
	UsersessionmanagerPreferences sessionprefrences;
	
	Commonfunction commonfunction;
	JSONParser jsonParser;
	DatabaseHandler db;

	public WhsubadminLeftmenuadapter(Activity context, MenuDrawer mMenuDrawer) {
		// If any step throws, the exception is printed and the fields assigned after it stay null.
		try {
		
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mMenuDrawer = mMenuDrawer;
		//Sessionmanagement
		sessionprefrences = new UsersessionmanagerPreferences(context.getApplicationContext());
		
		fillMenu();
		
		commonfunction = new Commonfunction();
		jsonParser = new JSONParser();
		db = new DatabaseHandler(context);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends on every call, so a second call would add each label twice; the constructor calls it
	 * once, giving thirteen entries.
	 */
	private void fillMenu() {
		try {
			
		// Index 0 is the header row; it matches no branch in performNavigation, so clicking it
		// only highlights it and closes the drawer.
		menuItems.add("UserProfile");
		menuItems.add("My Profile");
		menuItems.add("Retail");
		menuItems.add("WholeSale");
		menuItems.add("My Order Inquiry");
		menuItems.add("Request Design Quote");
		menuItems.add("My Cart");
		menuItems.add("Wishlist-Retail");
		menuItems.add("Wishlist-Wholesale");
		menuItems.add("Drop a Suggestion");
		menuItems.add("Report a Bug");
		menuItems.add("Contact Us");
		menuItems.add("Logout");
		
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
	 * getItemViewType is not overridden, so BaseAdapter reports type 0 for every row; both looks
	 * come from one layout whose sections are shown or hidden per row.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Rows do not rely on the list's item click; each row gets its own click listener in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row inflates the same layout, so any recycled view fits, and visibility, text and
		// icon are set again on each call.
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.subadmin_left_menu, parent, false);
		}
		try {
			
			LinearLayout layoutUserProfile = (LinearLayout) v.findViewById(R.id.lila_leftmenu_userprofile);
			LinearLayout layoutCategories = (LinearLayout) v.findViewById(R.id.lila_leftmenu_categories);

			//Category name
			TextView cat_name = (TextView) v.findViewById(R.id.leftmenu_categoryname);
			cat_name.setText(menuItems.get(position));

			// The header row hides the category section and shows the session user name in the
			// header font.
			if (position == 0) {
				layoutUserProfile.setVisibility(View.VISIBLE);
				layoutCategories.setVisibility(View.GONE);
				TextView txtPersonName = (TextView) v.findViewById(R.id.leftmenu_displayname);
				txtPersonName.setText(sessionprefrences.getUserName());
				txtPersonName.setTypeface(Commonfunction.GetHeaderFontPath(context));
			} else {
				layoutUserProfile.setVisibility(View.GONE);
				layoutCategories.setVisibility(View.VISIBLE);

				ImageView leftmenu_icon = (ImageView) v.findViewById(R.id.leftmenu_icon);

				// Icons follow the fillMenu order for indices 1 to 12; a row at index 13 or later
				// would keep whatever icon its recycled view last held.
				if (position == 1) {
					leftmenu_icon.setImageResource(R.drawable.icon_user);
				} else if (position == 2) {
					leftmenu_icon.setImageResource(R.drawable.icon_retail);
				} else if (position == 3) {
					leftmenu_icon.setImageResource(R.drawable.icon_wholesal);
				} else if (position == 4) {
					leftmenu_icon.setImageResource(R.drawable.icon_order_inquiry);
				} else if (position == 5) {
					leftmenu_icon.setImageResource(R.drawable.icon_request_designquote);
				} else if (position == 6) {
					leftmenu_icon.setImageResource(R.drawable.icon_cart);
				} else if (position == 7) {
					leftmenu_icon.setImageResource(R.drawable.icon_wishlist_retail);
				} else if (position == 8) {
					leftmenu_icon.setImageResource(R.drawable.icon_wishlist_wholesaller);
				} else if (position == 9) {
					leftmenu_icon.setImageResource(R.drawable.icon_suggestion);
				} else if (position == 10) {
					leftmenu_icon.setImageResource(R.drawable.icon_bug);
				} else if (position == 11) {
					leftmenu_icon.setImageResource(R.drawable.icon_contact_us);
				} else if (position == 12) {
					leftmenu_icon.setImageResource(R.drawable.icon_logout);
				}

			}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		
		// Position tag used by MenuDrawer to track the active view
		v.setTag(R.id.mdActiveViewPosition, position);

		// After scrolling, a recycled view that lands back on the clicked position is marked
		// active again in the drawer.
		if (position == mActivePosition) {
			mMenuDrawer.setActiveView(v, position);
		}

		// Each bind sets a new listener that captures this row's final position, replacing the one
		// a recycled view carried.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performNavigation(v, position);
				
			}
		});

		return v;
	}

	/**
	 * The active position is stored before dispatch, so the highlight stays set even when the
	 * chosen branch fails.
	 */
	protected void performNavigation(View view, int position) {
		mActivePosition = position;
		mMenuDrawer.setActiveView(view, position);

		try {

			// Labels are compared case-insensitively against the fillMenu strings, so renaming a
			// label there without changing it here leaves that row with no action.
			if (menuItems.get(position).equalsIgnoreCase("My Profile")) {
				try {
					Intent myprofileIntent = new Intent(context, MyprofileActivity.class);
					context.startActivity(myprofileIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Retail")) {
				Intent retail_intent = new Intent(context,
						AllProductWithCategoryActivity.class);
				// CLEAR_TOP brings an existing instance of the target forward and removes
				// activities above it; NEW_TASK is added on this and most other screen starts.
				retail_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				retail_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(retail_intent);
			} else if (menuItems.get(position).equalsIgnoreCase("WholeSale")) {
				// No action for wholesale
			} else if (menuItems.get(position).equalsIgnoreCase("My Order Inquiry")){
				Intent myorderinquiryIntent = new Intent(context,
						MyorderInquiry.class);
				myorderinquiryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				myorderinquiryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myorderinquiryIntent);
			} else if (menuItems.get(position).equalsIgnoreCase("Request Design Quote")){
				try {
					Intent requestdesignquote = new Intent(context,
							RequestDesinQuote.class);
					requestdesignquote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					requestdesignquote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(requestdesignquote);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("My Cart")){

				try {
					Intent mycartinIntent = new Intent(context,
							MycartActivity2.class);
					mycartinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					mycartinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The cart screen is always opened with the string extra "mycartid" set to
					// "1".
					mycartinIntent.putExtra("mycartid", "1");
					context.startActivity(mycartinIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Wishlist-Retail")){
				
				try {
					
					Intent intent = new Intent(context,FavouriteProducts.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (menuItems.get(position).equalsIgnoreCase("Wishlist-Wholesale")){
				
				try {
					
					Intent intent = new Intent(context,FavouriteCatalogs.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equalsIgnoreCase("Drop a Suggestion")){
				
				try {
					
					Intent intent = new Intent(context,SuggestionBugActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Suggestion and bug report open the same activity; the "is_bug" extra, "0"
					// here and "1" below, is all that tells them apart.
					intent.putExtra("is_bug", "0");
					context.startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (menuItems.get(position).equalsIgnoreCase("Report a Bug")) {
				
				try {
					
					Intent intent = new Intent(context,SuggestionBugActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("is_bug", "1");
					context.startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (menuItems.get(position).equalsIgnoreCase("Contact Us")){
				
				try {
					
					// The network lookup runs only when a connection is detected; otherwise a
					// no-internet toast is shown and no task starts.
					if (ConnectionDetector.isConnectingToInternet(context)) {
						
						new ContactUsInquiry().execute();
						
					} else {
						commonfunction.displaytoast(context,context.getString(R.string.no_internet_connection));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (menuItems.get(position).equalsIgnoreCase("Logout")){
				try {
					
					// Logout clears the stored catalogs, then the session, then finishes the
					// hosting activity, so the drawer's activity ends after the user's data is
					// removed.
					db.deleteAllCatalog();
					sessionprefrences.logoutUser();
					context.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after every branch, including ones whose exception was caught above, so the drawer
		// always closes after a click.
		mMenuDrawer.closeMenu();
	}
	
	/**
	 * Lifecycle: the progress dialog opens on the UI thread, the HTTP call runs in the background,
	 * and the result is handled back on the UI thread.
	 */
	public class ContactUsInquiry extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		ProgressDialog dialog;
		String response_code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(context, "",
					context.getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			// The endpoint is two string resources joined, and the only POST parameter is an admin
			// id name and value, both also from resources.
			String contactusurl = context.getString(R.string.services)
					+ context.getString(R.string.get_admin_detail);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));

			// A null result is the signal onPostExecute uses to show the slow-internet toast.
			jsonObject = jsonParser
					.makeHttpRequestReturnJsonObject(contactusurl, "POST",
							params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog is dismissed before the result is examined, so it closes even when
			// parsing throws.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (jsonObject != null) {

					response_code = jsonObject.getString("response_code");

					// Only response code "1" leads to an email; any other code ends silently, and
					// a missing key throws a JSONException that is caught and printed.
					if (response_code.equals("1")) {

						String admin_email = jsonObject
								.getString("admin_email");

						String Subject = "Inquiry From "
								+ context.getString(R.string.app_name);
						String body = "Contact "
								+ context.getString(R.string.app_name) + " On:"
								+ "\n"
								+ context.getString(R.string.contactus_number);

						// ACTION_SEND with type text/plain fills recipient, subject and body, and
						// the chooser lets the user pick which app sends it.
						Intent emailintent = new Intent(Intent.ACTION_SEND);
						emailintent.setType("text/plain");
						emailintent.putExtra(Intent.EXTRA_EMAIL,
								new String[] { admin_email });
						emailintent.putExtra(Intent.EXTRA_SUBJECT, Subject);
						emailintent.putExtra(Intent.EXTRA_TEXT, body);
						context.startActivity(Intent.createChooser(emailintent,
								"Choose you app to give suggestion"));

					}

				} else {
					commonfunction.displaytoast(context,context.getString(R.string.internet_slow));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
