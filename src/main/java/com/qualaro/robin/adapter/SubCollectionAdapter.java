/*
 * RecyclerView adapter that shows category names as coloured labels. onCreateViewHolder and
 * onBindViewHolder hand off to the public createHolder and bindHolder. On each bind, the title's
 * background drawable is recoloured with AppConfig.subCollectionColor.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Category;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SubCollectionAdapter extends RecyclerView.Adapter<SubCollectionAdapter.SubCollectionHolder> {
    Context context;
    /**
     * The empty initial list is replaced straight away by the constructor argument.
     */
    private List<Category> items = new ArrayList<>();

    public SubCollectionAdapter(Context context, List<Category> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public SubCollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SubCollectionHolder holder, int position) {
        bindHolder(holder, position);
    }


    public SubCollectionHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subcollection_lists, parent, false);
        return new SubCollectionHolder(v);
    }

    public void bindHolder(final SubCollectionHolder holder, int position) {
        holder.titleView.setText(items.get(position).getName());
        // The cast needs the title's background in the layout to be a GradientDrawable; any other
        // drawable type throws ClassCastException here.
        GradientDrawable sd = (GradientDrawable) holder.titleView.getBackground();
        // Nothing catches errors here, so a colour string that Color.parseColor cannot parse
        // throws IllegalArgumentException out of the bind.
        sd.setColor(Color.parseColor(AppConfig.subCollectionColor));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setItems(List<Category> items) {
        this.items = items;
    }


    public class SubCollectionHolder extends RecyclerView.ViewHolder {

        FontTextView titleView;
        RelativeLayout headLayout;

        public SubCollectionHolder(View itemView) {
            super(itemView);
            titleView = (FontTextView) itemView.findViewById(R.id.sub_colection_text);
            headLayout = (RelativeLayout) itemView.findViewById(R.id.rel_head);

        }
    }
}
