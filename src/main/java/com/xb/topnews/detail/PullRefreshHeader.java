/*
 * Draws the header of a pull-to-refresh frame, made of a rotating arrow, a progress bar and a
 * title, driven through the frame's PtrUIHandler callbacks. onUIPositionChange flips the arrow and
 * switches between the pull and release labels each time the pull distance crosses the refresh
 * offset under the finger. onUIRefreshBegin swaps the arrow for the progress bar, and
 * onUIRefreshComplete hides everything and notifies the RefreshCompleteListener. onUIReset and the
 * constructor return the header to its hidden idle state. Both flip animations share
 * rotateDuration and are rebuilt when it changes.
 */
package com.xb.topnews.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xb.tin.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public final class PullRefreshHeader extends LinearLayout implements PtrUIHandler
{
    private View rotateView;
    private View progressBar;
    private TextView titleView;

    private RefreshCompleteListener refreshCompleteListener;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    /**
     * Flip duration in milliseconds, fixed into both animations when they are built.
     */
    private int rotateDuration = 150;

    public PullRefreshHeader(Context context)
    {
        super(context);

        initAnimations();

        View header = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header_vertical, this);
        rotateView = header.findViewById(R.id.ptr_classic_header_rotate_view);
        titleView = (TextView)header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        progressBar = header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);

        resetState();
    }

    /**
     * Both animations rotate about the view's center. fillAfter keeps the end angle, so after
     * flipUp the arrow stays turned until flipDown brings it back.
     */
    private void initAnimations()
    {
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(rotateDuration);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(rotateDuration);
        flipDownAnimation.setFillAfter(true);
    }

    private void resetState()
    {
        hideRotateView();
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void hideRotateView()
    {
        // Clearing the animation drops the kept rotation, so the arrow is upright when next shown.
        rotateView.clearAnimation();
        rotateView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame)
    {
        resetState();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator)
    {
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Reacts only to crossings of the refresh offset. With offsetToRefresh 120, moving from
        // 125 to 118 takes the first branch and 118 to 125 the second; landing exactly on 120
        // takes neither.
        if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh)
        {
            // Only applies while the finger is down in the prepare state, so the header springing
            // back after release changes nothing.
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE)
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getResources().getString(R.string.pull_to_refresh_pull_label));
                if (rotateView != null)
                {
                    rotateView.clearAnimation();
                    rotateView.startAnimation(flipDownAnimation);
                }
            }
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh)
        {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE)
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.pull_to_refresh_release_label);
                if (rotateView != null)
                {
                    rotateView.clearAnimation();
                    rotateView.startAnimation(flipUpAnimation);
                }
            }
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame)
    {
        // At the start of a pull, the arrow and pull label are shown and the progress bar is
        // hidden.
        progressBar.setVisibility(View.INVISIBLE);
        rotateView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.pull_to_refresh_pull_label));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame)
    {
        hideRotateView();
        progressBar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.pull_to_refresh_refreshing_label);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame)
    {
        // The listener runs after the header is already hidden.
        hideRotateView();
        progressBar.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        if (refreshCompleteListener != null)
        {
            refreshCompleteListener.onRefreshComplete();
        }
    }

    public void setRefreshCompleteListener(RefreshCompleteListener listener)
    {
        refreshCompleteListener = listener;
    }

    public void setRotateAniTime(int duration)
    {
        // Zero and unchanged values are ignored. Otherwise both animations are recreated, since
        // their duration is fixed when built; a rotation already running keeps its old duration.
        if (duration == rotateDuration || duration == 0)
            return;
        rotateDuration = duration;
        initAnimations();
    }

    public interface RefreshCompleteListener
    {
        /**
         * Called when the refresh has completed.
         */
        public void onRefreshComplete();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }
}
