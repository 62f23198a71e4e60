// Stand-in for Lottie's LottieAnimationView, whose play method the app calls by its obfuscated
// name b(). It is an ImageView that plays its drawable when the drawable is animated (an
// animated-vector or animation-list); Lottie's own animation files are not read here.
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
