/*
 * Toolbar subclass that inflates the toolbar_view layout into itself during construction. Its
 * navigation icon is fixed to the drawer icon for both setting and reading.
 */
package com.talrino.mobile.thecapitalgrille.ui.navigationDrawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.Toolbar;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.common.utils.LOG;

public class NavigationToolBar extends Toolbar {

    private static final String TAG = NavigationToolBar.class.getSimpleName();
    /**
     * Assigned in init from the inflate result. With attachToRoot true, inflate returns the root,
     * so this refers to the toolbar itself.
     */
    private Toolbar mToolBar;

    public NavigationToolBar(Context context) {
        this(context, null);
    }

    public NavigationToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mToolBar = null;
        init(context);
    }

    public NavigationToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mToolBar = null;
        init(context);
    }


    private void init(Context context) {
        // This runs during construction, so only a description given in the XML attributes can be
        // present. The one-argument constructor passes null attributes and therefore always logs
        // this error.
        if (TextUtils.isEmpty(getContentDescription())) {
            LOG.e(TAG, "ToolBar has no content description. So, it will not be usable in accessibility mode.");
        }
        mToolBar = (Toolbar) LayoutInflater.from(context).inflate(R.layout.toolbar_view, this, true);

    }


    @Override
    public void setNavigationIcon(int resId) {
        // The resId argument is ignored, so the drawer icon is always used.
        super.setNavigationIcon(R.drawable.ic_drawer);
    }

    @Override
    public Drawable getNavigationIcon() {
        // Loads a new drawer drawable on each call instead of returning the one held by the
        // superclass.
        return getResources().getDrawable(R.drawable.ic_drawer);
    }
}
