/*
 * Builds the view for an expandable parent row, with a title, a plus/minus indicator and an
 * optional 50dp image loaded from a URL. createNodeView inflates the row and styles it from the
 * TreeParentNode payload. It also stores the indicator and title in fields that toggle later
 * restyles. The indicator is hidden when the node has no children.
 */
package com.qualaro.widget.treeview;

import android.content.Context;
import android.graphics.Typeface;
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
 * Renders an expandable parent row. The indicator and title views are kept in fields so that
 * toggle(boolean) can restyle them when the row is toggled.
 */
public class TreeParentRenderer extends TreeNode.BaseNodeViewHolder<TreeParentRenderer.TreeParentNode> {

    /**
     * These hold the views of the last row built by this holder; toggle reads them, so they must
     * be set by createNodeView first.
     */
    private ImageView indicatorView;
    private FontTextView titleView;

    public TreeParentRenderer(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, TreeParentNode value) {
        View view = LayoutInflater.from(context).inflate(R.layout.template_treeview_parent, null, false);
        titleView = view.findViewById(R.id.text_title);
        indicatorView = view.findViewById(R.id.drawer_item_img);
        final ImageView imageView = view.findViewById(R.id.cateogry_image);
        titleView.setText(value.title);


        // The child count is read at build time, so children added to the node afterwards do not
        // bring the indicator back.
        if (node.getChildren().size() == 0) {
            indicatorView.setVisibility(View.GONE);
        }

        try {
            // A null imageUrl throws here and the outer catch skips every later styling step in
            // this try. A failed image load shows the history icon instead of leaving the slot
            // blank.
            if (value.imageUrl.length() > 0) {
                try {
                    ImageLoader
                            .with(context)
                            .load(value.imageUrl)
                            .resize(StringUtils.dpToPx(50.0), StringUtils.dpToPx(50.0))
                            .noFade()
                            .error(R.mipmap.ic_history)
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no image, the title's start margin is removed so the text starts at the
                // row's edge.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.setMarginStart(0);
                titleView.setLayoutParams(layoutParams);
            }

            if (value.textSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value.textSize);
            }


            // An empty URL hides the image (GONE) so it takes no space.
            if (value.imageUrl.equalsIgnoreCase("")) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            // Unlike the leaf row, the parent applies lineHeight straight away in dp, with no
            // single-line check. For example, 48 gives a 48dp title height.
            if (value.lineHeight > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.height = StringUtils.dpToPx(value.lineHeight);
                titleView.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * This relies on createNodeView(TreeNode, value) having run first, because the indicator and title fields are
     * only set there. An expanded row shows a minus icon and a bold title; a collapsed row shows a
     * plus icon and a normal title.
     */
    @Override
    public void toggle(boolean expand) {
        indicatorView.setImageDrawable(context.getResources().getDrawable(expand ? R.mipmap.ic_action_minus : R.mipmap.ic_action_plus));
        titleView.setTypeface(null, expand ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Payload for a parent row. title and imageUrl have no defaults, so a null imageUrl passed in
     * reaches the length check above. textSize up to 0 keeps the layout size, and lineHeight 0
     * keeps the layout height.
     */
    public static class TreeParentNode {
        public String title;
        public String imageUrl;
        public int textSize = -1;
        public int lineHeight;

        public TreeParentNode(String name, String imageUrl) {
            title = name;
            this.imageUrl = imageUrl;
        }
    }
}
