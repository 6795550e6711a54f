/*
 * Stand-in for the Facebook SDK's GraphRequest (not served), as the "me" request. No network:
 * executeAsync answers at once with the profile of the account the access token was issued for
 * (see com.facebook.login.LoginManager.setAccount).
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private Bundle parameters;
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The requested fields are ignored, and the callback runs before executeAsync returns,
        // unlike the SDK's request, which goes over the network.
        callback.onCompleted(token != null ? token.me : null, new GraphResponse());
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject user, GraphResponse response);
    }
}
