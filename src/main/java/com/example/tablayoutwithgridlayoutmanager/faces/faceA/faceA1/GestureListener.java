package com.example.tablayoutwithgridlayoutmanager.faces.faceA.faceA1;

/**
 * Receives drag deltas, fling start points with velocities, and scale steps from the detectors.
 */
public interface GestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
