/*
 * Extends LinearLayoutManager with a flag that can lock vertical scrolling: canScrollVertically
 * reports the flag, which starts true and changes only through setCanScrollVertical.
 */
package com.lanlatia.mypet.custom_view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManager extends LinearLayoutManager {
    private boolean canScrollVertical = true;

    public LayoutManager(Context context) {
        super(context);
    }

    public LayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * RecyclerView asks this before it handles vertical scrolling, so setting the flag to false
     * stops vertical drags and flings.
     */
    @Override
    public boolean canScrollVertically() {
        return canScrollVertical;
    }

    public boolean isCanScrollVertical() {
        return canScrollVertical;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }
}
