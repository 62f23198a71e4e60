/*
 * Supplies image cells for a grid. Each cell is an aspect-ratio image view that loads its
 * Property's image URL with Glide and reports taps by position. setData replaces the item list and
 * sets the aspect ratio applied to every cell. getView reuses a recycled view's holder, then
 * rebinds the click and the image.
 */
package com.qualaro.widget.verticallist.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.boldmeindia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qualaro.model.Property;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.AspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    /**
     * Height-to-width ratio given to each cell image. 1.0 makes square cells.
     */
    float aspectRatio = 1.0F;
    private LayoutInflater inflater;
    private Context context;
    private GridItemClickListener itemClickListener;
    private List<Property> items;
    private int columns;

    /**
     * Holds the holder of the most recent getView call only. Each bind reads it right after
     * setting it.
     */
    private GridViewHolder holder;

    public GridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<>();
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
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.template_grid, null);
            holder = new GridViewHolder();

            holder.imageView = v.findViewById(R.id.grid_imageview);
            v.setTag(holder);
        } else {
            holder = (GridViewHolder) v.getTag();
        }

        try {
            final Property feature = items.get(position);


            // The listener is replaced on every bind, so a recycled cell reports its current
            // position, not the one it was first built for.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(position);
                }
            });

            holder.imageView.setAspectRatioEnabled(true);
            holder.imageView.setAspectRatio(aspectRatio);
            // Images are requested at the full screen width, whatever the column count.
            int targetW = StringUtils.getScreenWidth();
            RequestOptions options = new RequestOptions()
                    .override(targetW)
                    .diskCacheStrategy(DiskCacheStrategy.a)
                    .priority(Priority.HIGH)
                    .i()
                    .h();
            Glide.with(context).load(feature.getImageUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options)
                    .into(holder.imageView);
        } catch (Exception e) {
            // Any failure, including a missing item, is logged and the view is still returned with
            // its earlier content.
            Log.e("Error", "Grid cell could not be shown", e);
        }
        return v;
    }

    static class GridViewHolder {
        AspectRatioImageView imageView;
    }

    /**
     * The list reference is kept, not copied. The caller must call notifyDataSetChanged
     * afterwards, as VerticalGridView does.
     */
    public void setData(List<Property> items, int columns, float aspectRatio) {
        this.items = items;
        this.columns = columns;
        this.aspectRatio = aspectRatio;
    }


    public void setItemClickListener(GridItemClickListener anItemClickListener) {
        this.itemClickListener = anItemClickListener;
    }

    public interface GridItemClickListener {
        void onItemClicked(int position);
    }
}
