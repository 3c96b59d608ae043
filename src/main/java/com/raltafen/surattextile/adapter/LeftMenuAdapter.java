/*
 * Supplies the rows of a side drawer menu from a fixed list of thirteen labels and acts on taps.
 * getView inflates one layout for every row, showing a profile block for the first row and a label
 * with an icon for the others, and attaches a click listener that calls performNavigation.
 * performNavigation records the tapped row as active in the MenuDrawer, picks an action by
 * comparing the row's label text, and then closes the drawer. The Contact Us action runs the inner
 * ContactUsInquiry task, which fetches an admin email over HTTP and then offers an email chooser.
 * Labels are matched by text while icons are matched by position, so both depend on the order set
 * in fillMenu.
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
import com.raltafen.surattextile.FavouriteCatalogs;
import com.raltafen.surattextile.FavouriteProducts;
import com.raltafen.surattextile.GetYourApp;
import com.raltafen.surattextile.Loginactivity;
import com.raltafen.surattextile.MoreApps;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.RequestDesinQuote;
import com.raltafen.surattextile.WholesaleActivity;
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
 * Extends BaseAdapter so the list inside the MenuDrawer can draw its rows from menuItems.
 */
public class LeftMenuAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because the Login branch calls finish() on
     * it; it is also used for inflating, resources, dialogs and starting activities.
     */
    private Activity context;
private  LayoutInflater mInflater;
    private MenuDrawer mMenuDrawer;
    private ArrayList<String> menuItems = new ArrayList<>();
    /**
     * Position of the last tapped row, or -1 before any tap; getView compares against it so a row
     * rebound at that position is marked active again in the drawer.
     */
    private int mActivePosition = -1;
    /**
     * cat_name, leftmenu_icon and lila_4 are reassigned on every getView call, so they refer only
     * to the row most recently bound, not to any particular position.
     */
    TextView cat_name;
    ImageView leftmenu_icon;
    /**
     * Created once in the constructor and used by ContactUsInquiry on its background thread.
     */
    JSONParser jsonParser;
    Commonfunction commonfunction;
    /**
     * Recreated from the Activity on each Login tap, so it reads the login state current at tap
     * time.
     */
    UsersessionmanagerPreferences sessionPreferences;
    LinearLayout lila_4;

    /**
     * Stores the Activity and drawer, fills the fixed labels, then creates the helpers; any
     * exception here is only printed.
     */
    public LeftMenuAdapter(Activity context , MenuDrawer menuDrawer)
    {
        try
        {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mMenuDrawer = menuDrawer;
        fillMenu();

            commonfunction = new Commonfunction();

            jsonParser = new JSONParser();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: getView draws index 0 as the profile block and picks icons by index 1 through
     * 12, so inserting or moving a label shifts every icon after it. performNavigation matches
     * these strings case-insensitively, so renaming a label must be mirrored there.
     */
    private void fillMenu() {
        try
        {
        menuItems.add("UserProfile");
        menuItems.add("Login");
         menuItems.add("Request Design Quote");
        menuItems.add("Retail");
        // Spelled "WholeSale" here but matched with equalsIgnoreCase("Wholesale"), which still
        // succeeds because case is ignored.
        menuItems.add("WholeSale");
        menuItems.add("Wishlist-Retail");
        menuItems.add("Wishlist-Wholesale");


        menuItems.add("Invite Friends");
        // Compared as "Rate us" in performNavigation; the case-insensitive match makes the two
        // agree.
        menuItems.add("Rate Us");
        menuItems.add("Contact Us");
        menuItems.add("About Us");
        menuItems.add("Get your Own Fashion App");
        menuItems.add("More Apps");

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Thirteen once fillMenu has run, since no other code adds to or removes from the list.
     */
    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);

    }

    /**
     * The row index doubles as its id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }
    /**
     * Tells the ListView to ask isEnabled for each row instead of assuming all are enabled;
     * isEnabled keeps BaseAdapter's default.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
    // Reuses a recycled row when the list supplies one; because the layout holds both the profile
    // block and the label block, both visibilities are set on every bind so a reused row never
    // keeps the other state.
    if (v == null) {
            v=mInflater.inflate(R.layout.left_menu, parent, false);
        }

        try
        {
            LinearLayout lila_1 = (LinearLayout) v.findViewById(R.id.lila_leftmenu_userprofile);

             lila_4=  (LinearLayout) v.findViewById(R.id.lila_leftmenu_categories);

            cat_name = (TextView) v.findViewById(R.id.leftmenu_categoryname);
            TextView leftmenu_displayname = (TextView) v.findViewById(R.id.leftmenu_displayname);
            leftmenu_displayname.setTypeface(Commonfunction.GetHeaderFontPath(context));
            // The label is set even for row 0, where its container lila_4 is then hidden.
            cat_name.setText(menuItems.get(position));
            // Example: position 0 shows only the profile block; position 4 hides it and shows
            // "WholeSale" with the icon_wholesal drawable.
            if(position==0)
            {
                lila_1.setVisibility(View.VISIBLE);
                lila_4.setVisibility(View.GONE);

            }else
            {
                lila_1.setVisibility(View.GONE);
                lila_4.setVisibility(View.VISIBLE);
               // The icon is chosen by index, which must line up with the order in fillMenu for
               // the label and picture to match.
               leftmenu_icon = (ImageView) v.findViewById(R.id.leftmenu_icon);
                if(position==1)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_user);
                }else if(position==2)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_request_designquote);
                }else  if(position==3)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_retail);
                }else  if(position==4)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_wholesal);
                }else if(position==5)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_wishlist_retail);
                }

                else if(position==6)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_wishlist_wholesaller);
                }
               else if(position==7)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_invite_us);
                }else if(position==8)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_rate_us);
                }  else if(position==9)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_contact_us);
                }  else if(position==10)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_about_us);
                }  else if(position==11)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_get_own_app);
                }  else if(position==12)
                {

                    leftmenu_icon.setImageResource(R.drawable.icon_more_apps);
                }



            }



        }catch (Exception e)
        {
            e.printStackTrace();
        }


        // Tagging the view with its position lets the MenuDrawer know which row a view stands for;
        // the check below re-applies the active indicator when the active position is bound,
        // possibly into a recycled view.
        v.setTag(R.id.mdActiveViewPosition, position);
        if (position == mActivePosition) {
          mMenuDrawer.setActiveView(v, position);
        }

        // A new listener is set on every bind so the captured position matches the row the view
        // now shows; the listener's own v parameter is the clicked view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performNavigation(v, position);
            }
        });

        return  v;

    }

    /**
     * Marks the row active first, then dispatches on the row's label text rather than its
     * position, and finally closes the drawer. A label with no branch, such as "UserProfile" at
     * position 0, does nothing beyond marking active and closing.
     */
    protected void performNavigation(View view, int position) {
        mActivePosition = position;
        mMenuDrawer.setActiveView(view, position);

        try
        {
            // Logged-in users are routed by user type and the current Activity is finished; users
            // not logged in get the login screen with loginid "2" and the current screen stays on
            // the back stack.
            if (menuItems.get(position).equalsIgnoreCase("Login"))
            {
                try
                {
                    sessionPreferences = new UsersessionmanagerPreferences(context);


                    if(sessionPreferences.getUserLogin())
                    {
                        String userType = sessionPreferences.getUserType();

                        try
                        {
                            // Type "1" goes to the admin home and any other value to the product
                            // listing; if getUserType returns null the equals call throws and the
                            // catch below sends the user to the login screen instead.
                            if(userType.equals("1"))
                            {
                                Intent adminintent = new Intent(context,AdminHomeScreen.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity already
                                // exists in the task the activities above it are closed; the same
                                // flag pair is used by most branches below.
                                adminintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                adminintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(adminintent);
                                context.finish();
                            }else
                            {
                                Intent intent = new Intent(context,
                                        AllProductWithCategoryActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                context.finish();
                            }

                        }catch(Exception e)
                        {
                            e.printStackTrace();

                            Intent loginintent = new Intent(context,Loginactivity.class);
                            loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(loginintent);
                            context.finish();
                        }


                    }else
                    {
                        Intent loginintent = new Intent(context, Loginactivity.class);
                        loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        loginintent.putExtra("loginid","2");
                        context.startActivity(loginintent);

                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }else if (menuItems.get(position).equalsIgnoreCase("Request Design Quote"))
             {
                 try
                 {
                     Intent request_design_quoteIntent = new Intent(context, RequestDesinQuote.class);
                     request_design_quoteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     request_design_quoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                         context.startActivity(request_design_quoteIntent);

                 }catch (Exception e)
                 {
                     e.printStackTrace();
                 }

             }

            else if (menuItems.get(position).equalsIgnoreCase("Retail"))
            {
                // Retail has no navigation; the menu just closes
            }
        else if (menuItems.get(position).equalsIgnoreCase("Wholesale"))
            {
                try
                {
                    Intent wholesale_intent = new Intent(context, WholesaleActivity.class);
                    wholesale_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    wholesale_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(wholesale_intent);

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
           else if (menuItems.get(position).equalsIgnoreCase("Wishlist-Retail"))
            {
                try
                {
                    Intent intent = new Intent(context,
                            FavouriteProducts.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
              else if (menuItems.get(position).equalsIgnoreCase("Wishlist-Wholesale"))
            {
                try
                {
                    Intent intent = new Intent(context,
                            FavouriteCatalogs.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (menuItems.get(position).equalsIgnoreCase("Invite Friends"))
            {
                try
                {
                    // Builds the share text from the app name resource and a Play Store link
                    // formed from the running package name, then lets the user pick any app that
                    // accepts plain text.
                    String Subject = "Let's try "+context.getString(R.string.app_name)+"  -   Hi friends,I would like to invite you to try "+context.getString(R.string.app_name)+".\nThanks - Download "+context.getString(R.string.app_name)+" From: https://play.google.com/store/apps/details?id="+context.getPackageName()+" "+context.getString(R.string.app_name)+"\nBy Example Studio";
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    shareIntent.putExtra(Intent.EXTRA_TEXT, Subject);

                    context.startActivity(Intent.createChooser(shareIntent, "Share Via"));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            else if (menuItems.get(position).equalsIgnoreCase("Rate us"))
            {

                try
                {
                    // Tries the market scheme first; if no installed app handles it, the
                    // ActivityNotFoundException branch opens the same listing over the web.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://play.google.com/store/apps/details?id="
                                        + context.getPackageName())));
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
          else if (menuItems.get(position).equalsIgnoreCase("Contact Us"))
            {

                try
                {
                    // Connectivity is checked before the task starts, so offline taps show a toast
                    // and no progress dialog appears.
                    if( ConnectionDetector.isConnectingToInternet(context))
                    {
                    new ContactUsInquiry().execute();
                    }else
                    {
                        commonfunction.displaytoast(context,context.getString(R.string.no_internet_connection));
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
          else if (menuItems.get(position).equalsIgnoreCase("About Us"))
            {

                try
                {

                    Intent intent = new Intent(context,
                            AboutUsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);


                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
               else if (menuItems.get(position).equalsIgnoreCase("Get your Own Fashion App"))
            {

                try
                {

                    Intent intent = new Intent(context,
                            GetYourApp.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);


                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
          else if (menuItems.get(position).equalsIgnoreCase("More Apps"))
            {

                try
                {

                    Intent intent = new Intent(context,
                            MoreApps.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);


                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }



        }catch (Exception e)
        {
            e.printStackTrace();
        }
           // Outside every try block, so the drawer closes after any branch, including one that
           // failed with a caught exception or a label that matched nothing.
           mMenuDrawer.closeMenu();



    }
    /**
     * Runs one admin-detail lookup: a progress dialog on the UI thread, an HTTP POST in the
     * background that stores its reply in jsonObject, then on the UI thread an email chooser
     * addressed to the returned admin email. A new instance is created for each tap, as an
     * AsyncTask can execute only once.
     */
    public  class ContactUsInquiry extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog dialog;
        String response_code;
       JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Empty title and a resource message; the fourth argument false is the indeterminate
            // flag.
            dialog = ProgressDialog.show(context,"",context.getString(R.string.progress_message),false);
        }

        @Override
        protected Void doInBackground(Void... args) {

            try
            {
                // The endpoint is the services base string joined with the get_admin_detail path,
                // both taken from string resources.
                String contactusurl = context.getString(R.string.services)+context.getString(R.string.get_admin_detail);


                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair(context.getString(R.string.admin_id),context.getString(R.string.admin_id_value)));

               // Any exception leaves jsonObject null, which onPostExecute reports as a slow
               // connection.
               jsonObject = jsonParser.makeHttpRequestReturnJsonObject(contactusurl,"POST",params);
            }catch (Exception e)
            {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            // Dismissed before parsing so the dialog closes even when the reply is missing or
            // malformed.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            try
            {
                if(jsonObject!=null)
                {
                    // getString throws JSONException if the key is absent, which the catch below
                    // prints without telling the user.
                    response_code = jsonObject.getString("response_code");

                    // Only a code of "1" opens the email chooser; any other code ends silently.
                    if(response_code.equals("1"))
                    {
                        String admin_email = jsonObject.getString("admin_email");


                        String Subject = "Inquiry From "+context.getString(R.string.app_name);
                        String body = "Contact "+context.getString(R.string.app_name)+" On:\n"+context.getString(R.string.contactus_number);

                        Intent emailintent = new Intent(Intent.ACTION_SEND);
                        emailintent.setType("text/plain");

                        // EXTRA_EMAIL takes an array of recipients; here it holds the single admin
                        // email from the reply, and the body carries the app name and contact
                        // number from resources.
                        emailintent.putExtra(Intent.EXTRA_EMAIL, new String[]{admin_email});
                        emailintent.putExtra(Intent.EXTRA_SUBJECT, Subject);
                        emailintent.putExtra(Intent.EXTRA_TEXT, body);


                        context.startActivity(Intent.createChooser(emailintent,
                                "Choose you app to give suggestion"));
                    }

                }else
                {
                    // Reached when doInBackground left jsonObject null, either because the request
                    // threw or because the parser returned no object.
                    commonfunction.displaytoast(context,context.getString(R.string.internet_slow));
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

}
