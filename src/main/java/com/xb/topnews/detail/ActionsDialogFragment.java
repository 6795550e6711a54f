/*
 * Shows a full-width bottom dialog of actions for one article: switch between dark and light
 * theme, share to Facebook, share the link through the system chooser, pick a text font, or
 * cancel. newInstance puts the content id, title and link into the arguments, and onCreate reads
 * them back. onAttach casts the host activity to ActionsListener, and the clicks in onClick report
 * through it. The theme switch stores the new preference and then re-themes the host window and
 * this dialog. Dismissing the dialog pops the fragment manager's back stack.
 */
package com.xb.topnews.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.xb.tin.R;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.views.NewsDetailActivity;

import derson.com.multipletheme.colorUi.util.ColorUiUtil;

public final class ActionsDialogFragment extends DialogFragment
        implements View.OnClickListener {
    /**
     * Inflated in onCreateDialog and kept so that onClick can re-apply icon alpha and theme
     * colours to the same view tree.
     */
    private View actionsView;
    private TextView darkModeView;

    /**
     * Set to -1 when the argument is absent; the Facebook branch reports a share only when this is
     * above zero.
     */
    private long contentId;
    private String title;
    private String link;

    /**
     * Set in onAttach from the host activity; onClick calls it without a null check.
     */
    private ActionsListener listener;

    /**
     * onCreate reads the arguments bundle without a null check, so instances should be built here
     * rather than with the bare constructor.
     */
    public static ActionsDialogFragment newInstance(
            long contentId, String title, String link) {
        ActionsDialogFragment instance = new ActionsDialogFragment();

        Bundle args = new Bundle();
        args.putLong("extra.content_id", contentId);
        args.putString("extra.title", title);
        args.putString("extra.link", link);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Walks the tree depth first and dims the top compound drawable of every TextView: alpha 128
     * (half) when enable is true, which the callers pass for dark theme, and 255 (opaque)
     * otherwise.
     */
    private void setDrawablesAlpha(ViewGroup actionsLayout, boolean enable) {
        for (int i = 0, count = actionsLayout.getChildCount(); i < count; i++) {
            final View actionView = actionsLayout.getChildAt(i);
            if (actionView instanceof ViewGroup) {
                setDrawablesAlpha((ViewGroup) actionView, enable);
            }
            if (actionView instanceof TextView) {
                TextView actionTextView = (TextView) actionView;

                Drawable[] drawables = actionTextView.getCompoundDrawables();
                // getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon
                // drawn above the text.
                Drawable topDrawable = drawables[1];
                if (topDrawable != null) {
                    if (enable) {
                        topDrawable.setAlpha(128);
                    } else {
                        topDrawable.setAlpha(255);
                    }
                }
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ActionsListener.
        this.listener = (ActionsListener) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        contentId = args.getLong("extra.content_id", -1);
        title = args.getString("extra.title");
        link = args.getString("extra.link");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating with a null parent drops the root's XML layout params, which is why explicit
        // MATCH_PARENT params are set further down.
        actionsView = LayoutInflater.from(getActivity())
                .inflate(R.layout.window_detail_actions, null);

        darkModeView = (TextView) actionsView.findViewById(R.id.tv_dark_mode);
        darkModeView.setOnClickListener(this);

        actionsView.findViewById(R.id.share_facebook).setOnClickListener(this);
        actionsView.findViewById(R.id.share_link).setOnClickListener(this);
        actionsView.findViewById(R.id.font_scale).setOnClickListener(this);
        actionsView.findViewById(R.id.cancel).setOnClickListener(this);

        // The label names the mode the user would switch to, so dark theme shows the light-mode
        // text.
        if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
            darkModeView.setText(R.string.light_mode);
        } else {
            darkModeView.setText(R.string.dark_mode);
        }

        actionsView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        boolean themeDark = AppPreferences.getInstance(getContext()).isDarkTheme();
        setDrawablesAlpha((ViewGroup) actionsView, themeDark);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(actionsView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.ActionsWindowAnim);
        window.setGravity(Gravity.BOTTOM);
        // On every show, the window width is set to the full screen width in pixels and the height
        // to wrap content; copyFrom keeps the other window attributes, such as the bottom gravity
        // and the animation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams winParams =
                        new WindowManager.LayoutParams();
                winParams.copyFrom(window.getAttributes());
                winParams.width = getResources().getDisplayMetrics().widthPixels;
                winParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(winParams);
            }
        });
        // DialogFragment is itself an OnDismissListener, so this routes the dialog's dismissal to
        // the onDismiss override below.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dark_mode: {
                AppPreferences appPreferences = AppPreferences.getInstance(getContext());
                // The preference is flipped before the listener is told, so the host sees the new
                // value when it reads it.
                boolean enable = !appPreferences.isDarkTheme();
                appPreferences.setDarkTheme(enable);
                listener.onDarkModeChanged(enable);
                if (enable) {
                    darkModeView.setText(R.string.light_mode);
                    // Replacing the compound drawable loses the earlier alpha, so
                    // setDrawablesAlpha must run after this to dim the new icon too.
                    darkModeView.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.mipmap.ic_light_mode, 0, 0);
                } else {
                    darkModeView.setText(R.string.dark_mode);
                    darkModeView.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.mipmap.ic_dark_mode, 0, 0);
                }

                setDrawablesAlpha((ViewGroup) actionsView, enable);

                // Re-colours the host activity's window and then this dialog's own view, which
                // lives in a separate window, against the activity theme.
                ColorUiUtil.changeTheme(getActivity().getWindow().getDecorView(), getActivity().getTheme());
                ColorUiUtil.changeTheme(actionsView, getActivity().getTheme());
                break;
            }
            case R.id.share_facebook: {
                // A null, empty or malformed link shows the network-error toast instead of
                // sharing.
                if (URLUtil.isValidUrl(link)) {
                    // The fragment dismisses first and leaves the actual Facebook share to the
                    // host through onShared.
                    dismiss();
                    listener.onShared();
                    if (contentId > 0) {
                        ActionReporter
                                .reportShare(contentId, ActionReporter.ShareChannel.FACEBOOK);
                    }
                } else {
                    Toast.makeText(v.getContext(), R.string.str_net_error_text,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.share_link: {
                if (URLUtil.isValidUrl(link)) {
                    dismiss();
                    // The title goes into the subject only when present; the link is the text
                    // body.
                    // Share trough generic action
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    // A null title is left out, so the subject extra exists only for titled
                    // articles.
                    if (title != null) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);

                    Intent chooserIntent = Intent.createChooser(shareIntent,
                            getResources().getString(R.string.share_title));
                    startActivity(chooserIntent);
                    ActionReporter.reportShare(contentId, ActionReporter.ShareChannel.OTHER);
                } else {
                    Toast.makeText(v.getContext(), R.string.str_net_error_text,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.font_scale: {
                // The stored font index preselects the matching entry; which in the click callback
                // is the chosen index into this same array.
                final String[] textFonts = getResources().getStringArray(R.array.text_fonts);
                int currentFont = AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTextFont();
                final DialogInterface.OnClickListener dialogButtonClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The choice is saved first, because DisplayUtils.getFontScale is
                                // then read to get the new scale.
                                AppPreferences.getInstance(FacebookSdk.getApplicationContext()).setTextFont(which);
                                Activity activity = getActivity();
                                if (activity instanceof NewsDetailActivity) {
                                    NewsDetailActivity detailActivity = (NewsDetailActivity) activity;
                                    ArticleWebView webView = detailActivity.webView;
                                    float fontScale = DisplayUtils.getFontScale(NewsApplication.getInstance());
                                    // Text zoom is a percentage: a scale of 1.15 becomes 115, and
                                    // the int cast cuts off any fraction, so 1.159 also gives 115.
                                    // reload re-renders the page at that zoom.
                                    webView.getSettings().setTextZoom((int) (fontScale * 100));
                                    webView.reload();

                                    fontScale = DisplayUtils.getFontScale(detailActivity.getApplicationContext());
                                    detailActivity.commentAdapter.setFontScale(fontScale);
                                    detailActivity.recommendView.setFontScale(fontScale);
                                }

                                // Closes only the font picker; the actions dialog stays open.
                                dialog.dismiss();
                            }
                        };
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(textFonts, currentFont, dialogButtonClickListener)
                        .show();
                break;
            }
            case R.id.cancel: {
                dismiss();
                break;
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the fragment is no longer added it has no fragment manager, so the pop is skipped.
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Must be implemented by any activity that hosts this fragment.
     */
    public interface ActionsListener {
        void onShared();

        void onDarkModeChanged(boolean enable);
    }
}
