/*
 * Stand-in for Branch (io.branch.referral, not served). There is no attribution: initSession
 * answers the listener at once with empty referring parameters and no error.
 */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

public class Branch {
    private static final Branch instance = new Branch();

    public static Branch getInstance() {
        return instance;
    }

    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        // This call is synchronous, whereas Branch itself calls back later, after its servers
        // answer.
        listener.onInitFinished(new JSONObject(), null);
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
