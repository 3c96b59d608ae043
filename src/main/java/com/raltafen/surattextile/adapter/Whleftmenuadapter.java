/*
 * Fills a MenuDrawer side menu with a fixed list of thirteen labels and turns each tap into
 * navigation, sharing, a store link or a contact email. The constructor builds the label list
 * once. getView uses each row's position to choose between a profile header and an icon row, and
 * attaches a click listener that calls performNavigation. performNavigation matches the tapped
 * label case-insensitively, starts the matching intent and then closes the drawer. For Contact Us
 * it runs ContactUsInquiry, which fetches an admin email address in the background and then opens
 * an email chooser on the UI thread.
 */
package com.raltafen.surattextile.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.surattextile.AboutUsActivity;
import com.raltafen.surattextile.AdminHomeScreen;
import com.raltafen.surattextile.AllProductWithCategoryActivity;
import com.raltafen.surattextile.DashboardActivity;
import com.raltafen.surattextile.FavouriteCatalogs;
import com.raltafen.surattextile.FavouriteProducts;
import com.raltafen.surattextile.GetYourApp;
import com.raltafen.surattextile.Loginactivity;
import com.raltafen.surattextile.MoreApps;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.RequestDesinQuote;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Adapter for the drawer list; the row labels in menuItems also serve as the keys that
 * performNavigation dispatches on.
 */
public class Whleftmenuadapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	private ArrayList<String> menuItems = new ArrayList<String>();
	private MenuDrawer mMenuDrawer;

	/**
	 * These hold only the views of the most recently bound row, because getView reassigns them on
	 * every call.
	 */
	ImageView leftmenu_icon;
	LinearLayout lila_4;
	TextView cat_name;
	UsersessionmanagerPreferences sessionPreferences;
	JSONParser jsonParser;
	Commonfunction commonfunction;
	/**
	 * fillMenu runs before commonfunction and jsonParser are created. If any step throws, the
	 * error is only printed and the adapter can be left without its parser or helper.
	 */
	public Whleftmenuadapter(Activity context, MenuDrawer mMenuDrawer) {
		try {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.mMenuDrawer = mMenuDrawer;
			fillMenu();
			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order is significant: getView ties the profile header to index 0 and each icon to indexes 1
	 * to 12, so inserting or reordering entries shifts the icons. Renaming an entry also breaks
	 * its branch in performNavigation, which compares label text; for example "WholeSale" is
	 * matched there by equalsIgnoreCase("Wholesale").
	 */
	private void fillMenu() {
		try {
			menuItems.add("UserProfile");
			menuItems.add("Login");
			menuItems.add("Request Design Quote");
			menuItems.add("Retail");
			menuItems.add("WholeSale");
			menuItems.add("Wishlist-Retail");
			menuItems.add("Wishlist-Wholesale");
			menuItems.add("Invite Friends");
			menuItems.add("Rate Us");
			menuItems.add("Contact Us");
			menuItems.add("About Us");
			menuItems.add("Get your Own Fashion App");
			menuItems.add("More Apps");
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

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * -1 means no row has been tapped yet; performNavigation updates it so rebound rows can be
	 * marked active again.
	 */
	private int mActivePosition = -1;

	/**
	 * One layout holds both a profile header section and an icon row section, and only one of them
	 * is shown. For example, position 3 hides lila_1, shows lila_4, sets the label "Retail" and
	 * uses icon_retail.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses a recycled row when the list supplies one, so every visibility and icon choice
		// below must be set explicitly each time.
		if (v == null) {
			// Passes parent with attachToRoot false so the row gets the list's layout params
			// without being added to the list here.
			v = mInflater.inflate(R.layout.left_menu, parent, false);
		}
		try {
			LinearLayout lila_1 = v.findViewById(R.id.lila_leftmenu_userprofile);                       // UserProfile
			lila_4 = v.findViewById(R.id.lila_leftmenu_categories);

			cat_name = v.findViewById(R.id.leftmenu_categoryname);
			TextView leftmenu_displayname = v.findViewById(R.id.leftmenu_displayname);

			leftmenu_displayname.setTypeface(Commonfunction.GetHeaderFontPath(context));
			// The label is set even for position 0, whose label section is hidden.
			cat_name.setText(menuItems.get(position));
			if (position == 0) {
				lila_1.setVisibility(View.VISIBLE);
				lila_4.setVisibility(View.GONE);
			} else {
				lila_1.setVisibility(View.GONE);
				lila_4.setVisibility(View.VISIBLE);
				leftmenu_icon = v.findViewById(R.id.leftmenu_icon);
				if (position == 1) {
					leftmenu_icon.setImageResource(R.drawable.icon_user);
				} else if (position == 2) {
					leftmenu_icon.setImageResource(R.drawable.icon_request_designquote);
				} else if (position == 3) {
					leftmenu_icon.setImageResource(R.drawable.icon_retail);
				} else if (position == 4) {
					leftmenu_icon.setImageResource(R.drawable.icon_wholesal);
				} else if (position == 5) {
					leftmenu_icon.setImageResource(R.drawable.icon_wishlist_retail);
				} else if (position == 6) {
					leftmenu_icon.setImageResource(R.drawable.icon_wishlist_wholesaller);
				} else if (position == 7) {
					leftmenu_icon.setImageResource(R.drawable.icon_invite_us);
				} else if (position == 8) {
					leftmenu_icon.setImageResource(R.drawable.icon_rate_us);
				} else if (position == 9) {
					leftmenu_icon.setImageResource(R.drawable.icon_contact_us);
				} else if (position == 10) {
					leftmenu_icon.setImageResource(R.drawable.icon_about_us);
				} else if (position == 11) {
					leftmenu_icon.setImageResource(R.drawable.icon_get_own_app);
				} else if (position == 12) {
					leftmenu_icon.setImageResource(R.drawable.icon_more_apps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tags the row with its position under the id MenuDrawer uses for its active view; if this
		// recycled row now shows the active position, setActiveView marks it again.
		v.setTag(R.id.mdActiveViewPosition, position);
		if (position == mActivePosition) {
			mMenuDrawer.setActiveView(v, position);
		}

		// A new listener is set on every bind and captures the current position, so a recycled
		// view never keeps an old row's action.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performNavigation(v, position);
			}
		});

		return v;
	}

	/**
	 * Marks the tapped row active, runs the branch whose label matches, and closes the drawer
	 * last. Every branch catches its own exceptions, so closeMenu runs even when starting an
	 * activity fails.
	 */
	protected void performNavigation(View view, int position) {
		mActivePosition = position;
		mMenuDrawer.setActiveView(view, position);

		try {
			// When the user is logged in with user type "1", AdminHomeScreen opens; any other
			// logged-in user gets AllProductWithCategoryActivity. Both of those paths finish the
			// current activity. A user who is not logged in gets Loginactivity with a loginid
			// extra, and the current activity stays open.
			if (menuItems.get(position).equalsIgnoreCase("Login")) {
				try {

					sessionPreferences = new UsersessionmanagerPreferences(context);
					if (sessionPreferences.getUserLogin() == true) {
						String userType = sessionPreferences.getUserType();
						 /*For Display Admin  Home Page */
						try {
							// A null userType throws here, and the catch below falls back to the
							// login screen and finishes the current activity.
							if (userType.equals("1")) {

								Intent Loginintent = new Intent(this.context, AdminHomeScreen.class);
								// CLEAR_TOP removes any activities above an existing instance of
								// the target; NEW_TASK is set on every navigation intent in this
								// method.
								Loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.context.startActivity(Loginintent);
								context.finish();
							} else {

								//Display  User Home page
								Intent Loginintent = new Intent(this.context, AllProductWithCategoryActivity.class);
								Loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.context.startActivity(Loginintent);
								context.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Intent Loginintent = new Intent(this.context, Loginactivity.class);
							Loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							this.context.startActivity(Loginintent);
							context.finish();
						}


					} else {
						//Display Login page
						Intent Loginintent = new Intent(this.context, Loginactivity.class);
						Loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Loginintent.putExtra("loginid", "2");
						this.context.startActivity(Loginintent);
					}


				} catch (Exception e) {
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Request Design Quote")) {
				try {
					Intent request_design_quoteIntent = new Intent(this.context, RequestDesinQuote.class);
					request_design_quoteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					request_design_quoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(request_design_quoteIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Retail")) {
				try {
					Intent retail_Intent = new Intent(this.context, DashboardActivity.class);
					retail_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					retail_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(retail_Intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Wholesale")) {
				// Wholesale has no target screen; only the menu is closed
			} else if (menuItems.get(position).equalsIgnoreCase("Wishlist-Retail")) {

				try {
					Intent intent = new Intent(this.context, FavouriteProducts.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Wishlist-Wholesale")) {

				try {
					Intent intent = new Intent(this.context, FavouriteCatalogs.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equalsIgnoreCase("Invite Friends")) {
				try {
					// Builds the share text from the app name and a store link made from the
					// package name, then offers it through a system chooser.
					String Subject = "Let's try " + context.getString(R.string.app_name) + "  -   Hi friends,"
							+ "I would like to invite you to try " + context.getString(R.string.app_name) + ".\n"
							+ "Thanks - Download " + context.getString(R.string.app_name) + " From: "
							+ "https://play.google.com/store/apps/details?id="
							+ context.getPackageName() + " "
							+ context.getString(R.string.app_name) + "\n" + "By Example Studio";


					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, Subject);
					context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));


				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Rate us")) {
				try {
					try {

						// Tries the store app's market scheme first; if no activity handles it,
						// the ActivityNotFoundException leads to the web store URL instead.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));

					} catch (ActivityNotFoundException anfe) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Contact Us")) {
				try {

					// Checks connectivity before starting the request; without a connection only a
					// toast is shown.
					if (ConnectionDetector.isConnectingToInternet(context)) {
						// A new task instance is created on each tap because an AsyncTask instance
						// can be executed only once.
						new ContactUsInquiry().execute();
					} else {
						commonfunction.displaytoast(context, context.getString(R.string.no_internet_connection));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("About Us")) {

				try {
					Intent intent = new Intent(this.context, AboutUsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("Get your Own Fashion App")) {
				try {
					Intent intent = new Intent(this.context, GetYourApp.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equalsIgnoreCase("More Apps")) {
				try {
					Intent intent = new Intent(this.context, MoreApps.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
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
	 * Shows a progress dialog, posts the admin id to the admin-detail service off the UI thread,
	 * then builds the email intent from the reply on the UI thread.
	 */
	public class ContactUsInquiry extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog dialog;
		String response_code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts; onPostExecute dismisses it.
			dialog = ProgressDialog.show(context, "", context.getString(
					R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The endpoint is the services base string followed by the get_admin_detail path;
				// both come from string resources.
				String contactusurl = context.getString(R.string.services) + context.getString(R.string.get_admin_detail);
				List<NameValuePair> ContactUspairs = new ArrayList<NameValuePair>();
				ContactUspairs.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
				// If the request throws, jsonObject stays null, and onPostExecute reports that
				// case as a slow connection.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(contactusurl, "POST", ContactUspairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the dialog before parsing so it closes even if reading the reply throws.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (jsonObject != null) {
					response_code =  jsonObject.getString("response_code");
					// Only a response_code of "1" opens the email chooser; any other code does
					// nothing visible.
					if (response_code.equals("1")) {
						String admin_email = jsonObject.getString("admin_email");
						String Subject = "Inquiry From " + context.getString(R.string.app_name);
						String body = "Contact " + context.getString(R.string.app_name) + " On:\n" + context.getString(R.string.contactus_number);
						//------------- Send Email------------------
						Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
						emailintent.setType("text/plain");
						// EXTRA_EMAIL takes an array of addresses, so the single admin address is
						// wrapped in one.
						emailintent.putExtra(android.content.Intent.EXTRA_EMAIL,	new String[] { admin_email });
						emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT,	Subject);
						emailintent.putExtra(android.content.Intent.EXTRA_TEXT, body);
						context.startActivity(Intent.createChooser(emailintent,	"Choose you app to give suggestion"));

					}
				} else {
					commonfunction.displaytoast(context,context.getString(R.string.internet_slow));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
