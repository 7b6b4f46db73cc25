/*
 * Abstraction over a fling animation: start a bounded fling, advance it with computeScrollOffset,
 * then read the current position or stop it.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.scrollers;

public abstract class FlingScroller {
    public abstract boolean computeScrollOffset();

    public abstract void fling(final int startX, final int startY, final int velocityX, final int velocityY,
                               final int minX, final int maxX, final int minY, final int maxY);

    public abstract void forceFinished();

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
