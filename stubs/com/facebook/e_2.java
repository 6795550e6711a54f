/*
 * Stand-in for the Facebook SDK's CallbackManager (not served). a(int,int,Intent) is
 * onActivityResult, which the hosts forward every activity result to.
 */
package com.facebook;

import android.content.Intent;

public interface e_2 {
    void a(int requestCode, int resultCode, Intent data);
}
