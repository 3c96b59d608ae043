/*
 * Shows an admin's list of users as rows with name, email, a block or unblock button and a status
 * label, lets the admin narrow the list by name, and toggles a user's block state through a server
 * request. Rows are drawn from the static alluserlist, while itemsAdapter keeps the full list that
 * the name filter searches and swaps into alluserlist. A button click starts a Blockservice or
 * UnBlockservice task, which shows a progress dialog, POSTs the request off the UI thread and, on
 * response code "1", writes the new IS_BLOCK value into that row's map. The filter also switches
 * between the list view and the empty-state view held as static fields of AdminManageSubadmin.
 */
package com.raltafen.surattextile.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.raltafen.surattextile.AdminManageSubadmin;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Each item is a map read through the keys "name", "email_id", "user_id" and
 * Constant_strings.IS_BLOCK, all kept as strings.
 */
public class AdminManageUserAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {
    /**
     * Static, so every instance, the filter and both tasks read and replace the same list; it
     * holds what is currently shown, filtered or not.
     */
    public static List<HashMap<String, String>> alluserlist;
    Context context;
    LayoutInflater inflater;
    /**
     * Scratch reference reassigned by getView, by each click and by both tasks, so it holds
     * whichever row was touched last and must not be relied on between calls.
     */
    HashMap<String, String> allusermap = new HashMap<String, String>();
    /**
     * Full, unfiltered list: the filter searches it and falls back to it when nothing matches.
     */
    private ArrayList<HashMap<String, String>> itemsAdapter = new ArrayList<HashMap<String, String>>();

    public AdminManageUserAdapter(Context ctx, int resource, List<HashMap<String, String>> objects) {
        super(ctx, resource, objects);
        this.context = ctx;
        alluserlist = objects;
        inflater = LayoutInflater.from(context);
        // Copies the map references, so the full list survives when the filter replaces
        // alluserlist; the maps themselves are shared, so an IS_BLOCK change shows in both lists.
        for (int i = 0; i < objects.size(); i++) {

            itemsAdapter.add(objects.get(i));

        }
    }

    /**
     * Replaces both lists with the given one instead of appending, and both fields then point to
     * the same object; ArrayAdapter's own backing list from the constructor is left as it is,
     * since count and items come from these fields.
     */
    public void addAll(ArrayList<HashMap<String, String>> list) {

        alluserlist = list;
        itemsAdapter = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alluserlist == null ? -1 : alluserlist.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // Position indexes the current list, which after filtering is the filtered subset.
        return alluserlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same user gets a different id once the filter
        // changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            // Each call inflates a new row and builds a new holder; the tag is set but is not read
            // back in this class.
            v = inflater.inflate(R.layout.item_admin_manageusers, null);
            final Viewholder mHolder = new Viewholder();
            mHolder.email_id = (TextView) v.findViewById(R.id.email_id);
            mHolder.status_id = (TextView) v.findViewById(R.id.status);
            mHolder.static_name = (TextView) v.findViewById(R.id.static_name);

            mHolder.email_id.setTypeface(Commonfunction.RobotoLight(context));
            mHolder.status_id.setTypeface(Commonfunction.RobotoLight(context));
            mHolder.static_name.setTypeface(Commonfunction.RobotoLight(context));

            mHolder.text_user_name = (TextView) v.findViewById(R.id.text_user_name);
            mHolder.text_email_id = (TextView) v.findViewById(R.id.text_email_id);
            mHolder.text_block_unblock = (TextView) v.findViewById(R.id.text_block_unblock);
            mHolder.text_status_id = (TextView) v.findViewById(R.id.text_status_id);
            v.setTag(mHolder);

            // Takes this row's map from the currently shown list.
            allusermap = alluserlist.get(position);

            mHolder.text_user_name.setText(allusermap.get("name"));
            mHolder.text_email_id.setText(allusermap.get("email_id"));

            mHolder.text_user_name.setTypeface(Commonfunction.RobotoRegular(context));
            mHolder.text_email_id.setTypeface(Commonfunction.RobotoRegular(context));
            mHolder.text_block_unblock.setTypeface(Commonfunction.RobotoRegular(context));
            mHolder.text_status_id.setTypeface(Commonfunction.RobotoRegular(context));

            // IS_BLOCK "0" makes the button offer "Block" and the status read "Unblock"; any other
            // value gives the reverse. A map without IS_BLOCK throws here, and the row is returned
            // with its name and email but without these labels.
            if (allusermap.get(Constant_strings.IS_BLOCK).equals("0")) {
                mHolder.text_block_unblock.setText("Block");
                mHolder.text_status_id.setText("Unblock");

            } else {
                mHolder.text_block_unblock.setText("Unblock");
                mHolder.text_status_id.setText("Block");

            }

            // The click decides the action from the button's current label, not from the map. The
            // labels are swapped before the request starts, so the row shows the new state at
            // once. The map's IS_BLOCK is changed only when the server answers with "1"; otherwise
            // the row is redrawn from the map.
            mHolder.text_block_unblock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the map again at click time, using the position captured when the row
                    // was drawn.
                    allusermap = alluserlist.get(position);
                    String id = allusermap.get("user_id");
                    // Connectivity is checked before any label changes, so a click while offline
                    // leaves the row as it was and only shows an alert.
                    if (ConnectionDetector.isConnectingToInternet(context)) {
                        if (mHolder.text_block_unblock.getText().toString().equals("Block")) {
                            mHolder.text_block_unblock.setText("Unblock");
                            mHolder.text_status_id.setText("Block");
                            // IS_BLOCK "1" is sent to block and "0" to unblock, and the position
                            // lets onPostExecute find the row's map.
                            new Blockservice("1", id, position).execute();
                        } else {
                            mHolder.text_block_unblock.setText("Block");
                            mHolder.text_status_id.setText("Unblock");
                            new UnBlockservice("0", id, position).execute();
                        }
                    } else {
                        Commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
                    }

                }
            });
        } catch (Exception e) {
            // Any exception while binding is printed and the partly filled row is still returned.
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        // Returns the same Filter instance on every call.
        return nameFilter;
    }

    /**
     * Case-insensitive substring match of the typed text against each user's "name" in the full
     * list.
     */
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Turns a result map back into text using its "name" value.
            String str = ((HashMap<String, String>) resultValue).get("name");
            return str;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Set before the count check, so the adapter holds either the matches or, for empty
            // input, the full list itself.
            alluserlist = (ArrayList<HashMap<String, String>>) results.values; // has the filtered values
            if (results != null && results.count > 0) {
                AdminManageSubadmin.no_user_found.setVisibility(View.GONE);
                AdminManageSubadmin.list_allUsers.setVisibility(View.VISIBLE);
                notifyDataSetChanged();  // notifies the data with new filtered values
            } else {
                // When nothing matches, for example "zz" against every name or an empty full list,
                // the full list is restored behind the scenes while the list is hidden and the
                // no-user view is shown.
                alluserlist = itemsAdapter;
                AdminManageSubadmin.list_allUsers.setVisibility(View.GONE);
                AdminManageSubadmin.no_user_found.setVisibility(View.VISIBLE);
                notifyDataSetChanged();

            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
            ArrayList<HashMap<String, String>> new_res = new ArrayList<HashMap<String, String>>();

            // A null or empty constraint returns itemsAdapter itself, not a copy, with its size as
            // the count.
            if (constraint != null && constraint.toString().length() > 0) {

                for (int index = 0; index < itemsAdapter.size(); index++) {
                    try {
                        HashMap<String, String> si = itemsAdapter.get(index);
                        // Example: "Ra" lowercases to "ra", which matches "Kiran" and "Ravi" but
                        // not "Amit". A map without "name" throws, and the exception is caught for
                        // that row alone, so it is skipped.
                        if (si.get("name").toLowerCase().contains(constraint.toString().toLowerCase()))
                            new_res.add(si);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                results.values = new_res;
                results.count = new_res.size();

            } else {
                results.values = itemsAdapter;
                results.count = itemsAdapter.size();
            }
            return results;
        }
    };


    /**
     * One-shot AsyncTask: onPreExecute and onPostExecute run on the UI thread and doInBackground
     * on a worker thread, so each instance can be executed only once.
     */
    public class Blockservice extends AsyncTask<Void, Void, Void> {
        // Progress Dialog
        ProgressDialog dialog;
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject;
        String blockstate, user_id;
        String responcecode;
        Commonfunction commonfunction = new Commonfunction();
        /**
         * Index into alluserlist, taken at click time.
         */
        int position;

        public Blockservice(String state, String id, int position) {
            this.blockstate = state;
            this.user_id = id;
            this.position = position;
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", context.getString(R.string.progress_message), false);
        }

        /**
         * Sends the block request in background thread
         */
        @Override
        protected Void doInBackground(Void... url) {
            // Endpoint is the services base string followed by the block_user path, both from
            // resources.
            String blockserviceurl = context.getString(R.string.services) + context.getString(R.string.block_user);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Four form fields are sent: the admin id, user_id, the device type and IS_BLOCK,
            // which is "1" for this task.
            params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
            params.add(new BasicNameValuePair("user_id", user_id));
            params.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));
            params.add(new BasicNameValuePair(Constant_strings.IS_BLOCK, blockstate));
            try {
                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(blockserviceurl, "POST", params);
                if (jsonObject != null) {
                    // If the request throws or returns null, responcecode stays null, which
                    // onPostExecute treats as a failure.
                    responcecode = jsonObject.getString("response_code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog and show
         * the response message
         **/
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before any alert or toast, so those appear over the
                // list.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Writing the check as "1".equals(...) gives false rather than an exception when
                // responcecode is still null.
                if ("1".equals(responcecode)) {
                    Commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                    // On success, the clicked row's map is set to "1" if it still holds "0", so
                    // the next redraw matches the labels the click already showed; no redraw is
                    // requested here.
                    for (int i = 0; i < alluserlist.size(); i++) {
                        allusermap = alluserlist.get(position);
                        if (allusermap.get(Constant_strings.IS_BLOCK).equals("0")) {
                            allusermap = alluserlist.get(position);
                            allusermap.put(Constant_strings.IS_BLOCK, "1");
                        }
                    }

                } else {
                    // For any other code, the server's own message is shown as a toast (without a
                    // reply, that the internet is slow), and the row is redrawn from its unchanged map.
                    notifyDataSetChanged();
                    commonfunction.displaytoast(context, jsonObject == null
                            ? context.getString(R.string.internet_slow) : jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Mirrors Blockservice but sends IS_BLOCK "0" and, on success, sets the row's map back to "0".
     */
    public class UnBlockservice extends AsyncTask<Void, Void, Void> {
        // Progress Dialog
        ProgressDialog dialog;
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject;
        String unBlockstate, user_id;
        String responcecode;
        Commonfunction commonfunction = new Commonfunction();
        int position;

        public UnBlockservice(String state, String id, int position) {
            this.unBlockstate = state;
            this.user_id = id;
            this.position = position;
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", context.getString(R.string.progress_message), false);
        }

        /**
         * Sends the unblock request in background thread
         */
        @Override
        protected Void doInBackground(Void... url) {
            // Same endpoint as Blockservice; only the IS_BLOCK value tells the server to unblock.
            String unblockserviceurl = context.getString(R.string.services) + context.getString(R.string.block_user);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
            params.add(new BasicNameValuePair("user_id", user_id));
            params.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));
            params.add(new BasicNameValuePair(Constant_strings.IS_BLOCK, unBlockstate));
            try {
                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(unblockserviceurl, "POST", params);
                if (jsonObject != null) {
                    responcecode = jsonObject.getString("response_code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog and show
         * the response message
         **/
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if ("1".equals(responcecode)) {
                    Commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                    for (int i = 0; i < alluserlist.size(); i++) {
                        allusermap = alluserlist.get(position);
                        // Only a map still holding "1" is changed, so the map ends up matching the
                        // "Block" label the click already set.
                        if (allusermap.get(Constant_strings.IS_BLOCK).equals("1")) {
                            allusermap = alluserlist.get(position);
                            allusermap.put(Constant_strings.IS_BLOCK, "0");
                        }
                    }

                } else {
                    // Redrawing from the unchanged map puts back the labels the click had swapped.
                    notifyDataSetChanged();
                    commonfunction.displaytoast(context, jsonObject == null
                            ? context.getString(R.string.internet_slow) : jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds a row's views: email_id, status_id and static_name are the fixed captions set in a
     * light typeface, and the text_ fields carry the user's values and the button.
     */
    public class Viewholder {
        private TextView email_id, status_id, static_name;

        private TextView text_user_name, text_email_id, text_block_unblock, text_status_id;
    }

}
