/*
 * The view pads its ends so every item can reach the middle, scrolls to initPos after the first
 * layout, and snaps to the nearest centered item whenever scrolling stops. select keeps the
 * selected flag on the attached children and notifies the listener only when the position changes.
 */
package com.kk.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal picker: the item that settles in the middle is the selection, reported to the
 * listener, also for the starting item once the list is laid out. The items need a fixed width.
 */
public class AutoLocateHorizontalView extends RecyclerView {

    /**
     * Read only once, on the first layout that has children, so it must be set before that layout.
     */
    private int initPos;
    /**
     * Starts at -1, so selecting any real position the first time always notifies.
     */
    private int selectedPos = -1;
    /**
     * Ensures the initial scroll runs only once.
     */
    private boolean isInitDone;
    private OnSelectedPositionChangedListener listener;

    public interface OnSelectedPositionChangedListener {
        void selectedPositionChanged(int pos);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // For example, with a parent 1080 px wide and items 180 px wide, each end gets 450
                // px, which puts the first and last items exactly in the middle.
                int side = (parent.getWidth() - view.getLayoutParams().width) / 2;
                int position = parent.getChildAdapterPosition(view);
                outRect.left = position == 0 ? side : 0;
                outRect.right = position == state.getItemCount() - 1 ? side : 0;
            }
        });
    }

    public void setInitPos(int initPos) {
        this.initPos = initPos;
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before any child is laid out. The listener is told of the new position before
     * the scroll starts.
     */
    public void moveToPosition(int position) {
        if (getChildCount() > 0) {
            select(position);
            // The distance is the item count between the target and the centered item times the
            // width of the first attached child. For example, moving from 3 to 5 with 180 px items
            // scrolls 360 px.
            smoothScrollBy((position - findCenterPosition()) * getChildAt(0).getWidth(), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isInitDone && getChildCount() > 0) {
            isInitDone = true;
            // Posting defers the scroll until the current layout pass has finished.
            post(new Runnable() {
                @Override
                public void run() {
                    // Item 0 starts in the middle because of the end padding, so initPos item
                    // widths reach the initial item.
                    scrollBy(initPos * getChildAt(0).getWidth(), 0);
                    select(initPos);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            return;
        }
        View center = findCenterView();
        if (center != null) {
            // For example, a centered child spanning 500–680 has its midpoint at 590; in a 1080 px
            // view that gives dx 50.
            int dx = (center.getLeft() + center.getRight()) / 2 - getWidth() / 2;
            if (dx != 0) {
                // The smooth scroll ends in another idle state, where dx is 0 and the item is
                // selected.
                smoothScrollBy(dx, 0);
            } else {
                select(getChildAdapterPosition(center));
            }
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Recycled views can carry a stale selected flag, so it is reset whenever a child appears.
        child.setSelected(getChildAdapterPosition(child) == selectedPos);
    }

    private View findCenterView() {
        int middle = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Returns the first attached child whose span covers the middle pixel, or null when
            // none does.
            if (child.getLeft() <= middle && child.getRight() >= middle) {
                return child;
            }
        }
        return null;
    }

    private int findCenterPosition() {
        View center = findCenterView();
        // Falls back to the last selection when no child covers the middle.
        return center == null ? selectedPos : getChildAdapterPosition(center);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAdapterPosition(getChildAt(i)) == position);
        }
        // Re-selecting the current position updates the children without notifying the listener
        // again.
        if (position != selectedPos) {
            selectedPos = position;
            if (listener != null) {
                listener.selectedPositionChanged(position);
            }
        }
    }
}
