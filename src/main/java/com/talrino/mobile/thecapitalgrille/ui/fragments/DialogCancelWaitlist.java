/*
 * Dialog with three choice buttons and a close icon, pinned full-width to the top of the screen in
 * onResume. Each choice first dismisses the dialog and then reports RESULT_OK to the target
 * fragment through onActivityResult, with one action code under
 * EXTRA_WAITLIST_CANCEL_BUTTON_ACTION. The caller must set a target fragment before showing the
 * dialog, because every choice button reports to it.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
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

public class DialogCancelWaitlist extends DialogFragment implements View.OnClickListener {

    /**
     * Extra key the target fragment reads. Its value is one of the three action codes below, 1 to
     * 3.
     */
    public static final String EXTRA_WAITLIST_CANCEL_BUTTON_ACTION = "waitListCancelButtonAction";
    public static final int FIND_ANOTHER_LOCATION_ACTION = 1;
    public static final int ORDER_TO_ACTION = 2;
    public static final int BACK_TO_HOME_ACTION = 3;

    ImageView closeButton;
    Button findAnotherLocation;
    Button orderToGo;
    Button backToHome;

    /**
     * Package-private factory; the returned instance carries no arguments.
     */
    static DialogCancelWaitlist newInstance() {
        return new DialogCancelWaitlist();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_cancel_waitlist, container, false);
        closeButton = (ImageView) view.findViewById(R.id.close_dialog);
        findAnotherLocation = (Button) view.findViewById(R.id.find_another_location);
        orderToGo = (Button) view.findViewById(R.id.order_to_go);
        backToHome = (Button) view.findViewById(R.id.back_to_home);
        closeButton.setOnClickListener(this);
        findAnotherLocation.setOnClickListener(this);
        orderToGo.setOnClickListener(this);
        backToHome.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtils.setThemeToView(view, "Olive");
    }

    @Override
    public void onResume() {
        // pin the dialog to the top with full width
        final WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();

        // Window changes are made before super.onResume, when getDialog already returns the
        // dialog.
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        // setAttributes is what applies the width and height changes made to lp.
        getDialog().getWindow().setAttributes(lp);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four controls match no case and do nothing.
        switch (v.getId()) {
            case R.id.close_dialog:
                // Close only dismisses; the target fragment receives no result.
                this.dismiss();
                break;
            case R.id.find_another_location:
                this.dismiss();
                // The result intent is the host activity's own intent with the extra added, so the
                // extra stays on that intent afterwards. Example: find another location delivers
                // the value 1.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().
                        getIntent().putExtra(EXTRA_WAITLIST_CANCEL_BUTTON_ACTION, FIND_ANOTHER_LOCATION_ACTION));
                break;
            case R.id.order_to_go:
                this.dismiss();
                // Same path as above with the value 2.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().
                        getIntent().putExtra(EXTRA_WAITLIST_CANCEL_BUTTON_ACTION, ORDER_TO_ACTION));
                break;
            case R.id.back_to_home:
                this.dismiss();
                // Same path with the value 3.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().
                        getIntent().putExtra(EXTRA_WAITLIST_CANCEL_BUTTON_ACTION, BACK_TO_HOME_ACTION));
                break;
        }
    }

}
