/*
 * Stand-in for the YouTube player API's YouTubeInitializationResult (not served). The stand-in
 * player (e_2) always starts, so no failure result is ever made.
 */
package com.google.android.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class b_2 {
    private b_2() {
    }

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
