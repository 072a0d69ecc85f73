package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.model.Category;

import java.util.List;

/**
 * Lists menu categories in upper case with an accessibility description. The list passed in is
 * used directly, so its size and contents are what is displayed.
 */
public class MenuAdapter extends BaseAdapter {

    private List<Category> mCategoryList;

    private Context mContext;

    /**
     * Class that keeps a reference to each of the views inflated so that we don't invoke the
     * expensive method findViewById multiple times.
     */
    private class MenuLandingViewHolder {
        private TextView categoryTitle;
    }

    /**
     * Instantiates a new Menu landing adapter.
     *
     * @param context      the context
     * @param categoryList the categories list
     */
    public MenuAdapter(Context context, List<Category> categoryList) {
        mContext = context;
        mCategoryList = categoryList;

    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return mCategoryList.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we
     *                 want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is
     * inflated, the parent View (GridView, ListView...) will apply layout parameters using
     * AbsListView.LayoutParamsparameters.
     *
     * @param position    The position of the item within the adapter's data set of the item whose
     *                    view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this
     *                    view is non-null and of an appropriate type before using. If it is not
     *                    possible to convert this view to display the correct data, this method
     *                    can create a new view.
     * @param parent      The parent that this view will eventually be attached to.
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MenuLandingViewHolder holder;
        if (row == null) {
            holder = new MenuLandingViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(R.layout.menu_item, parent, false);

            holder.categoryTitle = (TextView) row.findViewById(R.id.menu_name);
            row.setTag(holder);
        } else {
            holder = (MenuLandingViewHolder) row.getTag();
        }
        Category currentListItem = (Category) getItem(position);
        // toUpperCase uses the default locale, so some languages can produce different letters. A
        // null name throws.
        holder.categoryTitle.setText(currentListItem.getName().toUpperCase());
        // The spoken label is the title followed by the talk_menu_item string formatted with that
        // title. The string must contain a format placeholder, or the title is not included a
        // second time.
        holder.categoryTitle.setContentDescription(holder.categoryTitle.getText() + ", " +
                String.format(mContext.getResources().getString(R.string.talk_menu_item),
                        holder.categoryTitle.getText()));
        // The background is set on every bind, so recycled rows always get the same color.
        holder.categoryTitle.setBackgroundColor(mContext.getResources().getColor(R.color.sub_category_background));
        return row;
    }
}
