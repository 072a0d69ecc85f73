/*
 * Builds and shows a plain Dialog that lists a wine locker owner's lockers, leaves out the one
 * whose ID matches a given string, and lets the user pick one. Although the class extends
 * DialogFragment, it manages its own Dialog. setDataChooseWineLockerDialog stores the inputs and
 * builds the dialog, and show() displays it only if that call came first. Tapping a row records
 * the locker ID and highlights it through the adapter. Done writes the ID to a preference and
 * hands control back to the target fragment through onActivityResult.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ChooseWineLockersAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.List;

public class ChooseWineLockersDialog extends DialogFragment {

    private Dialog dialog;
    protected Context mContext;
    private ChooseWineLockersAdapter mAdapter;
    private WineLockerListModel lockerSelected;
    private WineLockerModel mLockerOwner;
    private RestaurantDetail mRestaurantDetail;
    /**
     * Stays 0 until a row is tapped, so pressing Done without a selection stores "0".
     */
    private int lockerIDSelected;
    private String lockerIdPublic;
    private boolean isLockerAvailable =false;




    /**
     * Must be called before show(). The Context should be an Activity, because the Done handler
     * casts it to one.
     */
    public void setDataChooseWineLockerDialog(Context mContext,
                                              WineLockerModel _mLockerOwner,
                                              RestaurantDetail _mRestaurantDetail,
                                              String lockerId) {
        this.mContext = mContext;
        mLockerOwner = _mLockerOwner;
        mRestaurantDetail = _mRestaurantDetail;
        lockerIdPublic = lockerId;
        createChooseWineLockers();
    }

    private void createChooseWineLockers(){
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_wine_locker);
        // Touches outside the dialog do not close it. The back key still can, because
        // setCancelable is not called on this Dialog.
        dialog.setCanceledOnTouchOutside(false);
        TextView doneBtn = (TextView) dialog.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the ID as a string, then calls the target fragment's onActivityResult with
                // RESULT_OK and the hosting activity's intent. This needs a target fragment to
                // have been set.
                PreferenceManager.CHOOSE_WINE_LOCKER.setStringValue(mContext, String.valueOf(lockerIDSelected));
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, ((Activity)mContext).getIntent());
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) dialog.findViewById(R.id.choose_wine_lockers_list);
        mAdapter = new ChooseWineLockersAdapter(mContext, mRestaurantDetail);
        List<WineLockerListModel> items = new ArrayList<WineLockerListModel>();
        // Leave out the locker matching lockerIdPublic
        if (mLockerOwner != null && !mLockerOwner.getLockers().isEmpty()) {
            for ( int i =0; i< mLockerOwner.getLockers().size(); i++) {
                // Compares IDs as strings, ignoring case. For example, lockers 12 and 15 with
                // lockerId "15" list only 12, and a null lockerId keeps every locker because
                // equalsIgnoreCase(null) is false.
                String lockerIdValidation = String.valueOf(mLockerOwner.getLockers().get(i).getLockerID());
                if (!lockerIdValidation.equalsIgnoreCase(lockerIdPublic)){
                    items.add(mLockerOwner.getLockers().get(i));
                    isLockerAvailable = false;
                }
            }
        }
        mAdapter.appendData(items, false);
        listView.setDividerHeight(1);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                 // Reads the tapped model from the adapter by position, marks its ID as selected
                 // in the adapter, and refreshes the list so the highlight moves to this row.
                 lockerSelected = (WineLockerListModel) mAdapter.getItem(position);
                 lockerIDSelected = lockerSelected.getLockerID();
                 mAdapter.setIsSelected(lockerSelected.getLockerID());
                 mAdapter.notifyDataSetChanged();
                 isLockerAvailable = true;
            }
        });
    }

    /**
     * Returns true once any row has been tapped, so callers can tell a real pick from the default
     * ID.
     */
    public boolean isAvailableLocker(){
        return isLockerAvailable;
    }

    /**
     * Does nothing if setDataChooseWineLockerDialog was never called, because the dialog is built
     * only there.
     */
    public void show(){
        if (dialog != null) {
            dialog.show();
        }
    }
}
