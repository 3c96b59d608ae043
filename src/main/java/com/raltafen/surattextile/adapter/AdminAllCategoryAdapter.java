/*
 * Shows an admin's product categories in a list, with a case-insensitive name search and per-row
 * buttons that rename or delete a category through a web service. getView binds each row from
 * categorylist and wires the edit and delete buttons to dialogs. Those dialogs start
 * EditCategoryName or DeleteCategoryName, whose onPostExecute updates the lists in place and
 * clears the screen's search box. nameFilter searches itemsAdapter and swaps categorylist for its
 * results. The dialogs, progress dialog and edit box live in shared fields, so each task works
 * with whatever the most recent click left there.
 */
package com.raltafen.surattextile.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.surattextile.AdminManageCategory;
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

public class AdminAllCategoryAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {

    Context context;
    /**
     * The list currently shown: getCount, getItem, getView and both click handlers read it, and
     * the filter replaces it with its results.
     */
    List<HashMap<String, String>> categorylist;

    private LayoutInflater inflater;
    /**
     * Holds the last map renamed by EditCategoryName.
     */
    HashMap<String, String> category = new HashMap<String, String>();
    /**
     * The next several fields are written by each click and read later by the tasks, so a task
     * dismisses the latest dialog and reads the latest edit box, not necessarily the ones its own
     * click opened.
     */
    private EditText editText;
    private Button ok;
    private TextView responce_msg;
    private Dialog dialog_alert, dialog;
    private ProgressDialog pdialog;
    /**
     * Unfiltered rows that the filter searches and falls back to; it holds the same map objects as
     * the shown list, so a rename made in place appears in both.
     */
    private ArrayList<HashMap<String, String>> itemsAdapter = new ArrayList<HashMap<String, String>>();
    private TextView alerttext;
    private Button yes, no;

    public AdminAllCategoryAdapter(Context context, int resource,
                                   List<HashMap<String, String>> objects) {
        super(context, resource, objects);

        this.context = context;
        this.categorylist = objects;
        inflater = LayoutInflater.from(context);
        // Copies only references into a new list, so filtering categorylist never shrinks this
        // search source.
        for (int i = 0; i < objects.size(); i++) {
            itemsAdapter.add(objects.get(i));
        }
    }

    /**
     * Points both the shown list and the search source at the one list given, which makes them the
     * same object; ArrayAdapter's own list, set in the constructor, is not replaced.
     */
    public void addAll(ArrayList<HashMap<String, String>> list) {
        this.categorylist = list;
        this.itemsAdapter = list;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Reports the size of the shown list, which shrinks while a search is active, or -1 when
        // no list is set.
        return categorylist == null ? -1 : categorylist.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return categorylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            final Viewholder mHolder;
            // A fresh row is inflated and its views are cached in a Viewholder tag, so a recycled
            // row skips the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_admin_allcategory, null);
                mHolder = new Viewholder();
                mHolder.retail_pro = (TextView) convertView.findViewById(R.id.retail_pro);
                mHolder.catelogs = (TextView) convertView.findViewById(R.id.catelogs);
                mHolder.text_category_name = (TextView) convertView.findViewById(R.id.text_category_name);
                mHolder.text_products = (TextView) convertView.findViewById(R.id.text_products);
                mHolder.total_catalogs = (TextView) convertView.findViewById(R.id.total_catalogs);
                mHolder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
                mHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Viewholder) convertView.getTag();
            }

            // The three values are read from the row's map by key; a missing key shows an empty
            // text.
            mHolder.text_category_name.setText(categorylist.get(position).
                    get(Constant_strings.CATEGORY_NAME));
            mHolder.text_products.setText(categorylist.get(position).
                    get(Constant_strings.TOTAL_PRODUCTS));
            mHolder.total_catalogs.setText(categorylist.get(position).
                    get(Constant_strings.TOTAL_CATALOGS));

            mHolder.text_category_name.setTypeface(Commonfunction.RobotoRegular(context));
            mHolder.text_products.setTypeface(Commonfunction.RobotoRegular(context));
            mHolder.total_catalogs.setTypeface(Commonfunction.RobotoRegular(context));
            mHolder.retail_pro.setTypeface(Commonfunction.RobotoLight(context));
            mHolder.catelogs.setTypeface(Commonfunction.RobotoLight(context));


            // The edit handler captures position and looks the row up in categorylist only when
            // clicked, so it reads whatever list is shown at that moment.
            mHolder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Commonfunction commonfunction = new Commonfunction();
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_edit_category);
                    Window w = dialog.getWindow();
                    // The window is widened to full width and given a transparent background, so
                    // only the layout's own background is visible around the dialog.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(w.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    w.setAttributes(lp);
                    w.setBackgroundDrawableResource(android.R.color.transparent);
                    editText = (EditText) dialog.findViewById(R.id.edit_category_name);
                    editText.setTypeface(Commonfunction.RobotoRegular(context));
                    // Prefills the box with the current name; EditCategoryName later reads this
                    // same box for the new name.
                    editText.setText(categorylist.get(position).get(Constant_strings.CATEGORY_NAME));

                    TextView editcategory_title = (TextView) dialog.findViewById(R.id.editcategory_title);
                    editcategory_title.setTypeface(Commonfunction.GetHeaderFontPath(context));

                    ok = (Button) dialog.findViewById(R.id.btn_ok);
                    ok.setTypeface(Commonfunction.RobotoRegular(context));
                    dialog.show();
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = null;
                            id = categorylist.get(position).get(Constant_strings.CATEGORY_ID);
                            // Connectivity is checked before the name is validated, so when
                            // offline an empty name gets the no-connection alert, not the field
                            // error.
                            if (ConnectionDetector.isConnectingToInternet(context)) {
                                // The trimmed text must be non-empty: "   " sets an error and
                                // keeps the dialog open, while " Silk " passes and is sent
                                // untrimmed.
                                if (editText.getText().toString().trim().equals("")) {
                                    editText.setError("Please Enter Valid Category Name");
                                } else {
                                    dialog.dismiss();
                                    new EditCategoryName(id).execute();
                                }

                            } else {
                                commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
                            }

                        }
                    });
                }
            });
            // A final copy of the holder is needed so the anonymous delete listener can read this
            // row's button tag.
            final Viewholder viewholder = mHolder;
            mHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Commonfunction commonfunction = new Commonfunction();
                    // The tag is the row's map, set at the end of getView, so pos is that map's
                    // text form, not a number.
                    final String pos = viewholder.btn_delete.getTag().toString();
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_ios);
                    Window w = dialog.getWindow();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(w.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    w.setAttributes(lp);
                    w.setBackgroundDrawableResource(android.R.color.transparent);

                    responce_msg = (TextView) dialog.findViewById(R.id.text_msg);

                    // The category name is read by position, like the id on confirm, so the prompt
                    // and the request name the same row.
                    String msg = "Are you sure you want to Delete " + categorylist.get(position).get(Constant_strings.CATEGORY_NAME) + " Category ?";
                    responce_msg.setText(msg);
                    yes = (Button) dialog.findViewById(R.id.btn_yes);
                    no = (Button) dialog.findViewById(R.id.btn_no);
                    yes.setVisibility(View.VISIBLE);
                    no.setVisibility(View.VISIBLE);
                    dialog.show();
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = null;
                            id = categorylist.get(position).get(Constant_strings.CATEGORY_ID);
                            if (ConnectionDetector.isConnectingToInternet(context)) {
                                // The request starts before the dialog closes;
                                // DeleteCategoryName's onPostExecute dismisses the shared dialog
                                // field again.
                                new DeleteCategoryName(id, pos).execute();
                                dialog.dismiss();
                            } else {
                                commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
                            }

                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                }
            });

            // Tags are set after the listeners are attached, but a click can only come once
            // getView has returned, so the delete handler always finds a tag.
            mHolder.btn_edit.setTag(categorylist.get(position));
            mHolder.btn_delete.setTag(categorylist.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Matches rows by a case-insensitive substring of the category name; performFiltering runs off
     * the UI thread and publishResults on it.
     */
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Turns a matched row into its category name, the text shown when a result is chosen.
            return ((HashMap<String, String>) resultValue).get(Constant_strings.CATEGORY_NAME);
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      Filter.FilterResults results) {
            // The result list is taken before the count is checked; for an empty query it is
            // itemsAdapter itself, so both fields then point at one list.
            categorylist = (ArrayList<HashMap<String, String>>) results.values;
            if (results != null && results.count > 0) {
                AdminAllCategoryAdapter.this.notifyDataSetChanged();

            } else {
                // nothing matched: fall back to the full list
                categorylist = itemsAdapter;
                Toast.makeText(getContext(), "No Category Found", Toast.LENGTH_LONG).show();
                AdminAllCategoryAdapter.this.notifyDataSetChanged();

            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            ArrayList<HashMap<String, String>> new_res = new ArrayList<HashMap<String, String>>();
            // With items Cotton, Silk and Rayon Silk, the query SILK becomes silk and matches Silk
            // and Rayon Silk, giving count 2.
            if (constraint != null && constraint.toString().length() > 0) {
                for (int index = 0; index < itemsAdapter.size(); index++) {
                    // An entry whose name is missing throws inside this try and is skipped instead
                    // of ending the search.
                    try {
                        HashMap<String, String> si = itemsAdapter.get(index);
                        if (si.get(Constant_strings.CATEGORY_NAME).toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {

                            new_res.add(si);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                filterResults.values = new_res;
                filterResults.count = new_res.size();
            } else {
                filterResults.values = itemsAdapter;
                filterResults.count = itemsAdapter.size();
            }

            return filterResults;
        }
    };


    /**
     * Caches one row's views; it is stored as the row's tag by getView.
     */
    public class Viewholder {
        private TextView retail_pro, catelogs, text_category_name, text_products, total_catalogs;
        private Button btn_edit, btn_delete;
    }

    public Filter getFilter() {
        return nameFilter;
    }


    /**
     * Deletes one category on the server, then removes it from the lists on screen; pos is kept
     * but not read here.
     */
    public class DeleteCategoryName extends AsyncTask<Void, Void, Void> {
        String catid, responcecode;
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject;
        Commonfunction commonfunction = new Commonfunction();
        String pos;

        public DeleteCategoryName(String catid, String pos) {
            this.catid = catid;
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the progress dialog on the UI thread before the request and stores it in the
            // shared field that onPostExecute closes.
            pdialog = ProgressDialog.show(context, "", context.getString(R.string.progress_message), false);
        }

        protected Void doInBackground(Void... unused) {
            try {
                // The service address joins a base from resources with the delete endpoint, and
                // is_delete "1" asks for removal.
                String deletecategoryurl = context.getString(R.string.services)
                        + context.getString(R.string.delete_category);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
                nameValuePairs.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, catid));
                nameValuePairs.add(new BasicNameValuePair("is_delete", "1"));
                nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));
                // Any failure in the request is caught here and leaves jsonObject null, which
                // onPostExecute reports as no connection.
                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
                        deletecategoryurl, "POST", nameValuePairs);


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            try {
                // Closes the confirmation dialog, then the progress dialog if it is still showing.
                dialog.dismiss();
                if (pdialog.isShowing())
                    pdialog.dismiss();
                // A null response is shown as the no-connection message, whatever the cause.
                if (jsonObject != null) {
                    responcecode = jsonObject.getString("response_code");
                    // Only a response_code of "1" counts as success; any other code shows the
                    // server's message and leaves the lists unchanged.
                    if (responcecode.equals("1")) {
                        // The result alert cannot be cancelled by back or an outside touch, so
                        // only its OK button closes it.
                        dialog_alert = new Dialog(getContext());
                        dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_alert.setContentView(R.layout.dialog_ios);
                        dialog_alert.setCancelable(false);
                        dialog_alert.setCanceledOnTouchOutside(false);

                        Window w = dialog_alert.getWindow();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(w.getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        w.setAttributes(lp);
                        w.setBackgroundDrawableResource(android.R.color.transparent);
                        alerttext = (TextView) dialog_alert.findViewById(R.id.text_msg);
                        alerttext.setText(jsonObject.getString("message"));
                        ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
                        ok.setVisibility(View.VISIBLE);
                        dialog_alert.show();
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_alert.dismiss();
                            }
                        });
                        // Entries are matched by category id against the id captured when the user
                        // confirmed.
                        HashMap<String, String> subcategory = new HashMap<>();
                        for (int i = 0; i < categorylist.size(); i++) {
                            subcategory = categorylist.get(i);
                            if (subcategory.get(Constant_strings.CATEGORY_ID).equals(catid)) {
                                // This removes from the list currently shown, which may be a
                                // filtered list, from the search copy and from the screen's list
                                // that adding and paging build on. The break stops after the
                                // first entry with this id.
                                categorylist.remove(i);
                                itemsAdapter.remove(subcategory);
                                remove(subcategory);
                                break;
                            }
                        }
                        // Redraws the list and clears the shared search box on the admin category
                        // screen.
                        notifyDataSetChanged();
                        AdminManageCategory.edit_search.setText("");

                    } else {
                        commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                    }
                } else {
                    commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Renames one category through the same service as delete and updates the shown name in place
     * once the server accepts it.
     */
    public class EditCategoryName extends AsyncTask<Void, Void, Void> {
        String catid, responcecode;
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject;
        Commonfunction commonfunction = new Commonfunction();

        public EditCategoryName(String catid) {

            this.catid = catid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stores the new progress dialog in the shared field, so its onPostExecute closes the
            // latest progress dialog started by either task.
            pdialog = ProgressDialog.show(context, "", context.getString(R.string.progress_message), false);
        }

        protected Void doInBackground(Void... unused) {
            try {
                // the same service renames the category when is_delete is "0"
                String updatecategoryurl = context.getString(R.string.services)
                        + context.getString(R.string.delete_category);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
                nameValuePairs.add(new BasicNameValuePair(Constant_strings.CATEGORY_ID, catid));
                nameValuePairs.add(new BasicNameValuePair("is_delete", "0"));
                nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));
                // The name is read from the shared edit box on the background thread and sent
                // untrimmed.
                nameValuePairs.add(new BasicNameValuePair("name", editText.getText().toString()));
                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(updatecategoryurl, "POST", nameValuePairs);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try {
                // Closes the shared dialog field, which the OK handler has already closed unless
                // another dialog was opened since.
                dialog.dismiss();
                if (pdialog.isShowing())
                    pdialog.dismiss();
                if (jsonObject != null) {
                    responcecode = jsonObject.getString("response_code");
                    if (responcecode.equals("1")) {
                        // No break here: every row with a matching id gets the new name, and since
                        // maps are shared the search copy changes too; category ends up holding
                        // the last match.
                        HashMap<String, String> subcategory = new HashMap<>();
                        for (int i = 0; i < categorylist.size(); i++) {
                            subcategory = categorylist.get(i);
                            if ((subcategory.get(Constant_strings.CATEGORY_ID)).equals(catid)) {
                                category = categorylist.get(i);
                                // The name written here comes from the edit box as it reads now,
                                // not from the value that was sent.
                                category.put(Constant_strings.CATEGORY_NAME, editText.getText().toString());
                            }
                        }
                        notifyDataSetChanged();
                        // Redraws the rows and clears the admin screen's search box before the
                        // success alert is shown.
                        AdminManageCategory.edit_search.setText("");
                        dialog_alert = new Dialog(getContext());
                        dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_alert.setContentView(R.layout.dialog_ios);
                        dialog_alert.setCancelable(false);
                        dialog_alert.setCanceledOnTouchOutside(false);

                        Window w = dialog_alert.getWindow();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(w.getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        w.setAttributes(lp);
                        w.setBackgroundDrawableResource(android.R.color.transparent);

                        alerttext = (TextView) dialog_alert.findViewById(R.id.text_msg);
                        alerttext.setText(jsonObject.getString("message"));
                        ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
                        ok.setVisibility(View.VISIBLE);
                        dialog_alert.show();
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_alert.dismiss();
                            }
                        });
                    } else {
                        // A non-"1" code shows the server's message and leaves the name on screen
                        // unchanged.
                        commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                    }
                } else {
                    // A null response, from a failed request or an unreadable reply, is reported
                    // as no connection.
                    commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }
}
