/*
 * Lays the content view out at full width and the holder just past its right edge, then scrolls
 * itself horizontally to reveal the holder. onRequireTouchEvent decides from the gesture whether
 * the row is sliding, and a Scroller animates the snap open or closed. The slide listener is told
 * when a slide starts and whether it ended open or closed.
 */
package com.kk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obrefen.navier.R;

/**
 * List row that slides left to show its delete area (id holder) to the right of the content.
 * ListViewCompat hands it the touches of its row.
 */
public class SlideView extends ViewGroup {

    /**
     * Status values passed to OnSlideListener.onSlide.
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private View mContentView;
    private View mHolder;
    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    private int mTouchSlop;
    /**
     * The down point is used to tell horizontal from vertical drags; mLastX is the previous x for
     * incremental scrolling.
     */
    private int mDownX, mDownY, mLastX;
    /**
     * isBlocked marks a gesture that turned out to be vertical, so it cannot become a slide later
     * in the same gesture.
     */
    private boolean isSliding, isBlocked;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated without attaching so its own layout width is kept; onMeasure uses that width.
        mHolder = LayoutInflater.from(context).inflate(R.layout.slide_view_holder, this, false);
        addView(mHolder);
    }

    public void setContentView(View view) {
        mContentView = view;
        // Index 0 puts the content before the holder among the children.
        addView(view, 0);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * Animates back to closed only if the row is scrolled at all.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * Returns whether this gesture is a slide, which ListViewCompat uses to decide whether to
     * consume the event. The listener must be set, since a starting or ending slide calls it
     * without a null check.
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Holds the state from before this event, so the UP of a slide still returns true and the
        // list does not see it.
        boolean sliding = isSliding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running snap animation so the finger takes over from the current
                // position.
                mScroller.abortAnimation();
                mDownX = x;
                mDownY = y;
                isSliding = false;
                isBlocked = false;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isSliding && !isBlocked) {
                    int dx = Math.abs(x - mDownX);
                    int dy = Math.abs(y - mDownY);
                    // A drag counts as a slide only when its horizontal distance passes the touch
                    // slop and is larger than the vertical one.
                    if (dx > mTouchSlop && dx > dy) {
                        isSliding = true;
                        mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                    } else if (dy > mTouchSlop) {
                        // A vertical move past the slop settles the gesture as a scroll, and the
                        // list keeps it.
                        isBlocked = true;
                    }
                }
                if (isSliding) {
                    // Moving the finger left increases the scroll; for example, a move from x 300
                    // to 280 adds 20 px.
                    int scrollX = getScrollX() - (x - mLastX);
                    // The scroll is clamped between closed at 0 and fully open at the holder
                    // width.
                    scrollTo(Math.max(0, Math.min(scrollX, mHolder.getWidth())), 0);
                }
                sliding = isSliding;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSliding) {
                    // Opens if the row was dragged past half the holder width; for example, a 160
                    // px holder opens beyond 80 px.
                    boolean open = getScrollX() > mHolder.getWidth() / 2;
                    smoothScrollTo(open ? mHolder.getWidth() : 0);
                    mOnSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                }
                isSliding = false;
                break;
        }
        mLastX = x;
        // mLastX is updated for every event, including DOWN, so the first MOVE measures from the
        // down point.
        return sliding;
    }

    private void smoothScrollTo(int x) {
        // Animates over 200 ms; invalidate leads to computeScroll, which applies each step.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Keeps requesting frames until the Scroller reports that it is finished.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The content takes the full given width, and its measured height sets the height of the
        // row.
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = mContentView.getMeasuredHeight();
        // The holder needs a fixed layout width, because a value such as match_parent would be
        // passed here as a raw negative size.
        mHolder.measure(MeasureSpec.makeMeasureSpec(mHolder.getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mContentView.layout(0, 0, width, height);
        // Placing the holder just past the right edge keeps it hidden until the row scrolls.
        mHolder.layout(width, 0, width + mHolder.getMeasuredWidth(), height);
    }
}
