package com.qualaro.widget.gridview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.boldmeindia.R;
import com.qualaro.model.Product;
import com.qualaro.model.Variant;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

/**
 * A product grid that does not scroll: it lays out every product in rows of columnCount cells, so
 * it can sit inside the home page's scroll view. A tap, long press or sideways swipe on a cell is
 * reported with the cell's index. A product with no id is an HTML cell and shows its description as
 * text.
 */
public class ProductGridView extends LinearLayout {

    /**
     * This must be above 0, since bindProducts divides by it. Change it before binding.
     */
    public int columnCount = 2;
    private Variant config;
    private OnItemClickedListener listener;

    public ProductGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setConfig(Variant config) {
        this.config = config;
    }

    public void bindProducts(List<Product> products, String source) {
        removeAllViews();
        // With borders on, the grid shows its grey background in 1 dp gaps between white cells.
        boolean border = config != null && config.getExtraJson().optBoolean("border_enabled");
        int gap = border ? StringUtils.dpToPx(1.0) : 0;
        if (border) {
            setBackgroundColor(Color.parseColor("#DDDDDD"));
        }
        // For an empty list this stays null, so no rows are added and none are padded.
        LinearLayout row = null;
        for (int i = 0; i < products.size(); i++) {
            // A new row starts every columnCount products, e.g. 5 products in 2 columns give rows
            // of 2, 2 and 1.
            if (i % columnCount == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            // The cell is not attached here, because its params are replaced when it is added
            // below.
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.template_product_item, row, false);
            bindProduct(cell, products.get(i));
            if (GridSizing.columnWidth > 0) {
                // The image height is the screen width shared out by the column count, e.g.
                // columnWidth 540 gives 540 px at 2 columns and 360 px at 3. That is about as tall
                // as a cell is wide.
                cell.findViewById(R.id.product_image).getLayoutParams().height = GridSizing.columnWidth * 2 / columnCount;
            }
            listenTo(cell, i);
            // Zero width with weight 1 splits the row equally among its cells.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(gap, gap, gap, gap);
            row.addView(cell, params);
        }
        // Empty weights keep the cells of a short last row as wide as the others.
        while (row != null && row.getChildCount() < columnCount) {
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
        }
    }

    /**
     * Fills a template_product_item cell: image, title and price, or the HTML of an HTML cell.
     */
    public static void bindProduct(View cell, Product product) {
        ImageView image = cell.findViewById(R.id.product_image);
        FontTextView title = cell.findViewById(R.id.product_title);
        FontTextView price = cell.findViewById(R.id.product_price);
        // A null id is what marks an HTML cell.
        boolean htmlCell = product.getId() == null;
        image.setVisibility(htmlCell ? GONE : VISIBLE);
        price.setVisibility(htmlCell ? GONE : VISIBLE);
        if (htmlCell) {
            // String.valueOf turns a null description into the text "null" instead of throwing.
            title.setText(Html.fromHtml(String.valueOf(product.getDescription())));
            return;
        }
        title.setText(product.getTitle());
        price.setText(StringUtils.formatPrice(product.getOriginalPrice()));
        // With no image URL, no load is started.
        if (product.getImageUrl() != null && product.getImageUrl().length() > 0) {
            ImageLoader.with(cell.getContext()).load(product.getImageUrl()).into(image);
        }
    }

    /**
     * A sideways fling is a swipe; its closing touch is consumed, so it is not also a tap.
     */
    private void listenTo(View cell, final int index) {
        // The index is fixed when the cell is built; binding again builds new cells.
        cell.setOnClickListener(view -> {
            if (listener != null) {
                listener.onProductClicked(index);
            }
        });
        cell.setOnLongClickListener(view -> {
            if (listener != null) {
                listener.onProductLongClicked(index);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // A fling that is mostly vertical returns false, so that touch goes on to the
                // click and long-press handling.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (listener != null) {
                    listener.onProductSwiped(index);
                }
                return true;
            }
        });
        // Only when the detector returns true is the cell's own handling skipped for that event.
        cell.setOnTouchListener((view, event) -> detector.onTouchEvent(event));
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickedListener {
        void onProductClicked(int position);

        void onProductLongClicked(int position);

        void onProductSwiped(int position);

        void onProductSelected(int position);

        void onHtmlCellChanged(Product product, boolean isInWishList);
    }
}
