// Stand-in for the tree-view library's TreeNode (com.treeview.android.lib.model.TreeNode): a node
// with a value, children, a parent, an expanded state, the renderer for its row
// (com.d.a.a.b.a_2.a_3) and a click listener. It is the node the renderers get as a_2.
package com.treeview.android.lib.model;

import com.d.a.a.b.a_2;

import java.util.ArrayList;
import java.util.List;

public class TreeNode extends a_2 {

    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private boolean expanded;
    private a_3<?> viewHolder;
    private TreeNodeClickListener clickListener;

    public TreeNode(Object value) {
        this.value = value;
    }

    /** The invisible top node; its children are the tree's first level. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode setViewHolder(a_3<?> viewHolder) {
        this.viewHolder = viewHolder;
        return this;
    }

    public void setClickListener(TreeNodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
    }

    @Override
    public List<TreeNode> b() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The root is level 0, its children level 1, and so on. */
    public int getLevel() {
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    public a_3<?> getViewHolder() {
        return viewHolder;
    }

    public TreeNodeClickListener getClickListener() {
        return clickListener;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }
}
