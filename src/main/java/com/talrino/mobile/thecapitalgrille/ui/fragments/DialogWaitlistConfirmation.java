/*
 * Dialog with edit, cancel-wait-list, share and close controls, pinned full-width to the top in
 * onResume. onCreateView only inflates the layout, and onViewCreated finds the controls and sets
 * their listeners. Edit and cancel report RESULT_OK to the target fragment with their action code
 * under EXTRA_WAITLIST_CONFIRMATION_BUTTON_ACTION and then dismiss. Close only dismisses, and
 * share starts a plain-text send intent while the dialog stays open.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

public class DialogWaitlistConfirmation extends DialogFragment implements View.OnClickListener {

    /**
     * Key of the extra; its value is EDIT_BUTTON_ACTION, 1, or CANCEL_BUTTON_ACTION, 2.
     */
    public static final String EXTRA_WAITLIST_CONFIRMATION_BUTTON_ACTION = "waitListConfirmationButtonAction";
    public static final int EDIT_BUTTON_ACTION = 1;
    public static final int CANCEL_BUTTON_ACTION = 2;

    private Button editButton;
    private Button cancelWaitlist;
    /**
     * Held as a plain View, so any kind of view with the action_share id works as the share
     * control.
     */
    private View shareButton;
    private ImageView closeButton;



    public static DialogWaitlistConfirmation newInstance() {
        return new DialogWaitlistConfirmation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.wait_list_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme is applied to the whole inflated view before the controls are looked up.
        CommonUtils.setThemeToView(view, "Olive");
        cancelWaitlist = (Button) view.findViewById(R.id.cancel_waitlist_button);
        shareButton = view.findViewById(R.id.action_share);
        closeButton = (ImageView) view.findViewById(R.id.close_dialog);
        editButton = (Button) view.findViewById(R.id.waitlist_edit_button);
        shareButton.setOnClickListener(this);
        cancelWaitlist.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // pin the dialog to the top with full width
        final WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();

        // These changes run before super.onResume, when getDialog already returns the dialog.
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        // setAttributes is what applies the width and height edits made to lp.
        getDialog().getWindow().setAttributes(lp);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_share:
                sendIntentActionShare();
                break;
            case R.id.cancel_waitlist_button:
                // Here the target is notified before dismiss is called. The result is the host
                // activity's intent with the action extra added, so the extra stays on that
                // intent.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().
                        getIntent().putExtra(EXTRA_WAITLIST_CONFIRMATION_BUTTON_ACTION, CANCEL_BUTTON_ACTION));
                this.dismiss();
                break;
            case R.id.close_dialog:
                this.dismiss();
                break;
            case R.id.waitlist_edit_button:
                // Example: edit puts the value 1 on the activity intent, and a later read of that
                // intent still sees it.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().
                        getIntent().putExtra(EXTRA_WAITLIST_CONFIRMATION_BUTTON_ACTION, EDIT_BUTTON_ACTION));
                this.dismiss();
                break;
        }
    }

    private void sendIntentActionShare() {
        Intent shareIntent = new Intent();
        // ACTION_SEND with type text/plain can reach any app that accepts shared text; the text
        // sent is the fixed word Share. If no app handles it, startActivity throws
        // ActivityNotFoundException.
        shareIntent.setAction(Intent.ACTION_SEND);
        // Add data to the intent, the receiving app will decide
        // what to do with it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Share");
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

}
