package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.MessageService;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.MessageProfileAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ReservationProfileSeparatedListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.MessageListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.MessageModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagesProfileFragment extends Fragment implements MessageProfileAdapter.OnMessageItemDialogClickedListener {

    private ListView messageList;
    private TextView emptyListText;
    private MessageListModel messageProfileModels;
    private boolean isActivityExist;
    private ReservationProfileSeparatedListAdapter mSeparatedListAdapter;
    private OnUnreadMessageListener onUnreadMessageListener;
    private ProgressBar progressDialogView;
    private ProgressDialog pdialog;

    public interface OnUnreadMessageListener {
        /**
         * @param numberUnread number of unread (received) messages
         */
        void onUnreadMessageReceived(int numberUnread);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        // Marks the fragment as live for the service callbacks; onDestroy sets it back to false.
        isActivityExist = true;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageList = view.findViewById(R.id.message_list);
        emptyListText = view.findViewById(R.id.empty_list_text);
        progressDialogView = view.findViewById(R.id.progress_reservation_item);
        // The dialog is created here because it needs the activity context, and getMessage may
        // show it.
        pdialog = new ProgressDialog(getActivity());
        pdialog.setCancelable(false);
        pdialog.setMessage(getActivity().getString(R.string.common_progress_message));
        // First load with no message to open and no blocking dialog.
        getMessage(null,false);
    }

    public void setOnUnreadMessageListener(ProfileFragment listener) {
        this.onUnreadMessageListener = listener;
    }

    private void showProgressBar(boolean show) {
        if (show) {
            progressDialogView.setVisibility(View.VISIBLE);
        } else {
            progressDialogView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the messages of the signed-in user; when updating, opens the Wine Locker page
     * for the given message afterwards.
     */
    private void getMessage(MessageModel messageModel,boolean isUpdateList) {
        // The modal dialog is shown only for refreshes; the first load uses only the inline
        // progress bar.
        if(isUpdateList){
            pdialog.show();
        }
        showProgressBar(true);
        // Without stored single sign-on data, no request is made and the empty state is shown with
        // an unread count of 0.
        SingleSignOnModel singleSignOnModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(getActivity()),
                SingleSignOnModel.class);
        if(singleSignOnModel == null){
            showProgressBar(false);
            showEmptyListLayout();
            return;
        }
        try {
            MessageService.getInstance().getMessage(getActivity(),singleSignOnModel, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    // isActivityExist is cleared in onDestroy; a response that arrives after that
                    // point is ignored so views and the dialog are not touched.
                    if (isActivityExist) {
                        showProgressBar(false);
                        // Parses the response, then splits and shows it; the result is kept in the
                        // field that setData and setTalrinoAnalyticsData read.
                        messageProfileModels = CommonUtils.convertResponseStringToJsonClass(getActivity(),
                                response.toString(), MessageListModel.class);
                        filterMessages(messageProfileModels);
                        // The blocking dialog is shown only for refreshes started from a message
                        // dialog; only then is the Wine Locker page opened, after the list is
                        // rebuilt.
                        if(isUpdateList){
                            //dismiss update progress bar
                            pdialog.dismiss();
                            if (messageModel != null) {
                                goToWineLockerPage(messageModel);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (isActivityExist) {
                        if (isUpdateList) {
                            pdialog.dismiss();
                        }
                        showProgressBar(false);
                        showEmptyListLayout();
                    }
                }
            });
        } catch (BaseException ex) {
            // Same cleanup as onFailure: the dialog is dismissed only if it was shown, then the
            // empty state is displayed.
            if (isActivityExist) {
                Log.e("ERROR", "a base exception was thrown", ex);
                if (isUpdateList) {
                    pdialog.dismiss();
                }
                showProgressBar(false);
                showEmptyListLayout();
            }
        }
    }

    private void setData(MessageListModel messageProfileModels,MessageListModel messageProfileModels2) {
        // Checks the field set from the response, not the parameter; filterMessages always gives
        // the parameters non-null lists, so the else branch runs only when the response had no
        // message list.
        if (this.messageProfileModels.getMessages() != null) {
            MessageProfileAdapter mAdapter;
            mSeparatedListAdapter = new ReservationProfileSeparatedListAdapter(getActivity(), R.layout.list_header_profile_tab);
            // A section is added only when its list is non-empty, so an empty group shows no
            // header.
            if (!messageProfileModels.getMessages().isEmpty()) {
                mAdapter = new MessageProfileAdapter(getActivity(), messageProfileModels.getMessages(), this);
                mSeparatedListAdapter.addSection(getResources().getString(R.string.new_message), mAdapter);
                mAdapter.setNewMessagesSection(true);
            }

            if (!messageProfileModels2.getMessages().isEmpty()) {
                mAdapter = new MessageProfileAdapter(getActivity(), messageProfileModels2.getMessages(), this);
                mSeparatedListAdapter.addSection(getResources().getString(R.string.all_message), mAdapter);
                mAdapter.setNewMessagesSection(false);
            }

            // Reports how many messages are in the new-messages section, which can be zero.
            if (onUnreadMessageListener != null) {
                if(messageProfileModels.getMessages() != null){
                    onUnreadMessageListener.onUnreadMessageReceived(messageProfileModels.getMessages().size());
                }
            }

            messageList.setAdapter(mSeparatedListAdapter);
        } else {
            showProgressBar(false);
            showEmptyListLayout();
        }
    }

    private void filterMessages(MessageListModel messageProfileModels){
        List<MessageModel> messageList2 = new  ArrayList<MessageModel>();
        MessageListModel data2 = new MessageListModel();
        List<MessageModel> messageList = new  ArrayList<MessageModel>();
        MessageListModel data = new MessageListModel();
        if(messageProfileModels.getMessages() != null) {
            int i = messageProfileModels.getMessages().size();
            MessageModel modal = null;
            // Walks the list from the last index down to 0, so both output lists hold the messages
            // in reverse of the server order.
            while (--i >= 0) {
                modal = messageProfileModels.getMessages().get(i);
                // Status "Received" is matched ignoring case and marks an unread message; any
                // other status, including null, goes to the all-messages list.
                if("Received".equalsIgnoreCase(modal.getStatus())){
                    messageList.add(messageProfileModels.getMessages().get(i));
                }else{
                    messageList2.add(messageProfileModels.getMessages().get(i));
                }
            }
        }
        data.setMessages(messageList);
        data2.setMessages(messageList2);
        // Stores only the count of "Received" messages, not the total of both lists.
        PreferenceManager.TOTAL_MESSAGES.setIntegerValue(getActivity(),messageList.size());
        setData(data,data2);
    }

    /**
     * Also tells the listener there are 0 unread messages so its badge does not keep an old count.
     */
    private void showEmptyListLayout() {
        if (onUnreadMessageListener != null) {
            onUnreadMessageListener.onUnreadMessageReceived(0);
        }
        messageList.setVisibility(View.GONE);
        emptyListText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        isActivityExist = false;
        super.onDestroy();
    }



    /**
     * With isUpdateList set, the list is reloaded first and the page opens once the reload
     * succeeds; otherwise it opens at once.
     */
    @Override
    public void onMessageItemDialogNavigateClicked(MessageModel messageModel,boolean isUpdateList) {
        if(isUpdateList){
            getMessage(messageModel,true);
        }else{
            goToWineLockerPage(messageModel);
        }

    }

    @Override
    public void onMessageItemDialogCancelClicked(boolean isUpdateList) {
        if(isUpdateList){
            getMessage(null,true);
        }
    }

    /**
     * Opens the Wine Locker page.
     */
    public void goToWineLockerPage(MessageModel messageModel) {
        // The fragment may be detached by the time an asynchronous reload finishes.
        if (getActivity() == null) {
            return;
        }
        // messageModel is not passed on; the page is always opened without extras.
        Intent wineLockerIntent = new Intent(getActivity(), WineLockerActivity.class);
        getActivity().startActivity(wineLockerIntent);
    }

    /**
     * 	Set analytics data
     */
    public void setTalrinoAnalyticsData() {
        final HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("tcg.profileDetails.Messages",
                messageProfileModels != null && messageProfileModels.getMessages() != null  ?  messageProfileModels.getMessages().size() : 0);
        // Analytics are sent only while the fragment is the visible page.
        if (getUserVisibleHint()) {
            TalrinoAnalyticUtils.setActionAnalyticWithParam("View Profile Messages", contextData);
        }
    }

}
