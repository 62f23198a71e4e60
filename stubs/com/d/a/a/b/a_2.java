// Stand-in for the tree-view library's node under its obfuscated name (com.d.a.a.b.a_2), as the
// app's renderers see it: b() lists the node's children. Its nested a_3 is the row renderer the
// renderers extend. The nodes themselves are com.treeview.android.lib.model.TreeNode, shown by
// com.treeview.android.lib.view.TreeView.
package com.d.a.a.b;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class a_2 {

    public abstract List<? extends a_2> b();

    /**
     * Renders one node's row: a(node, value) makes the row's view once, and a(boolean) restyles
     * it when the node expands (true) or collapses (false). d is the context rows are made in.
     */
    public abstract static class a_3<E> {
        protected Context d;

        public a_3(Context context) {
            d = context;
        }

        public abstract View a(a_2 node, E value);

        public void a(boolean expanded) {
        }
    }
}
