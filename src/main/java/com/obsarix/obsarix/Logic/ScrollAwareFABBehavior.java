/*
 * Hides a floating action button when nested content scrolls down and brings it back when it
 * scrolls up, as a CoordinatorLayout behavior. Two static flags, shared by every instance, gate
 * the animations. btnState records whether the button counts as shown. btnHideState is false
 * during the 500 ms window after an animation starts, so scroll events in that window start
 * nothing new. btnState flips only in the delayed runnable, after the 300 ms slide and 400 ms fade
 * have finished.
 */
package com.obsarix.obsarix.Logic;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior{
    /**
     * Starts true, so the first downward scroll can hide the button.
     */
    public static boolean btnState = true;
    /**
     * Starts true; each branch clears it as its animation starts, and that branch's delayed
     * runnable sets it back.
     */
    public static boolean btnHideState = true;



    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {

    }

    /**
     * Accepts vertical nested scrolls so that onNestedScroll is called for them; for other axes it
     * defers to the base behavior's answer.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, final int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Downward scroll (positive dyConsumed) while shown and idle: slide the button 150 px down
        // and fade it out. It is made unclickable at once, so taps during the fade do nothing.
        if (dyConsumed > 0 && btnState && btnHideState) {
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    0,                 // fromYDelta
                    150);                // toYDelta
            animate.setDuration(300);
            // Fill-after keeps the button drawn at the 150 px offset once the animation ends; its
            // layout position does not change.
            animate.setFillAfter(true);
            child.startAnimation(animate);
            ObjectAnimator.ofFloat(child, "alpha", 0f).setDuration(400).start();
            child.setClickable(false);
            btnHideState = false;
            // After 500 ms, which is longer than both animations, mark the button hidden and
            // reopen the gate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnHideState = true;
                    btnState = false;
                }
            }, 500);
        }


        // Upward scroll (negative dyConsumed) while hidden and idle: slide back from the 150 px
        // offset and fade in. Clickability returns only when the 500 ms window ends.
        if (dyConsumed < 0 && !btnState && btnHideState) {
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    150,                 // fromYDelta
                    0);                // toYDelta
            animate.setDuration(300);
            // No fill-after here, so the button ends at its normal position.
            animate.setFillAfter(false);
            child.startAnimation(animate);
            ObjectAnimator.ofFloat(child, "alpha", 1f).setDuration(400).start();
            btnHideState = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnHideState = true;
                    btnState = true;
                    child.setClickable(true);
                }
            }, 500);
        }
    }

    void delayAnim(FloatingActionButton child){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 100);
    }


}
