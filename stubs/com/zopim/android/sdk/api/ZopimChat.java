// Stand-in for the Zopim chat SDK (com.zopim.android.sdk.api.ZopimChat). There is no chat service
// here: init and its settings, and the visitor's details, are only logged. ZopimChatActivity says
// so to the visitor.
package com.zopim.android.sdk.api;

import android.util.Log;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {

    private static final String TAG = "ZopimChat";

    public static Config init(String accountKey) {
        Log.i(TAG, "init " + accountKey);
        return new Config();
    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        Log.i(TAG, "visitor " + visitorInfo);
    }

    public static class Config {

        public Config initializationTimeout(long milliseconds) {
            Log.i(TAG, "initialization timeout " + milliseconds + " ms");
            return this;
        }

        public Config fileSending(boolean enabled) {
            Log.i(TAG, "file sending " + enabled);
            return this;
        }
    }
}
