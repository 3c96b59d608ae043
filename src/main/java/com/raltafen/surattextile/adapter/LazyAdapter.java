/*
 * Binds product rows, each a map of string fields keyed by Constant_strings, into list or grid
 * item views, and filters them by product name. The constructor and addAll set both the shown list
 * and the base list. getCount, getItem and getView read the shown list, while the filter searches
 * the base list on a worker thread and publishResults swaps the shown list on the UI thread. Both
 * the layout choice and which result view is visible depend on the host activity type, through
 * that activity's static list mode, click flags and views.
 */
package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.AllProduct;
import com.raltafen.surattextile.DashboardActivity;
import com.raltafen.surattextile.PrivateProducts;
import com.raltafen.surattextile.PublicProducts;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter whose shown rows live in its items list, while itemsAdapter keeps the unfiltered
 * rows that filtering always searches. The row layout follows the static list mode of the host
 * activity.
 */
public class LazyAdapter extends ArrayAdapter<HashMap<String, String>>
        implements Filterable {
    public ImageLoader imageLoader;
    /**
     * Static, so every adapter instance shares it. It is set true when the last published filter
     * result was empty and false when it had rows.
     */
    public static boolean noflag = false;
    Context context;
    private LayoutInflater inflater = null;
    /**
     * Base rows that filtering searches. After addAll it is the very list passed in, the same
     * object as items.
     */
    private ArrayList<HashMap<String, String>> itemsAdapter = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the row map most recently bound in getView and is overwritten on each call.
     */
    HashMap<String, String> imglist = new HashMap<String, String>();
    /**
     * The rows this adapter shows. Each instance keeps its own, so the list, grid or tab screen
     * that shows one adapter is not changed by another's constructor, addAll or filter result.
     */
    public ArrayList<HashMap<String, String>> items;
    UsersessionmanagerPreferences sessionPreferences;

    public LazyAdapter(Context context, int viewResourceId,
            ArrayList<HashMap<String, String>> productlist) {
        // The ArrayAdapter superclass also receives productlist, but count, item lookup and
        // binding here all go through items instead.
        super(context, viewResourceId, productlist);
        this.context = context;
        items = productlist;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        sessionPreferences = new UsersessionmanagerPreferences(context);

        // Copying element by element makes itemsAdapter a separate list from productlist, so later
        // additions to the caller's list do not reach the filter's base rows. The row maps
        // themselves are shared.
        for (int i = 0; i < productlist.size(); i++)
            itemsAdapter.add(productlist.get(i));

    }

    /**
     * Replaces both the shown and the base rows with the given list, which drops any active filter
     * result. notifyDataSetChanged makes the attached view re-read the count and rebind its rows.
     */
    public void addAll(ArrayList<HashMap<String, String>> productlist) {
        items = productlist;
        itemsAdapter = productlist;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return items == null ? -1 : items.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever a filter changes the shown list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Viewholder mholder;
            // A layout is inflated only for a fresh row, picked from the host's static list mode,
            // checked for AllProduct, then PublicProducts, then PrivateProducts, and otherwise
            // DashboardActivity. For example, an AllProduct context with AllProduct.list equal to
            // "GRID" matches case-insensitively and inflates product_grid_item. A recycled view
            // keeps whichever layout it was first given.
            if (convertView == null) {
                if (context instanceof AllProduct) {
                    if ("grid".equalsIgnoreCase(AllProduct.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_grid_item, null);
                    } else if ("list_center"
                            .equalsIgnoreCase(AllProduct.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_grid_item2, null);
                    } else if ("list".equalsIgnoreCase(AllProduct.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_list_item, null);
                    }
                } else if (context instanceof PublicProducts) {
                    if ("grid".equalsIgnoreCase(PublicProducts.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_grid_item, null);
                    } else if ("list_center"
                            .equalsIgnoreCase(PublicProducts.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_grid_item2, null);
                    } else if ("list".equalsIgnoreCase(PublicProducts.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_list_item, null);
                    }
                } else if (context instanceof PrivateProducts) {
                    if ("grid".equalsIgnoreCase(PrivateProducts.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_grid_item, null);
                    } else if ("list_center"
                            .equalsIgnoreCase(PrivateProducts.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_grid_item2, null);
                    } else if ("list".equalsIgnoreCase(PrivateProducts.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_list_item, null);
                    }
                } else {
                    if ("grid".equalsIgnoreCase(DashboardActivity.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_grid_item, null);
                    } else if ("list_center"
                            .equalsIgnoreCase(DashboardActivity.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_grid_item2, null);
                    } else if ("list".equalsIgnoreCase(DashboardActivity.list)) {
                        convertView = inflater.inflate(
                                R.layout.product_list_item, null);
                    }
                }
                // Each child is looked up once and kept in a holder tagged on the view, so
                // recycled rows skip findViewById. The Roboto typeface is applied only here, and
                // recycled views keep it.
                mholder = new Viewholder();
                mholder.productimg = (ImageView) convertView
                        .findViewById(R.id.product_img);
                mholder.rate = (TextView) convertView.findViewById(R.id.rating);
                mholder.productname = (TextView) convertView
                        .findViewById(R.id.product_name);
                mholder.unitname = (TextView) convertView
                        .findViewById(R.id.unit_name);
                mholder.rate_slash = (TextView) convertView
                        .findViewById(R.id.rate_slash);
                mholder.new_img = (ImageView) convertView
                        .findViewById(R.id.new_img);
                mholder.rupees = (TextView) convertView.findViewById(R.id.rupees);
                mholder.rate.setTypeface(Commonfunction.RobotoRegular(context));
                mholder.productname.setTypeface(Commonfunction.RobotoRegular(context));
                mholder.unitname.setTypeface(Commonfunction.RobotoRegular(context));
                mholder.rate_slash.setTypeface(Commonfunction.RobotoRegular(context));
                mholder.rupees.setTypeface(Commonfunction.RobotoRegular(context));
                convertView.setTag(mholder);

            } else {
                mholder = (Viewholder) convertView.getTag();
            }

            // Binding reads the shown list, so position indexes the current filter result, not the
            // base rows.
            imglist = items.get(position);

            // A rate of "0" shows as a dash; any other text, including "00", is shown as given.
            if (!imglist.get(Constant_strings.RATE).equalsIgnoreCase("0")) {
                mholder.rate.setText(imglist.get(Constant_strings.RATE));
            } else {
                mholder.rate.setText("-");
            }

            // The unit name and its slash separator show or hide together, so a row with an empty
            // unit shows the rate alone.
            if (!imglist.get(Constant_strings.UNIT_NAME).equals("")) {
                mholder.unitname.setVisibility(View.VISIBLE);
                mholder.rate_slash.setVisibility(View.VISIBLE);
                mholder.unitname.setText(imglist.get(Constant_strings.UNIT_NAME));

            } else {
                mholder.unitname.setVisibility(View.GONE);
                mholder.rate_slash.setVisibility(View.GONE);
            }
            // Any non-empty product tag, whatever its text, shows the same badge image.
            if (!imglist.get(Constant_strings.PRODUCT_TAG).equalsIgnoreCase("")) {
                mholder.new_img.setVisibility(View.VISIBLE);
            } else {
                mholder.new_img.setVisibility(View.GONE);
            }
            mholder.productname.setText(imglist.get(Constant_strings.PRODUCT_NAME));
            // Each bind passes the current row's image value for the reused ImageView, so a
            // recycled view is pointed at the new row's image.
            imageLoader.DisplayImage(
                    imglist.get(Constant_strings.PRODUCT_IMAGE),
                    mholder.productimg, context.getResources());

        } catch (Exception e) {
            // An exception while inflating or binding, such as one from a row missing a key, is
            // printed and not rethrown. convertView is returned in whatever state it had reached.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row. Its fields are set in getView, and the
     * instance is stored as the row view's tag.
     */
    public class Viewholder {
        private TextView productname;
        private ImageView productimg, new_img;
        private TextView rate, rupees;
        private TextView unitname, rate_slash;
    }

    @Override
    public Filter getFilter() {
        // The same filter object is returned on each call, so every search runs against this
        // adapter's lists.
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // A chosen result row is turned into text as its product name.
            return ((HashMap<String, String>) resultValue).get(Constant_strings.PRODUCT_NAME);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread. It only reads itemsAdapter and builds a new
            // list, leaving the change to items for publishResults on the UI thread.
            FilterResults results = new FilterResults();
            ArrayList<HashMap<String, String>> new_res = new ArrayList<HashMap<String, String>>();
            if (constraint == null
                    || constraint.toString().length() <= 0) {
                // An empty or null constraint returns the base list itself, not a copy, so
                // publishing it makes items and itemsAdapter the same object. If the base list is
                // empty, the count is 0 and publishing takes the empty branch.
                results.values = itemsAdapter;
                results.count = itemsAdapter.size();
            } else {
                for (int index = 0; index < itemsAdapter.size(); index++) {
                    try {
                        HashMap<String, String> row = itemsAdapter.get(index);
                        // This is a case-insensitive substring match: the name is trimmed and
                        // lowercased, but the constraint is only lowercased. For example, "Silk"
                        // matches " Pure silk saree ", because "pure silk saree" contains "silk".
                        // "silk " with a trailing space does not match a name of "pure silk",
                        // because the trailing space in the constraint is kept.
                        if (row.get(Constant_strings.PRODUCT_NAME).trim().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {
                            new_res.add(row);
                        }
                    } catch (Exception e) {
                        // A row that throws, such as one with no product name entry, is skipped
                        // and the scan goes on.
                        e.printStackTrace();
                    }
                }
                results.values = new_res;
                results.count = new_res.size();
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // items takes the result list before the count is checked. An empty result is replaced
            // below by the base list.
            items = (ArrayList<HashMap<String, String>>) results.values;
            // With matches, the empty-state view is hidden and one result view is shown according
            // to the host's click flags. firstclick shows the list view, secondclick without
            // firstclick shows the grid, and neither flag also shows the list view. A view already
            // visible is not hidden here.
            if (results != null && results.count > 0) {
                if (context instanceof AllProduct) {
                    AllProduct.no_product_found.setVisibility(View.GONE);
                    if (AllProduct.firstclick) {
                        AllProduct.product_listview.setVisibility(View.VISIBLE);
                    } else if (!AllProduct.firstclick && AllProduct.secondclick) {
                        AllProduct.product_grid.setVisibility(View.VISIBLE);
                    } else {
                        AllProduct.product_listview.setVisibility(View.VISIBLE);
                    }
                } else if (context instanceof PublicProducts) {
                    PublicProducts.no_product_found.setVisibility(View.GONE);
                    if (PublicProducts.firstclick) {
                        PublicProducts.product_listview.setVisibility(View.VISIBLE);
                    } else if (!PublicProducts.firstclick && PublicProducts.secondclick) {
                        PublicProducts.product_grid.setVisibility(View.VISIBLE);
                    } else {
                        PublicProducts.product_listview.setVisibility(View.VISIBLE);
                    }
                } else if (context instanceof PrivateProducts) {
                    PrivateProducts.no_product_found.setVisibility(View.GONE);
                    if (PrivateProducts.firstclick) {
                        PrivateProducts.product_listview.setVisibility(View.VISIBLE);
                    } else if (!PrivateProducts.firstclick && PrivateProducts.secondclick) {
                        PrivateProducts.product_grid.setVisibility(View.VISIBLE);
                    } else {
                        PrivateProducts.product_listview.setVisibility(View.VISIBLE);
                    }
                } else {
                    DashboardActivity.no_product_found.setVisibility(View.GONE);
                    if (DashboardActivity.firstclick) {
                        DashboardActivity.product_listview.setVisibility(View.VISIBLE);
                    } else if (!DashboardActivity.firstclick && DashboardActivity.secondclick) {
                        DashboardActivity.product_grid.setVisibility(View.VISIBLE);
                    } else {
                        DashboardActivity.product_listview.setVisibility(View.VISIBLE);
                    }
                }
                noflag = false;
                // Redraws from the filtered rows now held in items.
                notifyDataSetChanged();
            } else {
                // No match: restore the full list and show the empty-state view
                items = itemsAdapter;
                if (context instanceof AllProduct) {
                    AllProduct.no_product_found.setVisibility(View.VISIBLE);
                    AllProduct.product_grid.setVisibility(View.GONE);
                    AllProduct.product_listview.setVisibility(View.GONE);
                } else if (context instanceof PublicProducts) {
                    PublicProducts.no_product_found.setVisibility(View.VISIBLE);
                    PublicProducts.product_grid.setVisibility(View.GONE);
                    PublicProducts.product_listview.setVisibility(View.GONE);
                } else if (context instanceof PrivateProducts) {
                    PrivateProducts.no_product_found.setVisibility(View.VISIBLE);
                    PrivateProducts.product_grid.setVisibility(View.GONE);
                    PrivateProducts.product_listview.setVisibility(View.GONE);
                } else {
                    DashboardActivity.no_product_found.setVisibility(View.VISIBLE);
                    DashboardActivity.product_grid.setVisibility(View.GONE);
                    DashboardActivity.product_listview.setVisibility(View.GONE);
                }
                // Records that the filter found nothing. The redraw below then binds the full base
                // list, even though both result views are hidden.
                noflag = true;
                notifyDataSetChanged();
            }
        }
    };
}
