/*
 * Builds each row of the admin list of design requests from a list of string maps, showing the
 * requester's email, the description, the converted creation date and the request image. The
 * constructor keeps the list, a layout inflater and an image loader, and also installs a
 * StrictMode thread policy that permits everything on the calling thread. getView then inflates
 * and fills a new row per position. Exceptions in either method are caught and printed rather than
 * thrown.
 */
package com.raltafen.surattextile.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminRequestedDesignAdapter extends BaseAdapter {
    public ImageLoader imageLoader;
    Context context;
    HashMap<String, String> map = new HashMap<String, String>();
    private ArrayList<HashMap<String, String>> requestdesignlist;
    /**
     * Static, so every instance shares it, and the inflater from the most recently constructed
     * adapter is the one used.
     */
    private static LayoutInflater inflater = null;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public AdminRequestedDesignAdapter(Context context,
                                       ArrayList<HashMap<String, String>> designlist) {
        try {
            this.context = context;
            requestdesignlist = designlist;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Built from the application context rather than from the context passed in.
            imageLoader = new ImageLoader(context.getApplicationContext());

            // Replaces the current thread's StrictMode policy with one that allows every
            // operation; the change applies to that whole thread, not just to this adapter.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return requestdesignlist.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // If anything here throws, the exception is printed and the method returns whatever
        // rowView holds: the convertView passed in if inflation itself failed, or else the partly
        // filled new row.
        try {
            rowView = inflater.inflate(R.layout.item_admin_requestdesign, null);
            Viewholder mHolder = new Viewholder();
            mHolder.text_email = (TextView) rowView.findViewById(R.id.text_email);
            mHolder.text_desc = (TextView) rowView.findViewById(R.id.text_desc);
            mHolder.title_desc = (TextView) rowView.findViewById(R.id.title_desc);
            mHolder.img_src_admin_request = (ImageView) rowView.findViewById(R.id.img_src_admin_request);
            mHolder.text_date = (TextView) rowView.findViewById(R.id.text_date);
            rowView.setTag(mHolder);
            mHolder.text_email.setTypeface(Commonfunction
                    .RobotoRegular(context));
            mHolder.title_desc.setTypeface(Commonfunction
                    .RobotoLight(context));
            mHolder.text_desc.setTypeface(Commonfunction
                    .RobotoLight(context));
            mHolder.text_date.setTypeface(Commonfunction
                    .RobotoLight(context));

            map = requestdesignlist.get(position);
            mHolder.text_email.setText(map.get("email_id"));
            // An empty description shows a placeholder; a missing desc key makes equals throw on
            // null, which lands in the catch with the date and image left unfilled.
            if (map.get("desc").equals("")) {
                mHolder.text_desc.setText("No Description Found");
            } else {
                mHolder.text_desc.setText(map.get("desc"));
            }

            // The raw created_date string goes through Commonfunction.DateConversion before it is
            // displayed.
            String newdate = Commonfunction.DateConversion(map.get("created_date"));
            mHolder.text_date.setText(newdate);
            imageLoader.DisplayImage(map.get(Constant_strings.FINAL_URL),
                    mHolder.img_src_admin_request, context.getResources());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Holds the widgets of one request row.
     */
    public class Viewholder {
        private TextView text_email, text_desc, text_date, title_desc;
        private ImageView img_src_admin_request;
    }
}
