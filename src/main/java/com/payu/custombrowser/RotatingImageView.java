/*
 * Image view that draws its content turned about its center by an angle that advances on every
 * draw.
 */
package com.payu.custombrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatingImageView extends ImageView {
    private float mAngle = 0;

    public RotatingImageView(Context context) {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(mAngle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        // The angle advances 14.88 degrees after each draw and wraps by 359.9, so after 357.12 the
        // next value, 372.0, becomes about 12.1.
        mAngle += 14.88F;
        mAngle %= 359.9F;
        canvas.restore();
    }

}
