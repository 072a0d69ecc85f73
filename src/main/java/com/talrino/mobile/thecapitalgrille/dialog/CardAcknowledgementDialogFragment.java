/*
 * Shows a non-cancelable acknowledgement dialog with accept and decline buttons, and can also show
 * a saved card's brand logo and trailing digits taken from the fragment arguments. When the text
 * is taller than its scroll area, accept stays disabled until the user scrolls to the bottom.
 * Accept notifies the registered listener and dismisses the dialog. Decline dismisses it and opens
 * a confirmation popup: its OK reports onDeclineButtonClicked and its cancel reports
 * onAbortDeclineClicked. With no listener set, taps only close the dialogs.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;

import java.util.Locale;

public class CardAcknowledgementDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys; the "activitySource" entry is written only by the three-argument factory.
     */
    private static final String SAVED_CARD = "savedCard";
    private static final String CARD_TYPE = "cardType";

    /**
     * One callback for each outcome: accepted, decline confirmed, or decline abandoned in the
     * confirmation popup.
     */
    public interface OnDialogButtonClickListener {
        void onAcceptButtonClicked();

        void onDeclineButtonClicked();

        void onAbortDeclineClicked();
    }

    private ScrollView scrollView;
    private LinearLayout cardDetailsContainer;
    private ImageView cardImageView;
    private CustomSelectableFontTextView cardDetailsTextView;
    private CustomSelectableFontTextView contextTextView;
    private CustomButton declineButtonTextView;
    private CustomButton acceptButtonTextView;
    private OnDialogButtonClickListener onDialogButtonClickListener;
    /**
     * Once the bottom has been reached this stays true, so later layout passes cannot disable
     * accept again.
     */
    private boolean isAlreadyScrolled = false;

    /**
     * The activitySource is compared in showDeclineConfirmationPopUp with
     * String.valueOf(R.string.edit_credit_card), which is the resource id's number as text.
     * Callers must pass that form to get the edit-specific message.
     */
    public static CardAcknowledgementDialogFragment newInstance(String savedCard, String cardType, String activitySource) {
        CardAcknowledgementDialogFragment cardAcknowledgementDialogFragment = new CardAcknowledgementDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SAVED_CARD, savedCard);
        bundle.putString(CARD_TYPE, cardType);
        bundle.putString("activitySource", activitySource);
        cardAcknowledgementDialogFragment.setArguments(bundle);
        return cardAcknowledgementDialogFragment;
    }

    /**
     * activitySource is left unset here, so it reads as null later and the generic decline message
     * is used.
     */
    public static CardAcknowledgementDialogFragment newInstance(String savedCard, String cardType) {
        CardAcknowledgementDialogFragment cardAcknowledgementDialogFragment = new CardAcknowledgementDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SAVED_CARD, savedCard);
        bundle.putString(CARD_TYPE, cardType);
        cardAcknowledgementDialogFragment.setArguments(bundle);
        return cardAcknowledgementDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates against a throwaway LinearLayout without attaching it, so layout parameters
        // resolve before the view becomes the dialog content.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_card_acknowledgement, new LinearLayout(getActivity()), false);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview_content);
        cardDetailsContainer = (LinearLayout) view.findViewById(R.id.card_details_container);
        cardImageView = (ImageView) view.findViewById(R.id.card_acknowledgement_image);
        cardDetailsTextView = (CustomSelectableFontTextView) view.findViewById(R.id.card_acknowledgement_number);
        contextTextView = (CustomSelectableFontTextView) view.findViewById(R.id.card_acknowledgement_content);
        declineButtonTextView = (CustomButton) view.findViewById(R.id.decline_button);
        acceptButtonTextView = (CustomButton) view.findViewById(R.id.accept_button);

        declineButtonTextView.setOnClickListener(this);
        acceptButtonTextView.setOnClickListener(this);

        // Without arguments, savedCard becomes "", which hides the card row.
        String savedCard = (getArguments() != null) ? getArguments().getString(SAVED_CARD) : "";

        if (TextUtils.isEmpty(savedCard)) {
            cardDetailsContainer.setVisibility(View.GONE);
        } else {
            cardDetailsContainer.setVisibility(View.VISIBLE);

            String cardType = getArguments().getString(CARD_TYPE);

            String cardStringType = "";
            // The brand is matched ignoring case against the card resource strings. A type that
            // matches none of the four leaves the image unchanged and the brand label empty.
            if (cardType.toUpperCase(Locale.US).equalsIgnoreCase(getActivity().getString(R.string.cap__visa))) {
                cardImageView.setImageResource(R.drawable.visa);
                cardStringType = "Visa";
            } else if(cardType.toUpperCase(Locale.US).equalsIgnoreCase(getActivity().getString(R.string.cap__mastercard))) {
                cardImageView.setImageResource(R.drawable.master);
                cardStringType = "Mastercard";
            } else if (cardType.toUpperCase(Locale.US).equalsIgnoreCase(getActivity().getString(R.string.cap__amex))) {
                cardImageView.setImageResource(R.drawable.amex);
                cardStringType = "Amex";
            } else if(cardType.toUpperCase(Locale.US).equalsIgnoreCase(getActivity().getString(R.string.cap__discover))){
                cardImageView.setImageResource(R.drawable.ic_discover_card);
                cardStringType = "Discover";
            }
            // Builds the label as the brand, a space, four degree signs, then savedCard; for
            // example, "Visa" and "1234" give "Visa °°°°1234".
            cardDetailsTextView.setText(cardStringType + " \u00b0\u00b0\u00b0\u00b0" + savedCard);
        }
        // Accept starts enabled; the layout listener below turns it off only when the content
        // overflows and has not yet been scrolled to the end.
        enableAddCardButton(true);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The end counts as reached when the child's bottom is no lower than the visible
                // height plus the scroll offset. For example, a bottom of 1200 with height 800 and
                // scrollY 400 gives 1200 <= 1200, which enables accept.
                if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView
                        .getScrollY())) {
                    isAlreadyScrolled = true;
                    enableAddCardButton(true);
                }
            }
        });
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = scrollView.getChildAt(0);
                // A negative difference means the content overflows; for example, a measured
                // height of 800 with a 1200-high child gives -400, which disables accept.
                int diff = (scrollView.getMeasuredHeight() - view.getHeight());
                if (diff < 0 && !isAlreadyScrolled) {
                    enableAddCardButton(false);
                }
            }
        });

        // The window background is transparent so only the layout's own background shows, and
        // neither back nor an outside tap cancels the dialog.
        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * A disabled accept button is also dimmed to half alpha, so the user can see it is locked.
     */
    private void enableAddCardButton(boolean isEnabled) {
        if (isEnabled) {
            acceptButtonTextView.setAlpha(1.0f);
            acceptButtonTextView.setEnabled(true);
        } else {
            acceptButtonTextView.setAlpha(0.5f);
            acceptButtonTextView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener is notified before dismissal; with no listener the tap only closes the
            // dialog.
            case R.id.accept_button:
                if (onDialogButtonClickListener != null)
                    onDialogButtonClickListener.onAcceptButtonClicked();
                dismiss();
                break;
            case R.id.decline_button:
                showDeclineConfirmationPopUp();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Widens the dialog window to full width and wraps its height each time the fragment
        // resumes.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener onDialogButtonClickListener) {
        this.onDialogButtonClickListener = onDialogButtonClickListener;
    }

    /**
     * This dialog closes before the confirmation opens and is not reshown here when the user backs
     * out; onAbortDeclineClicked leaves that to the listener.
     */
    private void showDeclineConfirmationPopUp() {
        dismiss();
        final String confirmationMessage;

        if (String.valueOf(R.string.edit_credit_card).equalsIgnoreCase(getArguments().getString("activitySource"))){

            confirmationMessage = getString(R.string.card_mandate_edit_decline_confirmation_message);
        } else {
            confirmationMessage = getString(R.string.card_mandate_decline_confirmation_message);
        }
        final String confirmationTitle = getString(R.string.card_mandate_decline_confirmation_title);
        final String okButtonText = getString(R.string.card_mandate_decline_confirmation_okLabel);
        final String cancelButtonText = getString(R.string.cancel_text);
        final CommonPopupDialog popupDialog = new CommonPopupDialog(getActivity());
        // The final false is passed through to CommonPopupDialog.createDialog together with the
        // title, message and both button labels.
        popupDialog.createDialog(confirmationTitle, confirmationMessage, okButtonText, cancelButtonText, false);

        popupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the popup and then reports the decline.
                popupDialog.dismiss();
                if (onDialogButtonClickListener != null)
                    onDialogButtonClickListener.onDeclineButtonClicked();
                dismiss();
            }
        });

        popupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogButtonClickListener != null)
                    onDialogButtonClickListener.onAbortDeclineClicked();
                popupDialog.dismiss();
            }
        });

        popupDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment itself non-cancelable as well, matching the settings on the dialog
        // built in onCreateDialog.
        setCancelable(false);
    }
}
