/*
 * Shows each category name from a list of string maps in a one-line row. It uses the same row
 * layout as the admin category list but sets no typeface. Each getView call inflates a new row and
 * reads the name stored under CATEGORY_NAME for that position.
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

/**
 * Adapter to show category data
 */
public class CategoryAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> categortlistitem;
    HashMap<String, String> categorymap;
    /**
     * Static, so all instances share it, and it is replaced whenever another instance is
     * constructed.
     */
    private static LayoutInflater inflater = null;

    public CategoryAdapter(Context context,
                           ArrayList<HashMap<String, String>> categorylist) {
        this.context = context;
        categortlistitem = categorylist;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Sized by the list passed to the constructor, so a null list makes this throw.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is not used; each position gets a newly inflated row.
        View view = inflater.inflate(R.layout.category_list_item, null);
        Viewholder mholder = new Viewholder();
        mholder.textview = (TextView) view.findViewById(R.id.textView1);
        view.setTag(mholder);
        categorymap = categortlistitem.get(position);
        mholder.textview.setText(categorymap.get(Constant_strings.CATEGORY_NAME));

        return view;

    }

    public class Viewholder {
        private TextView textview;
    }

}
