/*
 * BaseAdapter for search suggestion rows, each showing a product title, its original price
 * formatted and shown in the accent colour, and a thumbnail. Rows are recycled through a holder
 * kept in the view tag. Text binding and image loading sit in separate try blocks, so an exception
 * in one is printed and the other still runs, and the row is returned either way.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class ProductSuggestionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Product> items;
    private Context context;


    /**
     * The list is stored by reference; setItems can replace it later.
     */
    public ProductSuggestionAdapter(Context context, List<Product> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SearchSuggestionHolder searchSuggestionHolder;

        // The view lookups run only when there is no recycled row; otherwise the cached holder is
        // reused.
        if (view == null) {

            view = inflater.inflate(R.layout.template_search_suggestion, null);
            searchSuggestionHolder = new SearchSuggestionHolder();

            searchSuggestionHolder.nameView = (FontTextView) view.findViewById(R.id.suggestion_product_textview);
            searchSuggestionHolder.priceView = (FontTextView) view.findViewById(R.id.price_text);
            searchSuggestionHolder.imageView = (ImageView) view.findViewById(R.id.suggestion_product_imageview);

            view.setTag(searchSuggestionHolder);
        } else {
            searchSuggestionHolder = (SearchSuggestionHolder) view.getTag();
        }
        // Steps already done stay done: if Color.parseColor throws IllegalArgumentException on an
        // unrecognised accentColor, the title and price text remain set and only the colour is
        // skipped.
        try {
            searchSuggestionHolder.nameView.setText(items.get(i).getTitle());
            // Shows getOriginalPrice, formatted by the one-argument formatPrice.
            searchSuggestionHolder.priceView.setText(StringUtils.formatPrice(items.get(i).getOriginalPrice()));
            searchSuggestionHolder.priceView.setTextColor(Color.parseColor(AppConfig.accentColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept apart from the text block so that a failing image request cannot stop the title and
        // price from being bound.
        try {
            // The image URL is taken from getImageUrl; images are fitted into a 50dp square
            // with no fade, and failures show transparent.
            ImageLoader.with(context).load(items.get(i).getImageUrl())
                    .resize(StringUtils.dpToPx(50.0), StringUtils.dpToPx(50.0)).centerInside()
                    .noFade()
                    .error(R.color.transparent)
                    .into(searchSuggestionHolder.imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Public and static, so it holds no reference to the adapter.
     */
    public static class SearchSuggestionHolder {
        FontTextView nameView;
        FontTextView priceView;
        ImageView imageView;
    }


    /**
     * Does not notify; callers must call notifyDataSetChanged after swapping.
     */
    public void setItems(List<Product> items) {
        this.items = items;
    }
}
