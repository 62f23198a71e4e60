// Stand-in for the Glide image loader (com.bumptech.glide.Glide): with(Context) starts a request
// that RequestBuilder hands on to Picasso, which does the loading.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
