/*
 * Callbacks a gesture detector sends for drag steps, fling velocities and scale steps.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.gestures;

public interface GestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
