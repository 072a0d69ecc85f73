/*
 * Dialog that lists wine lockers so the user can pick one and confirm with a Done button. The
 * caller stores the list, the preselected locker id and the restaurant detail with setData. It
 * sets a listener with setListenerLockerSelected or through a target fragment. onCreateView then
 * resolves the listener, and setArgumentData builds a WineLockerListAdapter from the arguments.
 * Tapping a row records that model and marks its id as selected; Done passes the recorded model to
 * the listener and dismisses.
 */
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

import java.util.ArrayList;
import java.util.List;

public class DialogMyLocker extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        WineLockerListAdapter.ItemClickListener {
    /**
     * These keys are shared by setData, which writes the arguments, and setArgumentData, which
     * reads them.
     */
    private static final String ARG_LOCKER_LIST = "lockerList";
    private static final String ARG_LOCKER_ID = "lockerID";
    private static final String ARG_RESTAURANT_DETAIL = "restaurantDetail";

    private RestaurantDetail mRestaurantDetail;

    private List<WineLockerListModel> wineLockerList;
    /**
     * Row last tapped in this instance. It stays null until onItemClick runs and is not kept in
     * the arguments, so it is lost when the fragment is recreated.
     */
    private WineLockerListModel wineLockerListModel;
    private WineLockerListAdapter mAdapter;
    /**
     * 0 means no locker is preselected.
     */
    private int mLockerID = 0;

    private NestedListView mLockerDetailList;
    private TextView mDoneButton;
    /**
     * Set by setListenerLockerSelected or, if still null when the view is created, taken from the
     * target fragment.
     */
    private WineLockerListener mWineLockerListener;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the data
     * travels in the arguments instead.
     */
    public DialogMyLocker(){
    }

    public static DialogMyLocker newInstance() {
        return new DialogMyLocker();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.done_choose_locker_button){
            // Done reports only a row tapped in this dialog; with nothing tapped, or no listener,
            // it just dismisses, even when a locker was preselected.
            if(mWineLockerListener != null && wineLockerListModel != null){
                mWineLockerListener.onLockerSelected(wineLockerListModel);
            }
            this.dismiss();
        }
    }

    /**
     * Must be called before the dialog is shown. The data is kept in the arguments, which
     * setArgumentData reads in onCreateView, so it survives when the fragment is recreated.
     */
    public void setData(List<WineLockerListModel> wineLockerList, int lockerID, RestaurantDetail restaurantDetail) {
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List interface is not one.
        args.putSerializable(ARG_LOCKER_LIST, new ArrayList<>(wineLockerList));
        args.putInt(ARG_LOCKER_ID, lockerID);
        args.putSerializable(ARG_RESTAURANT_DETAIL, restaurantDetail);
        setArguments(args);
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
        // After a recreation the listener is the target fragment the caller set.
        if (mWineLockerListener == null && getTargetFragment() instanceof WineLockerListener) {
            mWineLockerListener = (WineLockerListener) getTargetFragment();
        }
        // Must come after mLockerDetailList is found, because setArgumentData attaches the adapter
        // to it.
        setArgumentData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDoneButton.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void setArgumentData() {
        // getArguments must be non-null, so setData has to be called before the dialog is shown.
        // The cast is unchecked because a Bundle returns a plain Serializable.
        wineLockerList = (List<WineLockerListModel>) getArguments().getSerializable(ARG_LOCKER_LIST);
        mLockerID = getArguments().getInt(ARG_LOCKER_ID);
        mRestaurantDetail = (RestaurantDetail) getArguments().getSerializable(ARG_RESTAURANT_DETAIL);
        mAdapter = new WineLockerListAdapter(getActivity(), mRestaurantDetail);
        mAdapter.appendData(wineLockerList, true);
        // The preselected locker is highlighted only when its id is non-zero.
        if (mLockerID != 0){
            mAdapter.setSelectedLocker(mLockerID);
        }

        mAdapter.setItemClickListener(this);
        mLockerDetailList.setAdapter(mAdapter);
        mLockerDetailList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes wineLockerList directly, which holds only while the adapter shows that
        // same list in the same order.
        int selectedLockerId = wineLockerList.get(position).getLockerID();
        wineLockerListModel = wineLockerList.get(position);
        mAdapter.setSelectedLocker(selectedLockerId);
        // Refreshes the rows so the selection change becomes visible.
        mAdapter.notifyDataSetChanged();
    }

    public interface WineLockerListener{
        /**
         * Called once per Done press, with the row tapped last.
         */
        void onLockerSelected(WineLockerListModel wineLockerListModel);
    }

    public void setListenerLockerSelected(WineLockerListener listener){
        this.mWineLockerListener = listener;
    }
}
