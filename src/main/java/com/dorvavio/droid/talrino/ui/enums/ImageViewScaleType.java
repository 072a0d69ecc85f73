/*
 * Keep this order: each ordinal matches one android:scaleType value, starting with MATRIX at zero.
 */
package com.dorvavio.droid.talrino.ui.enums;

/**
 * Image scale types in the order of the android:scaleType attribute values.
 */
public enum ImageViewScaleType {
    MATRIX,
    FIT_XY,
    FIT_START,
    FIT_CENTER,
    FIT_END,
    CENTER,
    CENTER_CROP,
    CENTER_INSIDE
}
