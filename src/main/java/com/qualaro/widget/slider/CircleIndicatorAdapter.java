/*
 * A RecyclerView adapter that draws a row of dot indicators, one per counted item, using the "on"
 * drawable for the dot at the selected position and the "off" drawable for every other dot. The
 * caller sets the count and the selected position through the setters. Neither setter refreshes
 * the list, so the caller must notify the adapter afterwards.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.boldmeindia.R;

/**
 * Adapter for the Indicator/dots in viewpager
 */
public class CircleIndicatorAdapter extends RecyclerView.Adapter<CircleIndicatorAdapter.CircleIndicatorHolder> {

    /**
     * Starts at -1, so until setSelectedPosition is called no position matches and every dot is
     * bound with the off drawable.
     */
    private int selectedPosition = -1;
    private int itemCount = 0;

    private Context context;

    public CircleIndicatorAdapter(Context context){
        this.context = context;
    }

    @Override
    public CircleIndicatorHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_viewpager_indicator_circle, parent, false);

        final CircleIndicatorHolder holder = new CircleIndicatorHolder(itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(CircleIndicatorHolder holder, final int position) {
        // Visibility is forced to VISIBLE only when there are more than six items; with six or
        // fewer the image keeps the visibility from the inflated layout.
        if (itemCount > 6){
            holder.imageView.setVisibility(View.VISIBLE);
        }
        if (position == selectedPosition){
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.slider_indicator_dark_circle_on));
        }else {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.slider_indicator_dark_circl_off));
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Only stores the value; the dots change after the adapter is notified.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Changes what getItemCount returns but does not notify the RecyclerView.
     */
    public void setItemCount(int count){
        itemCount = count;
    }

    public static class CircleIndicatorHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public CircleIndicatorHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.viewpager_indicator);
        }
    }
}
