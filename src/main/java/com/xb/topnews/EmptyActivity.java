/*
 * Shows an untouchable activity with no content that closes itself. When launched from the
 * recent-apps list it opens MainActivity and finishes at once; otherwise it finishes after one
 * second unless it has already been destroyed.
 */
package com.xb.topnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.xb.topnews.views.MainActivity;

public class EmptyActivity extends Activity {

    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        // Touches pass through this window instead of landing on it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips finish if the activity was destroyed during the one-second delay.
                    if(!destroyed) {
                        finish();
                    }
                }
            },1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
