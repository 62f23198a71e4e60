/*
 * Shows a grid of images whose height is computed from the screen width, column count, spacing and
 * aspect ratio instead of being measured. This lets it sit inside another scrolling layout.
 * configure reads those settings from JSON and hands the image list to GridAdapter. applyLayout
 * sets spacing, padding, margins and border. updateHeight then sets the view's height in pixels.
 * Taps go from the adapter to the optional ItemClickListener.
 */
package com.qualaro.widget.verticallist.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.qualaro.model.Property;
import com.qualaro.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerticalGridView extends ObservableGridView {

    Context context;
    GridAdapter adapter;
    /**
     * spacing starts in dp and becomes pixels inside applyLayout. margin holds pixels.
     */
    int spacing = 5, margin = StringUtils.dpToPx(0.0);
    boolean showTopBottomPadding;
    String bgColor = "#ffffff";
    int columns = 2;
    float aspectRatio = 1.0F;
    private ItemClickListener itemClickListener;


    /**
     * The adapter is attached before applyLayout, because applyLayout calls updateHeight, which
     * needs an adapter and the layout params set there.
     */
    public VerticalGridView(Context context) {
        super(context);
        this.context = context;
        adapter = new GridAdapter(this.context);
        adapter.setItemClickListener(new GridAdapter.GridItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The outer listener is optional, so taps before setOnItemClickedListener are
                // dropped.
                if (null != itemClickListener) {
                    itemClickListener.onItemClicked(position);
                }
            }
        });
        setAdapter(adapter);
        setStretchMode(ObservableGridView.STRETCH_COLUMN_WIDTH);
        applyLayout();
    }

    /**
     * The given value is treated as dp and converted to pixels by applyLayout.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        applyLayout();
    }


    /**
     * New layout params are installed before the margins are set. The margins still take effect
     * because the view holds the same params object.
     */
    private void applyLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        this.setLayoutParams(layoutParams);

        // A positive margin also draws a grey border around the grid, filled with bgColor.
        if (margin > 0) {
            setBackground(StringUtils.createBorderDrawable("#DDDDDD", bgColor));
            layoutParams.setMargins(margin, 0, margin, margin);
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The converted pixel value is written back into spacing, which updateHeight reads next.
        spacing = StringUtils.dpToPx(spacing);
        setVerticalSpacing(spacing);
        setHorizontalSpacing(spacing);
        // Without showTopBottomPadding, only the left and right sides get padding equal to the
        // spacing.
        if (showTopBottomPadding) {
            setPadding(spacing, spacing, spacing, spacing);
        } else {
            setPadding(spacing, 0, spacing, 0);
        }

        setGravity(Gravity.CENTER_HORIZONTAL);
        updateHeight();

    }


    /**
     * The settings are read in order. A missing key stops reading at that point, so later settings
     * keep their current values; for example, a missing columns key keeps the column count and
     * bgColor.
     */
    public void configure(List<Property> imageList, JSONObject extraJson, int screenWidth) {
        try {
            spacing = extraJson.getInt("padding");
            aspectRatio = (float) extraJson.getDouble("aspectRatio");
            showTopBottomPadding = extraJson.getBoolean("showTopBottomPadding");
            columns = extraJson.getInt("columns");
            setNumColumns(columns);
            bgColor = extraJson.getString("bgColor");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // margin is optional and is read separately, so its absence never stops the other
            // settings.
            if (extraJson.has("margin")) {
                margin = StringUtils.dpToPx(extraJson.getInt("margin"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setBackgroundColor(Color.parseColor(bgColor));
        applyLayout();
        // The screen width is passed into the adapter's columns slot, and aspectRatio sets the
        // height of each cell.
        adapter.setData(imageList, screenWidth, aspectRatio);
        adapter.notifyDataSetChanged();
        updateHeight();
    }

    /**
     * Rows are the item count divided by columns, rounded up, with a minimum of 1. For example, 5
     * items in 2 columns gives 3 rows, while 0 to 2 items give 1. columns must be above zero or
     * the division throws.
     */
    private boolean updateHeight() {
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            View v;
            int items = adapter.getCount(), rows = items / columns;
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            if (items > columns) {
                if (items % columns != 0) {
                    rows++;
                }
            } else {
                rows = 1;
            }

            for (int i = 0; i < rows; i++) {

                try {
                    v = adapter.getView(i, null, this);
                    v.measure(0, 0);
                    v.getMeasuredHeight();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // Cell width is the screen width minus columns+1 gaps, split across the columns. For
            // example, width 1080, spacing 15 and 2 columns give (1080-45)/2 = 517.
            int gridHeight = ((screenWidth - (spacing * (columns + 1))) / columns);
            // With aspect ratio 1.0 and 3 rows, the cells take 517*3 = 1551 pixels, and the gaps
            // add 15*4 = 60.
            float viewHeight = gridHeight * aspectRatio * rows;
            int gridHeightSpacing = spacing * (rows + 1);

            ViewGroup.LayoutParams parms = this.getLayoutParams();

            // With a margin, two spacings are taken off the cell height. In the example, that
            // gives 1551-30+60 = 1581 pixels in all.
            viewHeight = margin > 0 ? viewHeight - (spacing * 2) : viewHeight;
            parms.height = (int) (viewHeight) + gridHeightSpacing;

            this.setLayoutParams(parms);
            this.requestLayout();
            return true;
        } else
            return false;
    }

    public void setOnItemClickedListener(ItemClickListener itemClickedListener) {
        this.itemClickListener = itemClickedListener;
    }

    public interface ItemClickListener {
        void onItemClicked(int position);
    }

}
