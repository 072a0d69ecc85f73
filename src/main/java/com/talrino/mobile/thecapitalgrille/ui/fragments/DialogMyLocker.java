package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.List;

/**
 * Dialog for choosing a wine locker. The choice is passed to WineLockerListener only when Done is
 * pressed.
 */
public class DialogMyLocker extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        WineLockerListAdapter.ItemClickListener {
    private RestaurantDetail mRestaurantDetail;

    private List<WineLockerListModel> wineLockerList;
    private WineLockerListModel wineLockerListModel;
    private WineLockerListAdapter mAdapter;
    /**
     * A value of 0 means no locker is preselected.
     */
    private int mLockerID = 0;

    private NestedListView mLockerDetailList;
    private TextView mDoneButton;
    private WineLockerListener mWineLockerListener;

    public DialogMyLocker(){
    }

    public static DialogMyLocker newInstance() {
        return new DialogMyLocker();
    }

    @Override
    public void onClick(View v) {
        // Done dismisses the dialog whether or not a locker was picked. The listener is called
        // only if the user tapped a row.
        if(v.getId() == R.id.done_choose_locker_button){
            if(mWineLockerListener != null && wineLockerListModel != null){
                mWineLockerListener.onLockerSelected(wineLockerListModel);
            }
            this.dismiss();
        }
    }

    /**
     * Must be called before the view is created, because setArgumentData reads these fields in
     * onCreateView. The data is held only in fields, so it is lost if the fragment is recreated.
     */
    public void setData(List<WineLockerListModel> wineLockerList, int lockerID, RestaurantDetail restaurantDetail) {
        this.wineLockerList = wineLockerList;
        this.mLockerID = lockerID;
        this.mRestaurantDetail = restaurantDetail;
    }

    @Override
    public void onClickItem() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_my_locker, container, false);
        mLockerDetailList = view.findViewById(R.id.list_locker_details);
        mDoneButton = view.findViewById(R.id.done_choose_locker_button);
        setArgumentData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDoneButton.setOnClickListener(this);
    }

    private void setArgumentData() {
        mAdapter = new WineLockerListAdapter(getActivity(), mRestaurantDetail);
        mAdapter.appendData(wineLockerList, true);
        if (mLockerID != 0){
            mAdapter.setSelectedLocker(mLockerID);
        }

        mAdapter.setItemClickListener(this);
        mLockerDetailList.setAdapter(mAdapter);
        mLockerDetailList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes wineLockerList directly, so the adapter must list the same items in
        // the same order.
        int selectedLockerId = wineLockerList.get(position).getLockerID();
        wineLockerListModel = wineLockerList.get(position);
        mAdapter.setSelectedLocker(selectedLockerId);
        mAdapter.notifyDataSetChanged();
    }

    public interface WineLockerListener{
        void onLockerSelected(WineLockerListModel wineLockerListModel);
    }

    public void setListenerLockerSelected(WineLockerListener listener){
        this.mWineLockerListener = listener;
    }
}
