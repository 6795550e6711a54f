/*
 * Builds toasts from a custom large layout, centred on screen with a short duration, and
 * optionally reveals an icon view in that layout. buildToast inflates a fresh view and Toast for
 * each call and wraps it in a ToastUtil. The show methods set the icon to VISIBLE or GONE before
 * showing. createToast returns the wrapper unshown and leaves the icon as the layout defines it.
 * The Res variants resolve a string resource and delegate.
 */
package com.xb.topnews.detail;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xb.tin.R;

public final class ToastUtil {
    /**
     * Holds the Toast built by buildToast; callers of createToast must call show on it themselves.
     */
    public Toast toast;

    public static ToastUtil createToast(Context context, int msg) {
        return buildToast(context, context.getResources().getString(msg));
    }

    public static void showIconToast(Context context, CharSequence msg) {
        ToastUtil toastUtil = buildToast(context, msg);
        ImageView imageView = (ImageView) toastUtil.toast.getView().findViewById(R.id.iv_icon);
        imageView.setVisibility(View.VISIBLE);
        toastUtil.toast.show();
    }

    public static void showIconToastRes(Context context, int msg) {
        showIconToast(context, context.getResources().getString(msg));
    }

    public static void showToast(Context context, CharSequence msg) {
        ToastUtil toastUtil = buildToast(context, msg);
        ImageView imageView = (ImageView) toastUtil.toast.getView().findViewById(R.id.iv_icon);
        imageView.setVisibility(View.GONE);
        toastUtil.toast.show();
    }

    private static ToastUtil buildToast(Context context, CharSequence msg) {
        // A null parent is fine here, since the Toast window takes the view as its whole content.
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.layout_large_toast, null);
        TextView textView = (TextView) toastLayout.findViewById(R.id.tv_toast);
        textView.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        ToastUtil toastUtil = new ToastUtil();
        toastUtil.toast = toast;
        return toastUtil;
    }

    public static void showToastRes(Context context, int msg) {
        showToast(context, context.getResources().getString(msg));
    }
}
