/*
 * Shows an image inside a frame whose children include an inner CustomImageView, a fallback
 * default image and a loading spinner, with only one of the two images visible at a time. init
 * builds the children from the layout and styled attributes; the setters then choose what to show.
 * setImageUrl starts a Picasso load with this layout as its Callback, and onSuccess or onError
 * later picks the visible image, hides the spinner and tells a weakly held listener. Every path
 * that swaps images also swaps the frame's background, between the android:background drawable and
 * a separate default-image background. When an aspect ratio is set, onMeasure makes the height
 * follow the width.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.ViewUtils;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.ui.enums.ImageViewScaleType;
import com.dorvavio.droid.talrino.ui.view.CustomClickableFrameLayout;
import com.dorvavio.droid.talrino.ui.view.CustomImageView;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

/**
 * The custom image view. It supports default image view.
 */

public class CustomImageViewLayout extends
        CustomClickableFrameLayout implements Callback {

    private static final String TAG = "CustomImageViewLayout";

    /**
     * Index into ANDROID_STYLEABLE; it must match the position of android.R.attr.background in
     * that one-entry array.
     */
    private static final int ANDROID_STYLEABLE_BACKGROUND = 0;

    private static final int[] ANDROID_STYLEABLE = new int[] {
            android.R.attr.background,
    };

    private CustomImageView mImageView = null;
    private ImageView mDefaultImageView = null;
    private ProgressBar mLoadingIndicator = null;
    private boolean mShouldShowLoadingIndicator = true;
    private Drawable mBackgroundDrawable = null;
    /**
     * -1 means no default image was given; setDefaultImageResource and init both treat -1 as
     * unset.
     */
    private int mDefaultImageRes = -1;
    private Drawable mDefaultImageBackgroundDrawable = null;
    /**
     * -1 means no aspect ratio, so onMeasure falls back to normal frame measuring.
     */
    private float mAspectRatio = -1.0f;
    private boolean mShouldShowDefaultImageBacground = true;
    /**
     * Held weakly, so the layout does not keep a listener alive by itself; once the referent is
     * collected, callbacks are skipped.
     */
    private WeakReference<OnImageLoadedListener> mOnImageLoadedListenerRef = null;

    /**
     * The callback to notify the image load.
     */
    public interface OnImageLoadedListener {

        /**
         * Called when the image is successfully loaded.
         *
         * @param customImageViewLayout the custom image view layout
         */
        public void onImageLoadSuccess(CustomImageViewLayout customImageViewLayout);

        /**
         * Called when the image loading failed.
         *
         * @param customImageViewLayout the custom image view layout
         */
        public void onImageLoadFailure(CustomImageViewLayout customImageViewLayout);

    } // end OnImageLoadedListener interface

    /* ====================================================================== *
     * The constructor section
     * ====================================================================== */

    public CustomImageViewLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CustomImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomImageViewLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /* ====================================================================== *
     * The override method section
     * ====================================================================== */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compares raw bits so that only exactly -1.0f, the unset value, takes the normal frame
        // measuring path.
        if (Float.floatToRawIntBits(mAspectRatio) == Float.floatToRawIntBits(-1)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // the height follows the width and the aspect ratio
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 300 with a ratio of 1.5 gives a height of 200; the cast
        // truncates any fraction.
        int height = (int) (width / mAspectRatio);

        this.setMeasuredDimension(width, height);

        int count = this.getChildCount();
        MarginLayoutParams params = null;
        int childWidthMeasureSpec = -1;
        int childHeightMeasureSpec = -1;
        for (int i = 0; i < count; i++) {
            final View child = this.getChildAt(i);

            params = (MarginLayoutParams) child.getLayoutParams();

            // Children that fill the parent get an exact spec of the size just set, so they follow
            // the derived height and not the incoming height spec.
            if (params.width == LayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        this.getMeasuredWidth(), MeasureSpec.EXACTLY);
            } else {
                // Other children are measured against the incoming spec with no padding
                // subtracted, as a normal child measure would do.
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        0, params.width);
            }

            if (params.height == LayoutParams.MATCH_PARENT) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        this.getMeasuredHeight(), MeasureSpec.EXACTLY);
            } else {
                childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                        0, params.height);
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    public boolean performClick() {
        // super returns true only when a click listener ran, so trackClick does not fire for views
        // with no listener.
        boolean isTracked = super.performClick();
        if (isTracked) { //only if clicked
            trackClick();
        }
        return isTracked;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (!clickable) {
            // Turning clicks off also strips the inner image's background and padding, the same
            // state init sets up.
            ViewUtils.setBackround(mImageView, null);
            mImageView.setPadding(0, 0, 0, 0);
        }
    }

    /* ====================================================================== *
     * The public method section
     * ====================================================================== */

    /**
     * Set the default image resource id.
     *
     * @param defaultImageRes the resource id of the default image
     */
    public void setDefaultImageResource(int defaultImageRes) {
        // A value of -1 is ignored and leaves the current default image in place.
        if (defaultImageRes != -1) {
            mDefaultImageRes = defaultImageRes;
            mDefaultImageView.setImageResource(mDefaultImageRes);
            // The default image is only brought forward when the main image has no drawable, so a
            // shown image is not hidden.
            if (mImageView.getDrawable() == null) {
                showDefaultImageView();
            }
        }
    }

    /**
     * Set the image with the drawable.
     *
     * @param drawable the drawable as an image
     */
    public void setImageDrawable(Drawable drawable) {
        // Cancels loading into mImageView first so a pending URL load does not later replace this
        // drawable or fire the load callbacks.
        PicassoUtil.getInstance().cancelImageLoading(mImageView);
        if (drawable != null) {
            mImageView.setImageDrawable(drawable);
            showOriginalImageView();
        } else {
            showDefaultImageView();
        }
    }

    /**
     * Set the image resource.
     *
     * @param resId the resource id for the image you want to display
     */
    public void setImageResource(int resId) {
        PicassoUtil.getInstance().cancelImageLoading(mImageView);
        // -1 works here as "no image" and shows the fallback instead.
        if (resId != -1) {
            mImageView.setImageResource(resId);
            showOriginalImageView();
        } else {
            showDefaultImageView();
        }

    }

    /**
     * Set the url for the image you want to display.
     *
     * @param urlString the url for the image you want to display
     */
    public void setImageUrl(String urlString) {
        LOG.i(TAG, "[Image Url]" + urlString, false);

        PicassoUtil.getInstance().cancelImageLoading(mImageView);

        // The spinner stays visible until onSuccess or onError hides it.
        if (mShouldShowLoadingIndicator) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }

        // The image view is shown even before the load finishes, so any previous drawable stays
        // visible in the meantime.
        setOriginalBackground();
        mDefaultImageView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);

        // Passes this as the Callback, so the result comes back through onSuccess or onError
        // below.
        PicassoUtil.getInstance().loadImage(getContext(), mImageView,
                urlString, this);
    }

    /**
     * Set the OnImageLoadedListener.
     *
     * @param listener the OnImageLoadedListener
     */
    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        // Clears the old reference before replacing it; passing null simply removes the listener.
        if (mOnImageLoadedListenerRef != null) {
            mOnImageLoadedListenerRef.clear();
            mOnImageLoadedListenerRef = null;
        }

        if (listener != null) {
            mOnImageLoadedListenerRef = new WeakReference<OnImageLoadedListener>(
                    listener);
        }
    }

    /**
     * Set the scale type for the image view.
     *
     * @param scaleType the scale type
     */
    public void setScaleType(ImageViewScaleType scaleType) {
        // Maps each ImageViewScaleType value onto the platform scale type of the same name; any
        // other value falls to the default branch.
        switch (scaleType) {
            case MATRIX:
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                break;
            case FIT_XY:
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case FIT_START:
                mImageView.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case FIT_CENTER:
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case FIT_END:
                mImageView.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case CENTER:
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case CENTER_CROP:
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_INSIDE:
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                break;
        }

        mImageView.setScaleType(scaleType);
    }

    /**
     * Set whether to show default image background or not.
     *
     * @param shouldShowDefaultImageBacground true to show, false otherwise
     */
    public void setShouldShowDefaultImageBackground(boolean shouldShowDefaultImageBacground) {
        // Turning the flag off swaps in the original background right away; turning it on has no
        // effect until showDefaultImageView runs again.
        mShouldShowDefaultImageBacground = shouldShowDefaultImageBacground;
        if (!shouldShowDefaultImageBacground) {
            setOriginalBackground();
        }
    }

    /**
     * Set whether the loading indicator should be shown while loading or not.
     *
     * @param shouldShowLoadingIndicator true to show, false otherwise
     */
    public void setShouldShowLoadingIndicator(boolean shouldShowLoadingIndicator) {
        mShouldShowLoadingIndicator = shouldShowLoadingIndicator;
        // Hides the spinner at once even if a load is in progress.
        if (!shouldShowLoadingIndicator) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
    }

    /* ====================================================================== *
     * The callback method section
     * ====================================================================== */

    @Override
    public void onError() {
        // A failed load leaves the fallback image shown.
        mLoadingIndicator.setVisibility(View.GONE);
        showDefaultImageView();

        OnImageLoadedListener listener = null;
        // The listener is told only when one was set and its weak reference has not been cleared.
        if (mOnImageLoadedListenerRef != null) {
            listener = mOnImageLoadedListenerRef.get();
        }

        if (listener != null) {
            listener.onImageLoadFailure(this);
        }

    }

    @Override
    public void onSuccess() {
        // A successful load reveals the image view and restores the original background.
        mLoadingIndicator.setVisibility(View.GONE);
        showOriginalImageView();

        OnImageLoadedListener listener = null;
        if (mOnImageLoadedListenerRef != null) {
            listener = mOnImageLoadedListenerRef.get();
        }

        if (listener != null) {
            listener.onImageLoadSuccess(this);
        }

    }

    /* ====================================================================== *
     * The private method section
     * ====================================================================== */

    /**
     * Initializes all the values for this custom view.
     *
     */
    private void init(Context context, AttributeSet attrs) {
        // Read before inflating so it can be passed down to the inner image view, which is what
        // accessibility services reach.
        CharSequence contentDescription = getContentDescription();
        if (TextUtils.isEmpty(contentDescription)) {
            LOG.e(TAG,
                    "ImageButton has no content description. So, it will not be usable in accessibility mode.");
        }

        // With attachToRoot true, inflate returns this layout, so the lookups below search the
        // children it just added.
        View view = LayoutInflater.from(context).inflate(R.layout.view_image,
                this, true);

        mImageView = (CustomImageView) view.findViewById(R.id.view_image);
        mDefaultImageView = (ImageView) view
                .findViewById(R.id.view_no_image_available);
        mLoadingIndicator = (ProgressBar) view
                .findViewById(R.id.view_image_loading_indicator);
        mImageView.setContentDescription(contentDescription);

        // The inner image is made non-clickable with no background or padding, so clicks and
        // pressed states belong to this frame.
        mImageView.setClickable(false);
        ViewUtils.setBackround(mImageView, null);
        mImageView.setPadding(0, 0, 0, 0);

        if (attrs != null) {
            // android:background is read on its own through a one-entry attribute array so it can
            // be restored later by setOriginalBackground.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    ANDROID_STYLEABLE);
            mBackgroundDrawable = typedArray
                    .getDrawable(ANDROID_STYLEABLE_BACKGROUND);
            typedArray.recycle();

            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageViewLayout);
            mDefaultImageBackgroundDrawable = typedArray
                    .getDrawable(6);
            mDefaultImageRes = typedArray.getResourceId(
                    5, -1);
            // The default of -1f keeps the aspect ratio unset when the attribute is absent.
            mAspectRatio = typedArray.getFloat(
                    1, -1f);

            Drawable drawable = typedArray
                    .getDrawable(18);
            if (drawable != null) {
                mImageView.setImageDrawable(drawable);
            }

            mImageView.setBaselineAlignBottom(typedArray.getBoolean(
                    3, false));
            mImageView
                    .setBaseline(typedArray
                            .getDimensionPixelSize(
                                    2,
                                    -1));
            mImageView
                    .setAdjustViewBounds(typedArray
                            .getBoolean(
                                    0,
                                    false));
            mImageView
                    .setMaxWidth(typedArray
                            .getDimensionPixelSize(
                                    14,
                                    Integer.MAX_VALUE));
            mImageView
                    .setMaxHeight(typedArray
                            .getDimensionPixelSize(
                                    13,
                                    Integer.MAX_VALUE));
            mImageView.setMinimumWidth(typedArray
                    .getDimensionPixelSize(
                            16, 0));
            mImageView
                    .setMinimumHeight(typedArray
                            .getDimensionPixelSize(
                                    15,
                                    0));

            // One radius applies to every corner unless a corner sets its own; for example, a full
            // radius of 8 with a top-left of 12 gives corners 12, 8, 8, 8.
            float fullRadius = typedArray.getDimension(10, 0);
            float topLeft = typedArray.getDimension(11, fullRadius);
            float topRight = typedArray.getDimension(12, fullRadius);
            float bottomLeft = typedArray.getDimension(8, fullRadius);
            float bottomRight = typedArray.getDimension(9, fullRadius);

            mImageView.setCornerRadius(topLeft, topRight, bottomLeft, bottomRight);

            int scaleTypeIndex = typedArray.getInt(
                    17, -1);
            // Only an index inside the enum's range is used; an out-of-range or missing value
            // keeps the image view's own scale type.
            if (scaleTypeIndex >= 0
                    && scaleTypeIndex < ImageViewScaleType.values().length) {
                ImageViewScaleType scaleType = ImageViewScaleType.values()[scaleTypeIndex];
                setScaleType(scaleType);
            }

            int imageTintWhenDisabled = typedArray.getInt(
                    19, 0);
            // 0 is treated as no tint, so no color filter is set.
            if (imageTintWhenDisabled != 0) {
                mImageView.setColorFilter(imageTintWhenDisabled);
            }

            int alphaWhenDisabled = typedArray.getInt(
                    7, 255);
            // 255 leaves alpha unchanged; any other value is applied to the image.
            if (alphaWhenDisabled != 255) {
                ViewUtils.setAlphaOnImageView(mImageView, alphaWhenDisabled);
            }

            boolean shouldCropToPadding = typedArray
                    .getBoolean(
                            4,
                            false);
            ViewUtils.setCropToPaddingOnImageView(mImageView,
                    shouldCropToPadding);

            typedArray.recycle();
        }

        // With no drawable from the attributes, the default image is shown if one was given;
        // otherwise the state is only logged and both image views keep their inflated visibility.
        if (mImageView.getDrawable() == null) {
            if (mDefaultImageRes != -1) {
                mDefaultImageView.setImageResource(mDefaultImageRes);
                showDefaultImageView();
            } else {
                LOG.e(TAG,
                        "OCFImageView has no default image. This is required for the image views.");
            }
        }
    }

    /**
     * Sets the original background of the custom image view.
     */
    private void setOriginalBackground() {
        // When no android:background was given, whatever background is currently set stays in
        // place, including a default-image background.
        if (mBackgroundDrawable != null) {
            ViewUtils.setBackround(this, mBackgroundDrawable);
        }
    }

    /**
     * Shows the default image view.
     */
    private void showDefaultImageView() {
        mImageView.setVisibility(View.GONE);
        mDefaultImageView.setVisibility(View.VISIBLE);

        // The background is only swapped when the flag is on and a default-image background
        // exists; otherwise the current background stays.
        if (mShouldShowDefaultImageBacground) {
            if (mDefaultImageBackgroundDrawable != null) {
                ViewUtils.setBackround(this, mDefaultImageBackgroundDrawable);
            }
        }
    }

    /**
     * Shows the original image view.
     */
    private void showOriginalImageView() {
        // The order is needed only for looks: the fallback is hidden before the image view is
        // shown and the original background returns last.
        mDefaultImageView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        setOriginalBackground();
    }

    /**
     * Hook for tracking the image click; does nothing here.
     */
    public void trackClick() {
    }
}
