/*
 * Builds the admin side-drawer menu: a fixed list of thirteen labels backs this adapter, whose
 * rows all come from one layout, with row 0 shown as a profile header holding the stored user name
 * and the other rows shown as icon entries. Tapping a row calls performNavigation, which marks the
 * row active in the MenuDrawer, matches the row's label to open an admin screen, fetch a support
 * address or sign out, and then closes the drawer. The Technical Support entry runs the nested
 * ContactUsInquiry task, which posts to a web service and opens an email chooser addressed to the
 * admin email it returns.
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

import com.raltafen.surattextile.AdminHomeScreen;
import com.raltafen.surattextile.AdminManageCatalog;
import com.raltafen.surattextile.AdminManageCategory;
import com.raltafen.surattextile.AdminManageProducts;
import com.raltafen.surattextile.AdminManageSubadmin;
import com.raltafen.surattextile.AdminMyprofile;
import com.raltafen.surattextile.AdminOrderInquiry;
import com.raltafen.surattextile.AdminRequestedDesignActivity;
import com.raltafen.surattextile.AdminSendBroadcastMeassage;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class WhadminLeftmenuadapter extends BaseAdapter
{

	/**
	 * Row labels in display order. getView picks icons by position and performNavigation picks
	 * actions by label text, so adding, moving or renaming an entry means updating both methods.
	 */
	private ArrayList<String> menuItems = new ArrayList<String>();
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Position of the last tapped row. -1 matches no row, so nothing is highlighted until
	 * performNavigation sets it.
	 */
	private int mActivePosition = -1;
	private MenuDrawer mMenuDrawer;
	UsersessionmanagerPreferences sessionprefrences;
	Commonfunction commonfunction;
	JSONParser jsonParser;
	
	public WhadminLeftmenuadapter(final Activity context,final  MenuDrawer mMenuDrawer)
	{
		try
		{
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.mMenuDrawer = mMenuDrawer;
			// Session store read for the header's user name and cleared on Sign Out.
			sessionprefrences = new UsersessionmanagerPreferences(context.getApplicationContext());
			fillMenu();
			
			commonfunction = new Commonfunction();
			jsonParser = new JSONParser();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	private void fillMenu()
	{
		try
		{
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
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public int getCount()
	{
		// Always thirteen, the number of labels fillMenu adds.
		return menuItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		
		return position;
	}
	@Override
    public int getViewTypeCount() {
        return 2;
    }

	@Override
	public boolean areAllItemsEnabled()
	{
		
		// Tells the list to ask isEnabled for each row; BaseAdapter's default still answers true
		// for every row.
		return false;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent)
	{
		// Convert views are reused across positions, so each binding below must reset every part
		// of the row it changes.
		if (v == null)
		{
			v = mInflater.inflate(R.layout.left_menu, parent, false);
		}
		try
		{
			String menuitems="";
			// lila_1 is the profile header block and lila_4 is the icon entry block; only one is
			// visible per row.
			LinearLayout lila_1 = (LinearLayout) v.findViewById(R.id.lila_leftmenu_userprofile);
			LinearLayout lila_4 = (LinearLayout) v.findViewById(R.id.lila_leftmenu_categories);
			TextView cat_name = (TextView) v.findViewById(R.id.leftmenu_categoryname);
			
			menuitems = menuItems.get(position);
			cat_name.setText(menuitems);
			// The first row is the user profile header, the rest are menu entries with icons
			if (position == 0)
			{
				
				
					// Both visibilities are set in each branch, so a recycled header view does not
					// keep its header when it is reused for an entry row, and the reverse.
					lila_1.setVisibility(View.VISIBLE);
					lila_4.setVisibility(View.GONE);
					TextView txtPersonName = (TextView) v.findViewById(R.id.leftmenu_displayname);
					// The header shows the user name stored in the session, not the "UserProfile"
					// label.
					txtPersonName.setText(sessionprefrences.getUserName());
					txtPersonName.setTypeface(Commonfunction.GetHeaderFontPath(context));
			}
			else
			{
				lila_1.setVisibility(View.GONE);
				lila_4.setVisibility(View.VISIBLE);
				ImageView leftmenu_icon = (ImageView) v.findViewById(R.id.leftmenu_icon);
				
					// Icons follow fillMenu's order, e.g. position 12 is "Sign Out" and gets the
					// logout icon.
					if (position == 1)
					{
					     leftmenu_icon.setImageResource(R.drawable.icon_user);
					}
				
					else if (position == 2)
					{
						leftmenu_icon.setImageResource(R.drawable.icon_order_inquiry);
					}
					else if (position == 3)
					{
						leftmenu_icon.setImageResource(R.drawable.icon_retail);
					}
					else if (position == 4)
					{
						leftmenu_icon.setImageResource(R.drawable.icon_wholesal);
					}
				
					else if (position == 5)
					{
					     leftmenu_icon.setImageResource(R.drawable.icon_manage_user);
					}
					else if (position == 6)
					{
					     leftmenu_icon.setImageResource(R.drawable.icon_manage_category);
					}
					else if (position == 7)
					{
					     leftmenu_icon.setImageResource(R.drawable.icon_manage_products);
					}
					else if (position == 8)
					{
						  leftmenu_icon.setImageResource(R.drawable.icon_manage_catalog);
					}
					else if (position == 9)
					{
					     leftmenu_icon.setImageResource(R.drawable.icon_send_broadcast);
					}
					else if (position == 10)
					{
				     leftmenu_icon.setImageResource(R.drawable.icon_request_designquote);
					}
					else if (position == 11)
					{
				     leftmenu_icon.setImageResource(R.drawable.icon_technical_support);
					}
					else if (position == 12)
					{
						 leftmenu_icon.setImageResource(R.drawable.icon_logout);
					}
				
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// MenuDrawer reads this tag to know which position an active view stands for.
		v.setTag(R.id.mdActiveViewPosition, position);

		// Restores the highlight when the active row is bound again, for example after scrolling.
		if (position == mActivePosition)
		{
			mMenuDrawer.setActiveView(v, position);
		}

		// A new listener is set on each bind, capturing this call's position, so a recycled view
		// navigates for the row it now shows.
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				performNavigation(v, position);

			}
		});

		return v;
	}
	protected void performNavigation(View view,final  int position)
	{
		 
		// The active row is recorded before the label is checked, so even rows with no action,
		// such as the header or Wholesale, become highlighted.
		mActivePosition = position;
		mMenuDrawer.setActiveView(view, position);
		try
		{

			// Actions are chosen by label, ignoring case; e.g. the list's "Manage CataLog" still
			// matches the "Manage Catalog" branch below.
			if (menuItems.get(position).equalsIgnoreCase("UserProfile"))
			{
				// Profile header has no action
			}
			else if (menuItems.get(position).equalsIgnoreCase("My Profile"))
			{
				try
				{
					Intent adminprofileIntent = new Intent(context, AdminMyprofile.class);
					// CLEAR_TOP closes any activities above an existing instance of the target in
					// its task, and NEW_TASK is added as well.
					adminprofileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					adminprofileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(adminprofileIntent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (menuItems.get(position).equalsIgnoreCase("Order Inquiry"))
			{
				try
				{
					Intent orderinquiryintent = new Intent(context,AdminOrderInquiry.class);
					// setFlags replaces any flags already on the intent before NEW_TASK is added;
					// on this new intent the result matches the addFlags pairs used in the other
					// branches.
					orderinquiryintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					orderinquiryintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(orderinquiryintent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
						
			}
			else if (menuItems.get(position).equalsIgnoreCase("Retail"))
	    		{
	    			try 
	    			{
	    				Intent retail_intent = new Intent(context, AdminHomeScreen.class);
					retail_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					retail_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(retail_intent);	
				}
	    			catch (Exception e) 
	    			{
	    				e.printStackTrace();
				}
	    		}	
			else if (menuItems.get(position).equalsIgnoreCase("Wholesale"))
			{
				// Already on the wholesale screen
			}
			else if (menuItems.get(position).equalsIgnoreCase("Manage Users"))
			{
				try
				{
					Intent managesubadminIntent = new Intent(context, AdminManageSubadmin.class);
					managesubadminIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					managesubadminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(managesubadminIntent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (menuItems.get(position).equalsIgnoreCase("Manage Category"))
			{
				try
				{
					Intent managecategoryIntent = new Intent(context, AdminManageCategory.class);
					managecategoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					managecategoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(managecategoryIntent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}	
			}
			
			else if (menuItems.get(position).equalsIgnoreCase("Manage Products"))
			{
				try
				{
					Intent manageproductsIntent = new Intent(context, AdminManageProducts.class);
					manageproductsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					manageproductsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(manageproductsIntent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			
			}
			else if (menuItems.get(position).equalsIgnoreCase("Manage Catalog"))
			{
				try
				{
					Intent managecatalogIntent = new Intent(context, AdminManageCatalog.class);
					managecatalogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					managecatalogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(managecatalogIntent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}	
			}
			else if (menuItems.get(position).equalsIgnoreCase("Send Broadcast Message"))
			{
				try
	    		{
	    			Intent sendbroadcastintent=new Intent(context,AdminSendBroadcastMeassage.class);
	    			sendbroadcastintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			sendbroadcastintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			context.startActivity(sendbroadcastintent);
	    		}
	    		catch (Exception e)
	    		{
				
	    		}
			}
			else if (menuItems.get(position).equalsIgnoreCase("Requested Design Quote"))
			{
				try
				{
					Intent requestdesignquote = new Intent(context,AdminRequestedDesignActivity.class);
					requestdesignquote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					requestdesignquote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(requestdesignquote);
				} catch (Exception e)
				{
					e.printStackTrace();
				}	
			}
			else if (menuItems.get(position).equalsIgnoreCase("Technical Support"))
			{
				try
	    		{
	    			// The request runs only with a connection; offline, the user sees a toast and
	    			// no task starts.
	    			if(ConnectionDetector.isConnectingToInternet(context))
	    			{
	    				new ContactUsInquiry().execute();
	    			}
	    			else
	    			{
	    				commonfunction.displaytoast(context,context.getString(R.string.no_internet_connection));
	    			}
	    				
	    		}
	    		catch (Exception e) 
	    		{
				e.printStackTrace();
				}
	    	
			}
			else if (menuItems.get(position).equalsIgnoreCase("Sign Out"))
			{
					
				try
	    		{
	    			// The session is cleared first, then the hosting activity is finished; the
	    			// drawer is still closed at the end of this method.
	    			sessionprefrences.logoutUser();
	    			context.finish();
	    		}
	    		catch(Exception e)
	    		{
				e.printStackTrace();
	    		}
							
			}
			
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs after every tap, including rows with no action and branches that threw.
		mMenuDrawer.closeMenu();
	}
	/**
	 * Fetches the admin contact address in three steps: onPreExecute shows a progress dialog on
	 * the UI thread, doInBackground posts the request off that thread, and onPostExecute dismisses
	 * the dialog and opens the email chooser.
	 */
	public class ContactUsInquiry extends AsyncTask<Void,Void,Void>
	{
		String response_code;
		ProgressDialog dialog;
		JSONObject jsonObject;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The last argument makes the dialog determinate = false, i.e. a spinner, and it stays
			// up until onPostExecute.
			dialog = ProgressDialog.show(context, "", context.getString(R.string.progress_message),false);
		}
		@Override
		protected Void doInBackground(Void... arg0)
		{
			try {
				// The endpoint is the services base string followed by the admin-detail path, both
				// from resources.
				String contactusurl=context.getString(R.string.services)+context.getString(R.string.get_admin_detail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The POST carries an empty parameter list. If the call throws, jsonObject stays
				// null and onPostExecute shows the slow-internet toast.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(contactusurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			
			super.onPostExecute(result);
			// The dialog is dismissed only if it is still showing.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			try
			{
				if (jsonObject!=null)
				{
					response_code = jsonObject.getString("response_code");
					// Only a response_code of "1" opens the email chooser; any other code ends
					// here with no message.
					if (response_code.equals("1"))
					{
						
						String admin_email=jsonObject.getString("admin_email");
						// The subject is fixed text followed by the app's name resource.
						String Subject="Technical Support Inquiry - "+context.getString(R.string.app_name);
						Intent emailintent = new Intent(Intent.ACTION_SEND);
						emailintent.setType("text/plain");
							
							// EXTRA_EMAIL takes an array of addresses, so the single admin email
							// is wrapped in one.
							emailintent.putExtra(Intent.EXTRA_EMAIL, new String[]{admin_email});
							emailintent.putExtra(Intent.EXTRA_SUBJECT, "" + Subject);
							emailintent.putExtra(Intent.EXTRA_TEXT, "");
							// Wrapping the intent in a chooser lets the user pick which mail app
							// sends the message.
							context.startActivity(Intent.createChooser( emailintent, "Choose you app to give suggestion"));
						
					}		
				}
				else
				{
					commonfunction.displaytoast(context, context.getString(R.string.internet_slow));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
