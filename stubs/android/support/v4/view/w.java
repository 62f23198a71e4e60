// Stand-in for the support library's ViewPager under the obfuscated name the app casts its pager
// to (android.support.v4.view.w). It is the served android.support.v4.view.ViewPager; the app
// calls only ViewGroup's addView and removeView on it, so no obfuscated method needs mapping.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class w extends ViewPager {

    public w(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
