/*
 * Shows four grids of preference options taken from the user profile stored as JSON, enables
 * saving only while the on-screen choices differ from that stored profile, and posts the choices
 * to the preferences service. The stored JSON is parsed into profileModel, and its preferences
 * become preferencesObj, whose first entry of each group supplies a grid adapter. Each adapter
 * click calls onItemClick, which compares preferencesObj with a freshly parsed copy of the stored
 * profile and sets isEdit and the save button colour. A save click while isEdit is true flows
 * through setPostBody into requestToAPIServer, and preferencesCallback then stores the edited
 * profile and opens the settings screen. onCreateView must run before onViewCreated, because
 * setSaveButtonMode colours mSaveBtn.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.PreferencesService;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.PreferencesAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.PrefModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SavePreferenceModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SavePreferencesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.InterestPreferenceModel;
import com.dorvavio.droid.talrino.ui.model.PreferenceModel;
import com.dorvavio.droid.talrino.ui.model.PreferencesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener of every adapter it creates, so each option toggle in any
 * of the four grids leads back to onItemClick.
 */
public class PreferencesOnboarding2Fragment extends CustomFragment implements PreferencesAdapter.ItemClickedListener {

    /**
     * Bound in onCreateView. A grid keeps no adapter when its group list is empty or the group's
     * first entry has no options.
     */
    private GridView mWineGrid;
    private GridView mEventGrid;
    private GridView mPrivateDiningGrid;
    private GridView mOccasionsGrid;
    private LinearLayout mSaveBtn;
    /**
     * Created in onViewCreated only for groups that have options, so any of these can stay null.
     */
    private PreferencesAdapter mWineGridAdapter;
    private PreferencesAdapter mEventGridAdapter;
    private PreferencesAdapter mPrivateDiningGridAdapter;
    private PreferencesAdapter mOccasionsGridAdapter;
    /**
     * String form of the unchecked state written into SavePreferenceModel. The checked state is
     * written as the literal "true".
     */
    private static final String FALSE = "false";
    /**
     * Fetched lazily on the first request and then reused for later saves.
     */
    private PreferencesService preferencesService = null;
    /**
     * Parsed once in onViewCreated and read again when the request body is built and when the
     * success callback stores the result.
     */
    private UserProfileModel profileModel;
    /**
     * The same preferences object held inside profileModel, so edits made through it also appear
     * in profileModel. It stays null when the stored profile has no preferences.
     */
    private PreferencesModel preferencesObj;
    /**
     * Gates the save click. setSaveButtonMode sets it at load time and onItemClick resets it after
     * every toggle.
     */
    boolean isEdit = false;
    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.preferences_title;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the host to include this fragment in options menu handling.
        setHasOptionsMenu(true);
        View rootView = inflater
                .inflate(R.layout.fragment_preferences_screen, container, false);
        mWineGrid = (GridView) rootView.findViewById(R.id.wineGrid);
        mEventGrid = (GridView) rootView.findViewById(R.id.eventGrid);
        mPrivateDiningGrid = (GridView) rootView.findViewById(R.id.privateDiningGrid);
        mOccasionsGrid = (GridView) rootView.findViewById(R.id.occasionsGrid);
        mSaveBtn = (LinearLayout) rootView.findViewById(R.id.saveBtn);
        // The listener reads isEdit when the click happens, not when the listener is set, so later
        // onItemClick updates take effect without re-registering it.
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEdit only becomes true when preferencesObj is non-null: setSaveButtonMode runs
                // only after preferencesObj is set, and onItemClick is reached only through
                // adapters built from it. A click while isEdit is false does nothing.
                if(isEdit){
                    // Marks the first entry of every group as checked before building the body.
                    // setPostBody only adds a group whose first entry is checked, so without this
                    // an edited group could be left out of the request. An empty list is skipped.
                    if (!preferencesObj.getInterests0().isEmpty()) preferencesObj.getInterests0().get(0).setChecked(true);
                    if (!preferencesObj.getInterests1().isEmpty()) preferencesObj.getInterests1().get(0).setChecked(true);
                    if (!preferencesObj.getInterests2().isEmpty()) preferencesObj.getInterests2().get(0).setChecked(true);
                    if (!preferencesObj.getOccasions3().isEmpty()) preferencesObj.getOccasions3().get(0).setChecked(true);
                    // Builds the request body and sends it. The progress dialog and the result are
                    // handled by requestToAPIServer and preferencesCallback.
                    setPostBody();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the profile JSON saved on the device. When the profile, its user info or its
        // preferences are missing, no grid is filled and preferencesObj stays null.
        profileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);

        if (profileModel != null &&  profileModel.getUserInfo() != null && profileModel.getUserInfo().getPreferences() != null) {
            preferencesObj =  profileModel.getUserInfo().getPreferences();
            // Runs before the per-grid checks below. It reads element 0 of a group list only
            // when that list is not empty.
            setSaveButtonMode();
            // Only the first entry of each group list is shown. For example, a wine group list
            // holding two entries only fills the grid from entry 0, and entry 1 is neither
            // displayed nor sent by setPostBody.
            if (preferencesObj.getInterests0().size() != 0 && preferencesObj.getInterests0().get(0).getPreferenceOption().size() != 0 ) {
                // The adapter gets the group's name and its first entry. It is then given that
                // entry's option list, the same objects that setPostBody and the comparison
                // methods read later.
                mWineGridAdapter = new PreferencesAdapter(getActivity(), preferencesObj.getInterests0().get(
                        0).getPreferenceName(), preferencesObj.getInterests0().get(0));
                mWineGridAdapter.appendData(
                        preferencesObj.getInterests0().get(0).getPreferenceOption(), true);
                mWineGridAdapter.setItemClickedListener(this);
                mWineGrid.setAdapter(mWineGridAdapter);
            }


            // Same setup as the wine grid, applied to the second interest group and the event
            // grid.
            if (preferencesObj.getInterests1().size() != 0 && preferencesObj.getInterests1().get(0).getPreferenceOption().size() != 0 ) {
                mEventGridAdapter = new PreferencesAdapter(getActivity(), preferencesObj.getInterests1().get(
                        0).getPreferenceName(), preferencesObj.getInterests1().get(0));
                mEventGridAdapter.appendData(
                        preferencesObj.getInterests1().get(0).getPreferenceOption(), true);
                mEventGridAdapter.setItemClickedListener(this);
                mEventGrid.setAdapter(mEventGridAdapter);
            }


            // Same setup, applied to the third interest group and the private dining grid.
            if (preferencesObj.getInterests2().size() != 0 && preferencesObj.getInterests2().get(0).getPreferenceOption().size() != 0 ) {
                mPrivateDiningGridAdapter = new PreferencesAdapter(getActivity(), preferencesObj.getInterests2().get(
                        0).getPreferenceName(), preferencesObj.getInterests2().get(0));
                mPrivateDiningGridAdapter.appendData(
                        preferencesObj.getInterests2().get(0).getPreferenceOption(), true);
                mPrivateDiningGridAdapter.setItemClickedListener(this);
                mPrivateDiningGrid.setAdapter(mPrivateDiningGridAdapter);
            }


            // Same setup for the occasions group. It is sent as a separate block in setPostBody,
            // not merged into the interest block.
            if (preferencesObj.getOccasions3().size() != 0 && preferencesObj.getOccasions3().get(0).getPreferenceOption().size() != 0 ) {
                mOccasionsGridAdapter = new PreferencesAdapter(getActivity(), preferencesObj.getOccasions3().get(
                        0).getPreferenceName(), preferencesObj.getOccasions3().get(0));
                mOccasionsGridAdapter.appendData(
                        preferencesObj.getOccasions3().get(0).getPreferenceOption(), true);
                mOccasionsGridAdapter.setItemClickedListener(this);
                mOccasionsGrid.setAdapter(mOccasionsGridAdapter);
            }
        }
    }

    /**
     * Turns preferencesObj into a SavePreferencesModel with at most two blocks: one "Interests"
     * block merging the options of all three interest groups in order, and one "Occasions" block.
     * A block is added only when its group heads qualify and it yields at least one option.
     */
    private void setPostBody(){
        //POST body
        SavePreferencesModel savePreferencesModel = new SavePreferencesModel();
        savePreferencesModel.setEmail(profileModel.getUserInfo().getEmail());
        // A fixed code sent with every save request.
        savePreferencesModel.setConceptCode("CG");
        savePreferencesModel.setUserId(profileModel.getUserId());
        List<SavePreferenceModel> savePreferenceModels = new ArrayList<>();

        // The interest block is built when the first entry of any of the three interest groups is
        // checked. After the save click marks those entries, this holds for every non-empty
        // interest group.
        if((!preferencesObj.getInterests0().isEmpty() && preferencesObj.getInterests0().get(0).isChecked()) || (!preferencesObj.getInterests1().isEmpty() && preferencesObj.getInterests1().get(0).isChecked()) || (!preferencesObj.getInterests2().isEmpty() && preferencesObj.getInterests2().get(0).isChecked())) {
            SavePreferenceModel savePreferenceModel = new SavePreferenceModel();
            savePreferenceModel.setType("Interests");
            savePreferenceModel.setPreferenceName("Interests");
            List<PrefModel> options = new ArrayList<>();
            // The isEmpty test sits in the loop condition, so an empty group runs zero passes
            // instead of reading element 0.
            for (int i = 0; !preferencesObj.getInterests0().isEmpty() && i < preferencesObj.getInterests0().get(0).getPreferenceOption().size(); i++) {
                if (preferencesObj.getInterests0().get(0).getPreferenceOption().get(i).isChecked()) {
                    // The block-level checked value is overwritten on every pass, so it ends as
                    // the state of the last option added. For example, with three wine options and
                    // two event options, it takes the checked state of the second event option.
                    savePreferenceModel.setChecked("true");
                } else {
                    savePreferenceModel.setChecked(FALSE);
                }
                PrefModel prefModel = new PrefModel();
                prefModel.setPreferenceOptionName(preferencesObj.getInterests0().get(0).getPreferenceOption().get(i).getPreferenceOptionName());
                // The option's checked and editable booleans are sent as the strings "true" or
                // "false" through String.valueOf.
                prefModel.setChecked(String.valueOf(preferencesObj.getInterests0().get(0).getPreferenceOption().get(i).isChecked()));
                prefModel.setEditable(String.valueOf(preferencesObj.getInterests0().get(0).getPreferenceOption().get(i).isEditable()));
                prefModel.setOptionalData(preferencesObj.getInterests0().get(0).getPreferenceOption().get(i).getOptionalData());
                options.add(prefModel);
            }

            // Event options are appended after the wine options in the same list, so their order
            // in the request follows the grid order.
            for (int i = 0; !preferencesObj.getInterests1().isEmpty() && i < preferencesObj.getInterests1().get(0).getPreferenceOption().size(); i++) {
                if (preferencesObj.getInterests1().get(0).getPreferenceOption().get(i).isChecked()) {
                    savePreferenceModel.setChecked("true");
                } else {
                    savePreferenceModel.setChecked(FALSE);
                }
                PrefModel prefModel = new PrefModel();
                prefModel.setPreferenceOptionName(preferencesObj.getInterests1().get(0).getPreferenceOption().get(i).getPreferenceOptionName());
                prefModel.setChecked(String.valueOf(preferencesObj.getInterests1().get(0).getPreferenceOption().get(i).isChecked()));
                prefModel.setEditable(String.valueOf(preferencesObj.getInterests1().get(0).getPreferenceOption().get(i).isEditable()));
                prefModel.setOptionalData(preferencesObj.getInterests1().get(0).getPreferenceOption().get(i).getOptionalData());
                options.add(prefModel);
            }

            // Private dining options come last in the shared interest list.
            for (int i = 0; !preferencesObj.getInterests2().isEmpty() && i < preferencesObj.getInterests2().get(0).getPreferenceOption().size(); i++) {
                if (preferencesObj.getInterests2().get(0).getPreferenceOption().get(i).isChecked()) {
                    savePreferenceModel.setChecked("true");
                } else {
                    savePreferenceModel.setChecked(FALSE);
                }
                PrefModel prefModel = new PrefModel();
                prefModel.setPreferenceOptionName(preferencesObj.getInterests2().get(0).getPreferenceOption().get(i).getPreferenceOptionName());
                prefModel.setChecked(String.valueOf(preferencesObj.getInterests2().get(0).getPreferenceOption().get(i).isChecked()));
                prefModel.setEditable(String.valueOf(preferencesObj.getInterests2().get(0).getPreferenceOption().get(i).isEditable()));
                prefModel.setOptionalData(preferencesObj.getInterests2().get(0).getPreferenceOption().get(i).getOptionalData());
                options.add(prefModel);
            }

            // When every interest group has no options, the block is dropped instead of being sent
            // with an empty option list.
            if (!options.isEmpty()) {
                savePreferenceModel.setPrefOptions(options);
                savePreferenceModels.add(savePreferenceModel);
            }
        }

        // Occasions get their own block, built from the first occasions entry when it is checked.
        if (!preferencesObj.getOccasions3().isEmpty() && preferencesObj.getOccasions3().get(0).isChecked()) {
            SavePreferenceModel savePreferenceModel = new SavePreferenceModel();
            savePreferenceModel.setType("Occasions");
            savePreferenceModel.setPreferenceName("Occasions");
            List<PrefModel> options = new ArrayList<>();
            // No isEmpty test is needed inside the loop condition, because the enclosing condition
            // already checked that the list is non-empty.
            for (int i = 0; i < preferencesObj.getOccasions3().get(0).getPreferenceOption().size(); i++) {
                if (preferencesObj.getOccasions3().get(0).getPreferenceOption().get(i).isChecked()) {
                    savePreferenceModel.setChecked("true");
                } else {
                    savePreferenceModel.setChecked(FALSE);
                }
                PrefModel prefModel = new PrefModel();
                prefModel.setPreferenceOptionName(preferencesObj.getOccasions3().get(0).getPreferenceOption().get(i).getPreferenceOptionName());
                prefModel.setChecked(String.valueOf(preferencesObj.getOccasions3().get(0).getPreferenceOption().get(i).isChecked()));
                prefModel.setEditable(String.valueOf(preferencesObj.getOccasions3().get(0).getPreferenceOption().get(i).isEditable()));
                prefModel.setOptionalData(preferencesObj.getOccasions3().get(0).getPreferenceOption().get(i).getOptionalData());
                options.add(prefModel);
            }
            if (!options.isEmpty()) {
                savePreferenceModel.setPrefOptions(options);
                savePreferenceModels.add(savePreferenceModel);
            }
        }

        // The preference list can be empty if neither block qualified. The request is still sent
        // in that case.
        savePreferencesModel.setPreferences(savePreferenceModels);
        requestToAPIServer(savePreferencesModel);
    }

    /**
     * Shows the progress dialog before the call. On success or failure the callback hides it, and
     * when a BaseException is thrown here the catch block hides it instead.
     */
    private void requestToAPIServer(SavePreferencesModel savePreferencesModel) {
        progressDialog(true);
        if (null == preferencesService) {
            preferencesService = PreferencesService.getInstance();
        }
        try {
            preferencesService.updatePreferences(getActivity(), savePreferencesModel,
                    preferencesCallback);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            // The activity is used without a null check in this catch path, unlike the callback
            // paths.
            showAlertDialog(getActivity().getResources().getString(
                    R.string.service_off_message));
        }
    }

    /**
     * Handles the update response. Success records an analytics action, stores the locally edited
     * profile and replaces this screen with the settings activity. Failure records a usage error
     * and shows an alert.
     */
    ServiceCallBack.ServiceListener preferencesCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            try {
                progressDialog(false);
                TalrinoAnalyticUtils.setActionAnalyticWithParam("Update Preferences", null);
                // Places the edited preferencesObj back into the profile before it is serialised.
                // It is the same object the profile already held.
                profileModel.getUserInfo().setPreferences(preferencesObj);
                // The JSON to be saved is built from the local profile, before the response is
                // read.
                String json = CommonUtils.convertClassToJson(profileModel);
                // This local profileModel hides the field. It is parsed from the response and used
                // only to validate that response, not as the stored value.
                UserProfileModel profileModel = CommonUtils.convertJsonToClass(response.toString(), UserProfileModel.class);
                // The device copy is updated only when the response parses into a valid profile,
                // and it receives the locally built json, not the response text.
                if(CommonUtils.isProfileResponseValid(profileModel)) {
                    PreferenceManager.USER_PROFILE.setStringValue(getActivity(), json);
                }
                // The settings activity opens and this activity finishes even when the response
                // fails validation and nothing was stored.
                Intent in = new Intent(getActivity(), SettingsActivity.class);
                startActivity(in);
                getActivity().finish();
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                progressDialog(false);
                // Checks the activity and its resources before loading the message string. Without
                // them, showAlertDialog gets null.
                if (getActivity() != null && getActivity().getResources() != null) {
                    showAlertDialog(getActivity().getResources().getString(
                            R.string.service_off_message));
                } else {
                    showAlertDialog(null);
                }
            }
        }

        @Override
        public void onFailure(String error) {
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Preferences","Preferences service error", "SERVER_ERROR");
            if (getActivity() != null && getActivity().getResources() != null) {
                showAlertDialog(getActivity().getResources().getString(
                        R.string.service_off_message));
            } else {
                showAlertDialog(null);
            }
        }
    };

    /**
     * The position, checked and name arguments are ignored. Every click recomputes the whole
     * change state from both copies of the preferences.
     */
    @Override
    public void onItemClick(int position, boolean checked, String name) {
        // When nothing differs from the stored profile, the button takes the lighter colour and
        // saving is turned off. Otherwise it takes the tcg_brown colour and saving is turned on.
        if(isNoItemSelected()){
            mSaveBtn.setBackgroundColor(Color.parseColor("#b7a07b"));
            isEdit = false;
        }else{
            isEdit = true;
            mSaveBtn.setBackgroundResource(R.color.tcg_brown);
        }
    }

    /**
     * Returns true when no compared option differs from the device copy of the profile, and also
     * when that copy has no user info. Returns false as soon as any group reports a change.
     */
    private boolean isNoItemSelected(){
        boolean allChecked = true;

        // Parsed again on every call, so the comparison is always against what was last saved on
        // the device, not against the profile loaded in onViewCreated.
        UserProfileModel profileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        if (profileModel != null && profileModel.getUserInfo() != null) {
            List<InterestPreferenceModel> wineGrid = profileModel.getUserInfo().getPreferences().getInterests0();
            List<InterestPreferenceModel> eventGrid = profileModel.getUserInfo().getPreferences().getInterests1();
            List<InterestPreferenceModel> privateGrid = profileModel.getUserInfo().getPreferences().getInterests2();
            List<InterestPreferenceModel> occasionGrid = profileModel.getUserInfo().getPreferences().getOccasions3();

            // Each check loops over the live options from preferencesObj and the stored options.
            // Options are matched by index only. A pair counts as changed only when the checked
            // flags differ and the names match, ignoring case. Options past the end of the shorter
            // list are never compared. A group that is empty in either list is not compared.
            boolean eventAndPrivateDiningNotChanged = getStatusNoDataChangebyOptionEvents(eventGrid)
                    && getStatusNoDataChangeByOptionPrivateDining(privateGrid);

            boolean wineAndOccasionNotChanged = getStatusNoDataChangeByOptionWine(wineGrid)
                    && getStatusNoDataChangeByOptionOccassion(occasionGrid);

            // Example: if only the event group changed, eventAndPrivateDiningNotChanged is false,
            // so the method returns false and onItemClick enables saving.
            if(!eventAndPrivateDiningNotChanged || !wineAndOccasionNotChanged){
                allChecked = false;
            }
        }
        return allChecked;
    }

    /**
     * Returns false when any matched occasion option has a different checked flag in the live
     * preferences than in the stored profile. Returns true otherwise, including when either
     * occasions list is empty.
     */
    private boolean getStatusNoDataChangeByOptionOccassion(List<InterestPreferenceModel> occasionGrid){
        boolean occasionFlag = true;
        for(int i = 0 ; !preferencesObj.getOccasions3().isEmpty() && !occasionGrid.isEmpty() && i< preferencesObj.getOccasions3().get(0).getPreferenceOption().size();i++){
            PreferenceModel pref = preferencesObj.getOccasions3().get(0).getPreferenceOption().get(i);
            // Scanning every j but acting only when i equals j amounts to looking up the stored
            // option at index i, when that index exists.
            for(int j = 0; j<occasionGrid.get(0).getPreferenceOption().size() ; j++){
                if(i == j) {
                    PreferenceModel prefProfile = occasionGrid.get(0).getPreferenceOption().get(j);
                    if(pref.isChecked() != prefProfile.isChecked()){
                        // A checked difference counts only when the names match ignoring case. For
                        // example, live "Birthday" checked against stored "birthday" unchecked is
                        // a change, but against stored "Anniversary" it is not.
                        if(pref.getPreferenceOptionName().equalsIgnoreCase(prefProfile.getPreferenceOptionName())){
                            occasionFlag = false;
                        }
                    }
                }
            }
        }
        return occasionFlag;
    }

    /**
     * Same index-by-index comparison, applied to the third interest group against the stored
     * private dining options.
     */
    private boolean getStatusNoDataChangeByOptionPrivateDining(List<InterestPreferenceModel> privateGrid){
        boolean privateDiningFlag = true;
        for(int i = 0 ; !preferencesObj.getInterests2().isEmpty() && !privateGrid.isEmpty() && i< preferencesObj.getInterests2().get(0).getPreferenceOption().size();i++){
            PreferenceModel pref = preferencesObj.getInterests2().get(0).getPreferenceOption().get(i);
            for(int j = 0; j<privateGrid.get(0).getPreferenceOption().size() ; j++){
                if(i == j) {
                    PreferenceModel prefProfile = privateGrid.get(0).getPreferenceOption().get(j);
                    if(pref.isChecked() != prefProfile.isChecked()){
                        if(pref.getPreferenceOptionName().equalsIgnoreCase(prefProfile.getPreferenceOptionName())){
                            privateDiningFlag = false;
                        }
                    }
                }
            }
        }
        return privateDiningFlag;
    }
    /**
     * Same comparison, applied to the second interest group and the stored event options.
     */
    private boolean getStatusNoDataChangebyOptionEvents(List<InterestPreferenceModel> eventGrid){
        boolean eventGridNotChanged = true;
        for(int i = 0 ; !preferencesObj.getInterests1().isEmpty() && !eventGrid.isEmpty() && i< preferencesObj.getInterests1().get(0).getPreferenceOption().size();i++){
            PreferenceModel pref = preferencesObj.getInterests1().get(0).getPreferenceOption().get(i);
            for(int j = 0; j<eventGrid.get(0).getPreferenceOption().size() ; j++){
                if(i == j) {
                    PreferenceModel prefProfile = eventGrid.get(0).getPreferenceOption().get(j);
                    if(pref.isChecked() != prefProfile.isChecked()){
                        if(pref.getPreferenceOptionName().equalsIgnoreCase(prefProfile.getPreferenceOptionName())){
                            eventGridNotChanged = false;
                        }
                    }
                }
            }
        }
        return eventGridNotChanged;
    }


    /**
     * Same comparison, applied to the first interest group and the stored wine options. It runs
     * with the occasions check in isNoItemSelected.
     */
    private boolean getStatusNoDataChangeByOptionWine(List<InterestPreferenceModel> wineGrid){
        boolean wineGridNotChanged= true;
        for(int i = 0 ; !preferencesObj.getInterests0().isEmpty() && !wineGrid.isEmpty() && i< preferencesObj.getInterests0().get(0).getPreferenceOption().size();i++){
            PreferenceModel pref = preferencesObj.getInterests0().get(0).getPreferenceOption().get(i);
            for(int j = 0; j<wineGrid.get(0).getPreferenceOption().size() ; j++){
                if(i == j) {
                    PreferenceModel prefProfile = wineGrid.get(0).getPreferenceOption().get(j);
                    if(pref.isChecked() != prefProfile.isChecked()){
                        if(pref.getPreferenceOptionName().equalsIgnoreCase(prefProfile.getPreferenceOptionName())){
                            wineGridNotChanged = false;
                        }
                    }
                }
            }
        }
        return wineGridNotChanged;
    }
    /**
     * Sets the starting save state from the group heads alone: saving is enabled when the first
     * entry of any of the four groups is checked. Otherwise the button takes the lighter colour
     * and clicks do nothing until onItemClick finds a change.
     */
    private void setSaveButtonMode(){
        if((!preferencesObj.getInterests0().isEmpty() && preferencesObj.getInterests0().get(0).isChecked()) || (!preferencesObj.getInterests1().isEmpty() && preferencesObj.getInterests1().get(0).isChecked()) || (!preferencesObj.getInterests2().isEmpty() && preferencesObj.getInterests2().get(0).isChecked()) || (!preferencesObj.getOccasions3().isEmpty() && preferencesObj.getOccasions3().get(0).isChecked())){
            isEdit = true;
            mSaveBtn.setBackgroundResource(R.color.tcg_brown);
        }else{
            isEdit = false;
            mSaveBtn.setBackgroundColor(Color.parseColor("#b7a07b"));
        }
    }
}
