/*
 * Collects a wine's name, varietal, vintage, region and note, then hands the finished wine back as
 * JSON. onCreate reads the starting wine from the arguments, and onViewCreated fills the fields
 * from it. Varietal, vintage, region and note are edited on child screens, whose results arrive
 * through the add methods and are shown in onResume. The done button is live only while the name
 * is non-empty. Pressing it writes the field values into the shared wine model, serializes it,
 * calls the listener and pops two back stack entries.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentWineModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineNoteModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;

/**
 * Add wine details fragment. Watches the wine name to enable the done button, navigates to the
 * category fragment (varietal, vintage, region) or the note fragment on click, and fills the
 * fields from the wine model in the arguments. On done button the wine is sent back through the
 * listener and two back stack entries are popped.
 */
public class WineJournalAddWineDetailsFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Note and privacy type for the note screen. It is built from the starting wine in onCreate
     * and replaced when addNote parses the note screen's result.
     */
    private WineNoteModel noteModel;
    /**
     * Note text from the last addNote call. It stays null until then, and setAvailableView writes
     * it into the note field on resume.
     */
    private String wineNote;

    /**
     * Wine being edited. getWineDetailsfromBundle never returns null, so the rest of the class
     * uses it without checks, and doneButtonEvent overwrites its fields in place.
     */
    private WineMomentWineModel wineDetailsModel;
    /**
     * Category values from the category screen, held here because the text views may not exist
     * when they arrive. They are applied in setAvailableView.
     */
    private String mVarietal,mVintage,mRegion;
    private EditText wineNameText;
    private TextView wineVarietalText, wineVintageText, wineRegionText, wineNoteText;
    private LinearLayout wineNameLayout, wineVarietalLayout, wineVintageLayout,
            wineRegionLayout, wineNoteLayout;
    private Button doneButton;

    /**
     * Argument key that tells the category screen which of VARIETAL, VINTAGE or REGION to edit.
     */
    private static final String DETAILS_TAG = "detailsTag";
    private static final String VARIETAL = "Varietal";
    private static final String VINTAGE = "Vintage";
    private static final String REGION = "Region";


    /**
     * Receives the wine JSON in doneButtonEvent and is called without a null check, so it must be
     * set before done is pressed.
     */
    private WineMomentsListener.OnBackToAddWineFromInput onBackToAddWineFromInput;
    /**
     * Standard method override. Get the wine model data from the fragment arguments (i.e.
     * wine name, note, region, varietal, type, id, image url, etc.)
     *
     * @param savedInstanceState bundle
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty arguments or a missing "wineManualModel" entry give a blank model, so a new wine
        // starts with empty fields.
        wineDetailsModel = getWineDetailsfromBundle();

        // A note model is built only when the starting wine already has a note text. Otherwise
        // noteModel stays null and the note screen opens with its own defaults.
        if (wineDetailsModel != null && !CommonUtils.isEmptyTextOrNull(wineDetailsModel.getNote())) {
            noteModel = getWineNoteModel(wineDetailsModel);
        }
    }

    @NonNull
    private WineMomentWineModel getWineDetailsfromBundle() {
        Bundle wineDetailsBundle = getArguments();
        WineMomentWineModel model = new WineMomentWineModel();

        if (wineDetailsBundle != null) {
            if (wineDetailsBundle.getSerializable("wineManualModel")
                    != null)
                model = (WineMomentWineModel) wineDetailsBundle.getSerializable(
                        "wineManualModel");
        }
        return model;
    }

    @NonNull
    private WineNoteModel getWineNoteModel(WineMomentWineModel wineDetailsModel) {
        WineNoteModel noteModel = new WineNoteModel();
        noteModel.setNote(wineDetailsModel.getNote());
        // The wine's type carries the public or private setting that the note screen turns into
        // its switch state.
        noteModel.setType(wineDetailsModel.getType());
        return noteModel;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_wine_add_wine_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wineNameLayout = (LinearLayout) view.findViewById(R.id.add_wine_details_wine_name_layout);
        wineNameText = (EditText) view.findViewById(R.id.add_wine_details_wine_name);
        wineVarietalLayout = (LinearLayout) view.findViewById(R.id.add_wine_details_wine_varietal_layout);
        wineVarietalText = (TextView) view.findViewById(R.id.add_wine_details_wine_varietal);
        wineVintageLayout = (LinearLayout) view.findViewById(R.id.add_wine_details_wine_vintage_layout);
        wineVintageText = (TextView) view.findViewById(R.id.add_wine_details_wine_vintage);
        wineRegionLayout = (LinearLayout) view.findViewById(R.id.add_wine_details_wine_region_layout);
        wineRegionText = (TextView) view.findViewById(R.id.add_wine_details_wine_region);
        wineNoteLayout = (LinearLayout) view.findViewById(R.id.add_wine_details_wine_note_layout);
        wineNoteText = (TextView) view.findViewById(R.id.add_wine_details_wine_note);
        doneButton = (Button) view.findViewById(R.id.add_wine_details_done_button);

        setOnClickListener();
        setWineNameTextWatcher();

        // Fills the fields first so the following enable check sees a pre-filled name. Without it,
        // a starting wine with a name would still show a disabled button until the user typed.
        setFirstView();
        // Runs once explicitly because the text watcher fires only on changes. With an empty name
        // no change happens, and the button needs its disabled state set here.
        shouldEnableDoneButton();
    }

    private void setOnClickListener() {
        wineNameLayout.setOnClickListener(this);
        wineVarietalLayout.setOnClickListener(this);
        wineVintageLayout.setOnClickListener(this);
        wineRegionLayout.setOnClickListener(this);
        wineNoteLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void setWineNameTextWatcher() {
        wineNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so clearing the name disables done immediately
                // and typing one character enables it.
                shouldEnableDoneButton();
            }
        });
    }

    private void setFirstView() {
        // Each field is set only when the model value is non-empty, so the layout's default text
        // remains for missing values. Values go through CommonUtils.decodeAndDeEscape before
        // display.
        if (!CommonUtils.isEmptyTextOrNull(wineDetailsModel.getName())) {
            String wineName = CommonUtils.decodeAndDeEscape(wineDetailsModel.getName());
            wineNameText.setText(wineName);
        }

        if (!CommonUtils.isEmptyTextOrNull(wineDetailsModel.getVarietal())) {
            String wineVarietal = CommonUtils.decodeAndDeEscape(wineDetailsModel.getVarietal());
            wineVarietalText.setText(wineVarietal);
        }

        if (!CommonUtils.isEmptyTextOrNull(wineDetailsModel.getVintage())) {
            String wineVintage = CommonUtils.decodeAndDeEscape(wineDetailsModel.getVintage());
            wineVintageText.setText(wineVintage);
        }

        if (!CommonUtils.isEmptyTextOrNull(wineDetailsModel.getRegion())) {
            String wineRegion = CommonUtils.decodeAndDeEscape(wineDetailsModel.getRegion());
            wineRegionText.setText(wineRegion);
        }

        if (!CommonUtils.isEmptyTextOrNull(wineDetailsModel.getNote())) {
            String wineNote = CommonUtils.decodeAndDeEscape(wineDetailsModel.getNote());
            wineNoteText.setText(wineNote);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every tap, including the name row and done.
        CommonUtils.hideSoftKeyboard(getActivity());
        Bundle bundle = new Bundle();
        boolean isNavigating = true;
        // The three category rows share one destination and differ only by the DETAILS_TAG value.
        // For example, tapping the vintage row sends {detailsTag: "Vintage"}. The note row and
        // done run their own actions, and any other id, including the name row, does nothing.
        switch (v.getId()) {
            case R.id.add_wine_details_wine_varietal_layout:
                bundle.putString(DETAILS_TAG, VARIETAL);
                break;

            case R.id.add_wine_details_wine_vintage_layout:
                bundle.putString(DETAILS_TAG, VINTAGE);
                break;

            case R.id.add_wine_details_wine_region_layout:
                bundle.putString(DETAILS_TAG, REGION);
                break;

            case R.id.add_wine_details_wine_note_layout:
                isNavigating = false;
                openAddNoteFragment();
                break;

            case R.id.add_wine_details_done_button:
                isNavigating = false;
                doneButtonEvent();
                break;

            default:
                isNavigating = false;
                break;
        }
        if (isNavigating) {
            sendNavigationData(FragmentNavigation.WINE_JOURNAL_ADD_WINE_DETAILS_CATEGORY, bundle);
        }
    }

    private void openAddNoteFragment() {
        // With no note model the bundle stays null, so the note screen starts empty and public.
        Bundle bundle = null;
        if (noteModel != null) {
            bundle = new Bundle();
            bundle.putSerializable("noteModel", noteModel);
        }
        sendNavigationData(FragmentNavigation.WINE_JOURNAL_ADD_WINE_DETAILS_NOTE, bundle);
    }

    private void enableDoneButton() {
        doneButton.setEnabled(true);
        doneButton.setAlpha(1f);
    }

    private void disableDoneButton() {
        doneButton.setEnabled(false);
        // Dimmed to half opacity as well as disabled, giving a visible cue.
        doneButton.setAlpha(0.5f);
    }

    private void shouldEnableDoneButton() {
        if (isMandatoryFilled()) {
            enableDoneButton();
        } else {
            disableDoneButton();
        }
    }

    /**
     * Only the wine name is required. Whitespace-only input counts as filled or not according to
     * CommonUtils.isEmptyTextOrNull.
     */
    private boolean isMandatoryFilled() {
        boolean isMandatoryFilled = false;
        String wineName = wineNameText.getText().toString();
        if (!CommonUtils.isEmptyTextOrNull(wineName)) {
            isMandatoryFilled = true;
        }
        return isMandatoryFilled;
    }

    public void addVarietal(String varietal)
    {
        mVarietal = varietal;
    }
    public void addVintage(String vintage)
    {
        mVintage = vintage;
    }
    public void addRegion(String region)
    {
        mRegion = region;
    }
    /**
     * Takes the note screen's JSON. It replaces noteModel, so the type chosen there wins over the
     * starting wine's type at done time.
     */
    public void addNote(String note)
    {
        noteModel = CommonUtils.convertJsonToClass(note, WineNoteModel.class);
        wineNote = noteModel.getNote();
    }

    /**
     * On click event of send a callback json string object to activity using interface listener.
     * Pops two back stack entries.
     */
    private void doneButtonEvent()
    {
        TalrinoAnalyticUtils.setTrackAction(getActivityTitle(),"wine vault|add wine");
        String name = wineNameText.getText().toString();
        String varietal = wineVarietalText.getText().toString();
        String vintage = wineVintageText.getText().toString();
        String region = wineRegionText.getText().toString();
        String note = wineNoteText.getText().toString();

        // "public" is used only when no note was loaded or saved. Otherwise both note text and
        // type come from noteModel rather than the note field's text.
        String type = "public";
        if(noteModel != null)
        {
            note = noteModel.getNote();
            type = noteModel.getType();
        }

        wineDetailsModel.setName(name);
        wineDetailsModel.setVarietal(varietal);
        wineDetailsModel.setVintage(vintage);
        wineDetailsModel.setRegion(region);
        wineDetailsModel.setNote(note);
        wineDetailsModel.setType(type);
        // Id 0 and an empty image URL are sent for every wine saved here, whatever the starting
        // model held.
        wineDetailsModel.setId(0);
        wineDetailsModel.setImageUrl("");

        String detailsJson = CommonUtils.convertClassToJson(wineDetailsModel).toString();
        onBackToAddWineFromInput.onAddWinefromInput(detailsJson);
        // popBackStack is asynchronous, so the two calls queue two pops that remove the top two
        // back stack entries after the listener has run.
        getFragmentManager().popBackStack();
        getFragmentManager().popBackStack();
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return "ADD WINE DETAILS";
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    public void setListenerAddWineDetails(WineMomentsListener.OnBackToAddWineFromInput listener) {
        onBackToAddWineFromInput = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when returning from a child screen, so values delivered by addVarietal, addVintage,
        // addRegion or addNote appear once this view is visible again.
        setAvailableView();
        setAnalytic();
    }

    /**
     * Sets the analytic for wine journal view with screen name and the image url.
     */
    private void setAnalytic() {
        Bundle bundle = getArguments();
        String screenName = "";
        String imageUrl = "";
        if (bundle != null) {
            // Either value is null when its key is absent from non-null arguments, and it is
            // passed on as null.
            screenName = bundle.getString("vaultLocation");
            imageUrl = bundle.getString("imageUrl");
        }
        CommonUtils.setAnalyticsForWineJournal(getContext(), "wine vault|add wine", screenName, imageUrl);
    }

    private void setAvailableView() {
        if (!CommonUtils.isEmptyTextOrNull(mVarietal)) {
            wineVarietalText.setText(mVarietal);
        }
        if (!CommonUtils.isEmptyTextOrNull(mVintage)) {
            wineVintageText.setText(mVintage);
        }
        if (!CommonUtils.isEmptyTextOrNull(mRegion)) {
            wineRegionText.setText(mRegion);
        }
        // Checked against null rather than emptiness, so an empty note saved on the note screen
        // clears the displayed note, while empty category values leave the current text.
        if(wineNote != null)
        {
            wineNoteText.setText(wineNote);
        }
    }
}
