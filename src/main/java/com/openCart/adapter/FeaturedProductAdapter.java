/*
 * Adapts a list of Item products to rows that show a thumbnail, name and price, and opens the
 * product screen when a row is tapped. getView inflates a fresh row on each call and reads every
 * field straight from items by position.
 */
package com.openCart.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.openCart.R;
import com.openCart.SingleProductDrawerActivity;
import com.openCart.model.Item;

import java.util.ArrayList;

public class FeaturedProductAdapter extends BaseAdapter {
	Context context;
	ArrayList<Item> items;

	public FeaturedProductAdapter(Context context, ArrayList<Item> item) {
		this.context = context;
		this.items = item;

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data is read from items inside getView instead.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = layoutInflater.inflate(R.layout.single_recent_view_product,
				null, false);

		String img = items.get(position).thumb_image;
		String name = items.get(position).name;
		String price = items.get(position).price;
		String special = items.get(position).special;

		ImageView iv_product = (ImageView) v
				.findViewById(R.id.img_smilar_product);
		// Without a thumbnail URL the image view keeps what the layout gives it; with one, Glide
		// shows logo1 until the image has loaded.
		if (img != null) {
            Glide.with(context).load(img).placeholder(R.drawable.logo1).into(iv_product);

		}

		((TextView) v.findViewById(R.id.tv_smilar_product_name))
				.setText(name);
		((TextView) v.findViewById(R.id.tv_smilar_product_price))
				.setText(price);

		// special holds the string "false" when there is no special price; any other value
		// replaces the regular price. Example: price "$10" with special "$8" shows "$8".
		if (!items.get(position).special.equals("false")) {
			((TextView) v.findViewById(R.id.tv_smilar_product_price))
					.setText(special);
		}

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SingleProductDrawerActivity.class);
				// Passes the product id and name as "item_id" and "item_name"; position is final
				// so the listener reads the row that was tapped.
				intent.putExtra("item_id", items.get(position).product_id);
				intent.putExtra("item_name", items.get(position).name);
				context.startActivity(intent);
			}
		});

		return v;
	}

}
