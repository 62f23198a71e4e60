/*
 * Both binding methods install a new CardAdapter subclass that supplies only bind(). The adapter
 * inflates each template_product_item card at a fixed width and fills it through bind(). It wires
 * tap and long press to the listener field, which is read at tap time, so it can be set before or
 * after binding. Product cards are filled by ProductGridView.bindProduct, so a product with no id
 * shows its description as HTML. Property cards use the same layout with the price hidden.
 */
package com.qualaro.widget.horizontalview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.boldmeindia.R;
import com.qualaro.model.Product;
import com.qualaro.model.Property;
import com.qualaro.model.Variant;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.gridview.ProductGridView;
import com.qualaro.widget.other.FontTextView;

import org.json.JSONObject;

import java.util.List;

/**
 * A sideways scrolling row of cards, each 2/5 of the screen wide: products (image, title, price)
 * or properties (image, name). A tap or long press reports the card's index.
 */
public class HorizontalRecyclerView extends RecyclerView {

    private ItemClickListener listener;

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cards run left to right: horizontal orientation, not reversed.
        setLayoutManager(new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * extraJson may be null; its "bgColor", when given, colours the row.
     */
    public void bindProducts(final List<Product> products, int screenWidth, JSONObject extraJson, String source) {
        // Without "bgColor" the background stays as it was, including a colour set by an earlier
        // call; Color.parseColor throws IllegalArgumentException on a value it cannot read.
        if (extraJson != null && extraJson.has("bgColor")) {
            setBackgroundColor(Color.parseColor(extraJson.optString("bgColor")));
        }
        // Card width uses integer maths: a 1080 px screen gives 1080 * 2 / 5 = 432 px. The item
        // count is fixed here, and products is indexed on every bind, so the list must not shrink
        // while it is shown.
        setAdapter(new CardAdapter(products.size(), screenWidth * 2 / 5) {
            @Override
            void bind(View card, int position) {
                ProductGridView.bindProduct(card, products.get(position));
            }
        });
    }

    public void populate(Context context, Variant config, final List<Property> properties) {
        // Same 2/5 width, but measured from StringUtils.getScreenWidth() instead of a passed
        // width.
        setAdapter(new CardAdapter(properties.size(), StringUtils.getScreenWidth() * 2 / 5) {
            @Override
            void bind(View card, int position) {
                Property property = properties.get(position);
                ((FontTextView) card.findViewById(R.id.product_title)).setText(property.getName());
                card.findViewById(R.id.product_price).setVisibility(GONE);
                if (property.getImageUrl() != null && property.getImageUrl().length() > 0) {
                    ImageLoader.with(card.getContext()).load(property.getImageUrl()).into((ImageView) card.findViewById(R.id.product_image));
                }
            }
        });
    }

    public void setOnItemClickedListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClicked(int position);

        void onItemSelected(Product product, boolean isSelected);

        void onItemLongClicked(int position);
    }

    /**
     * count and cardWidth are fixed when the adapter is made; a changed list needs a new adapter
     * from bindProducts or populate.
     */
    private abstract class CardAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final int count, cardWidth;

        CardAdapter(int count, int cardWidth) {
            this.count = count;
            this.cardWidth = cardWidth;
        }

        abstract void bind(View card, int position);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_product_item, parent, false);
            // Inflating against parent gives the card RecyclerView layout params, so
            // getLayoutParams() is not null here; only the width is overridden, and the height
            // comes from the layout.
            card.getLayoutParams().width = cardWidth;
            return new ViewHolder(card) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            bind(holder.itemView, position);
            // Listeners are set on every bind because holders are recycled; getAdapterPosition()
            // is read at tap time instead of being captured, and is RecyclerView.NO_POSITION (-1)
            // if the card is no longer bound to an item.
            holder.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClicked(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(view -> {
                if (listener != null) {
                    listener.onItemLongClicked(holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no tap is reported after it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
