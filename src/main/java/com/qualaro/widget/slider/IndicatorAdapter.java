/*
 * A RecyclerView adapter for the slider's page indicators. setData supplies the count and a
 * settings JSON that is read on each bind for "indicatorShape" ("rectangle" or "circle") and
 * "indicatorTheme" ("light" or "dark"). The shape, the theme and whether the position is selected
 * pick one of eight drawables. Rectangles are also resized to 23 by 3 dp with a 5 dp left margin,
 * while circles keep their layout size. The setters do not notify, and ImageSliderView calls
 * notifyDataSetChanged after setData and after each setSelectedPosition on a page change.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.boldmeindia.R;
import com.qualaro.utils.StringUtils;

import org.json.JSONObject;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorHolder> {

    private int selectedPosition = -1;
    private int itemCount = 0;
    /**
     * Kept as a field across binds, so a theme other than "light" or "dark" leaves the drawable
     * from the previous bind in place, and that drawable is set on the current holder.
     */
    private Drawable indicatorDrawable;

    private Context context;
    private JSONObject settings;

    public IndicatorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public IndicatorHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_slider_indicator_circle, parent, false);

        final IndicatorHolder holder = new IndicatorHolder(itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(IndicatorHolder holder, final int position) {
        try {
            // getString throws when the key is missing, and a null settings object throws as well.
            // Both are caught below, so the holder keeps whatever image and size it had from an
            // earlier bind.
            String shape = settings.getString("indicatorShape");
            String theme = settings.getString("indicatorTheme");
            // selectedPosition starts at -1, so every indicator takes the off branch until a
            // position is set.
            if (position == selectedPosition) {
                if (shape.equals("rectangle")) {
                    if (theme.equals("light")) {
                        indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_rect_on);
                    } else if (theme.equals("dark")) {
                        indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_rect_on);
                    }
                    // The pixel width and height written into the current params carry into the
                    // MarginLayoutParams copy, which adds the 5 dp left margin. The copy is then
                    // wrapped as RelativeLayout.LayoutParams and set on the image.
                    holder.imageView.getLayoutParams().width = StringUtils.dpToPx(23.0);
                    holder.imageView.getLayoutParams().height = StringUtils.dpToPx(3.0);
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(holder.imageView.getLayoutParams());
                    marginParams.setMargins(StringUtils.dpToPx(5.0), 0, 0, 0);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
                    holder.imageView.setLayoutParams(layoutParams);
                    holder.imageView.setImageDrawable(indicatorDrawable);
                } else if (shape.equals("circle")) {
                    if (theme.equals("light")) {
                        indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_circle_on);
                    } else if (theme.equals("dark")) {
                        indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_circle_on);
                    }
                    holder.imageView.setImageDrawable(indicatorDrawable);
                }
            } else {

                // Mirrors the selected branch with the off drawables and the same 23 by 3 dp
                // rectangle sizing.
                if (shape.equals("rectangle")) {
                    if (theme.equals("light")) {
                        indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_rect_off);
                    } else if (theme.equals("dark")) {
                        indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_rect_off);
                    }
                    holder.imageView.getLayoutParams().width = StringUtils.dpToPx(23.0);
                    holder.imageView.getLayoutParams().height = StringUtils.dpToPx(3.0);
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(holder.imageView.getLayoutParams());
                    marginParams.setMargins(StringUtils.dpToPx(5.0), 0, 0, 0);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
                    holder.imageView.setLayoutParams(layoutParams);
                    holder.imageView.setImageDrawable(indicatorDrawable);
                } else if (shape.equals("circle")) {
                    if (theme.equals("light")) {
                        indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_circl_off);
                    } else if (theme.equals("dark")) {
                        indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_circl_off);
                    }
                    holder.imageView.setImageDrawable(indicatorDrawable);
                }
            }
        } catch (Exception e) {
            // Logs the failure and leaves the indicator as it was; binding of the other positions
            // continues.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Stores the count and the settings reference only. Because the settings are read on every
     * bind, later edits to the same JSONObject show up at the next bind.
     */
    public void setData(int count, JSONObject settings) {
        itemCount = count;
        this.settings = settings;
    }

    public static class IndicatorHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public IndicatorHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.viewpager_indicator);
        }
    }
}
