/*
 * Shows one menu subcategory as an expandable list in which only one group stays open at a time,
 * and passes taps on child wine rows to the parent fragment. The menu items, option map,
 * disclaimer and heading must be on the instance before onCreate, because onCreate builds the
 * adapter from them together with the subcategory and tab height read from the arguments.
 * onViewCreated takes the click listener from the fragment given to setParentFragment, and
 * onActivityCreated wires the list listeners and attaches the adapter.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CategoryMenuAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SubcategoryMenuAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.dorvavio.droid.talrino.ui.model.MenuItem;
import com.dorvavio.droid.talrino.ui.model.SubCategory;

import java.util.HashMap;
import java.util.List;

/**
 * The menu subcategory fragment
 */

public class SubcategoryMenuFragmentItem extends CustomFragment implements CategoryMenuAdapter.OnHeroImageErrorListener {
	
	/**
	 * Argument key under which the serialized SubCategory is stored.
	 */
	public static final String EXTRA_SUBCATEGORY_ITEM = "subcategoryitem";
	private View subCategoryImageHolder;

	private SubcategoryMenuAdapter mAdapter;
	private ExpandableListView mCustomListView;

	private SubCategory subCategory;

	private List<MenuItem> menuItems;

	private String mDisclaimer;
	private String mLongDescriptionHeading;
	private OnWineClickedListerner onWineClickedListerner;
	private Fragment subCategoryFragment;
    private HashMap<String, List<WinesModel>> optionsItems;
	/**
	 * Height given to the image holder when the hero image fails. It stays 0 with no arguments,
	 * and becomes 100 when arguments exist but lack "tabHeight".
	 */
	private int mMinHeight = 0;
	private SubcategoryMenuFragmentItem mFragment;
	/**
	 * Index of the currently open group, or -1 before any group has been expanded.
	 */
	private int lastExpandedPosition = -1;
	/**
	 * Must be called before onViewCreated, where this fragment is cast to OnWineClickedListerner;
	 * if it is null, child taps are left unhandled.
	 */
	public void setParentFragment(Fragment subCategoryFragment) {
		this.subCategoryFragment = subCategoryFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleArguments();
		String imgURL = "";
		Boolean shouldHidePrice = false;
		if(subCategory != null){
			imgURL = subCategory.getImageURL();
			// Prices are hidden only when the first flag is true: [true, false] hides them, while
			// an empty list or [false] shows them.
			shouldHidePrice = !subCategory.getHidePrice().isEmpty() && subCategory.getHidePrice().get(0);
		}
		
		mAdapter = new SubcategoryMenuAdapter(getActivity(), menuItems,optionsItems, mDisclaimer, imgURL, shouldHidePrice, mLongDescriptionHeading);
		mAdapter.setOnHeroImageErrorListener(this);
		mAdapter.setImageHolderHeight(mMinHeight);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subcategory_item, container, false);
	}

	/**
	 * Stores the values on the instance this is called on and returns a separate fragment, created
	 * lazily once and reused on later calls.
	 */
	public SubcategoryMenuFragmentItem getInstance(HashMap<String, List<WinesModel>> optionsItems, List<MenuItem> menuItems,String disclaimer, String longDescHeading) {
		this.menuItems = menuItems;
		this.optionsItems = optionsItems;
		this.mDisclaimer = disclaimer;
		this.mLongDescriptionHeading = longDescHeading;
		if (mFragment == null) {
			mFragment = new SubcategoryMenuFragmentItem();
		}
		return mFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A parent that is not an OnWineClickedListerner throws ClassCastException here.
		onWineClickedListerner = (OnWineClickedListerner) subCategoryFragment;
		mCustomListView = (ExpandableListView) view.findViewById(R.id.menuListView);
		subCategoryImageHolder =  view.findViewById(R.id.subcategory_holder_image);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);

		mCustomListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
			    // Assumes every child row in the adapter is a WinesModel.
			    WinesModel winesModel = (WinesModel) mAdapter.getChild(i, i1);
				if(onWineClickedListerner!=null){
					onWineClickedListerner.onWineClicked(winesModel,mAdapter.getMenuName());
					return true;
				}else{
					// Returning false lets the list apply its default child-click handling.
					return false;
				}
			}
		});

        mCustomListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps a single group open: with group 2 open, expanding 5 collapses 2 and
                // records 5; expanding 2 again changes nothing.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    mCustomListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        // Set after the listeners so that the adapter built in onCreate appears with clicks
        // already wired.
        setViewAdapter();
	}

	private void handleArguments() {
		Bundle args = getArguments();

		if(args == null)
			return;

		mMinHeight = args.getInt("tabHeight", 100);

		subCategory = (SubCategory) args.getSerializable(EXTRA_SUBCATEGORY_ITEM);
	}

	protected void setViewAdapter() {
		mCustomListView.setAdapter(mAdapter);
		mCustomListView.setDividerHeight(0);
	}

    @Override
    public void onHeroImageError() {
        // Assumes the holder sits in a LinearLayout. When the hero image fails, the holder is
        // shrunk to the tab height and made visible.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subCategoryImageHolder.getLayoutParams();
        layoutParams.height = mMinHeight;
        subCategoryImageHolder.setLayoutParams(layoutParams);
        subCategoryImageHolder.requestLayout();
        subCategoryImageHolder.setVisibility(View.VISIBLE);
    }

    @Override
	protected int getActivityTitleRes() { return 0; }

	@Override
	protected int getActivityIconRes() {
		return 0;
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	@Override
	protected boolean shouldActivityHandleTitle() {
		// Only this fragment hands title handling to the activity; its title resource and text
		// stay unset.
		return true;
	}

	@Override
	protected boolean shouldTitleCenter() {
		return false;
	}

	/**
	 * Implemented by the parent fragment to receive the tapped wine and the adapter's menu name.
	 */
	public interface OnWineClickedListerner {
		void onWineClicked(WinesModel winesModel, String menuName);
	}

    
}
