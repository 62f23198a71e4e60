// Stand-in for the Branch deep-link SDK (io.branch.referral.Branch). Link data lives on Branch's
// servers, which can't be had here, so initSession answers its listener at once with a
// BranchError and no referring parameters.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        if (listener != null) {
            listener.onInitFinished(null, new BranchError("Branch is not available in this build; link " + data + " not resolved"));
        }
        return false;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
