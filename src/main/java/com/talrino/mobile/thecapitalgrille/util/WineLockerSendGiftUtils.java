/*
 * Shows locker names as clickable rows in a parent ViewGroup and reports the tapped locker's model
 * through ViewSendGiftHolder. The constructor only stores the list, so createViewSendGift must be
 * called to draw the rows. Both data setters clear the parent and redraw. setListener must be
 * called before any row is tapped, because the click handler calls the listener directly.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;

import java.util.ArrayList;
import java.util.List;

public class WineLockerSendGiftUtils {
    private Context mContext;
    private ViewGroup mParentView;
    private ViewSendGiftHolder mListener;

    private List<WineLockerListModel> mListWineLocker;

    /**
     * Replaces the list with a new one that holds only this locker, so only that row is drawn.
     */
    public void setDataListWineLocker(WineLockerListModel model) {
        mListWineLocker = new ArrayList<>();
        mParentView.removeAllViews();
        mListWineLocker.add(model);
        createViewSendGift();
    }

    /**
     * The given list is kept by reference, so getWineLockerListModel returns that same list.
     */
    public void setDataListWineLockers(List<WineLockerListModel> listWineLocker) {
        mParentView.removeAllViews();
        mListWineLocker = listWineLocker;
        createViewSendGift();
    }


    public WineLockerSendGiftUtils(Context mContext, ViewGroup mParentView, List<WineLockerListModel> listWineLockerModel) {
        this.mContext = mContext;
        this.mParentView = mParentView;
        this.mListWineLocker = listWineLockerModel;
    }

    public List<WineLockerListModel> getWineLockerListModel() {
        return mListWineLocker;
    }


    /**
     * Adds rows without clearing the parent, so calling this directly twice shows every locker
     * twice. A null list adds nothing.
     */
    public void createViewSendGift() {

        if (mListWineLocker != null) {
            // The loop variable is final so each click listener reports its own locker.
            for (final WineLockerListModel wineLockerListModel : mListWineLocker) {
                LayoutInflater inflaterMain = LayoutInflater.from(mContext);
                View view = inflaterMain.inflate(R.layout.list_wine_gift, mParentView, false);

                ListViewSendGiftHolder holderView = new ListViewSendGiftHolder();
                holderView.textWine = (TextView) view.findViewById(R.id.list_wine_gift);
                holderView.textWine.setText(wineLockerListModel.getName());

                holderView.textWine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemWineSendGiftClick(wineLockerListModel);
                    }
                });
                mParentView.addView(view);
            }
        }
    }

    public void setListener(ViewSendGiftHolder Listener) {
        mListener = Listener;
    }


    private class ListViewSendGiftHolder {
        protected TextView textWine;
    }

    public interface ViewSendGiftHolder {
        void onItemWineSendGiftClick(WineLockerListModel lockerModel);

    }

}
