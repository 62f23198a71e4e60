// Stand-in for AndroidTreeView's view (com.unnamed.b.atv.view.AndroidTreeView): shows the
// root's descendants as nested rows made by each node's renderer. A click on a row calls the
// node's click listener, which still sees the state before the click, then expands or collapses
// the node. Children sit in a container styled by setDefaultContainerStyle (e.g. its indent);
// with setDefaultAnimation(true) they fade in when shown.
package com.unnamed.b.atv.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unnamed.b.atv.model.TreeNode;

import java.util.IdentityHashMap;
import java.util.Map;

public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;
    private boolean animate;
    private int containerStyle;
    private LinearLayout view;
    private final Map<TreeNode, ViewGroup> childContainers = new IdentityHashMap<>();

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animate) {
        this.animate = animate;
    }

    public void setDefaultContainerStyle(int styleRes) {
        containerStyle = styleRes;
    }

    public View getView() {
        if (view == null) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            addChildren(root, view);
        }
        return view;
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    public void collapseNode(TreeNode node) {
        show(node, false);
    }

    public void collapseAll() {
        collapseChildren(root);
    }

    private void collapseChildren(TreeNode parent) {
        for (TreeNode child : parent.getChildren()) {
            collapseNode(child);
            collapseChildren(child);
        }
    }

    private void expandNode(TreeNode node) {
        show(node, true);
    }

    /**
     * A node from another tree (the app keeps expanded nodes across rebuilds) only changes its
     * state and its renderer.
     */
    private void show(TreeNode node, boolean expanded) {
        node.setExpanded(expanded);
        ViewGroup children = childContainers.get(node);
        if (children != null) {
            children.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if (expanded && animate) {
                children.setAlpha(0f);
                children.animate().alpha(1f).setDuration(200);
            }
        }
        if (node.getViewHolder() != null) {
            node.getViewHolder().toggle(expanded);
        }
    }

    private void addChildren(TreeNode parent, ViewGroup container) {
        for (TreeNode child : parent.getChildren()) {
            container.addView(nodeView(child));
        }
    }

    @SuppressWarnings("unchecked")
    private View nodeView(final TreeNode node) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        TreeNode.BaseNodeViewHolder<Object> holder = (TreeNode.BaseNodeViewHolder<Object>) node.getViewHolder();
        View row = holder != null ? holder.createNodeView(node, node.getValue()) : new View(context);
        row.setOnClickListener(v -> onClick(node));
        box.addView(row);

        LinearLayout children = new LinearLayout(context, null, 0, containerStyle);
        children.setOrientation(LinearLayout.VERTICAL);
        addChildren(node, children);
        box.addView(children);
        childContainers.put(node, children);
        show(node, node.isExpanded());
        return box;
    }

    private void onClick(TreeNode node) {
        if (node.getClickListener() != null) {
            node.getClickListener().onClick(node, node.getValue());
        }
        toggleNode(node);
    }
}
