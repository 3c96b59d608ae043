/*
 * Builds each row of an admin order inquiry's item list from a list of string maps, one map per
 * ordered item. getView inflates a fresh row and fills name, image, type, quantity, rate and total
 * from that position's map. It then picks one of two behaviours from the map's TYPE value. Catalog
 * rows show a product count and a view button, and tapping them opens OrderCatalogView for that
 * catalog and the current order number. Other rows open ImageZoomActivity on the item's zoom
 * image. The order number is read from the static AdminOrderInquiryDetail.text_order_no_st at tap
 * time, so that screen must have set it before a row is tapped.
 */
package com.raltafen.surattextile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.surattextile.AdminOrderInquiryDetail;
import com.raltafen.surattextile.ImageZoomActivity;
import com.raltafen.surattextile.OrderCatalogView;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Admin Order Inquiry Detail Adapter
 * <p>
 * This class is used to display all Admin product order inquiry details
 */
public class AdminOrderInquiryDetailAdapter extends BaseAdapter {
    /**
     * Holds the map of whichever row getView filled last; every call overwrites it, so click
     * handlers must not rely on it later.
     */
    HashMap<String, String> admin_orderdetailmap = new HashMap<String, String>();
    Context context;
    ArrayList<HashMap<String, String>> orderdetail_product_list;
    LayoutInflater inflater = null;
    /**
     * One ImageLoader per adapter, built from the adapter's context and used for every row's
     * image.
     */
    ImageLoader imgLoader;
    /**
     * Points only at the product-count block of the most recently built row, because each getView
     * call reassigns it.
     */
    private RelativeLayout rel_totalproduct;
    UsersessionmanagerPreferences sessionPreferences;

    /**
     * Stores the caller's list itself, not a copy, so rows reflect later changes to that list once
     * the list view redraws.
     */
    public AdminOrderInquiryDetailAdapter(Context context,
                                          ArrayList<HashMap<String, String>> orderdetail_product_list) {
        this.context = context;
        this.orderdetail_product_list = orderdetail_product_list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgLoader = new ImageLoader(context);
        sessionPreferences = new UsersessionmanagerPreferences(context);
    }

    @Override
    public int getCount() {
        return orderdetail_product_list == null ? -1 : orderdetail_product_list
                .size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map; callers that want the data index
        // the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each row gets its
        // own holder and listeners.
        View view = inflater.inflate(R.layout.item_admin_orderinquirydetail,
                null);
        Viewholder mHolder = new Viewholder();
        mHolder.qty = (TextView) view.findViewById(R.id.qty);
        mHolder.rate = (TextView) view.findViewById(R.id.rate);
        mHolder.total = (TextView) view.findViewById(R.id.total);
        mHolder.text_type = (TextView) view.findViewById(R.id.text_type);
        mHolder.text_product_name = (TextView) view.findViewById(R.id.text_product_name);
        mHolder.text_qty = (TextView) view.findViewById(R.id.text_qty);
        mHolder.text_rate = (TextView) view.findViewById(R.id.text_rate);
        mHolder.text_total = (TextView) view.findViewById(R.id.text_total);
        mHolder.product_img = (ImageView) view.findViewById(R.id.product_img);
        mHolder.product_type = (TextView) view.findViewById(R.id.product_type);
        rel_totalproduct = (RelativeLayout) view.findViewById(R.id.rel_totalproduct);
        mHolder.product_count = (TextView) view.findViewById(R.id.product_count);
        mHolder.view_btn = (Button) view.findViewById(R.id.view_btn);
        view.setTag(mHolder);
        admin_orderdetailmap = orderdetail_product_list.get(position);
        // Matching ignores case, so a TYPE of "catalog" or "CATALOG" also takes the catalog
        // branch, while any other value such as "Product" takes the image-zoom branch; a missing
        // TYPE key gives null and throws here.
        if (admin_orderdetailmap.get(Constant_strings.TYPE).equalsIgnoreCase("Catalog")) {
            rel_totalproduct.setVisibility(View.VISIBLE);
            mHolder.view_btn.setVisibility(View.VISIBLE);
            mHolder.text_product_name.setText(admin_orderdetailmap.get(Constant_strings.CATALOG_NAME));
            mHolder.product_count.setText(admin_orderdetailmap.get("total_pro"));
            imgLoader.DisplayImage(admin_orderdetailmap.get(Constant_strings.CATALOG_IMAGE), mHolder.product_img,
                    context.getResources());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Looks the map up again through the captured final position, because the
                    // shared admin_orderdetailmap field holds another row by the time of the tap.
                    String catalogid = orderdetail_product_list.get(position).get(Constant_strings.CATALOG_ID);
                    Intent intent = new Intent(context, OrderCatalogView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("catalog_id", catalogid);
                    // The order id comes from a static field of the detail screen and is read when
                    // the tap happens, not when the row was built.
                    intent.putExtra("order_id", AdminOrderInquiryDetail.text_order_no_st);
                    context.startActivity(intent);

                }
            });
        } else {
            mHolder.text_product_name.setText(admin_orderdetailmap.get(Constant_strings.PRODUCT_NAME));
            imgLoader.DisplayImage(admin_orderdetailmap.get(Constant_strings.PRODUCT_IMAGE), mHolder.product_img,
                    context.getResources());

            // Copied into a final local so the click handler keeps this row's zoom URL after the
            // field moves on to other rows.
            final String zoompath = admin_orderdetailmap.get("zoomurl");
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent imagezoomIntent = new Intent(context,
                            ImageZoomActivity.class);
                    imagezoomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    imagezoomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    imagezoomIntent.putExtra("final_url", zoompath);
                    imagezoomIntent.putExtra("zoomdetail", 0);
                    context.startActivity(imagezoomIntent);
                }
            });
        }

        mHolder.product_type.setText(admin_orderdetailmap.get(Constant_strings.TYPE));
        mHolder.text_qty.setText(admin_orderdetailmap.get(Constant_strings.PRODUCT_QTY));

        String productrateresult = admin_orderdetailmap.get(Constant_strings.PRODUCT_RATE);
        // A rate string of exactly "-0" is displayed as "0"; any other value, for example "-0.0",
        // is shown unchanged.
        if (productrateresult.equalsIgnoreCase("-0")) {
            mHolder.text_rate.setText("0");
        } else {
            mHolder.text_rate.setText(admin_orderdetailmap.get(Constant_strings.PRODUCT_RATE));
        }

        mHolder.text_total.setText(admin_orderdetailmap.get(Constant_strings.TOTAL_PURCHASE_BILL));

        // The value fields get the regular typeface, and their labels get the light one below.
        mHolder.text_product_name.setTypeface(Commonfunction.RobotoRegular(context));
        mHolder.text_qty.setTypeface(Commonfunction.RobotoRegular(context));
        mHolder.text_rate.setTypeface(Commonfunction.RobotoRegular(context));
        mHolder.text_total.setTypeface(Commonfunction.RobotoRegular(context));

        mHolder.qty.setTypeface(Commonfunction.RobotoLight(context));
        mHolder.rate.setTypeface(Commonfunction.RobotoLight(context));
        mHolder.total.setTypeface(Commonfunction.RobotoLight(context));
        mHolder.text_type.setTypeface(Commonfunction.RobotoLight(context));

        // The view button repeats the catalog row's click action; it is wired on every row, but
        // the catalog branch above is the only place this code makes it visible.
        mHolder.view_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String catalogid = orderdetail_product_list.get(position).get(Constant_strings.CATALOG_ID);
                Intent intent = new Intent(context, OrderCatalogView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("catalog_id", catalogid);
                intent.putExtra("order_id", AdminOrderInquiryDetail.text_order_no_st);
                context.startActivity(intent);

            }
        });

        return view;
    }

    /**
     * Bundles the widgets of one row; getView creates a new one for every call.
     */
    public class Viewholder {
        private TextView text_product_name, qty, rate, total, text_type, text_qty;
        private TextView text_rate, text_total, product_type,product_count;
        private ImageView product_img;
        private Button view_btn;
    }
}
