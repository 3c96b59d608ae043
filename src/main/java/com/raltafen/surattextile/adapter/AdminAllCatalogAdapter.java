/*
 * Shows the admin's catalog entries as list rows and lets the admin open, edit or hide each one,
 * with a name filter over the rows. getView fills each recycled row from a map in
 * admincataloglist. The edit button starts EditCatalog, which posts the catalog id, builds detail
 * maps from the reply and opens AdminUpdateCatalog with them. The toggle starts HideCatalog, which
 * posts the new hide state and, on success, writes it back into the row's map. The filter searches
 * the full copy in itemsAdapter and swaps the result into admincataloglist, which is the list
 * getCount, getItem and getView read.
 */
package com.raltafen.surattextile.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltafen.surattextile.AdminCatalogView;
import com.raltafen.surattextile.AdminManageCatalog;
import com.raltafen.surattextile.AdminUpdateCatalog;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminAllCatalogAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {
    /**
     * Holds the map of the row bound most recently; getView overwrites it on every call, so the
     * click listeners read their row again from admincataloglist by position instead of using this
     * field.
     */
    HashMap<String, String> catalog = new HashMap<String, String>();
    DatabaseHandler db;
    public ImageLoader imageLoader;
    private LayoutInflater inflater;
    Context context;
    /**
     * Holds the rows currently shown. It is the filtered list after a search and the full list
     * otherwise, and it backs getCount, getItem, getView and the click handlers.
     */
    List<HashMap<String, String>> admincataloglist;
    /**
     * Holds the unfiltered rows that every search starts from, and that publishResults puts back
     * when a search finds nothing.
     */
    private ArrayList<HashMap<String, String>> itemsAdapter = new ArrayList<HashMap<String, String>>();
    Dialog dialog;
    /**
     * Static, so it is shared by every instance of this adapter; the edit click only goes ahead
     * while it is false and sets it to true.
     */
    public static boolean flag = false;
    Button ok, yes, no;
    Commonfunction commonfunction;
    ArrayList<HashMap<String, String>> admincatalogdetail_list = new ArrayList<HashMap<String, String>>();

    /**
     * Each task field is non-null only while its task runs, and both are cleared at the end of
     * onPostExecute. A second tap during a request therefore starts no second request of the same
     * kind.
     */
    HideCatalog objhidecatalog = null;
    EditCatalog objeditcatalog = null;

    /**
     * Holds the state the next hide request sends. Each toggle click sets it to the opposite of
     * the toggle's checked state.
     */
    private boolean isChecked = true;

    /**
     * Caches the row's views in the view's tag, so a recycled row skips the findViewById lookups.
     */
    public class Viewholder {
        private TextView text_catalog_name, rupees, rate, text_catalog_code, text_cat_name, hide;
        ImageView product_img;
        private Button btn_edit;
        private ToggleButton toggleButton1;

    }

    /**
     * Points both the shown list and the search source at the same list object, so any later
     * filter searches this new data. The list given to the ArrayAdapter constructor stays as it
     * was.
     */
    public void addAll(ArrayList<HashMap<String, String>> list) {
        this.admincataloglist = list;
        this.itemsAdapter = list;
        notifyDataSetChanged();

    }

    /**
     * The shown list is the caller's list itself, but itemsAdapter gets its own copy of the
     * entries. Filtering therefore only reassigns admincataloglist and never changes the caller's
     * list.
     */
    public AdminAllCatalogAdapter(Context context, int resource,
                                  List<HashMap<String, String>> objects) {
        super(context, resource, objects);
        this.context = context;
        this.admincataloglist = objects;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        db = new DatabaseHandler(context);
        for (int i = 0; i < objects.size(); i++) {
            itemsAdapter.add(objects.get(i));

        }

    }

    @Override
    public int getCount() {
        return admincataloglist == null ? -1 : admincataloglist.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return admincataloglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows inflate once and are reused. Each call then rebinds the text, toggle state, image and
     * all three click listeners for the current position, because a recycled view still carries
     * the listeners of the row it showed before.
     */
    @SuppressLint("ShowToast")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            Viewholder mHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_admin_managecatalog, null);
                mHolder = new Viewholder();
                mHolder.text_catalog_name = (TextView) convertView.findViewById(R.id.text_catalog_name);
                mHolder.rupees = (TextView) convertView.findViewById(R.id.rupees);
                mHolder.rate = (TextView) convertView.findViewById(R.id.rate);
                mHolder.text_catalog_code = (TextView) convertView.findViewById(R.id.text_catalog_code);
                mHolder.text_cat_name = (TextView) convertView.findViewById(R.id.text_cat_name);
                mHolder.hide = (TextView) convertView.findViewById(R.id.hide);
                mHolder.product_img = (ImageView) convertView.findViewById(R.id.product_img);
                mHolder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
                mHolder.toggleButton1 = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
                convertView.setTag(mHolder);
            } else
                mHolder = (Viewholder) convertView.getTag();

            // Every key read below must be present: a missing rate or visibility value throws
            // here, and the outer catch then returns the row only partly bound.
            catalog = admincataloglist.get(position);
            mHolder.text_catalog_name.setText(catalog.get("name"));

            // A rate of exactly "0.00", in any letter case, shows as "-", for example "0.00" gives
            // "-" while "120.50" is shown as is.
            if (!catalog.get(Constant_strings.RATE).equalsIgnoreCase("0.00")) {
                mHolder.rate.setText(catalog.get(Constant_strings.RATE));
            } else {
                mHolder.rate.setText("-");
            }

            // A visibility value of "1" checks the toggle, and any other value leaves it
            // unchecked. This is the same value HideCatalog writes back after a successful
            // request.
            if (catalog.get(Constant_strings.CATALOG_VISIBLE).equalsIgnoreCase("1")) {
                mHolder.toggleButton1.setChecked(true);
            } else {
                mHolder.toggleButton1.setChecked(false);
            }
            mHolder.text_catalog_code.setText(catalog.get("code"));
            mHolder.text_cat_name.setText(catalog.get("cat_name"));
            // The image loader sets the bitmap on the recycled ImageView, so the image follows the
            // current row and not the row the view held before.
            imageLoader.DisplayImage(catalog.get("catalog_img"), mHolder.product_img, context.getResources());

            mHolder.text_catalog_name.setTypeface(Commonfunction.RobotoRegular(context));
            mHolder.rupees.setTypeface(Commonfunction.RobotoLight(context));
            mHolder.rate.setTypeface(Commonfunction.RobotoLight(context));
            mHolder.text_catalog_code.setTypeface(Commonfunction.RobotoLight(context));
            mHolder.text_cat_name.setTypeface(Commonfunction.RobotoLight(context));
            mHolder.hide.setTypeface(Commonfunction.RobotoLight(context));


            mHolder.btn_edit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!flag) {
                        flag = true;


                        // The id is read when the button is clicked, from the list shown at that
                        // moment, so a filter that ran after binding can change which row this
                        // position points to.
                        String cat_logid = admincataloglist.get(position).get(Constant_strings.CATALOG_ID);
                        if (ConnectionDetector.isConnectingToInternet(context)) {
                            // Starts a detail request only when no edit request is running;
                            // EditCatalog sets this field back to null when it finishes.
                            if (objeditcatalog == null) {
                                objeditcatalog = new EditCatalog(cat_logid);
                                objeditcatalog.execute();
                            }
                        } else
                            Commonfunction.toastLong(context, context.getString(R.string.no_internet_connection));
                    }

                }

            });

            // Copied into a final local so the anonymous toggle listener below can read this row's
            // toggle.
            final Viewholder viewholder = mHolder;

            //OnClickListener for hide in List item
            mHolder.toggleButton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already flipped the toggle, and isChecked takes the opposite.
                    // Example: an unchecked row that is tapped becomes checked, isChecked becomes
                    // false, and HideCatalog sends is_hide "1".
                    if (
                            viewholder.toggleButton1.isChecked())
                        isChecked = false;
                    else
                        isChecked = true;
                    String id = admincataloglist.get(position).get(Constant_strings.CATALOG_ID);
                    if (ConnectionDetector.isConnectingToInternet(context)) {
                        if (objhidecatalog == null) {
                            // getPosition looks the map up in the list the ArrayAdapter was built
                            // with. While a filter is active it can therefore differ from the
                            // row's place in the filtered list.
                            objhidecatalog = new HideCatalog(id, isChecked, getPosition(admincataloglist.get(position)));
                            objhidecatalog.execute();
                        }

                    } else Commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));

                }
            });

            // Tapping the row itself opens the detail screen with the catalog's id, name, category
            // id and category name. The "pos" extra is the row's index in the adapter's own list,
            // not in the filtered list.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {


                        Intent intent = new Intent(context, AdminCatalogView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intent.putExtra(Constant_strings.CATALOG_ID, admincataloglist.get(position).get(Constant_strings.CATALOG_ID));
                        intent.putExtra(Constant_strings.CATALOG_NAME, admincataloglist.get(position).get("name"));
                        intent.putExtra("category_id", admincataloglist.get(position).get("category_id"));
                        intent.putExtra("cat_name", admincataloglist.get(position).get("cat_name"));
                        intent.putExtra("pos", getPosition(admincataloglist.get(position)));

                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /***************************************************************************************************
     * Editcatalog
     * AsyncTask
     ***********************************************************************************************/
    public class EditCatalog extends AsyncTask<Void, Void, Void> {

        /**
         * Fetches the full details of one catalog by posting its id with the admin id. On a
         * response_code of "1" it opens the update screen with those details, and for any other
         * code it shows the server's message as a toast.
         */
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject;
        JSONArray data;
        String finalurl, responcecode, jsonstr, productid;
        ProgressDialog pdialog;
        Commonfunction commonfunction = new Commonfunction();
        String cat_logid;

        public EditCatalog(String cat_logid) {
            this.cat_logid = cat_logid;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking progress dialog opens on the UI thread before the request, and
            // onPostExecute closes it.
            pdialog = ProgressDialog.show(getContext(), "", context.getString(R.string.progress_message), false);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                String admincatalogdetailurl = context.getString(R.string.services) + context.getString(R.string.get_catalog_detail);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(Constant_strings.CATALOG_ID, cat_logid));
                params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));

                // Runs off the UI thread. Any exception leaves jsonObject null, and onPostExecute
                // then only closes the dialog and clears the task field.
                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(admincatalogdetailurl, "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (pdialog.isShowing())
                    pdialog.dismiss();
                if (jsonObject != null) {

                    responcecode = jsonObject.getString("response_code");

                    if (responcecode.equals("1")) {
                        try {
                            data = jsonObject.getJSONArray(Constant_strings.DATA);
                            // The detail list is a field of the adapter, so it is emptied before
                            // each reply fills it. Otherwise the rows from earlier edits would
                            // pile up in the next intent.
                            admincatalogdetail_list.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject c = data.getJSONObject(i);
                                HashMap<String, String> catalogdetailmap;
                                catalogdetailmap = new HashMap<String, String>();
                                // Each required key is read with getString, so a reply missing one
                                // of them throws. The inner catch then skips opening the update
                                // screen.
                                catalogdetailmap.put(Constant_strings.CATALOG_NAME, c.getString(Constant_strings.CATALOG_NAME));
                                catalogdetailmap.put(Constant_strings.CATALOG_CODE, c.getString(Constant_strings.CATALOG_CODE));
                                catalogdetailmap.put(Constant_strings.CATALOG_DESC, c.getString(Constant_strings.CATALOG_DESC));
                                catalogdetailmap.put(Constant_strings.RATE, c.getString(Constant_strings.RATE));
                                catalogdetailmap.put("qty", c.getString("qty"));
                                catalogdetailmap.put(Constant_strings.CATEGORY_NAME, c.getString(Constant_strings.CATEGORY_NAME));
                                catalogdetailmap.put(Constant_strings.CATEGORY_ID, c.getString(Constant_strings.CATEGORY_ID));
                                catalogdetailmap.put(Constant_strings.PRODUCT_COUNT, c.getString(Constant_strings.PRODUCT_COUNT));
                                catalogdetailmap.put(Constant_strings.CATALOG_SHOW, c.getString(Constant_strings.CATALOG_SHOW));
                                catalogdetailmap.put(Constant_strings.ADMIN_EMAIL, c.getString(Constant_strings.ADMIN_EMAIL));
                                catalogdetailmap.put(Constant_strings.CATALOG_IMAGE, c.getString(Constant_strings.CATALOG_IMAGE));

                                admincatalogdetail_list.add(catalogdetailmap);


                            }

                            Intent editcatalogIntent = new Intent(context, AdminUpdateCatalog.class);
                            editcatalogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            editcatalogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The whole detail list goes into the intent as one serializable
                            // extra, next to the catalog id the request was made for.
                            editcatalogIntent.putExtra("admincatalogdetail_list", admincatalogdetail_list);
                            editcatalogIntent.putExtra(Constant_strings.CATALOG_ID, cat_logid);
                            context.startActivity(editcatalogIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            commonfunction.displaytoast(context, jsonObject.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the field lets the next edit click start a new request, on success and on
            // failure alike.
            objeditcatalog = null;
        }
    }


    /**
     * Posts a hide or show request for one catalog. On success it stores the matching visibility
     * value in that catalog's row map so the toggle stays in that state after the list redraws.
     */
    public class HideCatalog extends AsyncTask<Void, Void, Void> {

        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject;
        String responcecode, jsonstr, catalogid;
        ProgressDialog pdialog;
        Commonfunction commonfunction = new Commonfunction();
        boolean isChecked;
        int position;

        /**
         * The position is kept but not read by the task; the row to update is found again by
         * catalog id when the reply arrives.
         */
        public HideCatalog(String id, boolean isChecked, int position) {
            this.catalogid = id;
            this.isChecked = isChecked;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = ProgressDialog.show(getContext(), "", context.getString(R.string.progress_message), false);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                String hidecatalogurl = context.getString(R.string.services) + context.getString(R.string.hide_catalog);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(Constant_strings.CATALOG_ID, catalogid));
                params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
                params.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));
                // is_hide is "0" when isChecked is true and "1" when it is false.
                if (isChecked) {
                    params.add(new BasicNameValuePair("is_hide", "0"));
                } else {
                    params.add(new BasicNameValuePair("is_hide", "1"));
                }
                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(hidecatalogurl, "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                pdialog.dismiss();

                if (jsonObject != null) {
                    // Success is "1", as for EditCatalog; the row takes the state that was sent.
                    if (jsonObject.getString("response_code").equalsIgnoreCase("1")) {
                        // Searches the shown list for the first row with the same catalog id and
                        // updates its map in place. After a filter, that map is the same object
                        // held in the full list, so the change is kept when the filter is cleared.
                        for (int i = 0; i < admincataloglist.size(); i++) {
                            HashMap<String, String> map = admincataloglist.get(i);
                            if (map.get(Constant_strings.CATALOG_ID).equalsIgnoreCase(catalogid)) {
                                // the map is already in the list, update it in place
                                map.put(Constant_strings.CATALOG_VISIBLE, isChecked ? "0" : "1");
                                break;
                            }
                        }
                        // Refreshes the list through the adapter held in a static field of
                        // AdminManageCatalog, not through this instance.
                        AdminManageCatalog.adminAllcatalogAdapter.notifyDataSetChanged();
                    }

                    // The server's message is shown in a dialog whether or not the request
                    // succeeded.
                    Commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            // Clearing the field lets the next toggle click start a new request.
            objhidecatalog = null;
        }
    }


    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Filters rows whose name starts with the typed text, ignoring case. The search always runs
     * over the full list in itemsAdapter, so narrowing or widening the text never depends on the
     * previous result.
     */
    Filter nameFilter = new Filter() {
        public String convertResultToString(Object resultValue) {
            // When a result row is turned into text, for example for a text view that shows
            // suggestions, the row's "name" value is used.
            return ((HashMap<String, String>) resultValue).get("name");
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The result list is swapped in before its size is checked; the empty case below
            // replaces it again.
            admincataloglist = (ArrayList<HashMap<String, String>>) results.values;
            if (results != null && results.count > 0) {
                AdminManageCatalog.no_product_found.setVisibility(View.GONE);
                AdminManageCatalog.list_product.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            } else {
                // A search with no matches shows every row again in the adapter but hides the list
                // and shows the "no product found" view. Example: typing "zz" when no name starts
                // with it shows the empty message.
                admincataloglist = itemsAdapter;
                AdminManageCatalog.no_product_found.setVisibility(View.VISIBLE);
                AdminManageCatalog.list_product.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<HashMap<String, String>> new_res = new ArrayList<HashMap<String, String>>();

            if (constraint != null) {
                if ((constraint.toString().length() > 0)) {

                    // Rows whose name is missing throw inside the try and are skipped, so one bad
                    // row does not stop the search.
                    for (int index = 0; index < itemsAdapter.size(); index++) {
                        try {
                            HashMap<String, String> si = itemsAdapter.get(index);

                            // Compares lowercased text, so typing "sa" matches names such as
                            // "Saree" and "SALE".
                            if (((si.get("name").toLowerCase())).startsWith(
                                    constraint.toString().toLowerCase())) {

                                new_res.add(si);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty constraint returns the full list object itself, not a copy.
                    // publishResults then shows every row and makes the list visible again.
                    new_res = itemsAdapter;
                }

            } else {
                new_res = itemsAdapter;
            }
            // The count comes from the chosen list. A count of zero is what makes publishResults
            // show the empty view.
            results.values = new_res;
            results.count = new_res.size();

            return results;
        }
    };

}
