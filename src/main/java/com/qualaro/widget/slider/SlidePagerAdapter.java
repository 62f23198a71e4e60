/*
 * A PagerAdapter that turns a list of Property objects into pages. Each page inflates a template,
 * loads the property's image URL with Glide into the ImageView using a placeholder and a
 * crossfade, pads the container frame, and passes clicks on that frame to the SlideClickListener
 * together with the property. setData swaps the list and reads the padding settings, and the
 * caller must call notifyDataSetChanged afterwards. instantiateItem adds each page view to the
 * ViewPager and destroyItem removes it.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.boldmeindia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.qualaro.model.Property;
import com.qualaro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter to bind the slider images
 */

public class SlidePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private SlideClickListener listener;
    Context context;
    /**
     * Starts as an empty list, so getCount is 0 before setData. setData stores the caller's list
     * by reference.
     */
    public List<Property> slides;
    /**
     * Holds pixels, already converted from the dp value in the settings.
     */
    private int padding;
    private boolean showTopBottomPadding;

    public SlidePagerAdapter(Context context){
        this.context = context;
        slides = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return view == ((RelativeLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        inflater = (LayoutInflater)this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.template_slider, viewGroup, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.slider_imageview);
        FrameLayout frameLayout = itemView.findViewById(R.id.slider_container_layout);
        final Property property = slides.get(position);
        // A failure while building or starting the image load is only logged, and the page still
        // gets its padding and click handler.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(StringUtils.getPlaceholder())
                    .diskCacheStrategy(DiskCacheStrategy.a)
                    .priority(Priority.HIGH)

                .i()
                    .h();
            Glide.with(context).load(property.getImageUrl()).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
        // With padding 8 px, true pads all four sides by 8 and false pads only the left and right
        // sides.
        if (showTopBottomPadding){
            frameLayout.setPadding(padding, padding, padding, padding);
        }else {
            frameLayout.setPadding(padding, 0, padding, 0);
        }
        // Uses the listener passed to setListener; ImageSliderView sets one in setupViews before
        // any page is created.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSlideClick(property);
            }
        });
        ((ViewPager)viewGroup).addView(itemView);
        return itemView;
    }

    /**
     * The list is replaced before the try. If "padding" is missing, the throw also skips reading
     * "showTopBottomPadding", so both keep their previous values (0 and false at first).
     */
    public void setData(List<Property> slides, JSONObject settings){
        this.slides = slides;
        try {
            padding = dpToPx(settings.getInt("padding"));
            showTopBottomPadding = settings.getBoolean("showTopBottomPadding");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    public void setListener(SlideClickListener listener){
        this.listener = listener;
    }

    /**
     * Convert the DP value to PX
     *
     * @param dp dp value to convert
     * @return Pixel equivalent of provided dp value
     */
    public static int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, dp 10 at density 1.55 gives 15.5 + 0.5 = 16. The density comes from the system
        // display metrics, not the adapter's context.
        return (int) ( dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public interface SlideClickListener{
        void onSlideClick(Property property);
    }
}
