package com.qualaro.widget.verticallist.list;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualaro.model.Property;
import com.qualaro.model.Variant;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of property names, one row each, that does not scroll: it is as tall as all its rows, so
 * it can sit inside the home page's scroll view.
 */
public class ListContainer extends ListView {

    public ListContainer(Context context) {
        super(context);
    }

    public void populate(List<Property> properties, Variant config) {
        List<String> names = new ArrayList<>();
        for (Property property : properties) {
            names.add(property.getName());
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lays out every row at full height. Shifting right by 2
        // keeps the size within MeasureSpec's 30 size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
