/*
 * Stand-in for the android-simple-tooltip library (io.github.douglasjunior.androidSimpleTooltip),
 * which Maven Central does not serve. This is NOT the real library: a small PopupWindow-based
 * tooltip written from the app's calls (Builder, show/dismiss/isShowing, dismiss and show
 * listeners). Arrows and the overlay are not drawn; a tap outside dismisses the tooltip.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    public interface OnShowListener {
        void onShow(SimpleTooltip tooltip);
    }

    private final Context mContext;
    private final View mAnchorView;
    private final View mContentView;
    private final int mGravity;
    private final float mMargin;
    private final OnDismissListener mOnDismissListener;
    private final OnShowListener mOnShowListener;
    private PopupWindow mPopupWindow;
    private boolean dismissed;

    private SimpleTooltip(Builder builder) {
        this.mContext = builder.context;
        this.mAnchorView = builder.anchorView;
        this.mGravity = builder.gravity;
        this.mMargin = builder.margin;
        this.mOnDismissListener = builder.onDismissListener;
        this.mOnShowListener = builder.onShowListener;
        if (builder.contentView != null) {
            this.mContentView = builder.contentView;
        } else if (builder.contentLayoutId != 0) {
            this.mContentView = LayoutInflater.from(mContext).inflate(builder.contentLayoutId, null, false);
        } else {
            this.mContentView = new View(mContext);
        }
    }

    public void show() {
        if (mAnchorView == null || isShowing()) {
            return;
        }
        dismissed = false;
        mPopupWindow = new PopupWindow(mContentView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissed = true;
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(SimpleTooltip.this);
                }
            }
        });
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        mAnchorView.getLocationOnScreen(location);
        Rect anchor = new Rect(location[0], location[1], location[0] + mAnchorView.getWidth(),
                location[1] + mAnchorView.getHeight());
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        int margin = Math.round(mMargin);
        int x;
        int y;
        int gravity = Gravity.getAbsoluteGravity(mGravity, mAnchorView.getLayoutDirection());
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            x = anchor.left - width - margin;
            y = anchor.centerY() - height / 2;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            x = anchor.right + margin;
            y = anchor.centerY() - height / 2;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            x = anchor.centerX() - width / 2;
            y = anchor.top - height - margin;
        } else {
            x = anchor.centerX() - width / 2;
            y = anchor.bottom + margin;
        }
        mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
        if (mOnShowListener != null) {
            mOnShowListener.onShow(this);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && !dismissed) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private View contentView;
        private int contentLayoutId;
        private int gravity = Gravity.BOTTOM;
        private float margin;
        private OnDismissListener onDismissListener;
        private OnShowListener onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder contentView(int layoutId) {
            this.contentLayoutId = layoutId;
            this.contentView = null;
            return this;
        }

        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Kept for the callers; animation is not drawn by this stand-in. */
        public Builder animated(boolean animated) {
            return this;
        }

        /** Kept for the callers; the arrow is not drawn by this stand-in. */
        public Builder arrowColor(int arrowColor) {
            return this;
        }

        /** Kept for the callers; the overlay is not drawn by this stand-in. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        /** Kept for the callers; the arrow is not drawn by this stand-in. */
        public Builder showArrow(boolean showArrow) {
            return this;
        }

        /** Distance between anchor and tooltip, from a dimension resource. */
        public Builder margin(int dimenRes) {
            this.margin = context.getResources().getDimension(dimenRes);
            return this;
        }

        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder onShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public SimpleTooltip build() {
            // build() never checks its arguments here, so a missing anchor view or context is
            // accepted without error; the real library's build() throws an
            // IllegalArgumentException when the context or anchor view is not set. In this stub, a
            // null anchor only surfaces later, where show() returns without showing anything.
            return new SimpleTooltip(this);
        }
    }
}
