/*
 * Routes each gesture to the SlideView row under the finger and, once that row starts sliding,
 * takes the gesture away from the list's own handling.
 */
package com.kk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose SlideView rows slide open on a horizontal drag.
 */
public class ListViewCompat extends ListView {

    /**
     * Chosen on each ACTION_DOWN; it is null when the touch is not on a SlideView row.
     */
    private SlideView mFocusedItemView;
    private boolean isSliding;

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A new gesture resets the sliding state and looks up the row under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            isSliding = false;
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // pointToPosition gives an adapter position, so the first visible position is
            // subtracted to get the child index.
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
        }
        if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
            if (!isSliding) {
                isSliding = true;
                // The list gets one copy of the event marked ACTION_CANCEL, so it drops its
                // pressed state and pending click when the row starts sliding.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            // While the row reports sliding, the list itself gets no more events from this
            // gesture.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
