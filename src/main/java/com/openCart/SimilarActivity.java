/*
 * Shows one product's image, rating, name, model and price in a fragment, with its related
 * products listed below in two columns. The host activity and product details are passed into the
 * constructor; the activity is used for assets, layout inflation, the progress dialog and starting
 * new screens. Images come through the shared Volley ImageLoader held on AppController. Tapping a
 * related product opens another SingleProductDrawerActivity with that product's id and name as
 * extras.
 */
package com.openCart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.openCart.model.Item;
import com.openCart.model.ItemDetails;
import com.openCart.volley.AppController;

import java.util.ArrayList;

public class SimilarActivity extends Fragment {

    private RatingBar rbRating;
    private TextView tvRating, tvName, tvBrand, tvPrice;
    private ImageView ivThumbnail;
    /**
     * The host activity; the adapter uses it to load fonts, inflate rows and start the product
     * screen.
     */
    public SingleProductDrawerActivity context;
    private ItemDetails item;
    private static String TAG = SimilarActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private ListView lvShopItems;

    /**
     * Both arguments are kept for onCreateView, which reads every displayed value from item.
     */
    public SimilarActivity(SingleProductDrawerActivity context, ItemDetails item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.similar, container, false);

        tvRating = (TextView) v.findViewById(R.id.tvSimilar_Rating);
        tvName = (TextView) v.findViewById(R.id.tvSimilar_name);
        tvBrand = (TextView) v.findViewById(R.id.tvSimilar_brand);
        tvPrice = (TextView) v.findViewById(R.id.tvSimilar_product_price);
        rbRating = (RatingBar) v.findViewById(R.id.rbSimilar_rating);
        ivThumbnail = (ImageView) v.findViewById(R.id.ivSimilar_thumbnail);

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        // Volley's ImageLoader may call onResponse at once with no bitmap before the download
        // finishes, hence the null check before setting the image.
        imageLoader.get(item.image, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Image Load Error: " + error.getMessage());
            }
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                if (response.getBitmap() != null) {
                    ivThumbnail.setImageBitmap(response.getBitmap());
                }
            }
        });
        // The rating is also shown as text by appending it to an empty string.
        rbRating.setRating(item.rating);
        tvRating.setText(item.rating + "");
        tvName.setText(item.title);
        tvBrand.setText(item.model);
        tvPrice.setText(item.price);

        lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
        // related_products feeds the two-column list; each list row covers two of its entries.
        lvShopItems.setAdapter(new ShopItemsAdapter(item.related_products));
        return v;
    }

    /**
     * Maps list row p to products 2p and 2p+1, filling the left and right columns of one row
     * layout.
     */
    public class ShopItemsAdapter extends BaseAdapter {
        ArrayList<Item> items;
        Typeface font;
        Typeface font_light;

        public ShopItemsAdapter(ArrayList<Item> items) {
            this.items = items;
            // Fonts are loaded once per adapter rather than once per row.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Roman.otf");
            font_light = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");

        }

        // Each row shows two items side by side
        @Override
        public int getCount() {
            // Rounds up so an odd last product still gets a row: 5 products give 5/2+1 = 3 rows, 4
            // give 2.
            if (items.size() % 2 == 1)
                return items.size() / 2 + 1;
            else {
                return items.size() / 2;
            }
        }

        @Override
        public Object getItem(int position) {
            // Row data is read straight from items inside getView, so these two methods return
            // fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call; convertView is not used.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.shop_single_item_gridview, null, false);

            LinearLayout llSingleItemCol1 = (LinearLayout) v.findViewById(R.id.llsingle_item_col1);
            final ImageView ivImage1 = (ImageView) v.findViewById(R.id.ivshop_single_image1);
            TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
            TextView tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);
            TextView tvStock1 = (TextView) v.findViewById(R.id.tvshop_single_stock1);
            RatingBar rbRate1 = (RatingBar) v.findViewById(R.id.rbshop_single_rate1);

            LinearLayout llSingleItemCol2 = (LinearLayout) v.findViewById(R.id.llsingle_item_col2);
            final ImageView ivImage2 = (ImageView) v.findViewById(R.id.ivshop_single_image2);
            TextView tvName2 = (TextView) v.findViewById(R.id.tvshop_single_name2);
            TextView tvPrice2 = (TextView) v.findViewById(R.id.tvshop_single_price2);
            TextView tvStock2 = (TextView) v.findViewById(R.id.tvshop_single_stock2);
            RatingBar rbRate2 = (RatingBar) v.findViewById(R.id.rbshop_single_rate2);

            tvName1.setTypeface(font);
            tvName2.setTypeface(font);
            tvPrice1.setTypeface(font);
            tvPrice2.setTypeface(font);

            // The click reads index position*2 when tapped, using the row position captured as
            // final.
            llSingleItemCol1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    Log.d("click", items.get(position * 2).product_id + "");
                    Intent intent = new Intent(context, SingleProductDrawerActivity.class);
                    intent.putExtra("item_id", items.get(position * 2).product_id);
                    intent.putExtra("item_name", items.get(position * 2).name);
                    context.startActivity(intent);
                }
            });

            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            // The left column always exists because getCount never makes a row past the last
            // product.
            imageLoader.get(items.get(position * 2).thumb_image, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Image Load Error: " + error.getMessage());
                }
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    if (response.getBitmap() != null) {
                        ivImage1.setImageBitmap(response.getBitmap());
                    }
                }
            });

            // Names of nine or more characters are cut to nine and get "...": "Headphones" becomes
            // "Headphone...", and a nine-letter name keeps all its letters but still gains "...".
            String name = items.get(position * 2).name;
            if (name.length() < 9) {
                tvName1.setText(name);
            } else {
                tvName1.setText(name.substring(0, 9) + "...");
            }

            tvStock1.setText(items.get(position * 2).special);
            tvPrice1.setText(items.get(position * 2).price);
            rbRate1.setRating(items.get(position * 2).rating);

            // The right column is filled only when product 2p+1 exists: with 5 products, row 2
            // gives 2*2+1 = 5, equal to the size, so it is skipped.
            if (position * 2 + 1 != items.size()) {

                name = items.get(position * 2 + 1).name;
                if (name.length() < 9) {
                    tvName2.setText(name);
                } else {
                    tvName2.setText(name.substring(0, 9) + "...");
                }
                tvStock2.setText(items.get(position * 2 + 1).special);
                tvPrice2.setText(items.get(position * 2 + 1).price);
                rbRate2.setRating(items.get(position * 2 + 1).rating);

                imageLoader.get(items.get(position * 2 + 1).thumb_image, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Image Load Error: " + error.getMessage());
                    }
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        if (response.getBitmap() != null) {
                            ivImage2.setImageBitmap(response.getBitmap());
                        }
                    }
                });

                llSingleItemCol2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        Intent intent = new Intent(context, SingleProductDrawerActivity.class);
                        intent.putExtra("item_id", items.get(position * 2 + 1).product_id);
                        intent.putExtra("item_name", items.get(position * 2 + 1).name);
                        context.startActivity(intent);
                    }
                });
            }

            // Hides the unfilled right column on the last row of an odd count: with 5 products,
            // row 2 equals 5/2 = 2, so that half stays empty but keeps its space.
            if (position == items.size() / 2 && items.size() % 2 == 1) {
                llSingleItemCol2.setVisibility(View.INVISIBLE);
            }
            return v;
        }
    }
}
