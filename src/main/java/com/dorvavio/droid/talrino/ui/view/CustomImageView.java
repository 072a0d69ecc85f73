/*
 * setCornerRadius fills the eight-value radii array and a flag, then calls invalidate. The next
 * onDraw rebuilds the clip path from the current size and wraps the normal drawing in it.
 * setScaleType maps the framework enum onto ImageView.ScaleType by matching constant names.
 */
package com.dorvavio.droid.talrino.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvavio.droid.talrino.ui.enums.ImageViewScaleType;

/**
 * Image view with per-corner rounded clipping and the framework's scale type enum.
 */
public class CustomImageView extends AppCompatImageView {

    /**
     * Pairs of x and y radii in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private final float[] mCornerRadii = new float[8];
    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private boolean mHasCorners = false;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        mCornerRadii[0] = topLeft;
        mCornerRadii[1] = topLeft;
        mCornerRadii[2] = topRight;
        mCornerRadii[3] = topRight;
        mCornerRadii[4] = bottomRight;
        mCornerRadii[5] = bottomRight;
        mCornerRadii[6] = bottomLeft;
        mCornerRadii[7] = bottomLeft;
        // Four zero radii turn clipping off, so onDraw skips the path work. Example: (8, 8, 0, 0)
        // rounds only the top corners.
        mHasCorners = topLeft > 0 || topRight > 0 || bottomLeft > 0 || bottomRight > 0;
        invalidate();
    }

    public void setScaleType(ImageViewScaleType scaleType) {
        if (scaleType != null) {
            // valueOf throws IllegalArgumentException if a constant of the framework enum has no
            // ScaleType with the same name.
            setScaleType(ScaleType.valueOf(scaleType.name()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mHasCorners) {
            // The bounds are read at draw time, so the clip follows the view after it is resized.
            mBounds.set(0, 0, getWidth(), getHeight());
            mClipPath.reset();
            mClipPath.addRoundRect(mBounds, mCornerRadii, Path.Direction.CW);
            // save and restore keep the clip from affecting anything drawn later on the same
            // canvas.
            canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
