/*
 * configure turns the settings into one pixel padding and one fixed row height. It then installs
 * an adapter that makes a padded, stretched ImageView for each banner and loads its URL through
 * ImageLoader. The banners list is read by index on each bind, so it stays shared with the caller.
 */
package com.qualaro.widget.verticallist.banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualaro.model.Property;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;

import org.json.JSONObject;

import java.util.List;

/**
 * Banners stacked one under another, full width. Settings: "padding" (dp) around each banner and
 * "aspectRatio" (height / width); without a ratio a banner takes its image's height. Taps are
 * read by the RecyclerItemTouchListener the caller adds.
 */
public class BannerContainer extends RecyclerView {

    public BannerContainer(Context context) {
        super(context);
        setLayoutManager(new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off, so an enclosing scroll view moves the page instead of this
        // list.
        setNestedScrollingEnabled(false);
    }

    public void configure(final List<Property> banners, JSONObject extraJson, int screenWidth) {
        // extraJson must not be null; a missing key reads as 0 padding and, below, as no aspect
        // ratio.
        final int padding = StringUtils.dpToPx(extraJson.optInt("padding"));
        double aspectRatio = extraJson.optDouble("aspectRatio", 0);
        // The ratio applies to the area inside the padding: 1080 px wide, 16 px padding and ratio
        // 0.5 give (1080 - 32) * 0.5 = 524, plus 32 = 556 px.
        final int height = aspectRatio > 0 ? (int) ((screenWidth - 2 * padding) * aspectRatio) + 2 * padding : LayoutParams.WRAP_CONTENT;
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
                image.setAdjustViewBounds(true);
                // FIT_XY stretches the image to the fixed height; with WRAP_CONTENT,
                // adjustViewBounds lets the view take the image's own proportions.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setPadding(padding, padding, padding, padding);
                return new ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                String url = banners.get(position).getImageUrl();
                if (url != null && url.length() > 0) {
                    ImageLoader.with(getContext()).load(url).into((ImageView) holder.itemView);
                }
            }

            @Override
            public int getItemCount() {
                return banners.size();
            }
        });
    }
}
