/*
 * Array adapter for paged lists that load twenty items at a time, reporting one extra row for a
 * loading indicator while more pages may follow. Once the item count stops being a multiple of
 * twenty, keepOnAppending turns false and the extra row goes away.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CustomLoadingListAdapter<T> extends ArrayAdapter<T> {


    protected List<T> listItems;
    protected int layoutResourceId;

    protected AtomicBoolean keepOnAppending = new AtomicBoolean(true);

    public CustomLoadingListAdapter(Activity activity, int layoutResourceId, List<T> listItems) {

        super(activity, layoutResourceId, listItems);

        this.layoutResourceId = layoutResourceId;
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        // Example: 40 items give 41 rows, while 45 items clear the flag and give 45 rows.
        if(listItems.size() % 20 != 0){
            keepOnAppending.set(false);
        }
        if (keepOnAppending.get() ) {
            // An empty list shows no loading row.
            if(super.getCount() == 0)
                return 0;
            else
                return (super.getCount() + 1);
        }
        else {
            return super.getCount();
        }
    }

    protected  boolean showLoadingRow(int position){
        // True only for the extra last row while paging continues.
        if((position == getCount() - 1) && (listItems.size() % 20 == 0) && keepOnAppending.get()){
            return true;
        }
        return false;
    }

}
