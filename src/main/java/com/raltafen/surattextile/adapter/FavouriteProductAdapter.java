/*
 * Shows the user's saved retail products as list rows with name, rate, unit and a thumbnail
 * fetched through ImageLoader, and lets the user remove one after a confirmation dialog. The
 * adapter works on the same ArrayList the caller passed in, so removals are visible to the owning
 * screen. Confirming a removal deletes the product from the local DatabaseHandler right away. When
 * a user id is stored in the session, it also starts DeleteWishlistRetail to post the deletion to
 * the server in the background. After each removal the adapter redraws, and when the list becomes
 * empty it switches static views on FavouriteProducts to the empty state.
 */
package com.raltafen.surattextile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.surattextile.FavouriteProducts;
import com.raltafen.surattextile.ProductDetailActivity;
import com.raltafen.surattextile.R;
import com.raltafen.surattextile.lazyloading.ImageLoader;
import com.raltafen.surattextile.object.Product;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.DatabaseHandler;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FavouriteProductAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Product> data;
    /**
     * Static, so all instances share one inflater, and each new adapter replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    UsersessionmanagerPreferences sessionPreferences;
    DatabaseHandler db;
    Context context;
    Dialog dialog;
    TextView responce_msg, title_dialog;
    Button yes, no;
    JSONParser jsonParser;

    private ArrayList<Product> itemsAdapter = new ArrayList<Product>();
    HashMap<String, String> imglist = new HashMap<String, String>();

    /**
     * Keeps d as data by reference, so data.remove later also changes the caller's list, while
     * itemsAdapter receives its own element-by-element copy.
     */
    public FavouriteProductAdapter(Activity a, ArrayList<Product> d, Context context) {
        activity = a;
        this.context = context;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < data.size(); i++) {
            itemsAdapter.add(data.get(i));
        }
        imageLoader = new ImageLoader(activity.getApplicationContext());
        sessionPreferences = new UsersessionmanagerPreferences(activity.getApplicationContext());
        db = new DatabaseHandler(context);
        jsonParser = new JSONParser();
    }

    /**
     * Both data and itemsAdapter end up referring to the passed list itself, and attached views
     * are told to redraw.
     */
    public void addAll(ArrayList<Product> itemsAdapter) {
        this.data = itemsAdapter;
        this.itemsAdapter = itemsAdapter;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position number instead of the Product, so callers must look the product up in
     * their own list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Viewholder {
        ImageView product_img;
        TextView product_name, rate, unit_name, rate_slash, text_remove;
    }

    /**
     * A new row is inflated on every call and convertView is not reused, so the Viewholder is just
     * a tag on that row. position and product are final so the remove listeners can use them
     * later.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_favourites, null);
        final Viewholder mHolder = new Viewholder();
        mHolder.product_img = (ImageView) v.findViewById(R.id.product_img);
        mHolder.product_name = (TextView) v.findViewById(R.id.product_name);
        mHolder.rate = (TextView) v.findViewById(R.id.rating);
        mHolder.rate_slash = (TextView) v.findViewById(R.id.rate_slash);
        mHolder.unit_name = (TextView) v.findViewById(R.id.unit_name);
        mHolder.text_remove = (TextView) v.findViewById(R.id.text_remove);
        v.setTag(mHolder);
        final Product product = data.get(position);
        mHolder.product_name.setText(product.getProName());
        String productrate = "";
        // A rate of exactly 0.0f counts as unset and leaves the layout's text; a rate of 450.0f
        // shows as "450.0".
        if (product.getRate() != 0.0f) {
            productrate = String.valueOf(product.getRate());
            mHolder.rate.setText(productrate);
        }
        // The slash separator is made visible only when a unit name is present, so a rate of 450.0
        // with unit "meter" reads as rate, slash, unit, while an empty unit shows the rate alone.
        if (!product.getUnitName().equals("")) {
            mHolder.unit_name.setText(product.getUnitName());
            mHolder.rate_slash.setVisibility(View.VISIBLE);
        }
        try {

            // The thumbnail address is the thumb path, then the product image path, then the image
            // name, then a fixed query for a 250 by 250 image at quality 100.
            String projectrealpath = context.getString(
                    R.string.thumb_img_path).concat(
                    context.getString(R.string.productimgurl_path)
                            + product.getProductImg() + "&x=250&y=250&q=100&f=0");

            // Spaces are encoded as %20 first, so "red cotton.png" is requested as
            // "red%20cotton.png"; a malformed address throws, is printed, and the image view stays
            // unset.
            URL url = new URL(projectrealpath.replaceAll(" ", "%20"));
            imageLoader.DisplayImage(url.toString(), mHolder.product_img, context.getResources());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mHolder.text_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // One dialog per click, held in the shared field that the yes and no handlers
                // dismiss; it ignores back presses and outside touches, so only the buttons close
                // it.
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_ios);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                Window w = dialog.getWindow();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(w.getAttributes());
                // Full screen width with height fitting the content; the transparent window
                // background lets the layout draw its own shape.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                w.setAttributes(lp);
                w.setBackgroundDrawableResource(android.R.color.transparent);

                responce_msg = (TextView) dialog.findViewById(R.id.text_msg);
                String proname = "Are you sure you want to Remove "
                        + Html.fromHtml("<b>" + product.getProName() + "</b>")
                        + " from Wishlist-Retail?";
                responce_msg.setText(proname);
                yes = (Button) dialog.findViewById(R.id.btn_yes);
                no = (Button) dialog.findViewById(R.id.btn_no);
                yes.setVisibility(View.VISIBLE);
                no.setVisibility(View.VISIBLE);
                dialog.show();

                yes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Matches only if position is still inside the list; a stale position past
                        // the end removes nothing and just closes the dialog.
                        for (int i = 0; i < data.size(); i++) {
                            if (i == position) {
                                // Only a stored, non-empty user id triggers the server deletion;
                                // the local row and list entry go either way. The detail screen's
                                // favourite icon is reset only in DeleteWishlistRetail's result
                                // handler, so without a user id it is left unchanged here.
                                if (sessionPreferences.getUserId().length() > 0) {
                                    new DeleteWishlistRetail(product.getProId()).execute();
                                }
                                db.deleteProduct(product.getProId());
                                data.remove(position);
                                break;
                            }
                        }

                        // Rebinding all rows gives the remaining ones listeners with their shifted
                        // positions.
                        notifyDataSetChanged();
                        dialog.dismiss();

                        // Once the last product is removed, the static views on FavouriteProducts
                        // switch to the empty state.
                        if (data.isEmpty()) {
                            FavouriteProducts.no_favourite_product_found.setVisibility(View.VISIBLE);
                            FavouriteProducts.save_wishlist.setVisibility(View.GONE);
                            FavouriteProducts.btn_remove_all.setVisibility(View.GONE);
                        }
                    }

                });
                no.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
            }
        });


        return v;
    }

    /**
     * Sends one product deletion to the retail wishlist service off the main thread, then reports
     * the outcome on the main thread.
     */
    private class DeleteWishlistRetail extends AsyncTask<Void, Void, Void> {
        int proId;
        JSONObject jsonObject;

        public DeleteWishlistRetail(int productId) {
            this.proId = productId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Posts the admin id pair from resources, the user id read at run time, and the
            // product id as pro_id_str. Any exception leaves jsonObject null, which the result
            // handler treats as failure.
            try {
                String deletewishlistretailurl = context.getString(R.string.services)
                        + context.getString(R.string.delete_wishlist_retail);

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair(
                        context.getString(R.string.admin_id),
                        context.getString(R.string.admin_id_value)));
                params.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
                params.add(new BasicNameValuePair("pro_id_str", String.valueOf(proId)));

                jsonObject = jsonParser.makeHttpRequestReturnJsonObject(deletewishlistretailurl, "POST", params);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A non-null response of any content shows the toast and resets the detail screen's
         * favourite icon; exceptions from either step are printed and swallowed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (jsonObject != null) {
                    Commonfunction.toastLong(context, "Product deleted from wishlist");
                    ProductDetailActivity.favourite_img.setImageResource(R.drawable.favourite);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
