/*
 * Shows a non-cancelable dialog that lists credit cards for acknowledgement and reports the user's
 * choice to a registered listener. The card list travels as a JSON string in the fragment
 * arguments. newInstance serializes it, and onCreateDialog parses it back, passes it through
 * removeDuplicatedCard and binds it to a RecyclerView inside a ScrollView. The accept button
 * starts enabled, is greyed out when the laid-out content is taller than the ScrollView, and is
 * re-enabled for good once the user scrolls to the bottom. Declining dismisses this dialog and
 * opens a confirmation popup whose two buttons map to separate listener callbacks.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CardAcknowledgementAdapter;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CardAcknowledgementMultipleDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Wraps the text and the card list; its height and scroll position decide whether the accept
     * button is enabled.
     */
    private ScrollView scrollView;
    private CardAcknowledgementAdapter cardAcknowledgementAdapter;
    private RecyclerView cardList;

    /**
     * The accept callback comes straight from this dialog, while decline and abort-decline come
     * from the positive and negative buttons of the confirmation popup.
     */
    public interface OnDialogButtonClickListener {
        void onAcceptButtonClicked();

        void onAbortDeclineClicked();

        void onDeclineButtonClicked();
    }

    private CustomSelectableFontTextView contentTextView;
    private CustomButton declineButtonTextView;
    private CustomButton acceptButtonTextView;

    private OnDialogButtonClickListener onDialogButtonClickListener;

    /**
     * Set once the user reaches the bottom and never reset, so later layout passes cannot disable
     * the accept button again.
     */
    private boolean isAlreadyScrolled = false;

    /**
     * Stores the list as a JSON string under the "creditCardSubmitModelList" key, which
     * onCreateDialog reads back, so the two keys must stay identical.
     */
    public static CardAcknowledgementMultipleDialogFragment newInstance(
            List<CreditCardSubmitModel> creditCardSubmitModelList) {
        String creditCardSubmitModelListName = CommonUtils.convertClassToJson(creditCardSubmitModelList);

        CardAcknowledgementMultipleDialogFragment fragment = new CardAcknowledgementMultipleDialogFragment();
        Bundle args = new Bundle();
        args.putString("creditCardSubmitModelList", creditCardSubmitModelListName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passing a throwaway LinearLayout as the parent with attachToRoot false lets the inflater
        // apply the root's layout parameters without attaching the view anywhere.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_card_acknowledgement_multiple, new LinearLayout(getActivity()), false);

        scrollView = (ScrollView) view.findViewById(R.id.scrollview_content);
        cardList = (RecyclerView) view.findViewById(R.id.card_list_adapter);

        contentTextView = (CustomSelectableFontTextView) view.findViewById(R.id.card_acknowledgement_content);
        declineButtonTextView = (CustomButton) view.findViewById(R.id.decline_button);
        acceptButtonTextView = (CustomButton) view.findViewById(R.id.accept_button);

        declineButtonTextView.setOnClickListener(this);
        acceptButtonTextView.setOnClickListener(this);

        // Falls back to an empty string when no arguments were set, which happens when the
        // fragment was not built through newInstance.
        String creditCardSubmitModelListJson = getArguments() != null ? getArguments().getString("creditCardSubmitModelList") : "";
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CreditCardSubmitModel objects instead of untyped maps.
        Type listType = new TypeToken<ArrayList<CreditCardSubmitModel>>() {
        }.getType();
        List<CreditCardSubmitModel> creditCardSubmitModelList = new Gson().fromJson(creditCardSubmitModelListJson, listType);

        // The list goes through removeDuplicatedCard before the adapter is created, so the adapter
        // receives the result of that call.
        creditCardSubmitModelList = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(creditCardSubmitModelList);

        cardAcknowledgementAdapter = new CardAcknowledgementAdapter(getActivity(), creditCardSubmitModelList);

        cardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        cardList.setHasFixedSize(true);
        cardList.setVisibility(View.VISIBLE);
        // With nested scrolling off, the RecyclerView moves with the outer ScrollView, and the
        // ScrollView's scroll events drive the button logic below.
        cardList.setNestedScrollingEnabled(false);
        cardList.setAdapter(cardAcknowledgementAdapter);

        // Starts enabled so that a list short enough to fit without scrolling never locks the
        // button. The layout listener below disables it only when the content overflows.
        enableAddCardButton(true);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example: a child bottom of 1200 px, a ScrollView height of 500 px and a scrollY
                // of 700 px give 1200 <= 1200. The bottom is reached, so the button unlocks
                // permanently.
                int scrollHeight = scrollView.getChildAt(0).getBottom();
                int realHeight = scrollView.getHeight() + scrollView.getScrollY();


                if (scrollHeight <= realHeight) {
                    isAlreadyScrolled = true;
                    enableAddCardButton(true);
                }
            }
        });


        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A negative difference means the content is taller than the viewport, for example
                // 500 - 1200 = -700. The isAlreadyScrolled check stops a layout pass that runs
                // after the user reached the bottom from locking the button again.
                int diff = (scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getHeight());

                if (diff < 0 && !isAlreadyScrolled) {
                    enableAddCardButton(false);
                }
            }
        });


        // Cancelling is turned off both ways, so the dialog closes only through its buttons. The
        // transparent window background leaves only the inflated layout visible.
        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Sets alpha to 1.0 or 0.5 together with the enabled state, so the button's look always
     * matches whether it can be clicked.
     */
    private void enableAddCardButton(boolean isEnabled) {
        if (isEnabled) {
            acceptButtonTextView.setAlpha(1.0f);
            acceptButtonTextView.setEnabled(true);
        } else {
            acceptButtonTextView.setAlpha(.5f);
            acceptButtonTextView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // This fragment is the click listener for both buttons, so the view id picks the branch.
        // Accept notifies the listener, if one is set, and then dismisses. Decline first goes
        // through a confirmation popup.
        switch (v.getId()) {
            case R.id.accept_button:
                if (onDialogButtonClickListener != null) {
                    onDialogButtonClickListener.onAcceptButtonClicked();
                }
                dismiss();
                break;
            case R.id.decline_button:
                showDeclineConfirmationPopUp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the window fill the screen width and fit its content in height. This runs in
        // onResume, after the dialog window exists.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The listener is optional, and every call site checks for null. It lives only in a field, not
     * in the arguments, so it must be set again if the fragment is recreated.
     */
    public void setOnDialogButtonClickListener(final OnDialogButtonClickListener onDialogButtonClickListener) {
        this.onDialogButtonClickListener = onDialogButtonClickListener;
    }

    private void showDeclineConfirmationPopUp() {
        // Closes the acknowledgement dialog first, so the popup appears alone. Neither popup
        // button reopens it, so after an abort-decline the listener decides what happens next.
        dismiss();
        final String declineConfirmationTitle = getString(R.string.card_mandate_decline_confirmation_title);
        final String declineConfirmationMessage = getString(R.string.card_mandate_decline_confirmation_message);
        final String declineConfirmationOkLabel = getString(R.string.card_mandate_decline_confirmation_okLabel);
        final String declineConfirmationCancelLabel = getString(R.string.cancel_text);
        final CommonPopupDialog commonPopupDialog = new CommonPopupDialog(getActivity());
        commonPopupDialog.createDialog(declineConfirmationTitle, declineConfirmationMessage, declineConfirmationOkLabel, declineConfirmationCancelLabel, false);
        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
                if (onDialogButtonClickListener != null) {
                    onDialogButtonClickListener.onDeclineButtonClicked();
                }
                dismiss();
            }
        });
        commonPopupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogButtonClickListener != null) {
                    onDialogButtonClickListener.onAbortDeclineClicked();
                }
                commonPopupDialog.dismiss();
            }
        });
        commonPopupDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the fragment itself non-cancelable, matching the dialog-level settings in
        // onCreateDialog.
        setCancelable(false);
    }
}
