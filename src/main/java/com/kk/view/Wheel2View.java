/*
 * A vertical picker built on ScrollView: setItems fills one LinearLayout with fixed-height rows,
 * adds a blank row at each end, and sizes the view to three rows so that the middle row holds the
 * selection. onScrollChanged turns the scroll offset into selectedIndex and recolors the rows.
 * After a touch ends, snapTask waits for the fling to stop and then snaps to that row.
 * setSelection leaves its scroll to the next onLayout.
 */
package com.kk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: three rows are visible and the middle one is the selection.
 */
public class Wheel2View extends ScrollView {

    /**
     * The number of blank rows before and after the items, which makes the visible height 2 *
     * OFFSET + 1 = 3 rows; item i sits in child view i + OFFSET.
     */
    private static final int OFFSET = 1;

    private LinearLayout views;
    private List<String> items = new ArrayList<String>();
    private int itemHeight;
    private int selectedIndex;
    private Paint linePaint;
    /**
     * -1 means no scroll is waiting; ScrollView clamps scrollTo to its content, so the scroll has
     * to wait until the children have a height.
     */
    private int pendingIndex = -1;

    public Wheel2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#83CDE6"));
        linePaint.setStrokeWidth(2);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * Builds items.size() + 2 rows, so 5 items give 7 rows with the first and last left blank,
     * then sets the height to 3 rows and selects item 0.
     */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = -OFFSET; i < items.size() + OFFSET; i++) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            views.addView(tv);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = itemHeight * (OFFSET * 2 + 1);
        setLayoutParams(lp);
        setSelection(0);
    }

    /**
     * selectedIndex changes at once, so getSelectedIndex and the colors are updated before layout
     * runs.
     */
    public void setSelection(int position) {
        selectedIndex = position;
        pendingIndex = position;
        refreshItems();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Clearing pendingIndex before the scroll means later layout passes leave the user's
        // scroll alone.
        if (pendingIndex >= 0) {
            selectedIndex = pendingIndex;
            pendingIndex = -1;
            // Because the top row is blank, index * itemHeight puts the item in the middle row:
            // index 2 with 80 px rows gives scrollY 160, which shows children 2, 3 and 4.
            scrollTo(0, selectedIndex * itemHeight);
            refreshItems();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void refreshItems() {
        // The highlighted child is selectedIndex + OFFSET, which skips the blank top row.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + OFFSET ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds to the nearest row: t = 130 with 80 px rows gives 1.625, so row 2. The clamp
        // gives 0 for an empty list.
        int index = Math.round(t / (float) itemHeight);
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        refreshItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(snapTask);
            post(snapTask);
        }
        return handled;
    }

    private final Runnable snapTask = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            // The scroll keeps moving during a fling, so this samples every 50 ms and snaps only
            // when two samples match; lastY is reset to -1 afterwards so the next touch starts
            // fresh.
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
            } else {
                lastY = -1;
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The canvas is in content coordinates, so adding getScrollY keeps both lines fixed around
        // the middle row; they are drawn after super.draw so they lie over the text.
        int top = getScrollY() + itemHeight * OFFSET;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
