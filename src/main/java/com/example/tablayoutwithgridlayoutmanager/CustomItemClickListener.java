package com.example.tablayoutwithgridlayoutmanager;

import android.view.View;

/**
 * Taps on a grid item, with the item's adapter position.
 */
public interface CustomItemClickListener {
    /**
     * position can be -1 when the tapped item has already left the adapter.
     */
    void onItemClick(View v, int position);

    void onLongClick(View v, int position);
}
