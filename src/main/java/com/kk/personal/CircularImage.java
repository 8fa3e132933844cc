/*
 * Clips every draw to a circle whose diameter is the smaller side, and rebuilds the circle each
 * frame so size changes take effect. CENTER_CROP fills that area. For example, a 200×100 view gets
 * a circle of radius 50 centred at (100, 50).
 */
package com.kk.personal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to the largest centred circle.
 */
public class CircularImage extends ImageView {

    private Path clipPath = new Path();

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
