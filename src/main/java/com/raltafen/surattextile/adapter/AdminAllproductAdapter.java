/*
 * Shows admin products as list rows, each with its name, rate, unit, catalog name and code, image,
 * a visibility toggle, and edit and delete buttons. The rows read adminproductlist. The name
 * filter swaps that list for its matches, while itemsAdapter keeps the full set that searches run
 * over and fall back to. Toggle, edit and delete each start a background task that posts to a
 * service URL built from string resources. That task then updates the lists, shows the server's
 * message, or opens the update screen. Only one hide task runs at a time, tracked through
 * objhideproduct, and edit is guarded by the static flag.
 */
package com.raltafen.surattextile.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltafen.surattextile.AdminManageProducts;
import com.raltafen.surattextile.AdminUpdateProduct;
import com.raltafen.surattextile.ProductDetailActivity;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getCount and getItem are overridden to read adminproductlist, so the rows follow that field
 * rather than the storage ArrayAdapter keeps. Reassigning the field, as the filter does, changes
 * what is drawn without touching the base class's list.
 */
public class AdminAllproductAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {

    private LayoutInflater inflater;
    /**
     * Fetches each row's image from the URL stored under the "product_img" key and sets it on the
     * row's ImageView.
     */
    public ImageLoader imageLoader;

    DatabaseHandler db;
    /**
     * The rows currently drawn. It starts as the constructor's list, and addAll and each filter
     * result replace it.
     */
    List<HashMap<String, String>> adminproductlist;

    /**
     * Holds the map of the row bound last, since getView reassigns it on every call. The click
     * listeners do not use it; they look rows up again by position.
     */
    HashMap<String, String> product = new HashMap<String, String>();

    Context context;

    /**
     * These dialog fields are reassigned on each delete click, so they always refer to the newest
     * confirmation dialog. DeleteProduct dismisses that dialog through the field.
     */
    private TextView responce_msg;
    Dialog dialog;
    Button yes, no;
    Commonfunction commonfunction;
    /**
     * EditProductName clears this list at the start of each successful fetch and fills it with the
     * matching detail maps. It is then sent whole to the update screen.
     */
    ArrayList<HashMap<String, String>> adminproductdetail_list = new ArrayList<HashMap<String, String>>();
    /**
     * Static, so every instance of this adapter shares it. An edit click goes ahead only while it
     * is false, and it sets it to true.
     */
    public static boolean flag = false;

    /**
     * Non-null while a hide request is in flight, so further toggle clicks start nothing until
     * onPostExecute sets it back to null.
     */
    private HideProduct objhideproduct = null;
    /**
     * Recomputed from the toggle on each click and handed to HideProduct as the hide value to
     * send.
     */
    private boolean isChecked = true;

    /**
     * adminproductlist becomes the caller's own list object. itemsAdapter gets a separate list
     * holding the same map objects, so a product map edited through one list shows in the other.
     */
    public AdminAllproductAdapter(Context context1, int textViewResourceId, List<HashMap<String, String>> productlist) {
        super(context1, textViewResourceId, productlist);

        context = context1;
        adminproductlist = productlist;

        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        db = new DatabaseHandler(context);

        // itemsAdapter's initializer at its declaration runs after super() and before this loop,
        // so the list already exists and is empty when the loop fills it.
        for (int i = 0; i < productlist.size(); i++) {
            itemsAdapter.add(productlist.get(i));
        }
    }

    /**
     * The unfiltered source that performFiltering searches and that publishResults restores when a
     * search finds nothing.
     */
    private ArrayList<HashMap<String, String>> itemsAdapter = new ArrayList<HashMap<String, String>>();

    /**
     * After this call both fields point to the same new list, which only lasts until the next
     * filter result replaces adminproductlist. The base ArrayAdapter storage is left unchanged.
     */
    public void addAll(ArrayList<HashMap<String, String>> new_productList) {
        adminproductlist = new_productList;
        itemsAdapter = new_productList;
        notifyDataSetChanged();

    }

    /**
     * The count comes from adminproductlist, so it tracks the filtered view, and it is -1 when
     * that field is null.
     */
    public int getCount() {
        return adminproductlist == null ? -1 : adminproductlist.size();
    }

    public HashMap<String, String> getItem(int position) {
        return adminproductlist.get(position);
    }

    /**
     * The position itself serves as the row id, so ids change whenever the filter changes the
     * list.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            Viewholder holder;

            // Only a newly inflated row looks up its views; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_admin_manageproduct, null);
                holder = new Viewholder();
                holder.text_product_name = (TextView) convertView.findViewById(R.id.text_product_name);
                holder.rupees = (TextView) convertView.findViewById(R.id.rupees);
                holder.rating = (TextView) convertView.findViewById(R.id.rating);
                holder.rate_slash = (TextView) convertView.findViewById(R.id.rate_slash);
                holder.unit_name = (TextView) convertView.findViewById(R.id.unit_name);
                holder.hide = (TextView) convertView.findViewById(R.id.hide);
                holder.product_img = (ImageView) convertView.findViewById(R.id.product_img);
                holder.txt_catalogname = (TextView) convertView.findViewById(R.id.txt_catalogname);
                holder.txt_catalogcode = (TextView) convertView.findViewById(R.id.txt_catalogcode);
                holder.catalog_static = (TextView) convertView.findViewById(R.id.catalog_static);
                holder.toggleButton1 = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
                holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
                holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
                convertView.setTag(holder);
            } else {
                holder = (Viewholder) convertView.getTag();
            }

            // A get on a missing key returns null, and the string call that follows throws. The
            // catch at the end of this method then returns the row partly bound.
            product = adminproductlist.get(position);

            // A rate of "0" shows "-". For example "250" shows 250, while "0" shows a dash.
            if (!product.get(Constant_strings.RATE).equalsIgnoreCase("0")) {
                holder.rating.setText(product.get(Constant_strings.RATE));
            } else {
                holder.rating.setText("-");
            }

            // The rate_slash separator appears only when there is a unit to follow it. An empty
            // unit hides it and clears any text left over from a recycled row.
            if (!product.get(Constant_strings.UNIT_NAME).equals("")) {
                holder.unit_name.setText(product.get(Constant_strings.UNIT_NAME));
                holder.rate_slash.setVisibility(View.VISIBLE);
            } else {
                holder.unit_name.setText("");
                holder.rate_slash.setVisibility(View.GONE);
            }

            holder.text_product_name.setText(product.get("name"));

            // The literal text "null" counts as absent, just as the empty string does.
            if (product.get(Constant_strings.CATALOG_NAME).equalsIgnoreCase("null") || product.get(Constant_strings.CATALOG_NAME).equalsIgnoreCase("")) {
                holder.txt_catalogname.setVisibility(View.GONE);
                holder.catalog_static.setVisibility(View.GONE);
            } else {
                holder.txt_catalogname.setVisibility(View.VISIBLE);
                holder.catalog_static.setVisibility(View.VISIBLE);
                holder.txt_catalogname.setText(product.get(Constant_strings.CATALOG_NAME));
            }

            // catalog_static is also set by the catalog-name block above, and this block runs
            // second, so it decides the final state. With a name but an empty code, the label ends
            // up hidden.
            if (product.get(Constant_strings.CATALOG_CODE).equalsIgnoreCase("null") || product.get(Constant_strings.CATALOG_CODE).equalsIgnoreCase("")) {
                holder.txt_catalogcode.setVisibility(View.GONE);
                holder.catalog_static.setVisibility(View.GONE);
            } else {
                holder.txt_catalogcode.setVisibility(View.VISIBLE);
                holder.catalog_static.setVisibility(View.VISIBLE);
                holder.txt_catalogcode.setText(product.get(Constant_strings.CATALOG_CODE));
            }


            // The toggle is inverted against the stored value: "1" draws it unchecked, and any
            // other value draws it checked.
            if (product.get(Constant_strings.PRODUCT_VISIBLE).equalsIgnoreCase("1")) {
                holder.toggleButton1.setChecked(false);
            } else {
                holder.toggleButton1.setChecked(true);
            }

            imageLoader.DisplayImage(product.get("product_img"), holder.product_img, context.getResources());

            // Typefaces are reapplied on every bind, whether the row is new or recycled.
            holder.text_product_name.setTypeface(Commonfunction.RobotoRegular(context));
            holder.rupees.setTypeface(Commonfunction.RobotoLight(context));
            holder.rating.setTypeface(Commonfunction.RobotoLight(context));
            holder.rate_slash.setTypeface(Commonfunction.RobotoLight(context));
            holder.unit_name.setTypeface(Commonfunction.RobotoLight(context));
            holder.hide.setTypeface(Commonfunction.RobotoLight(context));
            holder.txt_catalogname.setTypeface(Commonfunction.RobotoRegular(context));
            holder.txt_catalogcode.setTypeface(Commonfunction.RobotoRegular(context));
            holder.catalog_static.setTypeface(Commonfunction.RobotoRegular(context));

            // A final copy so the anonymous listener below can read this row's holder.
            final Viewholder viewholder = holder;

            // Listeners are replaced on every bind, so a recycled row always acts on the position
            // it was last bound to.
            holder.toggleButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isChecked is the toggle's state after the click, inverted. For example, a
                    // visible product drawn checked is clicked, becomes unchecked, and isChecked
                    // becomes true, so is_hide "1" is sent.
                    if (viewholder.toggleButton1.isChecked()) {
                        isChecked = false;
                    } else {
                        isChecked = true;
                    }

                    // The id is read when the click happens, from the list currently shown. After
                    // filtering, position therefore refers to the filtered list.
                    final String id = adminproductlist.get(position).get(Constant_strings.PRODUCT_ID);

                    if (ConnectionDetector.isConnectingToInternet(context)) {
                        // A click while a hide request is still running starts no new request.
                        if (objhideproduct == null) {
                            objhideproduct = new HideProduct(id, isChecked);
                            objhideproduct.execute();
                        }
                    } else {
                        Commonfunction.toastLong(context, context.getString(R.string.no_internet_connection));
                    }

                }
            });

            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The static flag lets only the first edit click through, across all adapters.
                    if (!flag) {
                        flag = true;
                        Commonfunction commonFunction = new Commonfunction();
                        final String id = adminproductlist.get(position).get(Constant_strings.PRODUCT_ID);
                        // The category name travels to the update screen as the
                        // "frontcategoryname" extra.
                        final String catname = adminproductlist.get(position).get(Constant_strings.CATEGORY_NAME);

                        if (ConnectionDetector.isConnectingToInternet(context)) {
                            new EditProductName(id, catname).execute();
                        } else {
                            commonFunction.displaytoast(context, context.getString(R.string.no_internet_connection));
                        }
                    }

                }
            });

            // A new confirmation dialog is built on every delete click, and the dialog field then
            // points to it.
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final Commonfunction commonFunction = new Commonfunction();
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_ios);
                    // The window attributes are copied, widened to full width with the height
                    // fitting the content, and given a transparent background, so the layout's own
                    // shape is what shows.
                    Window w = dialog.getWindow();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(w.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    w.setAttributes(lp);
                    w.setBackgroundDrawableResource(android.R.color.transparent);
                    responce_msg = (TextView) dialog.findViewById(R.id.text_msg);

                    String msg;
                    // When the product belongs to a catalog, the prompt adds a warning that the
                    // catalog will be hidden. An empty or "null" catalog name gives the plain
                    // prompt.
                    String msgcompare = adminproductlist.get(position).get(Constant_strings.CATALOG_NAME);
                    if (msgcompare.equalsIgnoreCase("") || msgcompare.equalsIgnoreCase("null")) {
                        msg = "Are you sure you want to Delete " + adminproductlist.get(position).get("name") + " Product?";
                    } else {
                        msg = "If you delete this product then your catalog will be hidden. Are you sure you want to Delete " + adminproductlist.get(position).get("name") + " Product?";
                    }

                    responce_msg.setText(msg);
                    yes = (Button) dialog.findViewById(R.id.btn_yes);
                    no = (Button) dialog.findViewById(R.id.btn_no);
                    yes.setVisibility(View.VISIBLE);
                    no.setVisibility(View.VISIBLE);

                    dialog.show();
                    yes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The product id is read when Yes is pressed, using the position
                            // captured at bind time.
                            final String productid = adminproductlist.get(position).get(Constant_strings.PRODUCT_ID);

                            if (ConnectionDetector.isConnectingToInternet(context)) {
                                // Without a connection the dialog stays open and only a toast is
                                // shown, so the user can try again.
                                dialog.dismiss();
                                new DeleteProduct(productid).execute();
                            } else {
                                commonFunction.displaytoast(context, context.getString(R.string.no_internet_connection));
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

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;

    }

    /**
     * Caches one row's views so binding a recycled row skips findViewById. It is stored as the
     * row's tag.
     */
    public class Viewholder {

        private TextView text_product_name, txt_catalogname, txt_catalogcode, catalog_static;
        private TextView rupees, rating, dash_attr, rate_slash, unit_name, hide;

        ToggleButton toggleButton1;
        private Button btn_edit, btn_delete;

        ImageView product_img;
    }

    /**
     * Matches a case-insensitive substring of "name". For example, "SILK" matches "Raw silk saree"
     * but not "Cotton".
     */
    Filter nameFilter = new Filter() {
        // The "name" value is the text given for a chosen result.
        public String convertResultToString(Object resultValue) {

            return ((HashMap<String, String>) resultValue).get("name");
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            Filter.FilterResults results = new Filter.FilterResults();
            ArrayList<HashMap<String, String>> new_res = new ArrayList<HashMap<String, String>>();

            // A null or empty constraint returns the full itemsAdapter list object itself, not a
            // copy, so clearing the search shows every product.
            if (constraint != null && constraint.toString().length() > 0) {

                for (int index = 0; index < itemsAdapter.size(); index++) {
                    // Each item has its own try, so a map whose name is missing is skipped and the
                    // search goes on.
                    try {

                        HashMap<String, String> si = itemsAdapter.get(index);
                        if (si.get("name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            new_res.add(si);
                        }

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

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults resultValue) {

            adminproductlist = (ArrayList<HashMap<String, String>>) resultValue.values;
            if (resultValue != null && resultValue.count > 0) {
                AdminManageProducts.no_product_found.setVisibility(View.GONE);
                AdminManageProducts.list_product.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            } else {
                // With no hits, the rows revert to the full list but the list view is hidden
                // behind the no-products view.
                adminproductlist = itemsAdapter;
                AdminManageProducts.list_product.setVisibility(View.GONE);
                AdminManageProducts.no_product_found.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }

        }
    };

    /**
     * Returns the same filter object on every call, so every search goes through one instance.
     */
    @Override
    public Filter getFilter() {
        return nameFilter;
    }


    /**
     * Asks the server to delete one product, then removes it from both lists and from the local
     * database.
     */
    public class DeleteProduct extends AsyncTask<Void, Void, Void> {

        ProgressDialog pdialog;
        JSONObject jsonObject;
        JSONParser jsonParser = new JSONParser();
        String productid;
        Commonfunction commonfunction = new Commonfunction();
        String responcecode;

        public DeleteProduct(String productid1) {
            productid = productid1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = ProgressDialog.show(context, "", context.getString(R.string.progress_message), false);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Delete goes through the update_product endpoint, with the "is_delete" value "1"
                // marking the request as a deletion.
                String deleteproducturl = context.getString(R.string.services) + context.getString(R.string.update_product);

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair(Constant_strings.PRODUCT_ID, productid));
                params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
                params.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));
                params.add(new BasicNameValuePair("is_delete", "1"));

                // On any exception jsonObject stays null, and onPostExecute reports that as no
                // internet connection.
                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(deleteproducturl, "POST", params);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                // Dismisses the most recent confirmation dialog, which the Yes handler has already
                // closed.
                dialog.dismiss();

                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }

                if (jsonObject != null) {
                    // A response_code of "1" means success. Any other code shows the server's
                    // message and changes nothing.
                    if (jsonObject.getString("response_code").equals("1")) {

                        HashMap<String, String> map = new HashMap<String, String>();

                        // Only the first map with a matching id is removed. It is taken from the
                        // shown list, the unfiltered list and the base adapter storage.
                        for (int i = 0; i < adminproductlist.size(); i++) {
                            map = adminproductlist.get(i);
                            String productid1 = map.get(Constant_strings.PRODUCT_ID);
                            if (productid1.equals(productid)) {
                                adminproductlist.remove(i);
                                // HashMap equality compares contents, so this removes the first
                                // map in itemsAdapter equal to the deleted one.
                                itemsAdapter.remove(map);
                                // the screen's list, which paging builds on, is the one given to
                                // the constructor
                                remove(map);
                                break;
                            }
                        }

                        notifyDataSetChanged();
                        // parseInt throws on a non-numeric id. The catch below then skips the
                        // alert, after the lists have already been updated.
                        db.deleteProductdatabase(Integer.parseInt(productid));
                        Commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                        // Resets the favourite icon held in a static field of
                        // ProductDetailActivity to its default drawable.
                        ProductDetailActivity.favourite_img.setImageResource(R.drawable.favourite);
                    } else {
                        Commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                    }
                } else {
                    // A null response, including one caused by a failed request, is reported as no
                    // internet connection.
                    Commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches one product's details, builds the maps the update screen expects, and opens
     * AdminUpdateProduct with them.
     */
    public class EditProductName extends AsyncTask<Void, Void, Void> {

        ProgressDialog pdialog;
        JSONObject jsonObject;
        JSONArray data;
        JSONParser jsonParser = new JSONParser();
        String productid, catname;
        Commonfunction commonfunction = new Commonfunction();
        String responcecode;
        String finalurl;

        public EditProductName(String product_id, String catname) {
            productid = product_id;
            this.catname = catname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getContext() returns the context given to super, the same one stored in the context
            // field.
            pdialog = ProgressDialog.show(getContext(), "", context.getString(R.string.progress_message), false);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                String adminproductdetailurl = context.getString(R.string.services) + context.getString(R.string.get_product_detail);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // This endpoint takes the product id under the key "pro_id", not under PRODUCT_ID.
                params.add(new BasicNameValuePair("pro_id", productid));
                params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));

                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(adminproductdetailurl, "POST", params);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }

                if (jsonObject != null) {
                    responcecode = jsonObject.getString("response_code");
                    if (responcecode.equals("1")) {
                        try {
                            // Cleared first so the list sent to the update screen holds only this
                            // fetch's records.
                            adminproductdetail_list.clear();
                            data = jsonObject.getJSONArray(Constant_strings.DATA);
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject c = data.getJSONObject(i);

                                // A record is kept only if the clicked id appears in the static
                                // AdminManageProducts.adminproductlist. The inner break means at
                                // most one map is added for each server record.
                                for (int g = 0; g < AdminManageProducts.adminproductlist.size(); g++) {

                                    String p_id = AdminManageProducts.adminproductlist.get(g).get(Constant_strings.PRODUCT_ID);
                                    if (p_id.equalsIgnoreCase(productid)) {

                                        HashMap<String, String> productdetailmap = new HashMap<String, String>();
                                        productdetailmap.put("product_id", c.getString("product_id"));
                                        productdetailmap.put(Constant_strings.PRODUCT_NAME, c.getString(Constant_strings.PRODUCT_NAME));
                                        productdetailmap.put(Constant_strings.PRODUCT_RATE, c.getString(Constant_strings.PRODUCT_RATE));
                                        productdetailmap.put(Constant_strings.UNIT_NAME, c.getString(Constant_strings.UNIT_NAME));
                                        productdetailmap.put(Constant_strings.PRODUCT_DESCRIPTION, c.getString(Constant_strings.PRODUCT_DESCRIPTION));
                                        productdetailmap.put(Constant_strings.PRODUCT_QTY, c.getString(Constant_strings.PRODUCT_QTY));
                                        productdetailmap.put(Constant_strings.IS_QTY_DISPLAY, c.getString(Constant_strings.IS_QTY_DISPLAY));
                                        productdetailmap.put("privacy_type", c.getString("privacy_type"));
                                        productdetailmap.put(Constant_strings.CATEGORY_ID, c.getString(Constant_strings.CATEGORY_ID));
                                        productdetailmap.put(Constant_strings.CATEGORY_NAME, c.getString(Constant_strings.CATEGORY_NAME));
                                        productdetailmap.put(Constant_strings.PRODUCT_VISIBLE, c.getString(Constant_strings.PRODUCT_VISIBLE));
                                        productdetailmap.put(Constant_strings.WHOLESALE_COUNT, c.getString(Constant_strings.WHOLESALE_COUNT));
                                        productdetailmap.put(Constant_strings.RETAIL_COUNT, c.getString(Constant_strings.RETAIL_COUNT));
                                        productdetailmap.put(Constant_strings.WHOLESALE_ONLY, c.getString(Constant_strings.WHOLESALE_ONLY));
                                        productdetailmap.put(Constant_strings.CATALOG_ID, c.getString(Constant_strings.CATALOG_ID));
                                        productdetailmap.put(Constant_strings.CATALOG_NAME, c.getString(Constant_strings.CATALOG_NAME));
                                        productdetailmap.put(Constant_strings.CATALOG_SHOW, c.getString(Constant_strings.CATALOG_SHOW));

                                        String productimg = c.getString(Constant_strings.PRODUCT_IMAGE);
                                        // The image URL is productimgurl_path followed by the file
                                        // name, with spaces turned into %20. For example, "red
                                        // saree.jpg" becomes "red%20saree.jpg". A
                                        // MalformedURLException is caught below and no screen
                                        // opens.
                                        String projectrealpath = context.getString(R.string.productimgurl_path) + productimg;

                                        URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
                                        finalurl = url.toString();

                                        productdetailmap.put(Constant_strings.PRODUCT_IMAGE_NAME, c.getString(Constant_strings.PRODUCT_IMAGE));
                                        productdetailmap.put(Constant_strings.FINAL_URL, finalurl);

                                        adminproductdetail_list.add(productdetailmap);
                                        break;
                                    }
                                }
                            }

                            Intent intent = new Intent(context, AdminUpdateProduct.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // An ArrayList of HashMaps is Serializable, so it goes into the intent
                            // whole through the Serializable overload of putExtra.
                            intent.putExtra("adminproductdetail_list", adminproductdetail_list);
                            intent.putExtra("pro_id", productid);
                            intent.putExtra("frontcategoryname", catname);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                    }
                } else {
                    Commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the product's hide value, and on success writes it into the product's map so the
     * toggle redraws to match.
     */
    private class HideProduct extends AsyncTask<Void, Void, Void> {

        ProgressDialog pdialog;
        JSONObject jsonObject;
        String jsonstr;
        JSONParser jsonParser = new JSONParser();
        String productid;
        Commonfunction commonfunction = new Commonfunction();
        String responcecode;

        /**
         * The task's own copy of the hide value, fixed when the task is created, so later clicks
         * cannot change it.
         */
        boolean isChecked;

        public HideProduct(String productid1, boolean isChecked) {
            productid = productid1;
            this.isChecked = isChecked;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = ProgressDialog.show(getContext(), "", context.getString(R.string.progress_message), false);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                String hideproducturl = context.getString(R.string.services) + context.getString(R.string.hide_product);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pro_id", productid));
                params.add(new BasicNameValuePair(context.getString(R.string.admin_id), context.getString(R.string.admin_id_value)));
                params.add(new BasicNameValuePair(context.getString(R.string.device_type), context.getString(R.string.device_type_value)));

                // is_hide is "1" when isChecked is true, that is, when the toggle is unchecked
                // after the click.
                if (isChecked) {

                    params.add(new BasicNameValuePair("is_hide", "1"));

                } else {

                    params.add(new BasicNameValuePair("is_hide", "0"));

                }

                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(hideproducturl, "POST", params);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
                if (jsonObject != null) {
                    // The row keeps the new state, so a redraw shows the toggle as sent (or as it was).
                    if (jsonObject.getString("response_code").equals("1")) {
                        for (HashMap<String, String> map : adminproductlist) {
                            // Every map with this id in the shown list is updated. Because the
                            // lists share map objects, the unfiltered list sees the change too.
                            if (map.get(Constant_strings.PRODUCT_ID).equals(productid)) map.put(Constant_strings.PRODUCT_VISIBLE, isChecked ? "1" : "0");
                        }
                    }
                    // Redraws after any server reply, success or not, so the toggle is drawn again
                    // from whatever the map now holds.
                    notifyDataSetChanged();
                    Commonfunction.displaydialogalert(context, jsonObject.getString("message"));
                } else {
                    Commonfunction.displaydialogalert(context, context.getString(R.string.no_internet_connection));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try and catch, so even when an exception is thrown the next toggle
            // click can start a new request.
            objhideproduct = null;
        }
    }
}
