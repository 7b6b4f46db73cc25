package com.example.tablayoutwithgridlayoutmanager.faces;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns horizontal flings into next/previous calls.
 */
public abstract class SwipeListener implements View.OnTouchListener {
    /**
     * Both thresholds are raw pixels and pixels per second, with no density scaling.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Must claim the down event, or the detector never sees the fling
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the gesture's down event.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Counts only mostly horizontal movements that are long and fast enough
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                    // Moving left shows the next item, moving right the previous one
                    if (dx < 0) {
                        onSwipeNext();
                    } else {
                        onSwipePrevious();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned here. Because onDown claims the down event, this view
        // keeps receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeNext();

    public abstract void onSwipePrevious();
}
