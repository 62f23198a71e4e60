// Stand-in for Lottie's LottieAnimationView: an ImageView whose playAnimation() plays its drawable
// when the drawable is animated (an animated-vector or animation-list); Lottie's own animation
// files are not read here. The served Lottie (2.7.0) can't inflate the wish row: its view throws
// when a layout gives it android:src, as ImageView sets that drawable before Lottie's own exists.
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    public LottieAnimationView(Context context, AttributeSet attrs) {
        // Lottie's own layout attributes, such as lottie_autoPlay, are ignored here.
        super(context, attrs);
    }

    public void playAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
