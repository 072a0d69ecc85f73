/*
 * Renders a list of messages as rows that show a reformatted creation time, the title and the
 * body. The colors and tap behavior of every row come from one adapter-wide flag set through
 * setNewMessagesSection, not from each message. When that flag is set, tapping a row first sends a
 * mark-as-read request through MessageService behind a blocking progress dialog, and the detail
 * popup opens only if the request succeeds. Otherwise the popup opens at once. The popup's two
 * buttons report back through OnMessageItemDialogClickedListener, passing whether the message came
 * through the mark-as-read path, and then close the popup.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.MessageService;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MessagesProfileFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.MessageModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MessageProfileAdapter extends BaseAdapter {
    private Context context;
    /**
     * Applies to every row at once. It defaults to false, so rows use the read style until
     * setNewMessagesSection(true) is called.
     */
    private boolean isNewMessages;
    private List<MessageModel> messageProfileAdapterList;
    private LayoutInflater mInflater;
    // Message item dialog
    private OnMessageItemDialogClickedListener onMessageItemDialogClickedListener;
    // Progress dialog
    private ProgressDialog pdialog;

    /**
     * The fragment is stored in a field of the listener interface type, so it must implement
     * OnMessageItemDialogClickedListener for this to compile. The progress dialog is built once
     * here and reused for every mark-as-read request.
     */
    public MessageProfileAdapter(Context context, List<MessageModel> messageProfileAdapterList,
                                 MessagesProfileFragment onMessageItemDialogClickedListener) {
        this.context = context;
        this.messageProfileAdapterList = messageProfileAdapterList;
        pdialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while a request is pending. Only the
        // service callbacks or the exception path below close it.
        pdialog.setCancelable(false);
        pdialog.setMessage(context.getString(R.string.common_progress_message));
        this.onMessageItemDialogClickedListener = onMessageItemDialogClickedListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messageProfileAdapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageProfileAdapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageProfileHolder messageProfileHolder;
        // Holder pattern: the child lookups run only when a row is first inflated and are cached
        // in the view's tag. A recycled row keeps whatever an earlier item set on these views
        // unless the code below overwrites it.
        if (convertView == null) {
            messageProfileHolder = new MessageProfileHolder();
            convertView = mInflater.inflate(R.layout.item_message, null);

            messageProfileHolder.messageItemLayout =
                    (LinearLayout) convertView.findViewById(R.id.message_item_layout);
            messageProfileHolder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
            messageProfileHolder.numberOfGuest = (TextView) convertView.findViewById(R.id.total_guest);
            messageProfileHolder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);
            messageProfileHolder.messageDetails = (TextView) convertView.findViewById(R.id.message_detail);
            messageProfileHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_icon);

            convertView.setTag(messageProfileHolder);
        } else {
            messageProfileHolder = (MessageProfileHolder) convertView.getTag();
        }

        final MessageModel messageData = (MessageModel) this.getItem(position);
        try {
            // The trailing Z is a quoted literal, so the zone is not read from the string. Setting
            // GMT on the parser makes the timestamp be read as UTC.
            SimpleDateFormatterUS dateFormat =
                    new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss'Z'");
            final TimeZone gmtTime = TimeZone.getTimeZone("GMT");
            dateFormat.setTimeZone(gmtTime);
            final Date date = dateFormat.parse(messageData.getCreateDate());
            // No zone is set on this formatter, so the output is in whatever zone it defaults to.
            // The pattern yields weekday, month name, day, year and a 12-hour time with its AM/PM
            // marker, and the result is then upper-cased.
            final SimpleDateFormatterUS targetFormat =
                    new SimpleDateFormatterUS("EEEE, MMMM d, yyyy, h:mma");
            final String description = targetFormat.format(date);
            final String formatedDate = description;
            messageProfileHolder.messageTime.setText(formatedDate.toUpperCase());
        } catch (Exception ex) {
            // Any failure, including a null or malformed create date, falls back to this text, so
            // one bad item does not stop the row from rendering.
            messageProfileHolder.messageTime.setText("Invalid Date Format");
            Log.e("ERROR", "an exception was thrown", ex);
        }

        // A null title shows "Untitled", the same fallback the detail popup uses.
        if (messageData.getTitle() != null) {
            messageProfileHolder.messageTitle.setText(messageData.getTitle());
        } else {
            messageProfileHolder.messageTitle.setText("Untitled");
        }

        messageProfileHolder.messageDetails.setText(messageData.getMessage());

        if (isNewMessages) {
            messageProfileHolder.messageItemLayout.setBackgroundColor(
                    context.getResources().getColor(R.color.tcg_brown_background));
        } else {
            messageProfileHolder.messageItemLayout.setBackgroundColor(
                    context.getResources().getColor(R.color.tcg_brown_soft));
        }
        // Unread rows are dark, so their words are light; read rows keep dark words.
        final int textColor = context.getResources().getColor(isNewMessages ? R.color.white : R.color.black);
        messageProfileHolder.messageTime.setTextColor(textColor);
        messageProfileHolder.messageTitle.setTextColor(textColor);
        messageProfileHolder.messageDetails.setTextColor(textColor);

        // The match ignores case, so "personal" and "PERSONAL" also hide the arrow.
        if (PERSONAL.equalsIgnoreCase(messageData.getMessageType())) {
            messageProfileHolder.arrowIcon.setVisibility(View.GONE);
        }

        // The listener is attached on every bind, so it captures the current item even on a
        // recycled row. The flag is read when the tap happens, not when the row was bound.
        messageProfileHolder.messageItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNewMessages) {
                    markMessageAsRead(messageData);
                } else {
                    showMessageDetailsDialog(messageData, false);
                }
            }
        });

        return convertView;
    }

    /**
     * This does not call notifyDataSetChanged, so rows already on screen keep their old style
     * until the list redraws them.
     */
    public void setNewMessagesSection(boolean isNewMessages) {
        this.isNewMessages = isNewMessages;
    }

    /**
     * isUnread is true only when called from a successful mark-as-read. It is passed through
     * unchanged to both listener callbacks. The dialog is not cancelable, so only its two buttons
     * close it.
     */
    private void showMessageDetailsDialog(final MessageModel messageData, final boolean isUnread) {
        final CommonPopupDialog messageDetailsDialog = new CommonPopupDialog(context);
        String title = "Untitled";
        if (messageData.getTitle() != null) {
            title = messageData.getTitle();
        }
        messageDetailsDialog.createDialog(title, messageData.getMessage(), "VIEW YOUR LOCKER",
                "CANCEL", true);
        messageDetailsDialog.getDialog().setCancelable(false);
        messageDetailsDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified before the popup is dismissed.
                onMessageItemDialogClickedListener.onMessageItemDialogCancelClicked(isUnread);
                messageDetailsDialog.dismiss();
            }
        });
        messageDetailsDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button, labelled "VIEW YOUR LOCKER", hands the message to the
                // listener to navigate.
                onMessageItemDialogClickedListener.onMessageItemDialogNavigateClicked(messageData, isUnread);
                messageDetailsDialog.dismiss();
            }
        });

        if (!messageDetailsDialog.isShowing()) {
            messageDetailsDialog.show();
        }
    }

    private class MessageProfileHolder {
        LinearLayout messageItemLayout;
        TextView messageTime;
        TextView numberOfGuest;
        TextView messageTitle;
        TextView messageDetails;
        ImageView arrowIcon;
    }

    private void markMessageAsRead(final MessageModel messageData) {
        // Shown before the request. Each of the three outcomes handled below (failure, success,
        // BaseException) dismisses it.
        pdialog.show();
        // The signed-in user's single-sign-on data is kept as JSON in preferences and is converted
        // back to a model for each request.
        final SingleSignOnModel singleSignOnModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(context), SingleSignOnModel.class);
        try {
            MessageService.getInstance().markAsReadMessage(context, messageData.getMessageID(),
                    singleSignOnModel, new ServiceCallBack.ServiceListener() {

                        @Override
                        public void onFailure(String arg0) {
                            // On failure the progress dialog closes and no popup is shown.
                            pdialog.dismiss();
                        }

                        @Override
                        public void onSuccess(Object arg0) {
                            pdialog.dismiss();
                            showMessageDetailsDialog(messageData, true);
                        }
                    });
        } catch (BaseException e) {
            // A BaseException thrown while starting the request skips both callbacks, so the
            // dialog has to be dismissed here as well.
            Log.e("ERROR", "a base exception was thrown", e);
            pdialog.dismiss();
        }
    }

    // Communication from message profile adapter
    public interface OnMessageItemDialogClickedListener {
        /**
         * Called from the popup's positive button. isNew is true when the row was opened through
         * the mark-as-read path.
         */
        void onMessageItemDialogNavigateClicked(MessageModel messageData, boolean isNew);

        /**
         * Called from the popup's CANCEL button, with the same isNew value that was passed to the
         * popup.
         */
        void onMessageItemDialogCancelClicked(boolean isNew);
    }

    private static final String PERSONAL = "Personal";
}
