/*
 * Binds three parallel arrays to rows, showing for each position a product name, an image loaded
 * by URL through ImageLoader and an "n Out Of total" counter; rows are recycled through
 * convertView with a Viewholder kept as the row's tag.
 */
package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;

public class ImageAdapter extends BaseAdapter {
    Context context;
    String[] product_images, product_namearray, productidarray;
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public ImageAdapter(Context context, String[] imag_array, String[] product_namearray, String[] productidarray) {
        this.context = context;
        this.product_images = imag_array;
        this.product_namearray = product_namearray;
        this.productidarray = productidarray;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    /**
     * The count comes from the image array alone, so the name array must be at least as long.
     */
    @Override
    public int getCount() {
        return product_images.length;
    }

    /**
     * Returns the image URL at that position.
     */
    @Override
    public String getItem(int position) {
        return product_images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Viewholder {
        private ImageView product_img;
        private TextView product_name, text_item;
    }

    /**
     * Only a newly inflated row gets a new holder; a recycled row is rebound through its tag. The
     * counter is 1-based, so position 2 of five images reads "3 Out Of 5". On an exception the
     * stack trace is printed and vi is returned, possibly only partly bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            if (convertView == null) {
                vi = inflater.inflate(R.layout.wh_product_fancy, null);
                Viewholder mholder = new Viewholder();
                mholder.product_img = (ImageView) vi.findViewById(R.id.product_img);
                mholder.product_name = (TextView) vi.findViewById(R.id.product_name);
                mholder.text_item = (TextView) vi.findViewById(R.id.text_item);
                vi.setTag(mholder);
            }
            Viewholder mholder = (Viewholder) vi.getTag();
            mholder.product_name.setText(product_namearray[position]);
            imageLoader.DisplayImage(product_images[position], mholder.product_img, context.getResources());
            mholder.text_item.setText(String.valueOf((position + 1)).concat(" Out Of ")
                    .concat(String.valueOf(product_images.length)));
            return vi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }
}
