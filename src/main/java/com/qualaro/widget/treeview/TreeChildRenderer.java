/*
 * Builds the view for one leaf row of a tree: a title and an optional 20dp image loaded from a
 * URL. The tree library creates the holder with a context and calls createNodeView with the node's
 * TreeChildNode payload. The payload's text size and line height are optional tweaks applied after
 * the image decision. Leaf rows never expand, so toggle does nothing.
 */
package com.qualaro.widget.treeview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.boldmeindia.R;
import com.unnamed.b.atv.model.TreeNode;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

/**
 * Renders one leaf row of a tree view. The base class supplies the context and calls
 * createNodeView(TreeNode, value) to build the row.
 */
public class TreeChildRenderer extends TreeNode.BaseNodeViewHolder<TreeChildRenderer.TreeChildNode> {


    public TreeChildRenderer(Context context) {
        super(context);
    }


    @Override
    public View createNodeView(TreeNode node, TreeChildNode value) {
        // The row is inflated without a parent, so the template's root layout params are not
        // resolved against any container here.
        View view = LayoutInflater.from(context).inflate(R.layout.template_treeview_child, null, false);
        FontTextView title = view.findViewById(R.id.text_title);
        final ImageView imageView = view.findViewById(R.id.cateogry_image);

        title.setText(value.title);

        try {
            // A null imageUrl throws here, and the outer catch then skips the text size,
            // visibility and height steps, leaving the template defaults.
            if (value.imageUrl.length() > 0) {
                try {
                    ImageLoader
                            .with(context)
                            .load(value.imageUrl)
                            .resize(StringUtils.dpToPx(20.0), StringUtils.dpToPx(20.0))
                            .noFade()
                            .error(R.color.transparent)
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no image, the title's start margin is dropped so the text sits flush where
                // the image would have been.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                layoutParams.setMarginStart(0);
                title.setLayoutParams(layoutParams);
            }

            if (value.textSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, value.textSize);
            }

            // An empty URL hides the image entirely (GONE), so it takes no space in the row.
            if (value.imageUrl.equalsIgnoreCase("")) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            if (value.lineHeight > 0) {
                // The line count is only known once the TextView has been laid out, so the height
                // fit is posted to run after layout.
                title.post(() -> {
                    fitSingleLineHeight(title, value);
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return view;
    }


    /**
     * Only a title that fits on one line is resized, to lineHeight minus 10 dp; for example,
     * lineHeight 50 gives a 40dp height. Multi-line titles keep their wrapped height.
     */
    private static void fitSingleLineHeight(final FontTextView title, final TreeChildNode value) {
        int lineCount = title.getLineCount();
        if (lineCount == 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            layoutParams.height = StringUtils.dpToPx(value.lineHeight - 10);
            title.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void toggle(boolean expand) {
    }


    /**
     * Payload for a leaf row. textSize -1 (or any value up to 0) keeps the layout's size, and
     * lineHeight 0 skips the height fit.
     */
    public static class TreeChildNode {
        String title = "";
        String imageUrl = "";
        public int textSize = -1;
        public int lineHeight;

        public TreeChildNode(String title, String imageUrl) {
            this.title = title;
            this.imageUrl = imageUrl;
        }
    }
}
