/*
 * Binds a list of Product items into order summary rows, each showing the title, the formatted
 * original price, the cart count and a circular image fetched with Glide. Items arrive through
 * setItems, which must run before the list asks for the count, because the field starts null.
 * Inflated row views carry an OrderSummaryViewHolder in their tag, so recycled views skip the
 * findViewById lookups.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.boldmeindia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.qualaro.model.Product;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * List adapter for order summary rows. It shows the title, the original price, the cart
 * count and an image loaded from the imageUrl field.
 */
public class OrderSummaryAdapter extends BaseAdapter {
    /**
     * Null until setItems is called; the caller's list is kept by reference, so changes to it show
     * on the next redraw.
     */
    private List<Product> items;

    private LayoutInflater inflater;
    private Context context;

    public OrderSummaryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderSummaryViewHolder orderSummaryViewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.template_order_summary, null);
            orderSummaryViewHolder = new OrderSummaryViewHolder();

            orderSummaryViewHolder.name = view.findViewById(R.id.item_name_textview);
            orderSummaryViewHolder.quantity = view.findViewById(R.id.item_quantity_textview);
            orderSummaryViewHolder.price = view.findViewById(R.id.item_price_textview);
            orderSummaryViewHolder.image = view.findViewById(R.id.item_imageview);

            view.setTag(orderSummaryViewHolder);
        } else {
            orderSummaryViewHolder = (OrderSummaryViewHolder) view.getTag();
        }

        Product item = items.get(i);
        orderSummaryViewHolder.name.setText(item.getTitle());
        // Shows the original price, not the current price.
        orderSummaryViewHolder.price.setText(StringUtils.formatPrice(item.getOriginalPrice()));
        // Converted with toString because a number passed to setText would be read as a string
        // resource id.
        orderSummaryViewHolder.quantity.setText(item.getCartCount().toString());

        try {
            // Requests an image resized to 65dp square, with a placeholder while it loads; a
            // failure building or starting the request is caught, so the row is still returned
            // with its text set.
            RequestOptions mOptions = new RequestOptions()
                    .g().override(StringUtils.dpToPx(65.0), StringUtils.dpToPx(65.0))
                    .placeholder(StringUtils.getPlaceholder())
                    .diskCacheStrategy(DiskCacheStrategy.a)
                    .priority(Priority.HIGH)
                    .i().h();

            // Glide is tied to the adapter's context and cross-fades from the placeholder to the
            // loaded image.
            Glide.with(context)
                    .load(item.getImageUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(mOptions)
                    .into(orderSummaryViewHolder.image);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    static class OrderSummaryViewHolder {
        FontTextView name;
        FontTextView quantity;
        FontTextView price;

        CircleImageView image;
    }
}
