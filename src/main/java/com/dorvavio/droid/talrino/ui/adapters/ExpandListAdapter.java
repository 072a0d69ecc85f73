/*
 * Serves an expandable list from a list of groups, each group being a list of children of type T.
 * Counts and lookups read the shared mItemsList, and every change calls notifyDataSetChanged so
 * the list redraws. Subclasses supply the views. The context is held only weakly, so getContext
 * can return null once it is gone.
 */
package com.dorvavio.droid.talrino.ui.adapters;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ExpandListAdapter<T> extends BaseExpandableListAdapter {

    private WeakReference<Context> mContextRef = null;
    /**
     * Null until the first appendData; the count methods treat null as zero groups.
     */
    protected List<List<T>> mItemsList = null;

    public ExpandListAdapter(Context context) {
        this.mContextRef = new WeakReference<Context>(context);
    }

    public void clear() {
        if (this.mItemsList != null) {
            this.mItemsList.clear();
            notifyDataSetChanged();
        }
    }

    public void appendData(List<List<T>> mAddList) {
        if (this.mItemsList == null) {
            // The first list passed in becomes the backing list itself, so later appends and
            // removals change the caller's list.
            this.mItemsList = mAddList;
        } else {
            this.mItemsList.addAll(mAddList);
        }

        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        // Out-of-range indices are ignored and trigger no redraw.
        if (null != this.mItemsList && index > -1 && index < this.mItemsList.size()) {
            this.mItemsList.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return this.mItemsList != null ? this.mItemsList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or a position past the end counts as 0 children instead of throwing.
        return (this.mItemsList != null && this.mItemsList.size() > groupPosition &&
                this.mItemsList.get(groupPosition) != null) ?
                this.mItemsList.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mItemsList != null ? this.mItemsList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (this.mItemsList != null && this.mItemsList.size() > groupPosition &&
                this.mItemsList.get(groupPosition) != null &&
                this.mItemsList.get(groupPosition).size() > childPosition) ?
                this.mItemsList.get(groupPosition).get(childPosition) : null;
    }

    protected Context getContext() {
        return (mContextRef != null) ? mContextRef.get() : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so child 0 of every group has id 0.
        return childPosition;
    }
}
