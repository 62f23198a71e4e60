/*
 * Rows come from an inner BaseAdapter over the items list, which setItems replaces by reference,
 * not by copy. Each getView binds a row to its product and position and sets the buttons'
 * listeners again, because rows are reused. Plus and minus change the Product object in place, so
 * the caller's list shows the change too, before it is saved and redrawn.
 */
package com.qualaro.widget.verticallist.cart;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.boldmeindia.R;
import com.qualaro.model.Product;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart's rows: image, title, price and quantity with minus and plus, and a remove button. A
 * quantity change is written to the cart table and reported with onItemsChanged; the quantity
 * stays between 1 and the row's available quantity (when that is known, above 0). Removal is only
 * requested: the listener confirms and removes. The list is as tall as its rows, so it sits inside
 * the cart's scroll view.
 */
public class CartListView extends ListView {

    private List<Product> items = new ArrayList<>();
    private CartListListener listener;
    private final BaseAdapter adapter = new BaseAdapter() {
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
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row keeps its old listeners until bindRow replaces them.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.template_cart_item, parent, false);
            }
            bindRow(row, items.get(position), position);
            return row;
        }
    };

    public CartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    /**
     * The second list and the activity are not needed to show the rows.
     */
    public void setItems(List<Product> items, List<Product> others, Activity activity) {
        // Keeps the caller's list itself; later changes to it show at the next
        // notifyDataSetChanged.
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    private void bindRow(View row, final Product product, final int position) {
        ImageView image = row.findViewById(R.id.cart_item_image);
        ((FontTextView) row.findViewById(R.id.cart_item_title)).setText(product.getTitle());
        ((FontTextView) row.findViewById(R.id.cart_item_price)).setText(StringUtils.formatPrice(product.getOriginalPrice()));
        ((FontTextView) row.findViewById(R.id.cart_item_quantity)).setText(product.getCartCount().toString());
        if (product.getImageUrl() != null && product.getImageUrl().length() > 0) {
            ImageLoader.with(getContext()).load(product.getImageUrl()).into(image);
        }
        row.findViewById(R.id.cart_item_minus).setOnClickListener(view -> changeQuantity(product, -1));
        row.findViewById(R.id.cart_item_plus).setOnClickListener(view -> changeQuantity(product, 1));
        row.findViewById(R.id.cart_item_remove).setOnClickListener(view -> {
            if (listener != null) {
                // position is the row's index at bind time, passed on so the listener can remove
                // that entry.
                listener.onRemoveRequested(product, position);
            }
        });
        // Image and title share one listener that opens the product.
        View.OnClickListener open = view -> {
            if (listener != null) {
                listener.onItemClicked(product);
            }
        };
        image.setOnClickListener(open);
        row.findViewById(R.id.cart_item_title).setOnClickListener(open);
    }

    private void changeQuantity(Product product, int change) {
        int quantity = product.getCartCount() + change;
        // Example: cart count 3 with a max of 3, plus gives 4 > 3 and is ignored; minus at 1 gives
        // 0 and is ignored. A max of 0 or less means no upper limit.
        if (quantity < 1 || (product.getMaxCount() > 0 && quantity > product.getMaxCount())) {
            return;
        }
        product.setCartCount(quantity);
        // The count is saved before the redraw and the report, so the table already holds it when
        // onItemsChanged runs.
        AppDatabaseDao.updateCartItem(product);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            // The whole list is reported, not only the changed product.
            listener.onItemsChanged(items);
        }
    }

    public void setCartListListener(CartListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold; with AT_MOST the
        // ListView measures every row and takes their total height instead of scrolling.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public interface CartListListener {
        void onItemsChanged(List<Product> items);

        void onItemClicked(Product product);

        void onRemoveRequested(Product product, int position);
    }
}
