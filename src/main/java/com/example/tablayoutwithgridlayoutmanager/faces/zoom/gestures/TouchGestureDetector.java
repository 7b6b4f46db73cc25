/*
 * Contract for detectors that take touch events and report drags and scales to a listener.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.gestures;

import android.view.MotionEvent;

public interface TouchGestureDetector {

    boolean isDragging();

    boolean isScaling();

    void setListener(GestureListener listener);

    boolean onTouchEvent(MotionEvent ev);
}
