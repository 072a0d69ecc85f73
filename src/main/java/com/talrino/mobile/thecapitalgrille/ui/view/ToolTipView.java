/*
 * Shows a tooltip as a TextView added to a parent ViewGroup next to an anchor view. A Builder
 * gathers the settings, and the constructor picks the parent. show adds the bubble hidden, then
 * posts to it so position runs after the first layout, when the bubble's size is known.
 * showDelayed schedules the same show through the anchor's message queue, and remove cancels that
 * pending show and detaches the bubble. A non-null bubble therefore marks a tooltip that is on
 * screen or waiting for its first layout. A tap runs remove before calling the listener, so the
 * listener gets a tooltip that is already gone.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A text bubble placed next to an anchor view, inside a parent ViewGroup (by default the
 * activity's content frame). Gravity TOP, BOTTOM, START/LEFT or END/RIGHT chooses the side of the
 * anchor. A tap on the bubble removes it and tells the OnToolTipClickedListener.
 */
public class ToolTipView {

    public interface OnToolTipClickedListener {
        void onToolTipClicked(ToolTipView view);
    }

    private final Context mContext;
    private final View anchorView;
    private final ViewGroup parentView;
    private final ToolTip toolTip;
    private final int gravity;
    private TextView bubble;
    private OnToolTipClickedListener onToolTipClickedListener;
    /**
     * Kept in a field so remove can cancel exactly this pending callback with removeCallbacks; a
     * new Runnable made on each call could not be found again.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    private ToolTipView(Builder builder) {
        this.mContext = builder.context;
        this.anchorView = builder.anchorView;
        // A missing ToolTip falls back to the defaults of ToolTip.Builder, so createBubble never
        // reads a null toolTip.
        this.toolTip = builder.toolTip != null ? builder.toolTip : new ToolTip.Builder().build();
        this.gravity = builder.gravity;
        // The parent is chosen in this order: the explicit parent, then the activity's content
        // frame, then the anchor's root view. When none of these applies, parentView stays null
        // and show does nothing.
        if (builder.parentView != null) {
            this.parentView = builder.parentView;
        } else if (mContext instanceof Activity) {
            this.parentView = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
        } else {
            this.parentView = anchorView != null && anchorView.getRootView() instanceof ViewGroup
                    ? (ViewGroup) anchorView.getRootView() : null;
        }
    }

    public void setOnToolTipClickedListener(OnToolTipClickedListener listener) {
        this.onToolTipClickedListener = listener;
    }

    public void show() {
        // Returns early without a parent or an anchor, and also when a bubble already exists.
        // Calling show twice, for example directly and again through showDelayed, therefore adds
        // only one bubble.
        if (parentView == null || anchorView == null || bubble != null) {
            return;
        }
        bubble = createBubble();
        // The bubble is added invisible so the user never sees it at 0,0 before position has its
        // measured size.
        bubble.setVisibility(View.INVISIBLE);
        parentView.addView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Posted so position runs after the parent has laid the bubble out; before that, getWidth
        // and getHeight return 0. The null check inside covers remove being called before the
        // posted run.
        bubble.post(new Runnable() {
            @Override
            public void run() {
                if (bubble != null) {
                    position();
                    bubble.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The delay is in milliseconds, as for View.postDelayed; nothing is scheduled without an
     * anchor.
     */
    public void showDelayed(long delay) {
        if (anchorView != null) {
            anchorView.postDelayed(showRunnable, delay);
        }
    }

    public void remove() {
        if (anchorView != null) {
            anchorView.removeCallbacks(showRunnable);
        }
        // Detaches the bubble from whatever parent holds it now. Setting bubble to null afterwards
        // lets a later show build a fresh one.
        if (bubble != null && bubble.getParent() instanceof ViewGroup) {
            ((ViewGroup) bubble.getParent()).removeView(bubble);
        }
        bubble = null;
    }

    private TextView createBubble() {
        TextView textView = new TextView(mContext);
        textView.setText(toolTip.getText());
        textView.setTextColor(toolTip.getTextColor());
        // A zero or negative size keeps the TextView's default. A positive size is applied as raw
        // pixels, not sp.
        if (toolTip.getTextSize() > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.getTextSize());
        }
        textView.setPadding(toolTip.getPaddingLeft(), toolTip.getPaddingTop(), toolTip.getPaddingRight(),
                toolTip.getPaddingBottom());
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.getBackgroundColor());
        background.setCornerRadius(toolTip.getCornerRadius());
        textView.setBackground(background);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (onToolTipClickedListener != null) {
                    onToolTipClickedListener.onToolTipClicked(ToolTipView.this);
                }
            }
        });
        return textView;
    }

    /** Places the bubble beside the anchor, in the parent's coordinates, kept inside the parent. */
    private void position() {
        Rect anchorRect = new Rect();
        anchorView.getDrawingRect(anchorRect);
        // Converts the anchor's own bounds into parentView's coordinates. The anchor must be a
        // descendant of parentView, which holds for the default content frame and for the root
        // view.
        parentView.offsetDescendantRectToMyCoords(anchorView, anchorRect);
        int width = bubble.getWidth();
        int height = bubble.getHeight();
        int x;
        int y;
        // Resolves START and END against the anchor's layout direction, so START becomes LEFT in
        // left-to-right layouts and RIGHT in right-to-left ones.
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection());
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x = anchorRect.left - width;
                y = anchorRect.centerY() - height / 2;
                break;
            case Gravity.RIGHT:
                x = anchorRect.right;
                y = anchorRect.centerY() - height / 2;
                break;
            // Any gravity without LEFT or RIGHT centres the bubble horizontally. Only TOP places
            // it above; every other vertical value, including none, places it below. Example:
            // anchor 100..200 wide with top 300, bubble 80x40, TOP gives x = 150 - 40 = 110 and y
            // = 300 - 40 = 260.
            default:
                x = anchorRect.centerX() - width / 2;
                y = (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                        ? anchorRect.top - height : anchorRect.bottom;
                break;
        }
        // Clamps the bubble into the parent: with parent width 1080 and bubble width 80, x ends
        // between 0 and 1000. Because max is applied last, a bubble wider than the parent gets x =
        // 0.
        x = Math.max(0, Math.min(x, parentView.getWidth() - width));
        y = Math.max(0, Math.min(y, parentView.getHeight() - height));
        bubble.setX(x);
        bubble.setY(y);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private ViewGroup parentView;
        private ToolTip toolTip;
        /**
         * TOP is the side used when withGravity is never called.
         */
        private int gravity = Gravity.TOP;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withAnchor(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder withParent(ViewGroup parentView) {
            this.parentView = parentView;
            return this;
        }

        public Builder withToolTip(ToolTip toolTip) {
            this.toolTip = toolTip;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToolTipView build() {
            return new ToolTipView(this);
        }
    }
}
