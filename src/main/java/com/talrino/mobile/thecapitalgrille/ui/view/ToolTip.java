/*
 * Immutable set of tooltip display values. Builder collects text, colors, text size, four padding
 * values and a corner radius, and build() copies them into final fields that have only getters.
 * Values are stored as given, with no checks on size or sign.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.graphics.Color;

/**
 * Appearance of a ToolTipView: its text, colors, text size in pixels, padding and corner radius.
 * Made with ToolTip.Builder.
 */
public class ToolTip {

    private final CharSequence text;
    private final int textColor;
    private final float textSize;
    private final int backgroundColor;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final int paddingBottom;
    private final float cornerRadius;

    /**
     * Copies the builder's current values, so reassigning and reusing the builder later leaves
     * tooltips already built unchanged.
     */
    private ToolTip(Builder builder) {
        this.text = builder.text;
        this.textColor = builder.textColor;
        this.textSize = builder.textSize;
        this.backgroundColor = builder.backgroundColor;
        this.paddingLeft = builder.paddingLeft;
        this.paddingTop = builder.paddingTop;
        this.paddingRight = builder.paddingRight;
        this.paddingBottom = builder.paddingBottom;
        this.cornerRadius = builder.cornerRadius;
    }

    public CharSequence getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Text size in pixels; 0 keeps the TextView default. */
    public float getTextSize() {
        return textSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Defaults are empty text, black on white, and zero padding, corner radius and text size.
     */
    public static class Builder {
        private CharSequence text = "";
        private int textColor = Color.BLACK;
        private float textSize;
        private int backgroundColor = Color.WHITE;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;
        private float cornerRadius;

        public Builder withText(CharSequence text) {
            // A null text replaces the empty default and is kept as null.
            this.text = text;
            return this;
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * The order is left, top, right, bottom; each call replaces all four.
         */
        public Builder withPadding(int left, int top, int right, int bottom) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }

        public Builder withCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Each call returns a new ToolTip, so one builder can produce several.
         */
        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
