/*
 * BaseAdapter for a list of sort option labels. The row at selectedIndex is drawn in the accent
 * colour, 16sp, bold sans-serif, and every other row in the primary text colour, 15sp, light
 * sans-serif. setItems and setSelectedIndex only store their values, so the caller must notify the
 * adapter for the list to redraw.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SortByAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<String> items;
    /**
     * A boxed Integer that starts at 0, so the first option is highlighted until set. The
     * comparison with the int position unboxes it.
     */
    private Integer selectedIndex = 0;


    public SortByAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Starts empty so getCount returns 0 before setItems is called.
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        SortByHolder sortByHolder;
        if (view == null) {

            sortByHolder = new SortByHolder();
            view = inflater.inflate(R.layout.template_sort_by, null);
            sortByHolder.textView = (FontTextView) view.findViewById(R.id.sort_params_textview);

            view.setTag(sortByHolder);
        } else {
            sortByHolder = (SortByHolder) view.getTag();
        }

        sortByHolder.textView.setText(items.get(i));

        // Both branches set colour, size and typeface, so a recycled row never keeps the highlight
        // from another position.
        if (selectedIndex == i) {
            sortByHolder.textView.setTextColor(Color.parseColor(AppConfig.accentColor));
            // setTextSize(float) takes scaled pixels (sp).
            sortByHolder.textView.setTextSize(16);
            sortByHolder.textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        } else {
            sortByHolder.textView.setTextColor(context.getResources().getColor(R.color.primary_text_color));
            sortByHolder.textView.setTextSize(15);
            sortByHolder.textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }


        return view;
    }

    static class SortByHolder {
        FontTextView textView;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }


    /**
     * Does not call notifyDataSetChanged; rows already on screen keep their old styling until they
     * are redrawn.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
