/*
 * Behaves exactly like OverScrollerImpl; its computeScrollOffset makes the same call to the
 * wrapped OverScroller.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.scrollers;

import android.content.Context;

public final class OverScrollerCompat extends OverScrollerImpl {
    public OverScrollerCompat(Context context) {
        super(context);
    }

    @Override
    public final boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
