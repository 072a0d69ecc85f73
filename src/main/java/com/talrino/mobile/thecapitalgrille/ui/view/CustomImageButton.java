package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.common.utils.LOG;

/**
 * <p>
 * This class is used to make custom ImageButton.
 * </p>
 *
 * @see ImageButton
 */
public abstract class CustomImageButton extends ImageButton {
    private static final String TAG = "OCFImageButton";

    /*-----------------------------------------------------------------------------------------
     * Constructors
     *---------------------------------------------------------------------------------------*/
    /**
     * A constructor taking arguments to intialize whatever is required to construct a {@link CustomImageButton} at
     * runtime
     *
     * @param context A context to use
     * @param attrs   The attributes of the XML tag that is inflating the view
     * @see View#View(Context, AttributeSet)
     */
    public CustomImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * A constructor taking arguments to intialize whatever is required to construct a {@link CustomImageButton} at
     * runtime
     *
     * @param context      A context to use
     * @param attrs        The attributes of the XML tag that is inflating the view
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies
     *                     default values for the view, can be 0 to not look for defaults
     * @see View#View(Context, AttributeSet, int)
     */
    public CustomImageButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * A constructor taking arguments to intialize whatever is required to construct a {@link CustomImageButton} at
     * runtime
     *
     * @param context A context to use
     * @see View#View(Context)
     */
    public CustomImageButton(final Context context) {
        this(context, null);
    }

    /*-----------------------------------------------------------------------------------------
     * Members
     *---------------------------------------------------------------------------------------*/
    private ColorStateList mTintColorStateList = null;

    /*-----------------------------------------------------------------------------------------
     * Getters, Setters
     *---------------------------------------------------------------------------------------*/

    /**
     * Sets the tint of the image from a color state list resource id. A colorStateList passed through the XML
     * attribute is overridden by the one that is set by this method
     *
     * @param colorResId The colorStateList to apply
     */
    public void setTint(final int colorResId) {
        // This replaces any XML tint, but takes effect only on the next drawable state change.
        mTintColorStateList = getContext().getResources().getColorStateList(colorResId);
    }

    /*-----------------------------------------------------------------------------------------
     * Over-ridden Methods
     *---------------------------------------------------------------------------------------*/

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateImageTint();
    }

    @Override
    public boolean performClick() {
        boolean isPerformed = super.performClick();

        // Tracking runs on every click, whether or not the superclass reported it as handled.
        trackClick();

        return isPerformed;
    }

    /*-----------------------------------------------------------------------------------------
     * Abstract Implementation
     *---------------------------------------------------------------------------------------*/

    /**
     * This method is implemented by extending classes to track a click on this button
     */
    protected abstract void trackClick();

    /*-----------------------------------------------------------------------------------------
     * Methods
     *---------------------------------------------------------------------------------------*/

    /**
     * This method is used to do a lighter initialization compared to the constructors. The rich manipulation like with
     * the XML attributes are managed here. As the context is used, it is passed onto the method
     *
     * @param context The {@link Context} of the {@link CustomImageButton}
     * @param attrs   The XML attributes passed to the {@link CustomImageButton}
     */
    private void init(final Context context, final AttributeSet attrs) {
        if (TextUtils.isEmpty(getContentDescription())) {
            LOG.e(TAG, "ImageButton has no content description. So, it will not be usable in accessibility mode.");
        }

        // Manipulate the attributes that have been passed with the XML in case of ImageView
        if (attrs != null) {
            TypedArray attrSet = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton);

            // Index 0 is the first attribute of the CustomImageButton styleable; a null result
            // leaves tinting off until setTint is called.
            mTintColorStateList = attrSet.getColorStateList(0);

            // TypedArray must be recycled after reading, as the platform requires.
            attrSet.recycle();
        }
    }

    /**
     * This is used to update the image tint as per any Color State that was an an XML attribute or set using the {@link
     * #setTint(int)} method
     */
    private void updateImageTint() {
        // A state color other than the default is multiplied with the image, the default color is drawn on top of it
        if (mTintColorStateList != null) {
            // Falls back to 0 when no state in the list matches the current drawable state.
            int currentColor = mTintColorStateList.getColorForState(getDrawableState(), 0);

            // Non-default state colors multiply with the image, tinting it; the default color is
            // painted over the image's opaque pixels instead.
            if (currentColor != mTintColorStateList.getDefaultColor()) {
                setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
            } else {
                setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
