/*
 * Stand-in for the Facebook SDK's CallbackManager (not served). The hosts forward every activity
 * result to onActivityResult.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
