/*
 * RecyclerView adapter that shows a list of title/value rows, each row backed by one map read
 * through its "Title" and "Value" keys. The framework's onCreateViewHolder and onBindViewHolder
 * hand off to the public createHolder and bindHolder. The holder looks up the two text views once
 * per inflated row, and binding only swaps their text.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.boldmeindia.R;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtraDetailsAdapter extends RecyclerView.Adapter<ExtraDetailsAdapter.ExtraDetailHolder> {
    Context context;
    /**
     * Kept by reference, not copied, so later changes to the caller's list show up here after the
     * caller notifies the adapter.
     */
    private ArrayList<HashMap<String, String>> details;

    public ExtraDetailsAdapter(Context context, ArrayList<HashMap<String, String>> details) {
        this.details = details;
        this.context = context;
    }

    @Override
    public ExtraDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ExtraDetailHolder holder, int position) {
        bindHolder(holder, position);
    }


    public ExtraDetailHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_extra_details, parent, false);
        return new ExtraDetailHolder(v);
    }

    public void bindHolder(final ExtraDetailHolder holder, int position) {

        // A map without the exact key gives null from HashMap.get, which is passed to setText as
        // is.
        holder.titleView.setText(details.get(position).get("Title"));
        holder.valueView.setText(details.get(position).get("Value"));

    }


    @Override
    public int getItemCount() {
        return details.size();
    }


    public class ExtraDetailHolder extends RecyclerView.ViewHolder {

        FontTextView titleView;
        FontTextView valueView;

        public ExtraDetailHolder(View itemView) {
            super(itemView);
            titleView = (FontTextView) itemView.findViewById(R.id.desc_title);
            valueView = (FontTextView) itemView.findViewById(R.id.desc_value);

        }
    }
}
