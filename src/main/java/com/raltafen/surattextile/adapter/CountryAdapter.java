/*
 * Lists country names from a list of string maps and narrows them by a typed substring through an
 * Android Filter. The constructor copies every entry into allCountries, which keeps the full set.
 * countrylistitem is the list that getCount and getView read, and publishResults swaps it for the
 * filtered matches before refreshing. countrylistitem is static, so all instances and any outside
 * reader share the list most recently set by a constructor, addAll or a filter pass.
 */
package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter to show countrylist data
 */
public class CountryAdapter extends BaseAdapter {
    /**
     * Positions given to getView index this list, so after filtering they refer to the matches,
     * not to the original order.
     */
    public static ArrayList<HashMap<String, String>> countrylistitem;
    Context context;
    HashMap<String, String> countrymap;
    private static LayoutInflater inflater = null;
    /**
     * Full list the filter always searches, never the currently shown subset.
     */
    private ArrayList<HashMap<String, String>> allCountries = new ArrayList<HashMap<String, String>>();

    public CountryAdapter(Context context,
                          ArrayList<HashMap<String, String>> countrylist) {
        this.context = context;
        countrylistitem = countrylist;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies entry by entry, so the filter reassigning countrylistitem leaves this full set
        // intact.
        for (int i = 0; i < countrylist.size(); i++) {
            allCountries.add(countrylist.get(i));
        }
    }

    /**
     * Points both the shown list and the full list at the same given list, then redraws.
     */
    public void addAll(ArrayList<HashMap<String, String>> countries) {
        countrylistitem = countries;
        allCountries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countrylistitem.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.countrylist_item, null);
        Viewholder mholder = new Viewholder();
        mholder.textview = (TextView) view.findViewById(R.id.country_name);
        view.setTag(mholder);
        countrymap = countrylistitem.get(position);

        // The text comes from the country_name key of the row's map.
        mholder.textview.setText(countrymap.get("country_name"));

        return view;

    }

    public class Viewholder {
        private TextView textview;
    }

    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread, so
     * the shown list is swapped only on the main thread.
     */
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {

            String itemname = ((HashMap<String, String>) resultValue).get(Constant_strings.PRODUCT_NAME);
            return itemname;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            HashMap<String, String> country;
            ArrayList<HashMap<String, String>> matches = new ArrayList<HashMap<String, String>>();
            // A null or empty constraint returns the full list unchanged.
            if (constraint != null
                    && constraint.toString().length() > 0) {
                for (int index = 0; index < allCountries.size(); index++) {
                    // An entry whose country_name is missing throws inside this try and is
                    // skipped, and the remaining entries are still checked.
                    try {
                        country = allCountries.get(index);
                        // Case-insensitive substring test: typing "IN" against India, Spain and
                        // Brazil matches India and Spain, since "spain" contains "in", but not
                        // Brazil.
                        if (country.get("country_name").toLowerCase()
                                .contains(constraint.toString().toLowerCase()))
                            matches.add(country);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                results.values = matches;
                results.count = matches.size();

            } else {
                results.values = allCountries;
                results.count = allCountries.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            countrylistitem = (ArrayList<HashMap<String, String>>) results.values;
            // When nothing matches, the full list is shown again instead of an empty one.
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                countrylistitem = allCountries;
                notifyDataSetChanged();
            }
        }
    };
}
