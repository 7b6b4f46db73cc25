/*
 * Adds pinch zoom on top of multi-pointer dragging. Each event goes first to a
 * ScaleGestureDetector and then to the drag handling, and scale steps reach the listener as
 * onScale with the factor and focus point.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public final class ScaleDragGestureDetector extends MultiPointerGestureDetector {
    protected final ScaleGestureDetector mDetector;

    public ScaleDragGestureDetector(Context context) {
        super(context);
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public final boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // NaN or infinite factors are not forwarded; returning false lets the detector
                // keep adding movement until a step is accepted.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
            @Override
            public final boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }
            @Override
            public final void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    @Override
    public final boolean isScaling() {
        // True only while the platform detector is inside a pinch.
        return mDetector.isInProgress();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        try {
            mDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {

        }
        // After an IllegalArgumentException from either detector, the event is still reported as
        // handled.
        return true;
    }
}
