/*
 * Renders a one-level tree of a parent row "Men" with one child "Shirts" through the tree library.
 * It checks that clicking the parent shows the child, sets the title bold and the indicator to the
 * minus icon, and that a second click hides the child, sets the title back to normal and the
 * indicator to plus.
 */
package com.qualaro.widget.treeview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.boldmeindia.R;
import com.qualaro.widget.other.FontTextView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeRenderersTest {

    /**
     * A TextView with no typeface set is drawn in the normal style, so null counts as NORMAL here.
     */
    private static int style(FontTextView text) {
        return text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle();
    }

    @Test
    public void aParentRowExpandsBoldWithMinusAndCollapsesPlainWithPlus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TreeNode root = TreeNode.root();
        TreeNode men = new TreeNode(new TreeParentRenderer.TreeParentNode("Men", "")).setViewHolder(new TreeParentRenderer(activity));
        men.addChild(new TreeNode(new TreeChildRenderer.TreeChildNode("Shirts", "")).setViewHolder(new TreeChildRenderer(activity)));
        root.addChild(men);
        // tree_items is the library's container of top-level nodes, so its child 0 is the box for
        // "Men".
        ViewGroup tree = new AndroidTreeView(activity, root).getView().findViewById(com.unnamed.b.atv.R.id.tree_items);
        ViewGroup box = (ViewGroup) tree.getChildAt(0);
        // Each node box holds a header, which is the renderer's row, and an items container where
        // the node's children are placed.
        View row = box.findViewById(com.unnamed.b.atv.R.id.node_header);
        ViewGroup items = box.findViewById(com.unnamed.b.atv.R.id.node_items);
        FontTextView title = row.findViewById(R.id.text_title);
        ImageView indicator = row.findViewById(R.id.drawer_item_img);
        assertEquals("Men", title.getText().toString());

        // The click goes to the whole node box; this toggles the node open and lays out the child
        // row in node_items.
        box.performClick();
        FontTextView child = items.getChildAt(0).findViewById(R.id.text_title);
        assertEquals("Shirts", child.getText().toString());
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(Typeface.BOLD, style(title));
        // Robolectric records the resource a drawable was created from, which lets the icon be
        // checked by resource id.
        assertEquals(R.mipmap.ic_action_minus, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        box.performClick();
        assertEquals(View.GONE, items.getVisibility());
        assertEquals(Typeface.NORMAL, style(title));
        assertEquals(R.mipmap.ic_action_plus, shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }
}
