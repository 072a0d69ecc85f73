/*
 * Builds a menu entry from an inflated layout holding a title text view, with setters for the
 * title text, its color and a click listener. The overrides of performClick and
 * onInterceptTouchEvent only defer to LinearLayout.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

public class CustomMenuItem extends LinearLayout{

    private TextView mTitle;

    private View mView;

    public CustomMenuItem(Context context) {
        super(context);
        init(context);
    }

    public CustomMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private void init(Context context){
        // With attachToRoot true, inflate returns this layout itself, so the click listener set
        // later goes on the whole item.
        mView = LayoutInflater.from(context).inflate(R.layout.menu_item_layout, this, true);
        mTitle = (TextView) mView.findViewById(R.id.title_text);
    }

    public void setTitle(CharSequence text){
        // Null or empty text is ignored and the previous title stays.
        if(null != mTitle && !TextUtils.isEmpty(text)){
            mTitle.setText(text);
        }
    }

    public String getTitle(){
        if(null != mTitle){
            // Returns null only if the title view was not found.
            return mTitle.getText().toString();
        }
        return null;
    }

    public void setTitleColor(int color){
        mTitle.setTextColor(color);
    }

    public void setMenuItemOnClickListener(OnClickListener listener){
        if(null != listener){
            mView.setOnClickListener(listener);
        }
    }
}
