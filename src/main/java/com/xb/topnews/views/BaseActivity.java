/*
 * Base activity that keeps one reusable toast and an optional dialog for subclasses, and tracks
 * whether the activity has been destroyed. The destroyed flag is cleared in onCreate and set in
 * onDestroy, so callbacks that arrive late can check it before they touch views. Both toast
 * methods reuse a single Toast instance, so a new message replaces the one on screen instead of
 * queueing behind it.
 */
package com.xb.topnews.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.xb.tin.R;

public class BaseActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {

    /**
     * Public so code outside the activity can check it. It turns true in onDestroy, after
     * super.onDestroy has run.
     */
    public boolean destroyed = false;
    private Toast toast;
    /**
     * Package-visible so that subclasses in this package can assign the dialog that dismissDialog
     * closes. It may stay null.
     */
    Dialog dialog;

    public final void showToast(CharSequence text) {
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public final void showAlreadyLikedToast() {
        if (toast != null) {
            toast.setText(R.string.comment_already_liked);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(this, R.string.comment_already_liked, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public final void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }
}
