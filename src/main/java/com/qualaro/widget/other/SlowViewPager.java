package com.qualaro.widget.other;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes glide over a full second instead of ViewPager's quick snap. The
 * pager keeps its scroller in a private field, so the slower one is put there by reflection; if
 * that fails the pager keeps its own speed.
 */
public class SlowViewPager extends ViewPager {

    private static final int PAGE_CHANGE_MS = 1000;

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // This names the support ViewPager's private field. If that field is missing, the
            // exception lands in the catch below and the pager keeps its own scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, PAGE_CHANGE_MS);
                }
            });
        } catch (Exception e) {
            // A failure is only logged, and the page changes keep the default speed.
            e.printStackTrace();
        }
    }
}
