/*
 * Shows either a list of wine category names or, when the arguments carry no category name, the
 * wines of a subcategory, in a NestedListView that gives way to an empty-state layout when there
 * is nothing to show. Arguments are read in onCreate, the views are found in onCreateView, and
 * onViewCreated picks the adapter and the listener role by checking categoryName for null. Item
 * clicks and scroll direction go to the fragment passed to setParentFragment, which must implement
 * the matching listener interfaces before onViewCreated casts it. After a pause, the next resume
 * scrolls back to the last clicked row.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CategoryWineListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SubcategoryWineListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;

import java.util.List;
import java.util.Map;

/**
 * Acts as its own list item click listener, its own click listener for index labels, and the
 * subcategory adapter's row callback.
 */
public class WineListContentFragment extends CustomFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SubcategoryWineListAdapter.SubCategoryWineList {

    /**
     * Bundle keys that the creator of this fragment must use when filling its arguments.
     */
    public static final String CATEGORY_WINE_LIST = "categoryWineList";
    public static final String SUBCATEGORY_WINE_LIST = "categoryWineList";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String EXTRA_RESTAURANT_NUMBER = "restaurantNumber";
    public static final String FLAG_FROM_WINE_MOMENT = "fromWineMoment";

    private List<String> categoryItems;

    private RelativeLayout mParentLayout;
    private String restaurantNumber;
    private String categoryName = "";
    private CategoryWineListAdapter mAdapter;
    private SubcategoryWineListAdapter mSubCategoryAdapter;
    /**
     * Maps an index label's text to the list position that onClick jumps to.
     */
    private Map<String, Integer> mapIndex;
    /**
     * Receives the callbacks; onViewCreated casts it to the listener interfaces, so a parent that
     * lacks one throws ClassCastException there.
     */
    private Fragment wineListContentFragment;
    private WineListCategoryItemClickedListener wineListCategoryItemClickedListener;
    private WineListSubCategoryItemClickedListener wineListSubCategoryItemClickedListener;
    private WineListScrollerListener wineListScrollerListener;
    private boolean fromWineMoment = false;
    /**
     * isPaused and lastPostion together let onResume restore the scroll position once per pause.
     */
    private boolean isPaused;
    private int lastPostion;
    private List<WinesModel> subCategoryItems;


    private NestedListView mItemList;
    private LinearLayout mZeroLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which chooses the display mode from categoryName.
        setArgumentDetails();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wine_list_content, container,
                false);

        mItemList = (NestedListView) view.findViewById(R.id.list_category);
        mParentLayout = view.findViewById(R.id.parent);
        mZeroLayout = view.findViewById(R.id.zero_result);
        setOnScrollListener();
        return view;
    }

    private void setOnScrollListener() {
        mItemList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Belongs to this listener instance and starts at 0, so the first comparison is
            // against the top row.
            int mLastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only reacts to a change of scroll state, not to every frame. For example, going
                // from first visible row 0 to 5 reports true, going from 5 to 2 reports false, and
                // an unchanged row reports nothing.
                if(view.getId() == mItemList.getId() ) {
                    final int currentFirstVisibleItem = mItemList.getFirstVisiblePosition();
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        wineListScrollerListener.onWineListScrolled(true);
                    } else if(currentFirstVisibleItem < mLastFirstVisibleItem) {
                        wineListScrollerListener.onWineListScrolled(false);
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a category name this fragment shows the wines of a subcategory
        if (categoryName == null) {
            mParentLayout.setBackgroundResource(R.drawable.wine_gradient_background);
            // The adapter is built and filled only once, so a recreated view reuses the same
            // adapter and data.
            if (mSubCategoryAdapter == null) {
                mSubCategoryAdapter = new SubcategoryWineListAdapter(getActivity(),fromWineMoment);
                if (!subCategoryItems.isEmpty()){
                    mSubCategoryAdapter.appendData(subCategoryItems, true);
                    mItemList.setVisibility(View.VISIBLE);
                    mZeroLayout.setVisibility(View.GONE);
                } else {
                    mItemList.setVisibility(View.GONE);
                    mZeroLayout.setVisibility(View.VISIBLE);
                }
                mSubCategoryAdapter.setListener(this);
            }
            mItemList.setAdapter(mSubCategoryAdapter);
            mItemList.setOnItemClickListener(this);

            // The cast happens on every view creation, so the parent must be set before this
            // point.
            wineListSubCategoryItemClickedListener = (WineListSubCategoryItemClickedListener) wineListContentFragment;
        } else {
            mParentLayout.setBackgroundResource(R.color.tcg_brown_soft);
            if (mAdapter == null) {
                mAdapter = new CategoryWineListAdapter(getActivity());
                if (categoryItems != null && !categoryItems.isEmpty()) {
                    mAdapter.appendData(categoryItems, true);
                    mItemList.setVisibility(View.VISIBLE);
                    mZeroLayout.setVisibility(View.GONE);
                } else {
                    mItemList.setVisibility(View.GONE);
                    mZeroLayout.setVisibility(View.VISIBLE);
                }
            }
            mItemList.setAdapter(mAdapter);
            mItemList.setOnItemClickListener(this);

            wineListCategoryItemClickedListener = (WineListCategoryItemClickedListener) wineListContentFragment;

        }
        // Both modes report scroll direction to the same parent.
        wineListScrollerListener = (WineListScrollerListener) wineListContentFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToLastView();
    }

    private void scrollToLastView() {
        // Runs only after a pause, and only for a position past the first row. The jump is posted
        // with a 200 ms delay instead of being applied at once. Clearing isPaused keeps further
        // resumes from repeating it until the next pause.
        if (isPaused && lastPostion > 0) {
            mItemList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mItemList.setSelection(lastPostion);
                }
            }, 200);
            isPaused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @SuppressWarnings("unchecked")
    private void setArgumentDetails() {
        Bundle arguments = getArguments();
        // With no arguments, categoryName keeps its "" default, so the fragment stays in category
        // mode with no items and shows the empty layout.
        if (arguments == null) return;
        categoryItems = (List<String>) arguments
                .getSerializable(CATEGORY_WINE_LIST);
        restaurantNumber = arguments.getString(EXTRA_RESTAURANT_NUMBER);
        // getString gives null when the key is absent, and that null is what switches the fragment
        // to subcategory mode.
        categoryName = arguments.getString(CATEGORY_NAME);
        // The same serialized value is read into both lists; only the one that matches the mode
        // chosen by categoryName is used later.
        subCategoryItems = (List<WinesModel>) arguments.getSerializable(CATEGORY_WINE_LIST);
        fromWineMoment = arguments.getBoolean(FLAG_FROM_WINE_MOMENT);
    }

    /**
     * Must be called before the fragment's view is created.
     */
    public void setParentFragment(Fragment wineListContentFragment) {
        this.wineListContentFragment = wineListContentFragment;
    }


    @Override
    public void onSubWineListClicked(WinesModel item, int position) {
        // Forwards the adapter's row callback like an item click, but without recording
        // lastPostion for later restore.
        wineListSubCategoryItemClickedListener.onWineListSubCategoryItemClicked(position, subCategoryItems.get(position), restaurantNumber);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Remembered so that scrollToLastView can return to this row after a pause.
        lastPostion = position;
        if (categoryName == null) {
            wineListSubCategoryItemClickedListener.onWineListSubCategoryItemClicked(position, subCategoryItems.get(position), restaurantNumber);
        } else {
            wineListCategoryItemClickedListener.onWineListCategoryItemClicked(position, categoryItems.get(position), restaurantNumber, categoryName);
        }
    }

    /**
     * Implemented by the parent fragment to open a chosen category, with the restaurant and
     * category context attached.
     */
    public interface WineListCategoryItemClickedListener {
        void onWineListCategoryItemClicked(int position, String categoryItem,
                                           String restaurantNumber, String categoryName);
    }

    /**
     * Implemented by the parent fragment to open a chosen wine.
     */
    public interface WineListSubCategoryItemClickedListener {
        void onWineListSubCategoryItemClicked(int position, WinesModel winesModel,
                                              String restaurantNumber);
    }

    /**
     * true means the first visible row moved down the list; false means it moved back up.
     */
    public interface WineListScrollerListener {
        void onWineListScrolled(boolean isScrollingDown);
    }

    @Override
    protected String getActivityTitle() {
        return this.getString(R.string.wine_list_header_title);
    }

    @Override
    protected int getActivityIconRes() {
        // Returning 0 means no icon resource is given for the title.
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    public void onClick(View view) {
        TextView mListView = (TextView) view;
        // Uses the tapped label's text as the key into mapIndex. A label missing from the map
        // yields null, and unboxing it to an int throws.
        mItemList.setSelection(mapIndex.get(mListView.getText()));
    }
}
