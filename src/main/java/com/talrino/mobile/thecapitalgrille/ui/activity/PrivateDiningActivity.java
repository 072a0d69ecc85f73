/*
 * Hosts a private-dining flow of fragment screens inside a drawer layout with a footer. It picks
 * the first screen from boolean launch extras, then switches screens whenever a fragment calls
 * onScreenNavigation. Each open method looks up an existing fragment by its FragmentType name used
 * as a tag, creates one if none is found, registers this activity as its navigation listener and
 * passes it to makeFragmentTransaction under that same tag. Most open methods also merge the
 * incoming bundle into the fragment's arguments. mCurrentFragmentType follows the top screen;
 * onStackChanged re-derives it from back-stack tags, and onBackPressed reads it to restore the
 * footer.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.FormPartOneFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.FormPartTwoFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MultiCityEventFormFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MultiCityEventFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.PrivateDiningFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.SampleMenusFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ViewRoomsFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;

import java.text.ParseException;

/**
 * Implements ScreenNavigation so that every fragment it opens can route navigation requests back
 * here, and implements the footer listeners so that footer events reach this activity.
 */
public class PrivateDiningActivity extends AbstractBaseActivity implements ScreenNavigation,
        FooterView.FooterClickedListener, FooterView.OnChangeLocationListener{

    FooterView footerView;
    NavigationDrawerController mNavigationDrawerController;
    /**
     * Its name() is the tag every screen is added under. onStackChanged turns the top tag back
     * into a constant with valueOf, so any tag that is not a FragmentType constant name would
     * throw IllegalArgumentException there.
     */
    private FragmentType mCurrentFragmentType = FragmentType.PRIVATE_DINING;

    /**
     * Boolean launch extras read in onCreate. They are checked in the order
     * EXTRA_TO_PRIVATE_DINING, IS_HAVE_EXTRA_REQUEST, GO_TO_SAMPLE_MENU, and the first true one
     * picks the opening screen.
     */
    public static final  String GO_TO_SAMPLE_MENU = "sampleMenu";
    public static final  String IS_HAVE_EXTRA_REQUEST = "isRequest";
    public static final  String EXTRA_RESTAURANT_ID = "restaurantId";
    public static final  String EXTRA_TO_PRIVATE_DINING = "toPrivateDining";
    @Override
    public void onChangeLocation()
    {
        try
        {
            // The footer re-checks the preferred restaurant after a location change; a
            // ParseException is logged, so a bad value does not end the activity.
            footerView.checkPreferredRestaurant();
        } catch (ParseException ex) {
            Log.e("ERROR", "a parse exception was thrown", ex);
        }
    }


    @Override
    public void setPrepopulateId() {
    }

    /**
     * The constant names double as fragment and back-stack tags. SUBMIT_REQUEST is the tag of the
     * multi-city event form, and CONFIRMATION is reached through the CONFIRMATION_PRIVATE_DINING
     * navigation value.
     */
    public enum FragmentType {
        PRIVATE_DINING,
        VIEW_ROOMS,
        SAMPLE_MENU,
        FORM_ONE,
        FORM_TWO,
        CONFIRMATION,
        MULTI_CITY_EVENT,
        SUBMIT_REQUEST
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the footer lookup below, and both footer listeners
        // are registered before init() and before any screen opens.
        setContentView(R.layout.activity_main_drawer);
        footerView = (FooterView) findViewById(R.id.footer);
        footerView.setOnChangeLocationListener(this);
        footerView.setFooterListener(this);
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();

        final Bundle extras = getIntent().getExtras();
        // If extras exist but none of the three flags is true, this method opens no fragment.
        if (extras != null) {
            if (extras.getBoolean(EXTRA_TO_PRIVATE_DINING)) {
                openPrivateDiningFragment(extras);
            } else if(extras.getBoolean(IS_HAVE_EXTRA_REQUEST))
            {
                // false keeps the launch screen off the back stack, unlike the same screen opened
                // later through onScreenNavigation.
                openFormOneFragment(extras, false);
            }else if(extras.getBoolean(GO_TO_SAMPLE_MENU))
            {
                openSampleMenusFragment(extras, false);
            }
        }
        else {
            // With no extras the root screen opens with a null bundle, which becomes the arguments
            // of a newly created fragment.
            openPrivateDiningFragment(null);
        }
    }

    @Override protected boolean shouldInflateDefaultActionBarMenu() {
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        try {
            // The footer data is reloaded on every resume, and the listener is set again
            // afterwards; a ParseException skips that second step and is only logged.
            footerView.refreshFooterData();
            footerView.setFooterListener(this);
        } catch (ParseException ex) {
            Log.e("ERROR", "a parse exception was thrown", ex);
        }
    }

    @Override
    public void onBackPressed() {
        // String.valueOf on the enum yields its constant name. The two screens matched below set
        // the footer to GONE when they open, so the footer is shown again before the pop. For
        // example, backing out of FORM_ONE shows the footer on the screen beneath.
        String mCurrentFragmentName = String.valueOf(mCurrentFragmentType);

        if (mCurrentFragmentName.equalsIgnoreCase(FragmentType.SUBMIT_REQUEST.name()) ||
                mCurrentFragmentName.equalsIgnoreCase(FragmentType.FORM_ONE.name())) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setFooterListener(this);
        }
        super.onBackPressed();
    }

    @Override protected void onStop() {
        super.onStop();
        // The drawer is closed whenever the activity is no longer visible. This runs without a
        // null check because the controller is only cleared later, in onDestroy.
        mNavigationDrawerController.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released once and the field set to null, so a repeated call does
        // nothing.
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.onDestroy();
            mNavigationDrawerController = null;
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything the superclass saved, so a recreated activity
        // gets no saved fragment state and rebuilds its first screen from the intent in onCreate.
        outState.clear();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        AEPUtils.lifecyclePause();
        if (mNavigationDrawerController != null) {
            // Called after super, so the drawer controller syncs only once creation has finished.
            mNavigationDrawerController.syncState();
        }
    }

    @Override
    public void onScreenNavigation(FragmentNavigation navigationType, Bundle bundle) {
        // Maps each navigation request to one screen or drawer action. Values with no case fall to
        // default and are ignored.
        switch (navigationType) {
            case HAMBURGER_MENU_ON:
                // The adapter is set before each opening so the drawer shows freshly built
                // entries.
                mNavigationDrawerController.setNavigationAdapter();
                mNavigationDrawerController.openDrawer();
                break;

            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;

            case VIEW_ROOMS:
                openViewRoomsFragment(bundle);
                break;

            case SAMPLE_MENU:
               // true pushes the screen onto the back stack, so back returns to the screen that
               // asked for it.
               openSampleMenusFragment(bundle, true);
                break;

            case FORM_ONE:
                openFormOneFragment(bundle, true);
                break;

            case FORM_TWO:
                openFormTwoFragment(bundle);
                break;

            case CONFIRMATION_PRIVATE_DINING:
                // Confirmation ignores the bundle; the fragment's arguments are left as they are.
                openConfirmationFragment();
                break;

            case MULTI_CITY_EVENT:
                openMultiCityEventFragment(bundle);
                break;
            case SUBMIT_REQUEST:
                openMultiCityEventFormFragment(bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStackChanged(String topFragmentTag, int entryCount) {
        // A count of zero means the stack is back at its root, which is treated as the private
        // dining screen with the footer visible.
        if(entryCount ==0){
          footerView.setVisibility(View.VISIBLE);
          mCurrentFragmentType = FragmentType.PRIVATE_DINING;
        }
        else{
            // The top entry's tag is the FragmentType name it was added with, so valueOf recovers
            // the current screen.
            mCurrentFragmentType = FragmentType.valueOf(topFragmentTag);
        }
    }

    private void openPrivateDiningFragment(Bundle bundle) {
        mCurrentFragmentType = FragmentType.PRIVATE_DINING;
        // An existing fragment under the PRIVATE_DINING tag is reused rather than duplicated.
        PrivateDiningFragment  privateDiningFragment =  getPrivateDiningFragment();
        if(privateDiningFragment == null) {
            privateDiningFragment = new PrivateDiningFragment();
        }
        privateDiningFragment.setNavigationListener(this);
        // An existing arguments bundle is merged: incoming keys overwrite matching ones and other
        // keys stay. For example, {a:1, b:2} merged with {b:3} gives {a:1, b:3}.
        if(null != privateDiningFragment.getArguments()) {
            privateDiningFragment.getArguments().putAll(bundle);
        }else if (getPrivateDiningFragment() == null) {
            privateDiningFragment.setArguments(bundle);
        }
        // false: the root screen is never pushed onto the back stack.
        makeFragmentTransaction(privateDiningFragment, false, mCurrentFragmentType.name());
    }

    private  PrivateDiningFragment getPrivateDiningFragment(){
        Fragment privateDiningFragment = getFragment(FragmentType.PRIVATE_DINING.name());
        // Returns the fragment registered under the tag only when it has the expected type, and
        // null otherwise, which tells the caller to create a new one.
        return (privateDiningFragment instanceof PrivateDiningFragment) && (privateDiningFragment!= null) ?
                (PrivateDiningFragment)privateDiningFragment : null;
    }
    private void openViewRoomsFragment(Bundle bundle) {
        mCurrentFragmentType = FragmentType.VIEW_ROOMS;
        ViewRoomsFragment viewRoomsFragment =  getViewRoomsFragment();
        if(viewRoomsFragment == null){
            viewRoomsFragment = new ViewRoomsFragment();
        }
        viewRoomsFragment.setNavigationListener(this);
        if(viewRoomsFragment.getArguments() != null) {
            viewRoomsFragment.getArguments().putAll(bundle);
        }else {
            viewRoomsFragment.setArguments(bundle);
        }
        makeFragmentTransaction(viewRoomsFragment, true, mCurrentFragmentType.name());
    }

    private  ViewRoomsFragment getViewRoomsFragment(){
        Fragment  viewRoomsFragment = getFragment(FragmentType.VIEW_ROOMS.name());
        return (viewRoomsFragment instanceof  ViewRoomsFragment) && (viewRoomsFragment!= null) ?
                (ViewRoomsFragment)viewRoomsFragment : null;
    }

    private void openSampleMenusFragment(Bundle bundle, boolean isAddToBackStack) {
         // Sample menus keep the footer visible, in contrast to the form and confirmation screens,
         // which hide it.
         footerView.setVisibility(View.VISIBLE);
         mCurrentFragmentType = FragmentType.SAMPLE_MENU;
        SampleMenusFragment sampleMenusFragment =  getSampleMenusFragment();
        if(sampleMenusFragment == null) {
            sampleMenusFragment = new SampleMenusFragment();
        }
        sampleMenusFragment.setNavigationListener(this);
        if(sampleMenusFragment.getArguments() != null) {
            sampleMenusFragment.getArguments().putAll(bundle);
        }else {
            sampleMenusFragment.setArguments(bundle);
        }

        makeFragmentTransaction(sampleMenusFragment, isAddToBackStack, mCurrentFragmentType.name());
    }

    private  SampleMenusFragment getSampleMenusFragment(){
        Fragment  sampleMenusFragment = getFragment(FragmentType.SAMPLE_MENU.name());
        return (sampleMenusFragment instanceof  SampleMenusFragment) && (sampleMenusFragment!= null) ?
                (SampleMenusFragment)sampleMenusFragment : null;
    }

    /**
     * The back-stack flag is false when this screen is opened from the launch intent and true when
     * it is opened through navigation.
     */
    private void openFormOneFragment(Bundle bundle, boolean isAddToBackStack) {
        mCurrentFragmentType = FragmentType.FORM_ONE;
         // Form screens hide the footer; onBackPressed and onStackChanged show it again.
         footerView.setVisibility(View.GONE);
        FormPartOneFragment formPartOneFragment = getFormOneFragment();
        if(formPartOneFragment == null) {
            formPartOneFragment = new FormPartOneFragment();
        }
        if(formPartOneFragment.getArguments() != null) {
            formPartOneFragment.getArguments().putAll(bundle);
        }else {
            formPartOneFragment.setArguments(bundle);
        }
        // The listener is set after the arguments here, unlike the view-rooms and sample-menu
        // methods; no step between depends on that order.
        formPartOneFragment.setNavigationListener(this);
        makeFragmentTransaction(formPartOneFragment, isAddToBackStack, mCurrentFragmentType.name());
    }

    private  FormPartOneFragment getFormOneFragment(){
        Fragment  formPartOneFragment = getFragment(FragmentType.FORM_ONE.name());
        return (formPartOneFragment instanceof  FormPartOneFragment) && (formPartOneFragment!= null) ?
                (FormPartOneFragment)formPartOneFragment : null;
    }

    private void openFormTwoFragment(Bundle bundle) {
         // The footer stays hidden through both form steps and the confirmation.
         footerView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.FORM_TWO;
        FormPartTwoFragment formPartTwoFragment = getFormTwoFragment();
        if(formPartTwoFragment == null) {
            formPartTwoFragment = new FormPartTwoFragment();
        }
        if(formPartTwoFragment.getArguments() != null) {
            formPartTwoFragment.getArguments().putAll(bundle);
        }else {
            formPartTwoFragment.setArguments(bundle);
        }
        formPartTwoFragment.setNavigationListener(this);
        makeFragmentTransaction(formPartTwoFragment, true, mCurrentFragmentType.name());
    }

    private  FormPartTwoFragment getFormTwoFragment(){
        Fragment  formPartTwoFragment = getFragment(FragmentType.FORM_TWO.name());
        return (formPartTwoFragment instanceof  FormPartTwoFragment) && (formPartTwoFragment!= null) ?
                (FormPartTwoFragment)formPartTwoFragment : null;
    }

    private void openConfirmationFragment() {
        footerView.setVisibility(View.GONE);
         mCurrentFragmentType = FragmentType.CONFIRMATION;
        ConfirmationFragment confirmationFragment = getConfirmationFragment();
        if(confirmationFragment == null) {
            confirmationFragment = new ConfirmationFragment();
        }
        confirmationFragment.setNavigationListener(this);
        makeFragmentTransaction(confirmationFragment, true, mCurrentFragmentType.name());
    }

    private  ConfirmationFragment getConfirmationFragment(){
        Fragment  confirmationFragment = getFragment(FragmentType.CONFIRMATION.name());
        return (confirmationFragment instanceof  ConfirmationFragment) && (confirmationFragment!= null) ?
                (ConfirmationFragment) confirmationFragment: null;
    }

    /**
     * This method leaves the footer visibility as the previous screen set it.
     */
    private void openMultiCityEventFragment(Bundle bundle) {
         mCurrentFragmentType = FragmentType.MULTI_CITY_EVENT;
        MultiCityEventFragment multiCityEventFragment = getMultiCityEventFragment();
        if(multiCityEventFragment == null) {
            multiCityEventFragment = new MultiCityEventFragment();
        }
        if(multiCityEventFragment.getArguments() != null) {
            multiCityEventFragment.getArguments().putAll(bundle);
        }else {
            multiCityEventFragment.setArguments(bundle);
        }
        multiCityEventFragment.setNavigationListener(this);
        makeFragmentTransaction(multiCityEventFragment, true, mCurrentFragmentType.name());
    }

    private  MultiCityEventFragment getMultiCityEventFragment(){
        Fragment  multiCityEventFragment = getFragment(FragmentType.MULTI_CITY_EVENT.name());
        return (multiCityEventFragment instanceof  MultiCityEventFragment) && (multiCityEventFragment != null) ?
                (MultiCityEventFragment)multiCityEventFragment : null;
    }

    private void openMultiCityEventFormFragment(Bundle bundle) {
         // The footer is hidden for the request form; back from SUBMIT_REQUEST shows it again in
         // onBackPressed.
         footerView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.SUBMIT_REQUEST;
        MultiCityEventFormFragment multiCityEventFormFragment =  getMultiCityEventFormFragment();
        if(multiCityEventFormFragment == null) {
            multiCityEventFormFragment = new MultiCityEventFormFragment();
        }
        if(multiCityEventFormFragment.getArguments() != null) {
            multiCityEventFormFragment.getArguments().putAll(bundle);
        }else {
            multiCityEventFormFragment.setArguments(bundle);
        }
        multiCityEventFormFragment.setNavigationListener(this);
        makeFragmentTransaction(multiCityEventFormFragment, true, mCurrentFragmentType.name());
    }

    private  MultiCityEventFormFragment getMultiCityEventFormFragment(){
        Fragment  multiCityEventFormFragment = getFragment(FragmentType.SUBMIT_REQUEST.name());
        return (multiCityEventFormFragment instanceof  MultiCityEventFormFragment) && (multiCityEventFormFragment != null) ?
                (MultiCityEventFormFragment)multiCityEventFormFragment : null;
    }

    /**
     * Footer callbacks with no action in this activity; they exist to satisfy the listener
     * interfaces.
     */
    @Override
    public void onClickNoButton() {
    }

    @Override
    public void onClickYesButton() {

    }

    @Override public void onShowOfflineMenu() {

    }

    @Override
    public void onShowSearchLocation() {

    }
}
