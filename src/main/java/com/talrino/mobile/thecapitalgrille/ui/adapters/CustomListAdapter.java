/*
 * Base list adapter that keeps its items in one list and holds its context through a weak
 * reference. It also offers helpers for a blocking progress dialog and a one-button alert.
 * Subclasses supply getView and read rows through getItem and getContext, while appendData, clear
 * and removeItem change the list and notify the list view.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.BaseAdapter;

import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class CustomListAdapter<T> extends BaseAdapter {
    private static final String PROGRESS_DIALOG_MESSAGE = "Please Wait...";

    /**
     * The reference is weak so the adapter does not keep the context alive; getContext may then
     * return null.
     */
    private WeakReference<Context> mContextRef = null;
    protected List<T> mItemsList = null;
    private boolean isDestroy = false;

    /**
     * Created once from the constructor's context and reused by every progressDialog call.
     */
    ProgressDialog pdialog ;

    /**
     * Default Constructor
     *
     * @param context
     */
    public CustomListAdapter(Context context) {
        mContextRef = new WeakReference<>(context);
        pdialog = new ProgressDialog(context);
    }

    /**
     * To Append the Data into the Model List
     *
     * @param items
     * @param notify
     */
    public void appendData(final List<T> items, boolean notify) {
        // The first call adopts the caller's list itself, so later appends, clears and removals
        // change that same list object.
        if (mItemsList == null)
            mItemsList = items;
        else
            mItemsList.addAll(items);

        // With notify false, the caller must call notifyDataSetChanged later for the rows to
        // update.
        if (notify)
            notifyDataSetChanged();
    }

    /**
     * To clear all Items and Notify the data
     */
    public void clear() {
        if (mItemsList != null) {
            mItemsList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * To Remove specified Item from the Model List
     */
    public void removeItem(int itemPosition) {
        // Positions outside 0 to size minus one are ignored without an error.
        if (mItemsList != null
                && itemPosition > -1
                && itemPosition < mItemsList.size()) {
            mItemsList.remove(itemPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItemsList != null ? mItemsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Once a list is set, an out-of-range position throws from List.get.
        return mItemsList != null ? mItemsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * To get the context
     *
     * @return
     */
    protected Context getContext() {
        return mContextRef != null ? mContextRef.get() : null;
    }

    //to show the progress dialog
    public void progressDialog(boolean enable){
        // Showing is skipped while the dialog is already visible, so repeated calls do not stack
        // dialogs; passing false dismisses it.
        if(enable && !isDestroy){
            if(!pdialog.isShowing()) {
                pdialog.setCancelable(false);
                pdialog.setMessage(PROGRESS_DIALOG_MESSAGE);
                pdialog.show();
            }
        }else if(!isDestroy) {
            pdialog.dismiss();
        }
    }

    public void showAlertDialog(String alertMsg){
        CommonPopupDialog errorPopupDialog = new CommonPopupDialog(getContext());
        // The popup has no title and a single OK button.
        errorPopupDialog.createDialog(null, alertMsg, "OK", null, true);
        errorPopupDialog.show();
    }
}
