/*
 * Vertical layout for an empty state that inflates a layout holding an image, a description and an
 * action line, then fills these from XML attributes or from its setters. The setters write
 * straight into the views looked up in init, so they work any time after construction.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

public class EmptyView extends LinearLayout {

    protected CustomImageButton mEmptyViewImage = null;
    private TextView mEmptyViewDescription = null;
    private TextView mEmptyViewActionDescription = null;

    public EmptyView(Context context) {
        super(context);
        init(context, null);
    }

    public EmptyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setActionDescription(int id) {
        mEmptyViewActionDescription.setText(id);
    }

    /**
     * A LinkMovementMethod is installed only when the text is a SpannableString with at least one
     * ClickableSpan, which makes its links tappable. It is not removed by later calls with plain
     * text.
     */
    public void setActionDescription(CharSequence description) {
        mEmptyViewActionDescription.setText(description);
        if (description instanceof SpannableString) {
            SpannableString sbDescription = (SpannableString) description;
            ClickableSpan[] spans = sbDescription.getSpans(0, description.length(), ClickableSpan.class);
            if (spans != null && spans.length > 0) {
                mEmptyViewActionDescription.setMovementMethod(new LinkMovementMethod());
            }
        }
    }

    public void setActionDescriptionVisibility(int visibility) {
        mEmptyViewActionDescription.setVisibility(visibility);
    }

    public void setDescription(int id) {
        mEmptyViewDescription.setText(id);
    }

    public void setDescription(CharSequence description) {
        mEmptyViewDescription.setText(description);
    }

    public void setImage(int id) {
        mEmptyViewImage.setImageResource(id);
    }

    private void init(Context context, AttributeSet attrs) {

        setOrientation(VERTICAL);
        // attachToRoot is true, so the returned view is this EmptyView itself, and the lookups
        // below search its inflated children.
        View mRootView = LayoutInflater.from(context).
                inflate(R.layout.empty_set_view, this, true);

        mEmptyViewImage = (CustomImageButton) mRootView.findViewById(R.id.empty_set_image);
        mEmptyViewDescription = (TextView) mRootView.findViewById(R.id.empty_set_description);
        mEmptyViewActionDescription = (TextView) mRootView.findViewById(R.id.empty_set_action);

        // The image is for display only and does not take clicks.
        mEmptyViewImage.setClickable(false);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.EmptyView);

            // -1 marks a missing attribute and leaves the image from the inflated layout.
            int imageId = a.getResourceId(2, -1);
            if (imageId != -1) {
                mEmptyViewImage.setImageResource(imageId);
            }
            String description = a.getString(1);
            // Empty or missing strings keep the text that comes from the inflated layout.
            if (!TextUtils.isEmpty(description)) {
                mEmptyViewDescription.setText(description);
            }
            String actionDescription = a.getString(0);
            if (!TextUtils.isEmpty(actionDescription)) {
                mEmptyViewActionDescription.setText(actionDescription);
            }
            // Styling is applied only when the view is built with attributes; the single-argument
            // constructor skips it.
            setStylesForComponents();

            a.recycle();
        }
    }

    private void setStylesForComponents() {
        CommonUtils.setThemeToView(mEmptyViewDescription, "Olive");
    }

}
