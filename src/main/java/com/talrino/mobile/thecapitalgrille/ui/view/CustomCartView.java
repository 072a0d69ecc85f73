/*
 * Shows a cart badge for the gift card count: it inflates a layout into itself, gives a
 * TextSwitcher a factory for its child text views, and re-reads the count from CacheUtils whenever
 * the window visibility changes. A positive count shows both the icon and the animated number,
 * while zero or less hides both. A click starts CartActivity and then records the title of a
 * hosting TalrinoBaseActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.base.TalrinoBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.CartActivity;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.dorvavio.droid.common.utils.LOG;

/**
 * A custom cart view showing the gift card count and opening the cart on click.
 */
public class CustomCartView extends LinearLayout implements View.OnClickListener {

    /**
     * Animated count label whose children come from the factory set in init.
     */
    private TextSwitcher mCartCountTextView = null;
    private TextView mCardIcon = null;
    /**
     * Title of the hosting activity taken at the last click; stays null until a click inside a
     * TalrinoBaseActivity.
     */
    private String pageName = null;

    private static final String TAG = CustomCartView.class.getSimpleName();

    /* constructor */
    public CustomCartView(Context context) {
        super(context);
        init(context);
    }

    /* constructor */
    public CustomCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /* constructor */
    public CustomCartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The count is re-read from the cache on every window visibility change, whether the
        // window is shown or hidden.
        updateView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private void init(Context context) {
        // With an AttributeSet, the superclass constructor has already applied any XML content
        // description, so this check sees it.
        if (TextUtils.isEmpty(getContentDescription())) {
            LOG.e(TAG, "CustomCartView has no content description. So, it will not be usable in "
                    + "accessibility mode.");
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, inflate returns the root, so the click listener goes on
        // this view itself.
        View layout = inflater.inflate(R.layout.cart_view, this, true);
        layout.setOnClickListener(this);
        mCardIcon = (TextView) layout.findViewById(R.id.cart_icon);
        mCartCountTextView = (TextSwitcher) layout.findViewById(R.id.cart_count);
        // The factory supplies the two child views the switcher swaps between, and setText in
        // updateView needs them.
        mCartCountTextView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                CustomSelectableFontTextView textView = new CustomSelectableFontTextView(context);
                textView.setTextColor(getContext().getResources().getColor(R.color.tcg_list_line));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(5, 0, 0, 0);
                textView.setTextSize(10);
                textView.setCustomFont(context, "fonts/lato_regular.ttf");
                return textView;
            }
        });
        mCartCountTextView.setInAnimation(context, R.anim.abc_slide_in_bottom);
        mCartCountTextView.setOutAnimation(context, R.anim.abc_slide_in_top);
    }

    /**
     * Update count view with current gift card count.
     */
    public void updateView() {
        final int giftCardCount = CacheUtils.getInstance().getGiftCardCount(getContext());
        // A count of 3 shows "3"; a count of 0 hides the icon and the label.
        if (giftCardCount > 0) {
            mCartCountTextView.setVisibility(VISIBLE);
            mCardIcon.setVisibility(VISIBLE);
            // TextSwitcher animates from the old text to the new one using the in and out
            // animations set in init.
            mCartCountTextView.setText(String.valueOf(giftCardCount));
        } else {
            mCardIcon.setVisibility(GONE);
            mCartCountTextView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The activity starts before pageName is read.
        Intent intent = new Intent(getContext(), CartActivity.class);
        getContext().startActivity(intent);

        Context context = getContext();
        // The page name is read only when the context is a TalrinoBaseActivity; otherwise it keeps
        // its earlier value.
        if (context instanceof TalrinoBaseActivity) {
            pageName = ((TalrinoBaseActivity) context).getTitle().toString();
        }
    }

}
