package com.qualaro.widget.slider;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.boldmeindia.R;
import com.qualaro.model.Property;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.other.SlowViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A slider made of a paging image view with an indicator row aligned to its bottom. The pager's
 * height comes from the aspect ratio setting, and the pager advances on its own every 3 seconds.
 */
public class ImageSliderView extends RelativeLayout {

    private SlowViewPager imagePager;
    private RecyclerView indicatorList;
    private SlidePagerAdapter adapter;
    private IndicatorAdapter indicatorAdapter;

    private Context context;

    private ItemClickListener listener;

    private int currentPosition = 0;
    public double aspectRatio;
    private String indicatorShape;
    private int padding;
    private final Handler handler = new Handler();
    private Runnable autoScroll;

    public ImageSliderView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * This method inflates the layout and initiate containing view objects
     */
    private void init(){
        inflate(getContext(), R.layout.addon_layout_slider, this);

        indicatorList = (RecyclerView)findViewById(R.id.viewpager_indicator_list);
        imagePager = (SlowViewPager) findViewById(R.id.viewpager_image_slider);

        setupViews();
    }

    /**
     * This method sets up the adapters for Images and Indicators
     */
    private void setupViews(){
        adapter = new SlidePagerAdapter(context);
        indicatorAdapter = new IndicatorAdapter(context);
        // Position 0 is marked as selected ahead of time, because the first page shows without any
        // onPageSelected callback.
        indicatorAdapter.setSelectedPosition(0);
        adapter.setListener(new SlidePagerAdapter.SlideClickListener() {
            @Override
            public void onSlideClick(Property property) {
                if (listener != null)
                listener.onItemClick(property);
            }
        });
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentPosition in step means auto scroll carries on from a page the
                // user swiped to.
                currentPosition = position;
                indicatorAdapter.setSelectedPosition(position);
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        indicatorList.setLayoutManager(layoutManager);
        imagePager.setAdapter(adapter);
        indicatorList.setAdapter(indicatorAdapter);
    }

    /**
     * This method binds the data to the Slide and Indicator Adapter
     *
     * @param slides List of Property objects
     * @param settings JSON object containing available settings
     */
    public void setSlides(List<Property> slides, JSONObject settings){
        // A null list leaves the view untouched. Auto scroll also starts only here, and a later
        // call with a non-null list starts it over.
        if (slides != null) {
            indicatorAdapter.setData(slides.size(), settings);
            indicatorAdapter.notifyDataSetChanged();
            // This must run before the layout params below are built, because they read padding.
            // Example: padding 10 gives a bottom margin of 10dp plus 5dp, converted to pixels.
            applySettings(settings);
            adapter.setData(slides, settings);
            adapter.notifyDataSetChanged();
            RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relParam.addRule(ALIGN_PARENT_BOTTOM);
            relParam.addRule(CENTER_HORIZONTAL);
            relParam.setMargins(0, 0, 0, padding + StringUtils.dpToPx(5.0));
            indicatorList.setLayoutParams(relParam);

            // The height is applied on the next global layout, once the pager has a width.
            adjustHeight(imagePager);
            startAutoScroll();
        }
    }

    /**
     * This method applies settings specified in JSON object passed to it
     *
     * @param settings JSON object of available settings
     */
    private void applySettings(JSONObject settings){
        try {
            // The keys are read in order. A missing "aspectRatio", "indicatorShape" or "padding"
            // stops the rest, and keeps the earlier values (0 at first).
            aspectRatio = settings.getDouble("aspectRatio");
            indicatorShape = settings.getString("indicatorShape");
            padding = StringUtils.dpToPx(settings.getInt("padding"));
            if (settings.has("showIndicator")) {
                if (settings.getBoolean("showIndicator")) {
                    indicatorList.setVisibility(VISIBLE);
                } else {
                    indicatorList.setVisibility(GONE);
                }
            }
            if (settings.has("bgColor")){
                // Color.parseColor accepts forms such as "#RRGGBB". A bad value throws and lands
                // in the silent catch below.
                setBackgroundColor(Color.parseColor(settings.getString("bgColor")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){

        }
    }

    /**
     * This method starts auto scrolling of the view pager based on time interval
     */
    private void startAutoScroll(){
        try {
            handler.removeCallbacks(autoScroll);
            autoScroll = new Runnable() {
                @Override
                public void run() {
                    // Each run schedules the next run in 3000 ms, then advances the index with
                    // wrap-around and shows that page. Example: with 4 slides, 3 becomes 0.
                    // With 0 slides, the modulo throws after the next run is already posted, so
                    // the loop keeps going.
                    try {
                        handler.postDelayed(this, 3000);
                        currentPosition = currentPosition + 1;
                        currentPosition = currentPosition % adapter.getCount();
                        imagePager.setCurrentItem(currentPosition, true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

            // The Handler is tied to the thread that creates the view. The loop stops while the
            // view is detached from its window.
            handler.postDelayed(autoScroll, 3000);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll != null) {
            handler.removeCallbacks(autoScroll);
            handler.postDelayed(autoScroll, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoScroll);
    }

    /**
     * This method adjusts the view pager height according to the aspect ratio provided
     * @param imagePager pager whose height is adjusted
     */
    private void adjustHeight(final SlowViewPager imagePager) {

        imagePager.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                int width = imagePager.getWidth();
                                // aspectRatio is height divided by width. Example: a width of 1080
                                // with ratio 0.5 gives a height of 540.
                                double finalHeight = aspectRatio * (double) width;
                                lp.width = width;
                                lp.height = (int) (float) (finalHeight);
                                imagePager.setLayoutParams(lp);
                                // The custom_slider_layout view gets the same size as the pager.
                                RelativeLayout layout = findViewById(R.id.custom_slider_layout);
                                layout.setLayoutParams(lp);

                                // The listener removes itself after the first layout, so later
                                // width changes do not resize the pager.
                                imagePager.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        });


    }

    /**
     * This method sets click listener for slider images which notifies the user
     * of click on slider images
     *
     * @param listener ItemClickListener object
     */
    public void setOnItemClickedListener(ItemClickListener listener){
        this.listener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(Property property);
    }
}
