/*
 * Shows a title-less Dialog that holds a titled list of strings and reports which row was tapped.
 * Both constructors fill dataList and then build the dialog right away, so it exists as soon as
 * the object does. The caller then sets a listener and calls showPickerDialog. Tapping a row
 * passes its index to the listener and closes the dialog. The restaurant constructor copies names
 * in list order, so the reported index also points into the caller's restaurant list.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.model.Restaurant;

import java.util.List;

public class PickerUtil {
    private Context context;
    private Dialog dialog;
    private String[] dataList;
    private String mTitle;
    private ListView list;
    private PickerDialogAdapter adapter;
    private OnItemSelectedListener selectListener;

    //Constructor to initialize the PickerUtil for an array of strings
    public PickerUtil(String[] dataList, Context context, String title) {
        this.mTitle=title;
        this.context = context;
        this.dataList = dataList;
        createPickerDialog();
    }

    //Constructor to initialize the PickerUtil for an arraylist of Restaurants
    public PickerUtil(List<Restaurant> dataList, Context context, String title) {
        this.mTitle=title;
        this.context = context;
        // The array has one slot per restaurant, and slot i holds the name of restaurant i.
        this.dataList = new String[dataList.size()];
        for (int index = 0; index < dataList.size(); index++) {
            this.dataList[index] = dataList.get(index).getName();
        }
        createPickerDialog();
    }

    //This function will create the dialog along with list view and adapters
    private void createPickerDialog() {
        dialog = new Dialog(context);
        // The window title bar is removed before setContentView, as Android requires; the visible
        // title is the TextView from the layout instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker_dialog_layout);
        TextView title = dialog.findViewById(R.id.picker_dialog_title);
        title.setText(mTitle);
        adapter = new PickerDialogAdapter(context,dataList);
        list = dialog.findViewById(R.id.picker_dialog_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The listener field is read at click time, so a listener set after construction
                // still receives taps; with none set, the tap only closes the dialog.
                if (selectListener != null) {
                    selectListener.onItemSelected(adapterView, index, id);
                }
                dialog.dismiss();
            }
        });
    }

    //This function will set the OnItemSelectedListener for the listView
    public void setOnItemSelectedListener(OnItemSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    //This function will display the dialog
    public void showPickerDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void setTitle(String title) {
        // Changes the dialog window title, not the picker_dialog_title text that was set at
        // creation.
        dialog.setTitle(title);
    }

    //Adapter for the listView
    private class PickerDialogAdapter extends BaseAdapter {
        private String[] data;
        private LayoutInflater inflater = null;

        public PickerDialogAdapter(Context context, String[] data) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
        }

        @Override
        public int getCount() {
            // An empty array gives an empty list with nothing to tap.
            return data.length;
        }

        @Override
        public Object getItem(int index) {
            return data[index];
        }

        @Override
        public long getItemId(int index) {
            // Every row reports id 0, so listeners should rely on the index.
            return 0;
        }

        @Override
        public View getView(int index, View listItem, ViewGroup parent) {
            View view = listItem;
            PickerHolder holder ;
            // A new row view and holder are made only when there is no recycled view; a recycled
            // row reuses the holder stored in its tag and just gets new text.
            if (listItem == null) {
                holder = new PickerHolder();
                view = inflater.inflate(R.layout.picker_dialog_item, parent, false);
                holder.text = view.findViewById(R.id.picker_dialog_item);
                view.setTag(holder);
            } else {
                holder = (PickerHolder) view.getTag();
            }
            holder.text.setText(data[index]);
            return view;
        }

        //Holder class to hold view inside the adapter
        class PickerHolder {
            private TextView text;
        }
    }

    //Interface to listen items selection
    public interface OnItemSelectedListener {

        void onItemSelected(AdapterView<?> adapterView,
                            int index, long id);
    }
}
