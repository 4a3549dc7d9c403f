/*
 * Covers an activity's root FrameLayout with a full-screen splash view that has a progress spinner
 * at the bottom, then fades the view out and removes it. A single lazily created static instance
 * holds the current overlay view between show and hide, so hide acts on the view that show added
 * last. hide does nothing unless that view is still attached; after a 500 ms fade to transparent,
 * the view is detached and the reference is cleared.
 */
package com.lorritia.zdice;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class SplashOverlay {

    @SuppressLint("StaticFieldLeak")
    private static SplashOverlay instance;
    private View overlayView;

    /**
     * The static instance keeps the overlay view, and through it the activity, reachable until
     * hide clears overlayView.
     */
    public static SplashOverlay getInstance() {

        if (instance == null) {
            instance = new SplashOverlay();
        }
        return instance;
    }

    public void show(Activity activity, FrameLayout rootLayout) {

        // Each call replaces the reference, so show should be paired with hide; an earlier overlay
        // that is still attached is no longer reachable through hide.
        overlayView = createOverlayView(activity);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.CENTER;

        rootLayout.addView(overlayView, layoutParams);
    }

    private View createOverlayView(Activity activity) {

        RelativeLayout overlayLayout = new RelativeLayout(activity);
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayLayout.setBackgroundResource(R.drawable.launch_zdice);

        ProgressBar progressBar = new ProgressBar(activity);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The layout margin is in raw pixels, not dp, so its visual size changes with screen
        // density.
        progressLayoutParams.bottomMargin = 16;
        progressBar.setLayoutParams(progressLayoutParams);
        overlayLayout.addView(progressBar);
        return overlayLayout;
    }

    public void hide() {

        if (overlayView != null && overlayView.getParent() != null) {

            overlayView.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The view is checked again because it may have been detached while the 500 ms
                    // fade was running.
                    if (overlayView != null && overlayView.getParent() != null) {

                        ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                    }
                    // Clearing the reference releases the view and makes a later hide a no-op
                    // until show runs again.
                    overlayView = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }
}
