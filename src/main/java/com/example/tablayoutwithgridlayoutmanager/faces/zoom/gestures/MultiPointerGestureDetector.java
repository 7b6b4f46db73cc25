/*
 * Makes drag tracking follow one chosen finger when several touch the screen. Before each event is
 * passed to DragGestureDetector, the active pointer id is updated and turned into an index, and
 * getEventX/getEventY read that pointer's coordinates.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.gestures;

import android.content.Context;
import android.view.MotionEvent;

public class MultiPointerGestureDetector extends DragGestureDetector {
    /**
     * Position of the active pointer within the current event, recomputed for each event; it is -1
     * when findPointerIndex finds no pointer with the active id.
     */
    private int activePointerIndex = 0;

    private int activePointerId = MotionEvent.INVALID_POINTER_ID;


    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    /**
     * If reading the active index throws, for instance when the index is -1, the event's default X
     * is used.
     */
    @Override
    public final float getEventX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }
    @Override
    public final float getEventY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            // When the lifted finger was the active one, control passes to the other pointer:
            // index 0 hands over to index 1, and any other index hands over to 0. lastX and lastY
            // are reset to that pointer so the next move gives no jump.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
            }
        }
        // After up or cancel no pointer is active, so pointer id 0 is looked up.
        activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        try {
            // An IllegalArgumentException from the drag handling is dropped and the event is
            // reported as unhandled.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {

        }
        return false;
    }
}
