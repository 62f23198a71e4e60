/*
 * Stacks one row per section inside a vertical LinearLayout, using FeaturedAdapter only as a row
 * factory rather than attaching it to a list view. populate builds the adapter, wires a listener
 * that forwards every callback to the container's own listener, and adds each row view in section
 * order. Because rows are added directly, every section is laid out at once with no recycling.
 */
package com.qualaro.widget.verticallist.featured;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualaro.model.Product;
import com.qualaro.model.Section;
import com.qualaro.model.Variant;

import java.util.List;

public class FeaturedContainer extends LinearLayout {
    FeaturedAdapter adapter;
    Context context;
    private FeaturedClickListener listener;

    public FeaturedContainer(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        setFocusable(false);
        setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Each call makes a new adapter and appends new rows. Rows from an earlier call stay unless
     * the caller removes them.
     */
    public void populate(List<Section> sections, Variant config, int screenWidth) {
        adapter = new FeaturedAdapter(context);
        adapter.setData(sections, config, screenWidth);
        adapter.notifyDataSetChanged();
        // Every callback goes straight to the container's listener, so setOnItemClickedListener
        // must be called before the first tap.
        adapter.setItemClickListener(new FeaturedAdapter.FeaturedItemListener() {
            @Override
            public void onProductClicked(int position, int productIdx) {
                listener.onProductClicked(position, productIdx);
            }

            @Override
            public void onHtmlCellChanged(int position, Product product, boolean isInWishList) {
                listener.onHtmlCellChanged(position, product, isInWishList);
            }

            @Override
            public void onProductLongClicked(int position, int productIdx) {
                listener.onProductLongClicked(position, productIdx);
            }

            @Override
            public void onProductSwiped(int position, int productIdx) {
                listener.onProductSwiped(position, productIdx);
            }
        });
        for (int i = 0; i < sections.size(); i++) {
            // A null convertView forces a fresh view for each section. The position passed is the
            // index the callbacks later report.
            addView(adapter.getView(i, null, this));
        }
    }

    public void setOnItemClickedListener(FeaturedClickListener listener) {
        this.listener = listener;
    }

    public interface FeaturedClickListener {
        void onProductClicked(int position, int productIdx);

        void onProductLongClicked(int position, int productIdx);

        void onProductSwiped(int position, int productIdx);

        void onHtmlCellChanged(int position, Product product, boolean isInWishList);

    }
}
