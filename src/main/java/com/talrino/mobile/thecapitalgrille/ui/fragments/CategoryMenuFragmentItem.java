/*
 * Shows one menu category as a list of its subcategories and reports row taps to its parent
 * fragment. The arguments are read and the adapter is built in onCreate, the list view is found in
 * onViewCreated, and the adapter is attached in onActivityCreated, so these steps rely on that
 * lifecycle order. The parent set through setParentFragment is cast to
 * SubcategoryMenuItemClickedListener. The adapter reports hero-image load failures back through
 * onHeroImageError, which resizes the image holder.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CategoryMenuAdapter;
import com.dorvavio.droid.talrino.ui.model.Category;
import com.dorvavio.droid.talrino.ui.model.CategoryDetails;
import com.dorvavio.droid.talrino.ui.model.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryMenuFragmentItem extends CustomFragment implements AdapterView.OnItemClickListener, CategoryMenuAdapter.OnHeroImageErrorListener
{
    public static final String EXTRA_CATEGORY_ITEM = "categoryitem";

    private ListView mCustomListView;
    private CategoryMenuAdapter mAdapter;
    private Fragment mainCategoryMenuFragment;
    private CategoryDetails category;
    private List<SubCategory> subCategories;
    private String mCategoryTitle;
    private Category categoryModel;
    private SubcategoryMenuItemClickedListener subcategoryMenuItemClickedListener;
    private View mImageHolder;
    private int mMinHeight = 0;

    /**
     * Must be called before the view is created, since onViewCreated casts this fragment to the
     * click listener; a fragment that does not implement the listener makes that cast throw.
     */
    public void setParentFragment(Fragment fragment) {
        mainCategoryMenuFragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read first, because the adapter is built from the filtered
        // subCategories and categoryModel and sized with mMinHeight.
        handleArguments();
        this.mAdapter = new CategoryMenuAdapter(getChildFragmentManager(), getActivity(), subCategories, categoryModel);
        mAdapter.setImageHolderHeight(mMinHeight);
        mAdapter.setOnHeroImageErrorListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	setHasOptionsMenu(false);
        return inflater.inflate(R.layout.fragment_category_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When no parent was set, this is null and onItemClick does nothing.
        subcategoryMenuItemClickedListener = (SubcategoryMenuItemClickedListener) mainCategoryMenuFragment;
        mCustomListView = view.findViewById(R.id.list_categories);
        mImageHolder = view.findViewById(R.id.category_holder_image);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCustomListView.setAdapter(mAdapter);
        mCustomListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the tapped row's index in the adapter; it is passed along with the whole
        // CategoryDetails and the category title.
        if (subcategoryMenuItemClickedListener != null)
            subcategoryMenuItemClickedListener.onSubcategoryMenuItemClicked(category, position, mCategoryTitle);
    }

    private void handleArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        category = (CategoryDetails) args.getSerializable(EXTRA_CATEGORY_ITEM);
        this.mCategoryTitle = args.getString(CategoryMenuFragment.EXTRA_TITLE_CATEGORY);
        this.categoryModel = (Category)args.getSerializable(CategoryMenuFragment.EXTRA_CATEGORY);
        // Falls back to 100 when no tab height was passed.
        this.mMinHeight = args.getInt(CategoryMenuFragment.EXTRA_TAB_HEIGHT, 100);

        if (category == null) {
            return;
        }
        // Keeps only subcategories that have menu items or a non-null, non-empty menu categories
        // list, so empty ones get no row; without details, subCategories stays null.
        subCategories = new ArrayList<>();
        for(int i = 0; i < category.getSubCategories().size(); i++)
        {
            SubCategory subCategory = category.getSubCategories().get(i);
            if(!subCategory.getMenu().isEmpty() || (subCategory.getMenucategories() != null && !subCategory.getMenucategories().isEmpty()))
                subCategories.add(subCategory);
        }
    }

    @Override
    public void onHeroImageError() {
        // The holder's parent must be a LinearLayout for this cast; the holder is given the tab
        // height and made visible.
        LinearLayout.LayoutParams flparams = (LinearLayout.LayoutParams) mImageHolder.getLayoutParams();
        flparams.height = mMinHeight;
        mImageHolder.setLayoutParams(flparams);
        mImageHolder.requestLayout();
        mImageHolder.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected boolean shouldActivityHandleTitle() {
        return true;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    public interface SubcategoryMenuItemClickedListener {
        void onSubcategoryMenuItemClicked(CategoryDetails category, int subcategorySelected, String menuName);
    }
}
