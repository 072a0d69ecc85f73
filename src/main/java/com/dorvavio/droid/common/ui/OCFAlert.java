/*
 * Keeps a title and message given at construction and shows them in a platform AlertDialog when
 * showAlert is called, with optional positive and neutral buttons.
 */
package com.dorvavio.droid.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Utility for displaying alerts and notifications.
 *
 */
public class OCFAlert {

    /** The m context. */
	private Context mContext;
    
    /** The m title. */
    private String mTitle;
    
    /** The m msg. */
    private String mMsg;
    
    /**
     * Use this constructor. specifying a valid context, title, message for Alert.
     *
     * @param context the context
     * @param title the title
     * @param msg the msg
     */
    public OCFAlert(Context context, String title, String msg) {
		this.mContext = context;
        this.mTitle = title;
        this.mMsg = msg;
	}
    
    /**
     * Displays Alert things covered in constructor. Use this method to display the Alert.
     * Specify a positive and neutral buttons:
     *
     * @param positiveTitle the positive title
     * @param positiveCallBack the positive call back
     * @param neutralTitle the neutral title
     * @param neutralCallBack the neutral call back
     * @param cancelable the cancelable
     */
    public void showAlert(String positiveTitle, DialogInterface.OnClickListener positiveCallBack, String neutralTitle, DialogInterface.OnClickListener neutralCallBack, boolean cancelable) {
        // Without a context no builder can be made, so the call returns and shows nothing.
        if(mContext == null){
        	return;
        }
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		if (mTitle != null) {
			builder.setTitle(mTitle);
		}
		
		if (mMsg != null) {
			builder.setMessage(mMsg);
		}
		
		// A button is added only when both its label and its listener are given, so passing either
		// as null leaves that button out; with both pairs null the dialog has no buttons and
		// relies on cancelable for dismissal.
		if(positiveTitle != null && positiveCallBack != null){
			builder.setPositiveButton(positiveTitle, positiveCallBack);
		}
		
		if(neutralTitle != null && neutralCallBack != null){
			builder.setNeutralButton(neutralTitle, neutralCallBack);
		}
		
		// Decides whether the back key can cancel the dialog.
		builder.setCancelable(cancelable);
		builder.show();
	}
}
