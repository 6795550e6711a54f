/*
 * Hides the refresh-count toast that NewsListFragment shows; the fragment's handler runs it one
 * second after showing. It slides the toast up by offset pixels over 500 ms, and the list as well
 * when moveList is set. When the animation ends, it resets their positions and hides the toast.
 */
package com.xb.topnews.views;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

final class ToastHideRunnable implements Runnable {
    final NewsListFragment fragment;
    final boolean moveList;
    final int offset;

    ToastHideRunnable(NewsListFragment fragment, boolean moveList, int offset) {
        this.fragment = fragment;
        this.moveList = moveList;
        this.offset = offset;
    }

    @Override
    public final void run() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The list had its top margin set to offset, so translating it by -offset moves it up to
        // where it sits with no margin.
        if (moveList) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(fragment.recyclerView, "translationY", -offset),
                    ObjectAnimator.ofFloat(fragment.toastLayout, "translationY", -offset)
            );
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(fragment.toastLayout, "translationY", -offset)
            );
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Views are reset only while the fragment is still added.
                if (fragment.isAdded()) {
                    // The toast returns to its resting position and is hidden, ready for the next
                    // refresh.
                    fragment.toastLayout.setTranslationY(0f);
                    fragment.toastLayout.setVisibility(View.GONE);
                    if (moveList) {
                        // Translation and margin are cleared together, so the list does not jump:
                        // a margin of 108 px with a translation of -108 px puts it in the same
                        // spot as both at 0.
                        fragment.recyclerView.setTranslationY(0f);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fragment.recyclerView.getLayoutParams();
                        layoutParams.topMargin = 0;
                        fragment.recyclerView.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.setDuration(500).start();
    }
}
