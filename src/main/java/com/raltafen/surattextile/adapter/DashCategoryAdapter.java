/*
 * Shows each dashboard category name in a row built from the dash_category_list_item layout,
 * reading it from that position's map under CATEGORY_NAME. Each getView call inflates a new row,
 * and the list passed to the constructor is held as given and read by position.
 */
package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.utils.Constant_strings;

import java.util.ArrayList;
import java.util.HashMap;

public class DashCategoryAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> categortlistitem;
    HashMap<String, String> categorymap;
    /**
     * Static, so it is shared by all instances and replaced by each new constructor call.
     */
    private static LayoutInflater inflater = null;

    public DashCategoryAdapter(Context context, ArrayList<HashMap<String, String>> ourcatelist) {
        this.context = context;
        categortlistitem = ourcatelist;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Sized by the held list, so a null list passed to the constructor makes this throw.
        return categortlistitem.size();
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
        View view = inflater.inflate(R.layout.dash_category_list_item, null);
        Viewholder mholder = new Viewholder();
        mholder.textview = (TextView) view.findViewById(R.id.textView1);
        view.setTag(mholder);
        // Overwritten on every call, so it only ever holds the map of the last row drawn.
        categorymap = categortlistitem.get(position);
        mholder.textview.setText(categorymap.get(Constant_strings.CATEGORY_NAME));
        return view;
    }

    public class Viewholder {
        private TextView textview;
    }
}
