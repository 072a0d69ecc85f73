/*
 * Shows the confirmation screen after an insider sign-up and decides which follow-up actions to
 * offer. getStatusConfirmation reads the isRegistered argument, setVisibilityButton combines it
 * with the stored login flag to show either the done button or the create-account button with a
 * home link, and setDetailsInfo then picks the text lines from the done button's visibility. These
 * steps run in onCreateView after the views are found. Create account navigates onward, and both
 * the home link and done restart MainActivity and close the current activity.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AbstractBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class InsiderConfirmationFragment extends CustomFragment implements View.OnClickListener {

    private View  rootView;

    TextView line1;
    TextView line2;
    TextView lineDetails;

    private CustomButton createAccountButton;
    private CustomButton alreadyRegisterButton;
    private CustomSelectableFontTextView linkHome;

    /**
     * Set from the fragment arguments. It only matters when the user is not logged in.
     */
    private boolean isAlreadyRegister = false;

    public InsiderConfirmationFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_insider_confirmation, container, false);
        createAccountButton = rootView.findViewById(R.id.create_account_insider);
        createAccountButton.setOnClickListener(this);

        linkHome = rootView.findViewById(R.id.insider_confirm_go_to_home);
        linkHome.setOnClickListener(this);

        alreadyRegisterButton = rootView.findViewById(R.id.done_insider);
        alreadyRegisterButton.setOnClickListener(this);

        line1 = rootView.findViewById(R.id.insider_line_1);
        line2 = rootView.findViewById(R.id.insider_line_2);
        lineDetails = rootView.findViewById(R.id.insider_line_details);

        // The up arrow is hidden only when the host is an AbstractBaseActivity. Other hosts keep
        // their action bar unchanged.
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ActionBar actionBar = ((AbstractBaseActivity) activity).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // This must run after the findViewById calls above, because it sets visibility on those
        // views.
        getStatusConfirmation();
        setHasOptionsMenu(false);

        return rootView;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.insider_header_title;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }
    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    private void getStatusConfirmation() {
        Bundle args = getArguments();
        // The fragment must be created with an arguments bundle. A missing "isRegistered" key
        // reads as false.
        isAlreadyRegister =  args.getBoolean("isRegistered");
        setVisibilityButton();
    }

    private void setVisibilityButton() {
        boolean isLoggedIn = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        // A logged-in user always sees only the done button, whatever isRegistered says.
        if (isLoggedIn) {
            createAccountButton.setVisibility(View.GONE);
            linkHome.setVisibility(View.GONE);
            alreadyRegisterButton.setVisibility(View.VISIBLE);
        } else {
            // When logged out with isRegistered true, only the done button shows. With false, the
            // create-account button and home link show instead.
            createAccountButton.setVisibility(isAlreadyRegister ? View.GONE : View.VISIBLE);
            linkHome.setVisibility(isAlreadyRegister ? View.GONE : View.VISIBLE);
            alreadyRegisterButton.setVisibility(isAlreadyRegister ? View.VISIBLE : View.GONE);
        }
        setDetailsInfo();
    }

    private void setDetailsInfo(){
        // Visibility is taken from the done button, so this must run after the button visibilities
        // are set. For example, a visible done button shows line1 and line2 and hides the details
        // line.
        if(alreadyRegisterButton.getVisibility() == View.VISIBLE){
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            lineDetails.setVisibility(View.GONE);
        }else{
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            lineDetails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_account_insider:
                sendNavigationData(FragmentNavigation.INSIDER_CREATE_ACCOUNT, null);
                break;
            // The home link and the done button lead to the same place.
            case R.id.insider_confirm_go_to_home:
                gotoHome();
                break;
            case R.id.done_insider:
                    gotoHome();
                break;
        }
    }

    private void gotoHome(){
        Intent mainActivity = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, and finish
        // then closes the current host so that back does not return to this screen.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(mainActivity);
        getActivity().finish();
    }
}
