/*
 * Shows a flat list of strings in a list view, one text row per string, and reuses each row's
 * TextView through a holder stored in the view's tag.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.List;

public class SubcategoryMenuComplexAdapter extends BaseAdapter {
    private Context context;
    private List<String> mlistComplexMenus;

    public SubcategoryMenuComplexAdapter(Context applicationContext, List<String> listComplexMenus) {
            this.context = applicationContext;
            this.mlistComplexMenus = listComplexMenus;
        }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return mlistComplexMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mlistComplexMenus.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply row positions.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ComplexMenuHolder complexMenuHolder;

        if (convertView == null) {
            // The row is inflated with no parent, so layout parameters on the XML root are ignored
            // and the list view supplies its defaults.
            convertView = layoutInflater.inflate(R.layout.fragment_subcategory_menucomplex, null);
            complexMenuHolder = new ComplexMenuHolder();
            complexMenuHolder.subCategoryMenuComplex = (TextView) convertView.findViewById(R.id.sub_category_menucomplex);
            convertView.setTag(complexMenuHolder);
        } else {
            complexMenuHolder = (ComplexMenuHolder) convertView.getTag();
        }

        String menuComplex = mlistComplexMenus.get(i);
        complexMenuHolder.subCategoryMenuComplex.setText(menuComplex);

        return convertView;
    }

    private class ComplexMenuHolder {
        private TextView subCategoryMenuComplex;
    }
}
