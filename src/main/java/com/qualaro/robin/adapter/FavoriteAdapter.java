/*
 * BaseAdapter that draws product cards for a list view, showing each product's title and an image
 * sized from the configured aspect ratio. setItems must be called before the list asks for a
 * count, because items stays null until then. Rows are recycled through a holder stored in the
 * view tag. Only when a row is first inflated, a Handler is scheduled to start the Lottie wish
 * animation on that row one second later.
 */
package com.qualaro.robin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.HashMap;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
    HashMap<String, Integer> positionMap;
    private List<Product> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The activity argument is not stored; the inflater is built once from the context and reused
     * for every row.
     */
    public FavoriteAdapter(Context context, Activity activity) {
        inflater = LayoutInflater.from(context);

        this.context = context;
        positionMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setItems has not run yet.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        FavoriteHolder favoriteHolder;

        // A null view means there is no recycled row to reuse, so this is the only branch that
        // looks up views and creates a holder.
        if (view == null) {

            view = inflater.inflate(R.layout.template_favorite1, null);

            favoriteHolder = new FavoriteHolder();
            favoriteHolder.nameView = (FontTextView) view.findViewById(R.id.product_text);
            favoriteHolder.imageView = (ImageView) view.findViewById(R.id.product_image);
            favoriteHolder.parentLayout = (FrameLayout) view.findViewById(R.id.parent);
            favoriteHolder.wishButton = (LottieAnimationView) view.findViewById(R.id.wish_button);

            try {
                // favoriteHolder is assigned in both branches, so it is not effectively final;
                // this final copy is what the lambda can capture.
                final FavoriteHolder wishHolder = favoriteHolder;
                // new Handler() binds to the calling thread's looper, so playAnimation runs on the
                // thread that called getView, 1000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(() -> startWishAnimation(wishHolder), 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            view.setTag(favoriteHolder);

        } else {
            // On a recycled row the holder set on first inflation is read back, and no new
            // animation is scheduled.
            favoriteHolder = (FavoriteHolder) view.getTag();
        }

        Product item = items.get(position);
        favoriteHolder.nameView.setText(item.getTitle());
        // Worked example: if dpToPx(230.0) returned 460 and the ratio were 0.75, width is (int)
        // 345.0 = 345. The cast truncates any fraction.
        int width = (int) (StringUtils.dpToPx(230.0) * AppConfig.productImageAspectRatio);
        // The same placeholder is passed for both the loading and error states, so a failed load
        // looks the same as a pending one.
        ImageLoader.with(context).load(item.getImageUrl())
                .resize(width, StringUtils.dpToPx(230.0)).centerInside()
                .onlyScaleDown()
                .placeholder(StringUtils.getPlaceholder()).error(StringUtils.getPlaceholder())
                .into(favoriteHolder.imageView);

        return view;

    }

    /**
     * Being static, the delayed task holds only the holder and not the adapter.
     */
    private static void startWishAnimation(FavoriteHolder holder) {
        holder.wishButton.playAnimation();
    }

    static class FavoriteHolder {
        ImageView imageView;
        FontTextView nameView;
        FrameLayout parentLayout;
        LottieAnimationView wishButton;
    }


    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setItems(List<Product> items) {
        this.items = items;
    }
}
