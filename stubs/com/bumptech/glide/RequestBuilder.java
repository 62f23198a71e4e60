// Stand-in for Glide's RequestBuilder: transition, apply and into. into(ImageView) hands the
// request on to Picasso with the size, placeholder, error image and priority the options give.
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

public class RequestBuilder {

    private final Context context;
    private final String url;
    private boolean crossFade;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public RequestBuilder transition(DrawableTransitionOptions transition) {
        crossFade = transition != null;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /**
     * An empty or missing URL shows the placeholder, as no image can be had. A failed load shows
     * the placeholder as the error image and is logged.
     */
    public void into(final ImageView view) {
        String path = url == null || url.trim().isEmpty() ? null : url;
        RequestCreator request = RequestManager.picasso(context).load(path);
        if (options.width > 0 || options.height > 0) {
            request.resize(options.width, options.height).centerInside().onlyScaleDown();
        }
        if (options.placeholderId != 0) {
            request.placeholder(options.placeholderId).error(options.placeholderId);
        } else if (options.placeholder != null) {
            request.placeholder(options.placeholder).error(options.placeholder);
        }
        if (options.priority != null) {
            request.priority(options.priority.picasso);
        }
        if (!crossFade) {
            request.noFade();
        }
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                Log.w("Glide", "Load failed for " + url, e);
            }
        });
    }
}
