/*
 * Stand-in for Alibaba's UltraViewPager (com.tmall.ultraviewpager), which Maven Central does not
 * serve. This is NOT the real library: a small FrameLayout holding an androidx ViewPager and a
 * dot indicator, with only the members the wine journal screens call (scroll mode, adapter,
 * multi-screen page width, item ratio, current item, page listener, bullet indicator).
 */
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends FrameLayout {

    public enum ScrollMode {
        HORIZONTAL, VERTICAL
    }

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private final ViewPager viewPager;
    private Indicator indicator;
    private ViewPager.OnPageChangeListener userPageChangeListener;
    private float multiScreen = 1f;
    private double itemRatio = Double.NaN;
    private boolean autoMeasureHeight;

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltraViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setClipToPadding(false);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.invalidate();
                }
            }
        });
    }

    /** Only horizontal paging is supported by this stand-in. */
    public void setScrollMode(ScrollMode scrollMode) {
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (indicator != null) {
            indicator.requestLayout();
            indicator.invalidate();
        }
    }

    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Each page takes this share of the width; the neighbouring pages show at the edges.
     */
    public void setMultiScreen(float ratio) {
        if (ratio > 0f && ratio <= 1f) {
            multiScreen = ratio;
            applyPagePadding(getWidth());
        }
    }

    /** Height of the pager as a ratio of the page width (used when the height is not fixed). */
    public void setItemRatio(double ratio) {
        itemRatio = ratio;
        requestLayout();
    }

    public void setAutoMeasureHeight(boolean autoMeasureHeight) {
        this.autoMeasureHeight = autoMeasureHeight;
        requestLayout();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        if (indicator != null) {
            indicator.invalidate();
        }
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (userPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(userPageChangeListener);
        }
        userPageChangeListener = listener;
        if (listener != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    /** Creates the bullet indicator; configure it through getIndicator() and then call build(). */
    public Indicator initIndicator() {
        if (indicator != null) {
            removeView(indicator);
        }
        indicator = new Indicator(getContext());
        return indicator;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyPagePadding(w);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!Double.isNaN(itemRatio) && itemRatio > 0 && !autoMeasureHeight
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getSize(widthMeasureSpec) > 0) {
            int pageWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * multiScreen);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (pageWidth * itemRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyPagePadding(int width) {
        int side = width > 0 ? (int) (width * (1f - multiScreen) / 2f) : 0;
        viewPager.setPadding(side, 0, side, 0);
    }

    /**
     * Dot indicator drawn over the pager: one dot per page, the current one in the focus color.
     */
    public class Indicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int focusColor = Color.WHITE;
        private int normalColor = Color.GRAY;
        private int radius = 8;
        private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        private int marginLeft, marginTop, marginRight, marginBottom;
        private Orientation orientation = Orientation.HORIZONTAL;

        Indicator(Context context) {
            super(context);
        }

        public Indicator setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Indicator setFocusColor(int focusColor) {
            this.focusColor = focusColor;
            return this;
        }

        public Indicator setNormalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Indicator setMargin(int left, int top, int right, int bottom) {
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
            return this;
        }

        public Indicator setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Indicator setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Adds the configured indicator over the pager. */
        public void build() {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            UltraViewPager.this.addView(this, params);
            requestLayout();
            invalidate();
        }

        private int count() {
            PagerAdapter adapter = viewPager.getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = Math.max(count(), 1);
            int along = count * radius * 2 + (count - 1) * radius * 2;
            int across = radius * 2;
            if (orientation == Orientation.HORIZONTAL) {
                setMeasuredDimension(along, across);
            } else {
                setMeasuredDimension(across, along);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = count();
            if (count < 2) {
                return;
            }
            int current = viewPager.getCurrentItem();
            for (int i = 0; i < count; i++) {
                paint.setColor(i == current ? focusColor : normalColor);
                float offset = radius + i * radius * 4f;
                if (orientation == Orientation.HORIZONTAL) {
                    canvas.drawCircle(offset, radius, radius, paint);
                } else {
                    canvas.drawCircle(radius, offset, radius, paint);
                }
            }
        }
    }
}
