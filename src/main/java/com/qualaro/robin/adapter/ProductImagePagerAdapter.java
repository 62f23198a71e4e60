/*
 * Pages through a product's images in a ViewPager, with one page per entry in imageUrls, or a
 * single page showing the product's main image when that list is empty. When AppState.useWebView
 * is on and the product has a non-empty attribute value at the page's position, the page shows
 * that HTML in a WebView and hides the image. Otherwise the page loads the image with Glide, and a
 * tap on it opens a full-screen zoom dialog. Image sizes come from
 * ProductDetailsActivity.productImageHeight, read once in the constructor, and from the screen
 * width of the hosting Activity.
 */
package com.qualaro.robin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.boldmeindia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Product;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ProductImagePagerAdapter extends android.support.v4.view.PagerAdapter {

    Context context;
    Product product;
    /**
     * Each Attribute's name holds an image URL; the constructor replaces this empty default.
     */
    List<Product.Attribute> imageUrls = new ArrayList<>();
    String mainImageUrl;
    LayoutInflater inflater;
    /**
     * Copied from ProductDetailsActivity.productImageHeight at construction and truncated to int,
     * so later changes there do not reach this adapter.
     */
    int imageHeight = 0;
    /**
     * Optional; when it has a productVideo object, its aspectRatio resizes the WebView after the
     * page loads.
     */
    JSONObject videoInfo;

    public ProductImagePagerAdapter(Context context, Product product, List<Product.Attribute> imageUrls, JSONObject videoInfo) {
        this.context = context;
        this.product = product;
        this.mainImageUrl = product.getImageUrl();
        this.imageUrls = imageUrls;
        this.videoInfo = videoInfo;
        this.imageHeight = (int) ProductDetailsActivity.productImageHeight;
    }

    @Override
    public int getCount() {
        // Returning 1 for an empty list keeps one page, so the main image still shows.
        if (imageUrls.size() > 0) {
            return imageUrls.size();
        } else {
            return 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Relies on instantiateItem returning the inflated page root, which this cast takes to be
        // a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new page view is inflated on each call; pages are not reused.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.template_product_images, container, false);
        final ImageView imageView = itemView.findViewById(R.id.product_image);
        String html_body;

        html_body = "";
        if (AppState.useWebView) {
            try {
                final WebView description_wv = itemView.findViewById(R.id.webview);
                // The HTML comes from product.attributes at the same position as the image list; a
                // position past its end leaves html_body empty, and the page falls back to the
                // image.
                if (product.attributes.size() > position)
                    html_body = product.attributes.get(position).value;
                // File and content access are turned off, while JavaScript and DOM storage stay on
                // for embedded content.
                description_wv.getSettings().setAllowFileAccessFromFileURLs(false);
                description_wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
                description_wv.getSettings().setJavaScriptEnabled(true);
                description_wv.getSettings().setDomStorageEnabled(true);
                description_wv.getSettings().setUseWideViewPort(true);
                description_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                description_wv.getSettings().setAllowFileAccess(false);
                description_wv.getSettings().setAllowContentAccess(false);
                description_wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                description_wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

                if (html_body.length() > 0) {
                    description_wv.setVisibility(View.VISIBLE);
                    description_wv.setBackgroundColor(Color.WHITE);
                    // Wraps the HTML in a page with a device-width viewport and with styles that
                    // cap common elements at 100% of the page and stretch iframes to the full
                    // viewport height.
                    description_wv.loadData("<!doctype html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /><style>div,img,iframe,ul,li,p,body,table{max-width:100% !important; max-height:100% !important; margin:0px;} iframe {height:100vh; width: 100%}</style></head><body>" + html_body + "</body></html>", "text/html; charset=utf-8", "UTF-8");

                    description_wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            try {
                                if (videoInfo != null && videoInfo.has("productVideo")) {
                                    // The WebView height becomes aspectRatio times its measured
                                    // width, e.g. a ratio of 0.5625 on a 1000 px wide view gives
                                    // 562 px; the view is then centred with 25dp margins on every
                                    // side.
                                    double ratio = videoInfo.getJSONObject("productVideo").getDouble("aspectRatio");
                                    int screenWidth = view.getMeasuredWidth();
                                    int videoHeight = (int) (ratio * screenWidth);

                                    try {
                                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
                                        int margin = StringUtils.dpToPx(25.0);
                                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        lp.setMargins(margin, margin, margin, margin);
                                        description_wv.setLayoutParams(lp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    imageView.setVisibility(View.GONE);
                } else {
                    description_wv.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shows the image and its zoom tap when no HTML was found for this page or when WebView
        // mode is off.
        if (html_body.length() == 0 || !AppState.useWebView) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(v -> onImageClick(position, v));

        }


        // The image is loaded even on WebView pages, where the ImageView stays hidden.
        try {
            Drawable placeHolderDrawable = StringUtils.getPlaceholderDrawable(context, true);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The target width is the display width less 30dp on each side, e.g. 1080 px minus
            // twice 90 px gives 900 px if dpToPx(30.0) returns 90; the cast above needs an
            // Activity context, or the catch skips the image load.
            int screenWidth = displaymetrics.widthPixels - StringUtils.dpToPx(30.0) * 2;

            String url = mainImageUrl;
            // position indexes imageUrls directly, and the count from getCount() keeps it in range when
            // the list is not empty.
            if (imageUrls.size() > 0) {
                url = imageUrls.get(position).name;
            } else {
                url = mainImageUrl;
            }

            try {
                // The request is sized to that width by the pager image height and shows the
                // placeholder drawable while loading.
                RequestOptions mOptions = new RequestOptions()
                        .override(screenWidth, imageHeight)
                        .g().placeholder(placeHolderDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.a)
                        .priority(Priority.HIGH)
                        .i().h();

                Glide.with(context)
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(mOptions)
                        .into(imageView);
            } catch (Exception loadError) {

                RequestOptions mOptions = new RequestOptions()
                        .override(screenWidth, imageHeight)
                        .g().placeholder(placeHolderDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.a)
                        .priority(Priority.HIGH)
                        .i().h();

                Glide.with(context)
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(mOptions)
                        .into(imageView);

                loadError.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ((android.support.v4.view.ViewPager) container).addView(itemView);
        // The page root is both added to the pager and returned as the key object passed back to
        // isViewFromObject and destroyItem.
        return itemView;
    }

    /**
     * The view is removed from the container by casting object, which is the RelativeLayout
     * returned from instantiateItem(ViewGroup,int).
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((android.support.v4.view.ViewPager) container).removeView((RelativeLayout) object);
    }

    /**
     * The clicked view is not used; only the page position picks the image.
     */
    private void onImageClick(int position, View v) {
        showZoomDialog(position);
    }

    /**
     * Shows a full-screen, translucent PhotoView of the image at this position, sized 230dp times
     * AppConfig.productImageAspectRatio wide at the pager image height.
     */
    private void showZoomDialog(int position) {
        try {
            // A translucent dialog with no title bar, stretched to fill the screen, with the
            // window behind it blurred.
            Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_layout);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            PhotoView selectedImage = dialog.findViewById(R.id.selected_image);
            // The URL is chosen by the same rule as the pager pages, so the zoom shows the image
            // of the tapped page.
            String url = mainImageUrl;
            if (imageUrls.size() > 0) {
                url = imageUrls.get(position).name;
            } else {
                url = mainImageUrl;
            }

            selectedImage.getLayoutParams().height = imageHeight;
            // For example, if dpToPx(230.0) returns 690 and the aspect ratio is 1.5, the request
            // width is 1035 px.
            int width = (int) (StringUtils.dpToPx(230.0) * AppConfig.productImageAspectRatio);

            RequestOptions mOptions = new RequestOptions()
                    .override(width, imageHeight)
                    .g()
                    .diskCacheStrategy(DiskCacheStrategy.a)
                    .priority(Priority.HIGH)
                    .i()
                    .h();

            Glide.with(context)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(mOptions)
                    .into(selectedImage);

            RelativeLayout rel_close = dialog.findViewById(R.id.close_rel);
            // The close area dismisses the dialog; the static helper takes the dialog as an
            // argument, so the listener holds no reference to the adapter.
            rel_close.setOnClickListener(v -> dismissDialog(dialog, v));

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
