// Stand-in for Glide's RequestManager: load(String) starts a request for a URL. It keeps the one Picasso instance that does the loading.
package com.bumptech.glide;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class RequestManager {

    private static Picasso picasso;
    private static Context picassoContext;

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url);
    }

    /**
     * One Picasso for the application (Picasso.get() needs a provider the app does not register).
     * It is built again only when the application itself changes, as between test runs.
     */
    static synchronized Picasso picasso(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (picasso == null || picassoContext != app) {
            picasso = new Picasso.Builder(app).build();
            picassoContext = app;
        }
        return picasso;
    }
}
