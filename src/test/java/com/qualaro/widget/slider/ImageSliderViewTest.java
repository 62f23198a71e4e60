/*
 * Builds an image slider with two named slides and an aspect ratio of 0.5. It checks the page and
 * indicator counts and the pager's height. It then checks that a tap reports the tapped slide's
 * Property, that the pager advances by itself after three seconds, and that it stops advancing
 * once the slider leaves the screen.
 */
package com.qualaro.widget.slider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.boldmeindia.R;
import com.qualaro.model.Property;
import com.qualaro.widget.other.SlowViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSliderViewTest {

    /**
     * A slide needs only a name here, which is enough to tell the two slides apart in the list of
     * taps.
     */
    private static Property slide(String name) {
        Property property = new Property();
        property.setName(name);
        return property;
    }

    @Test
    public void showsItsSlidesAndATapGivesTheSlidesProperty() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSliderView slider = new ImageSliderView(activity);
        activity.setContentView(slider);
        List<Property> slides = List.of(slide("Sale"), slide("New in"));
        List<Property> tapped = new ArrayList<>();
        // aspectRatio 0.5 makes the pager half as high as it is wide: a pager 480 px wide is 240
        // px high, which the height assertion checks.
        slider.setSlides(slides, new JSONObject("{aspectRatio: 0.5, indicatorShape: 'circle', indicatorTheme: 'dark',"
                + " padding: 0, showTopBottomPadding: false}"));
        slider.setOnItemClickedListener(tapped::add);
        // Lets layout and any adapter work posted to the main looper run, so pages and indicator
        // rows exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        SlowViewPager pager = slider.findViewById(R.id.viewpager_image_slider);
        RecyclerView indicators = slider.findViewById(R.id.viewpager_indicator_list);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, indicators.getChildCount());
        assertEquals(pager.getWidth() / 2, pager.getHeight());

        // The tap is made on the first page's container view, and the listener must get that
        // slide's own Property object.
        pager.getChildAt(0).findViewById(R.id.slider_container_layout).performClick();
        assertEquals(List.of(slides.get(0)), tapped);
        // Three seconds with no input moves the pager on from the first slide to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        // Replacing the content view takes the slider off the window. The pager must then stay on
        // slide 1 for another three seconds, so auto-advance has stopped.
        activity.setContentView(new View(activity)); // the slider's screen goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
    }
}
