/*
 * Runs FlingScroller flings on an OverScroller. Each method passes straight through to it, and the
 * scroller is protected so subclasses can reach it.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.scrollers;

import android.content.Context;
import android.widget.OverScroller;

public class OverScrollerImpl extends FlingScroller {
    protected final OverScroller scroller;

    public OverScrollerImpl(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Overscroll distances of 0 keep the fling within the min and max bounds, with no bounce
        // past the edges.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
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
