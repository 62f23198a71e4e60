package com.qualaro.widget.breadcrumbview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qualaro.widget.other.FontTextView;

/**
 * Breadcrumbs of the activity's fragment back stack: one crumb per entry, titled with the entry's
 * breadcrumb title, e.g. "Men › Shirts". Tapping a crumb goes back to that entry. The crumbs
 * follow the back stack as it changes.
 */
public class CrumbView extends LinearLayout {

    private FragmentManager fragmentManager;
    /**
     * The one listener object is kept in a field so the same instance can be removed later; a
     * fresh method reference would not match.
     */
    private final FragmentManager.OnBackStackChangedListener refresher = this::showCrumbs;

    public CrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setActivity(FragmentActivity activity) {
        // A new activity replaces the old one, so the crumbs follow one back stack only.
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(refresher);
        }
        fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(refresher);
        showCrumbs();
    }

    private void showCrumbs() {
        // All crumbs are rebuilt on every back stack change.
        removeAllViews();
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            FontTextView crumb = new FontTextView(getContext());
            // Every crumb but the first carries the separator in front of it.
            crumb.setText(i == 0 ? entry.getBreadCrumbTitle() : " \u203A " + entry.getBreadCrumbTitle());
            // The last crumb is the current entry, so it gets no tap action.
            if (i < count - 1) {
                // Flag 0 pops the entries above this one and keeps this one, which becomes the
                // top.
                crumb.setOnClickListener(view -> fragmentManager.popBackStack(entry.getId(), 0));
            }
            addView(crumb);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This stops the manager calling into a view that is off screen.
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(refresher);
        }
    }
}
