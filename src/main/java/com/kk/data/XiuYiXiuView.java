/*
 * Draws a filled dot in the centre with a radius of one fifth of the smaller half-size. While
 * running, it draws three growing, fading rings under the dot. start records the start time, and
 * each onDraw asks for the next frame until stop clears isRunning. Each ring's radius and alpha
 * come from where it is in a 2400 ms cycle.
 */
package com.kk.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Search animation: rings that spread out from a dot in the centre and fade while running.
 */
public class XiuYiXiuView extends View {

    private static final int RING_COUNT = 3;
    private static final long PERIOD = 2400;

    private Paint paint;
    private boolean isRunning = false;
    private long startTime;

    public XiuYiXiuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x2b, 0x9c, 0xf0));
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        isRunning = true;
        invalidate();
    }

    public void stop() {
        isRunning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float minRadius = maxRadius / 5;
        if (isRunning) {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            for (int i = 0; i < RING_COUNT; i++) {
                // Rings are offset by a third of the period, which is 800 ms. At elapsed 400 the
                // phases are 400/2400≈0.17, 1200/2400=0.5 and 2000/2400≈0.83.
                float phase = ((elapsed + i * PERIOD / RING_COUNT) % PERIOD) / (float) PERIOD;
                // Alpha falls from 160 at phase 0 to 0 as a ring reaches full size; at phase 0.5
                // it is 80.
                paint.setAlpha((int) (160 * (1 - phase)));
                canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * phase, paint);
            }
            // The next frame is requested only while running, so after stop the last draw shows
            // just the dot.
            postInvalidateOnAnimation();
        }
        // Reset to full opacity because drawing the rings left a lower alpha on the shared paint.
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, minRadius, paint);
    }
}
