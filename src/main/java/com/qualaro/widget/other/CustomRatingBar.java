package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A five-star bar that only shows a review's score; it takes no input.
 */
public class CustomRatingBar extends RatingBar {

    public CustomRatingBar(Context context, AttributeSet attrs) {
        // The small style is passed as the default style attribute.
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setIsIndicator(true);
    }

    public void setScore(float score) {
        // 3.5 fills three and a half of the five stars.
        setRating(score);
    }
}
