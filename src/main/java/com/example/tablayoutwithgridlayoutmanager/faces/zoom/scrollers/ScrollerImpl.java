/*
 * Runs FlingScroller flings on a Scroller, passing each call straight through to it.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.scrollers;

import android.content.Context;
import android.widget.Scroller;

public final class ScrollerImpl extends FlingScroller {
    private final Scroller scroller;

    public ScrollerImpl(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public final boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Scroller keeps the fling's position within the given min and max bounds on each axis.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public final void forceFinished() {
        scroller.forceFinished(true);
    }

    @Override
    public final boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public final int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public final int getCurrY() {
        return scroller.getCurrY();
    }
}
