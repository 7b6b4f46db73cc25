package com.example.tablayoutwithgridlayoutmanager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves one child view of each page at half speed against the page while it scrolls.
 */
public class ParallaxEffectTransformer implements ViewPager.PageTransformer {
    private final int viewId;

    public ParallaxEffectTransformer(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(viewId);
        // Pages that lack the view are left as they are.
        if (view == null) {
            return;
        }
        // position is 0 for the centred page and -1/1 for its neighbours; pages fully off screen
        // are reset
        if (position > -1 && position < 1) {
            // A page 1080 pixels wide at position 0.5 moves the view 270 pixels to the left.
            view.setTranslationX(-position * page.getWidth() / 2);
        } else {
            view.setTranslationX(0);
        }
    }
}
