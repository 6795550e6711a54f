/*
 * Shows a push notice as a non-cancelable alert inside an activity of its own and finishes the
 * activity when the dialog is dismissed. newIntent puts the message into the extra that onCreate
 * reads, and onCreate finishes at once when that extra is missing. The positive button opens the
 * notice through DisplayUtils; the negative button logs a push-removal analytics event.
 */
package com.xb.topnews.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.xb.tin.R;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.analytics.event.AnalyticsPush;
import com.xb.topnews.cache.NetworkUtils;
import com.xb.topnews.net.bean.NoticMsg;

public class NoticNewsActivity extends Activity {
    private NoticMsg noticMessage;

    @Override
    public void finish() {
        super.finish();
        // Both arguments are the no-animation exit, so closing shows no transition; this runs on
        // every finish, including the early one in onCreate.
        overridePendingTransition(R.anim.activity_exit_no_anim, R.anim.activity_exit_no_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.noticMessage = getIntent().getParcelableExtra("extra.notic_msg");
        // With no message there is nothing to show, so the activity closes before any dialog is
        // built.
        if (this.noticMessage == null) {
            finish();

            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface dialog) {
                NoticNewsActivity.this.finish();
            }
        };
        builder.setTitle(this.noticMessage.getTitle()).setMessage(this.noticMessage.getText()).setCancelable(false)
                .setPositiveButton(R.string.notic_news_view, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        DisplayUtils.openNoticMsg(NoticNewsActivity.this, NoticNewsActivity.this.noticMessage);
                    }
                }).setNegativeButton(R.string.notic_news_cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // The removal event records network type, whether the app had started, and
                        // the message id, and is handed to logEventAndUpload.
                        AnalyticsPush event = new AnalyticsPush(AnalyticsPush.PushSource.FIREBASE);
                        event.network = NetworkUtils.getNetworkType(NoticNewsActivity.this);
                        event.action = AnalyticsPush.PushAction.REMOVE;
                        event.appOpened = NewsApplication.getInstance().isStarted();
                        event.msgId = NoticNewsActivity.this.noticMessage.getMsgId();
                        AnalyticsLogStore.getInstance(NoticNewsActivity.this.getApplicationContext()).logEventAndUpload(event);
                    }
                });
        // Either button dismisses the dialog, so both choices end in finish through this listener.
        builder.setOnDismissListener(dismissListener);
        builder.show();
    }

    public static Intent newIntent(Context context, NoticMsg noticMsg) {
        Intent intent = new Intent(context, NoticNewsActivity.class);
        // The key must match the one onCreate reads.
        intent.putExtra("extra.notic_msg", noticMsg);
        return intent;
    }
}
