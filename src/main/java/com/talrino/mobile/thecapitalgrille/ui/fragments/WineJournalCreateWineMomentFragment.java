/*
 * Runs a screen for creating or editing a wine moment, which holds photos, a loved or try label, a
 * note, a location, a wine and a public or private flag, and saves it through a web service.
 * onCreate reads the fragment arguments to choose edit or create mode and fills the fields.
 * onResume copies those fields into the views each time the screen returns, so values set by
 * addLocation, addWineFromList and addWineFromManualInput on other screens appear then. Photos
 * live in photoModels: a model with a URL is already on the server, and one without a URL holds a
 * bitmap still to upload. The slider, indicator, upload and request body are all derived from that
 * list. Saving runs createVault, which checks the note, uploads any photo without a URL, fills in
 * the returned URLs and calls createVault again to send the create or update request.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.KalturaService;
import com.talrino.mobile.thecapitalgrille.network.service.WineMomentsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalCreateWineMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CreateWineMomentPageAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentFeedsModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentPhotoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentWineModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.BitmapUtil;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.ProfanityValidator;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.dorvavio.droid.talrino.ui.model.WineModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.tmall.ultraviewpager.UltraViewPager;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own views: clicks, the public-feed switch, slider page changes and taps in the
 * stock image grid all come back to this fragment. onClick and the other callbacks tell them apart
 * by view id or state.
 */
public class WineJournalCreateWineMomentFragment extends CustomFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult.
     * MY_PERMISSIONS_STORAGE serves both the read and the write storage requests, so both results
     * land in handlePermissionStorageResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
    private static final int MY_PERMISSIONS_STORAGE = 4;
    private static final String DIRECTORY_TCG = "The Capital Grille";
    /**
     * Request code that dispatchGalleryIntent passes when it starts the image chooser.
     */
    private static final int GALLERY_PICTURE = 2;
    /**
     * Request code for the camera intent; onActivityResult routes it to setTakenPicture.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final String RESTAURANT_ALL_WINES = "0";
    /**
     * Unlike the other dialog options this label is a literal rather than a string resource, and
     * addPhoto matches the tapped option by equality with it.
     */
    private static final String USE_DEFAULT_IMAGE = "Use default image";

    private CreateWineMomentPageAdapter adapter;
    private Context mContext;

    /**
     * Set in getWineEditData: EDIT when the arguments carry a moment, otherwise CREATE. It picks
     * the title, the service call and whether momentId goes into the request.
     */
    private MomentState momentState;

    /**
     * Null until a wine comes from the arguments or from another screen. While it is null,
     * getWineModel reuses the wine of the moment being edited.
     */
    private WineState wineState;
    private EditText etVaultNote;
    private LinearLayout photoIndicatorLayout, lytLoveButton, lytTryButton, lytLocationSection, lytAddYourWineSection;
    private ImageView imgAddPhoto, removePhotoIcon, addPhotoIcon, ivChangeLocationButton;
    private ImageView imgLoveButtonImage, imgTryButtonImage, ivChangeWineButton, ivFeedTooltip;
    /**
     * mCurrentPhotoPath is the camera output file set by setImageUri. location holds the place
     * taken from the moment or from addLocation and is shown by setLocationText.
     */
    private String mCurrentPhotoPath, location;
    private TextView tvLocationText, tvLoveButtonText, tvYourWineName, tvTryButtonText;
    private UltraViewPager ultraViewPager;
    /**
     * The moment being edited and its wine, both read from the arguments; both stay null in create
     * mode.
     */
    private WineModel wineModelEdit;
    private MyWineMomentModel wineMomentModelEdit;
    /**
     * wineModel is a catalog wine and addWineManualModel a hand-entered one; wineState decides
     * which of them getWineModel reads.
     */
    private WinesModel wineModel;
    private WineMomentWineModel addWineManualModel;
    private SwitchCompat scPostToPublicFeed;
    private Button btnSaveButton;
    /**
     * Content URI the camera writes to. setImageUri sets it before the camera starts, and
     * setTakenPicture reads it back.
     */
    private Uri mImageUri;
    /**
     * Values applied to the views on the next onResume. vaultNoteEdit also tracks the typed note
     * for the profanity check.
     */
    private String vaultLabelEdit, vaultNoteEdit, vaultTypeEdit;
    /**
     * hasPhoto and hasWine together make the moment savable, and isSaveEnabled caches that result.
     * The save button stays clickable and shows a popup when the flag is false. isProfanityValid
     * caches the result of the last note check.
     */
    private boolean hasPhoto = false, isLoveIt = true, isTooltipShowing, isProfanityValid = false, isPostPublic = true,
            isStockPhotoUsed, isSaveEnabled, hasWine;
    /**
     * Ordered photos of the moment, shared by the slider, the indicator, the upload and the
     * request builders.
     */
    private List<WineMomentPhotoModel> photoModels;
    /**
     * URLs of photos the user removed; they are sent for deletion only after a successful update.
     */
    private List<String> removedUrls;

    /**
     * Keeps vaultNoteEdit in step with the note field as the user types; the first two callbacks
     * are left empty.
     */
    private final TextWatcher vaultNoteTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            vaultNoteEdit = s.toString();
            // The note changed, so it has to be validated again before saving
            isProfanityValid = false;
            // Rebuilds the spoken description so that screen readers read the current note text
            // between the two field label strings.
            etVaultNote.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(mContext.getResources().getString(R.string.talk_Caption_field) + ". "
                    + s.toString() + ". "
                    + mContext.getResources().getString(R.string.talk_caption_field)));
        }
    };

    /**
     * Downloads the photo at one index of photoModels in the background. displayPhotoModels starts
     * one task per index and passes the index as the only argument.
     */
    public class CreateBitmapAsync extends AsyncTask<Object, Void, Bitmap> {

        int index;

        @Override
        protected Bitmap doInBackground(Object... objects) {
            // The index is kept in a field so that onPostExecute can write the bitmap back to the
            // same model.
            index = (Integer) objects[0];
            Bitmap mIcon_val = null;
            try {
                String defUrl = photoModels.get(index).getPhotoUrl();
                // A URL found in the stock list comes back unchanged, so the comparison is true.
                // Any other URL gets the single default image back, so the comparison is true only
                // if the URL equals that default.
                defaultImageUrl = getDefaultUrlImagesList(defUrl);
                isStockPhotoUsed = defaultImageUrl.equalsIgnoreCase(defUrl);
                URL url = new URL(defUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // A stream that cannot be decoded gives null, and the placeholder bitmap is used
                // instead. A malformed URL throws an IOException and falls back to the placeholder
                // as well.
                mIcon_val = BitmapFactory.decodeStream(input);
                if (mIcon_val == null) {
                    mIcon_val = defaultBitmap();
                }
            } catch (IOException e) {
                LOG.e("CreateBitmapAsync", e.toString());
                mIcon_val = defaultBitmap();
            }
            return mIcon_val;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The same bitmap serves as both the full and the compressed image, because a photo
            // that already has a URL is not uploaded again.
            photoModels.get(index).setPhotoTaken(bitmap);
            photoModels.get(index).setPhotoCompressed(bitmap);
            // The slider is built and the progress dialog closed when the task for the last index
            // finishes.
            if (index == photoModels.size() - 1) {
                checkWineMomentPhotos();
                progressDialog(false);
            }
        }
    }

    /**
     * Returns the stock list entry that matches defUrl, ignoring case. When nothing matches or the
     * list is empty, it returns the single default image URL instead.
     */
    private String getDefaultUrlImagesList(String defUrl) {
        String defaultImageUrl = "";
        List<String> tcgArrayImage = CommonUtils.getWineMomentDefaultImages(mContext);
        if (tcgArrayImage != null && !tcgArrayImage.isEmpty()) {
            for (int j = 0; j < tcgArrayImage.size(); j++) {
                if (tcgArrayImage.get(j).equalsIgnoreCase(defUrl)) {
                    defaultImageUrl = tcgArrayImage.get(j);
                    break;
                }
            }
        }
        if (CommonUtils.isEmptyTextOrNull(defaultImageUrl)) {
            defaultImageUrl = CommonUtils.getWineMomentDefaultImage(mContext);
        }
        return defaultImageUrl;
    }

    /**
     * Remembers which add-photo option was tapped, so that checkStoragePermission knows whether to
     * open the gallery or continue to the camera once storage is granted.
     */
    private TakePictureState takePictureState;

    private enum TakePictureState {
        GALLERY, CAMERA, STOCK
    }

    /**
     * SOMELIER means a catalog wine held in wineModel; MANUAL_INPUT means a hand-entered wine held
     * in addWineManualModel.
     */
    private enum WineState {
        SOMELIER, MANUAL_INPUT
    }

    private enum MomentState {
        EDIT, CREATE
    }

    // Tool tip
    private SimpleTooltip.Builder postFeedTooltipBuilder;
    /**
     * Built fresh by setTooltip each time it opens; isTooltipShowing records whether it is
     * currently shown.
     */
    SimpleTooltip postFeedSimpleTooltip = null;

    /**
     * Creates the lists before getWineEditData adds edit photos to photoModels, so this must run
     * first in onCreate.
     */
    private void init() {
        photoModels = new ArrayList<>();
        removedUrls = new ArrayList<>();
        if (!((WineJournalCreateWineMomentActivity) getActivity()).isLovedTab()) {
            vaultLabelEdit = "try";
        }
    }

    /**
     * Reads the moment to edit from the arguments. When one is present, its fields are copied out
     * and its image URLs become edit-type photo models. The note and wine name are decoded for
     * display; on save, getWineMomentModel encodes the note and getWineModel the name. Without a
     * moment the screen is in create mode with the loved label.
     */
    private void getWineEditData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            wineMomentModelEdit = (MyWineMomentModel) bundle.getSerializable("MY_EDIT_MOMENTS_DATA");
            if (wineMomentModelEdit != null) {
                momentState = MomentState.EDIT;
                momentId = wineMomentModelEdit.getMomentId();
                location = wineMomentModelEdit.getLocation();
                wineModelEdit = wineMomentModelEdit.getWine();
                setImageUrls(wineMomentModelEdit.getImageUrls());
                vaultLabelEdit = wineMomentModelEdit.getLabel();
                vaultNoteEdit = CommonUtils.decodeAndDeEscape(wineMomentModelEdit.getNote());
                vaultTypeEdit = wineMomentModelEdit.getType();
                wineName = CommonUtils.decodeAndDeEscape(wineModelEdit.getName());
                // Reports the edit screen to analytics together with the location and the first
                // image URL of the moment.
                CommonUtils.setAnalyticsForWineJournal(getContext(), "wine vault|edit vault entry",
                        location, wineMomentModelEdit.getImageUrls().get(0));
            }
        }
        if (wineMomentModelEdit == null) {
            momentState = MomentState.CREATE;
            vaultLabelEdit = "loved";
            CommonUtils.setAnalyticsForWineJournal(getContext(), "wine vault|add to vault");
        }
    }

    /**
     * The edit type marks photos that are on the server but have no bitmap yet; displayPhotoModels
     * downloads them.
     */
    private void setImageUrls(List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            WineMomentPhotoModel imagePhotoModel = new WineMomentPhotoModel();
            imagePhotoModel.setPhotoUrl(urls.get(i));
            imagePhotoModel.setType("edit");
            photoModels.add(imagePhotoModel);
        }
    }

    /**
     * The order matters. The lists must exist before the edit data is read, and the edit data sets
     * momentState before the title is chosen. getWineBundle runs after getWineEditData, so a wine
     * passed in the arguments replaces the edited wine's name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activateStrictMode();
        init();
        getWineEditData();
        getWineBundle();
        setStateTitle();
        getUserProfile();
    }

    /**
     * Replaces the process-wide VM policy with one that detects nothing, which also turns off the
     * file URI exposure check that Android applies to apps targeting API 24 and later.
     */
    private void activateStrictMode() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * Reads a catalog wine passed as JSON under WINE_DETAIL_DATA. When present, it becomes the
     * SOMELIER wine and its name is shown.
     */
    private void getWineBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!CommonUtils.isEmptyTextOrNull(bundle.getString("WINE_DETAIL_DATA"))) {
                wineModel = CommonUtils.convertJsonToClass(bundle.getString("WINE_DETAIL_DATA"), WinesModel.class);
                wineName = wineModel.getName();
                wineState = WineState.SOMELIER;
            }
        }
    }

    private void setStateTitle() {
        if (momentState == MomentState.CREATE) {
            title = getString(R.string.wine_moment_create_wine_moment);
        } else {
            title = getString(R.string.wine_moment_edit_wine_moment);
        }
    }

    /**
     * Loads the stored user profile JSON. userId stays unset when the profile or its id is
     * missing; it is used in generated image names and in the request body.
     */
    private void getUserProfile() {
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        if (userProfile != null && !CommonUtils.isEmptyTextOrNull(userProfile.getUserId())) {
            userId = userProfile.getUserId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setSingleLine(false);
        return inflater.inflate(R.layout.fragment_create_wine_moment, container, false);
    }

    /**
     * mContext is first set here, so any method that uses it works only once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        ultraViewPager = view.findViewById(R.id.create_moment_ultra_viewpager);
        photoIndicatorLayout = view.findViewById(R.id.create_moment_photo_indicator);
        imgAddPhoto = view.findViewById(R.id.create_moment_add_photo_image);
        addPhotoIcon = view.findViewById(R.id.add_photo_button);
        removePhotoIcon = view.findViewById(R.id.remove_photo_button);

        lytLoveButton = view.findViewById(R.id.create_moment_photo_love_layout);
        lytTryButton = view.findViewById(R.id.create_moment_photo_try_layout);

        imgLoveButtonImage = view.findViewById(R.id.create_moment_photo_love_image);
        imgTryButtonImage = view.findViewById(R.id.create_moment_photo_try_image);

        tvLoveButtonText = view.findViewById(R.id.create_moment_photo_love_text);
        tvTryButtonText = view.findViewById(R.id.create_moment_photo_try_text);

        etVaultNote = view.findViewById(R.id.create_moment_wine_note);
        etVaultNote.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(mContext.getResources().getString(R.string.talk_Caption_field) + ". "
                + mContext.getResources().getString(R.string.talk_caption_field)));

        etVaultNote.addTextChangedListener(vaultNoteTextWatcher);

        lytLocationSection = view.findViewById(R.id.create_moment_location_layout);
        tvLocationText = view.findViewById(R.id.create_moment_location_text);
        ivChangeLocationButton = view.findViewById(R.id.create_moment_location_change_icon);

        lytAddYourWineSection = view.findViewById(R.id.add_your_wine_layout);

        tvYourWineName = view.findViewById(R.id.create_moment_add_your_wine);
        ivChangeWineButton = view.findViewById(R.id.create_moment_add_wine_icon);

        ivFeedTooltip = view.findViewById(R.id.post_public_feed_help_icon);
        scPostToPublicFeed = view.findViewById(R.id.create_moment_post_feed_switch_toggle);

        btnSaveButton = view.findViewById(R.id.create_moment_save_button);

        stockWineImgView = view.findViewById(R.id.default_image_selection_container);
        defaultImagesGridView = view.findViewById(R.id.default_img_wine_grid);
        stockViewCancelButton = view.findViewById(R.id.default_wine_cancel_btn);
        stockViewOkButton = view.findViewById(R.id.default_wine_ok_btn);
        addDefaultWineVeil = view.findViewById(R.id.wine_moment_default_image_veil);
        lytAddYourWineSection.setContentDescription(mContext.getResources().getString(R.string.talk_add_a_wine));

        // Starts with save disabled, and with the stock grid's OK button dimmed and unclickable
        // until an image is picked.
        setDefaultView();
        setViewOnClickListener();

        setButtonTapAble(false);
    }

    /**
     * Copies the field values into the views every time the fragment resumes. This is how a
     * location, wine or label stored by the public setters shows up when the user comes back from
     * another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        displayPhotoModels();
        setLabel();
        setVaultNoteText();
        setWineNameText();
        setLocationText();
        setVaultTypeView();
    }

    /**
     * Downloads photos only when every model is of edit type, as after opening an edit screen.
     * Example: three edit URLs give a count of 3, equal to the list size, so three tasks start
     * under one progress dialog. A list that includes any camera or gallery photo is only redrawn.
     */
    private void displayPhotoModels() {
        int size = getPhotoEditTypeLength(photoModels);
        if (size > 0 && photoModels.size() == size) {
            progressDialog(true);
            for (int i = 0; i < size; i++) {
                new CreateBitmapAsync().execute(i);
            }
        } else {
            checkWineMomentPhotos();
        }
    }

    private void setDefaultView() {
        disableSaveButton();
    }

    private void setViewOnClickListener() {
        imgAddPhoto.setOnClickListener(this);
        lytLoveButton.setOnClickListener(this);
        lytTryButton.setOnClickListener(this);
        ivChangeLocationButton.setOnClickListener(this);
        ivChangeWineButton.setOnClickListener(this);
        ivFeedTooltip.setOnClickListener(this);
        btnSaveButton.setOnClickListener(this);
        addPhotoIcon.setOnClickListener(this);
        removePhotoIcon.setOnClickListener(this);
        lytLocationSection.setOnClickListener(this);
        lytAddYourWineSection.setOnClickListener(this);
        scPostToPublicFeed.setOnCheckedChangeListener(this);
        stockViewCancelButton.setOnClickListener(this);
        stockViewOkButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the photo views, recomputes hasPhoto and then re-evaluates save; it is called after
     * every change to photoModels.
     */
    private void checkWineMomentPhotos() {
        addPhotoIcon.setVisibility(View.GONE);
        removePhotoIcon.setVisibility(View.GONE);
        if (photoModels.size() > 0) {
            hasPhoto = true;
            setPhotoSlider();
        } else {
            hasPhoto = false;
            ultraViewPager.setVisibility(View.GONE);
            imgAddPhoto.setVisibility(View.VISIBLE);
        }
        shouldEnableSaveButton();
    }

    /**
     * Rebuilds the adapter from the current compressed bitmaps each time, so additions and
     * removals show at once, and the slider opens on the last photo. The add icon ends up visible
     * unless a stock photo is in use.
     */
    private void setPhotoSlider() {
        ultraViewPager.setVisibility(View.VISIBLE);
        imgAddPhoto.setVisibility(View.GONE);
        if (photoModels.size() < 2) {
            addPhotoIcon.setVisibility(View.VISIBLE);
        }
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        ultraViewPager.setAdapter(null);
        List<Bitmap> bitmaps = getCompressedBitmapList(photoModels);
        adapter = new CreateWineMomentPageAdapter(bitmaps);
        ultraViewPager.setAdapter(adapter);
        // Giving each item 0.65 of a page lets the neighbouring photos show at the edges.
        ultraViewPager.setMultiScreen(0.65f);
        ultraViewPager.setItemRatio(1.0);
        ultraViewPager.setAutoMeasureHeight(false);
        ultraViewPager.setCurrentItem(photoModels.size() - 1);
        removePhotoIcon.setVisibility(View.VISIBLE);
        addPhotoIcon.setVisibility(View.VISIBLE);
        if (isStockPhotoUsed) {
            addPhotoIcon.setVisibility(View.GONE);
        }
        ultraViewPager.setOnPageChangeListener(this);
        setPhotoIndicator();
    }

    private List<Bitmap> getCompressedBitmapList(List<WineMomentPhotoModel> photoModels) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < photoModels.size(); i++) {
            bitmaps.add(photoModels.get(i).getPhotoCompressed());
        }
        return bitmaps;
    }

    /**
     * Draws one bullet per photo and focuses the last one, to match the slider's starting page.
     * With a single photo no bullets are drawn.
     */
    private void setPhotoIndicator() {
        photoIndicatorLayout.removeAllViews();
        int size = photoModels.size();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                imageView.setPadding(0, 0, 5, 0);
                if (i == (size - 1)) {
                    imageView.setImageResource(R.drawable.bullet_focus);
                } else {
                    imageView.setImageResource(R.drawable.bullet_not_focus);
                }
                photoIndicatorLayout.addView(imageView);
            }
        }
    }

    private void enableSaveButton() {
        isSaveEnabled = true;
    }

    private void disableSaveButton() {
        isSaveEnabled = false;
    }

    @Override
    protected String getActivityTitle() {
        return title;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    /**
     * The keyboard is hidden first, so the note field loses focus before any dialog opens or
     * navigation starts.
     */
    @Override
    public void onClick(View view) {
        CommonUtils.hideSoftKeyboard(mContext);
        switch (view.getId()) {
            case R.id.create_moment_add_photo_image:
                addPhoto();
                break;
            case R.id.add_photo_button:
                addPhoto();
                break;
            case R.id.remove_photo_button:
                removePhoto();
                break;
            case R.id.create_moment_photo_love_layout:
                loveIt();
                break;
            case R.id.create_moment_photo_try_layout:
                tryIt();
                break;
            case R.id.create_moment_location_layout:
                changeLocation();
                break;
            case R.id.add_your_wine_layout:
                addWine();
                break;
            case R.id.post_public_feed_help_icon:
                showPostFeedTooltip();
                break;
            case R.id.create_moment_save_button:
                // The save button is never disabled; when a photo or a wine is missing, the tap
                // shows a popup instead.
                if(isSaveEnabled){
                    String mSelectedTab = title;
                    TalrinoAnalyticUtils.setTrackAction(mSelectedTab, title);
                    createVault();
                } else{
                    showMandatoryModal();
                }
                break;
            case R.id.default_wine_cancel_btn:
                // Cancel closes the stock grid without adding a photo and dims OK again.
                setStockImage(view, false);
                setButtonTapAble(false);
                break;
            case R.id.default_wine_ok_btn:
                setStockImage(view, true);
                break;
            default:
                break;
        }
    }

    private void showMandatoryModal() {
        CommonPopupDialog mCommonPopupDialog = new CommonPopupDialog(getActivity());
        mCommonPopupDialog.createDialog(null, getString(R.string.toast_create_wine_vault)
                        , getString(R.string.button_text_ok),null
                , false, getActivity());
        mCommonPopupDialog.show();
    }

    /**
     * False dims the button to half opacity and blocks taps.
     */
    private void setButtonTapAble(boolean arg) {
        stockViewOkButton.setAlpha(arg ? 1f : 0.5f);
        stockViewOkButton.setClickable(arg);
    }

    /**
     * Toggles the tooltip, so a second tap on the help icon dismisses it.
     */
    private void showPostFeedTooltip() {
        if (postFeedSimpleTooltip != null && isTooltipShowing) {
            postFeedSimpleTooltip.dismiss();
            isTooltipShowing = false;
        } else {
            setTooltip();
            postFeedSimpleTooltip = postFeedTooltipBuilder.build();
            postFeedSimpleTooltip.show();
            isTooltipShowing = true;
        }
    }

    public void hideTooltip() {
        if (postFeedSimpleTooltip != null && isTooltipShowing) {
            postFeedSimpleTooltip.dismiss();
            isTooltipShowing = false;
        }
    }

    private void setTooltip() {
        postFeedTooltipBuilder = new SimpleTooltip.Builder(mContext);
        postFeedTooltipBuilder.anchorView(ivFeedTooltip)
                .contentView(R.layout.post_feed_tooltip_layout)
                .gravity(Gravity.TOP)
                .animated(false)
                .showArrow(false)
                .margin(R.dimen.margin_0dp);
    }

    private void changeLocation() {
        sendNavigationData(FragmentNavigation.WINE_JOURNAL_ADD_LOCATION, null);
    }

    /**
     * Builds what the wine screen needs. In edit mode, a wine with id 0 and no image URL counts as
     * hand-entered and is passed as a WineMomentWineModel, while a catalog wine passes no bundle.
     * In create mode, a manual wine chosen earlier is passed back; otherwise the current location
     * and the JSON list of photo URLs are passed.
     */
    private void addWine() {
        Bundle bundle = null;
        if (wineMomentModelEdit != null && wineMomentModelEdit.getWine() != null && momentState == MomentState.EDIT) {
            WineModel wineModel = wineMomentModelEdit.getWine();
            int wineId = wineModel.getId();
            String imgUrl = wineModel.getImageUrl();

            if (wineId == 0 && CommonUtils.isEmptyTextOrNull(imgUrl)) {
                bundle = new Bundle();
                addWineManualModel = getWineManualModel(wineModel);
                bundle.putSerializable("wineManualModel", addWineManualModel);
            }
        } else {
            if (addWineManualModel != null) {
                bundle = new Bundle();
                bundle.putSerializable("wineManualModel", addWineManualModel);
            } else {
                bundle = new Bundle();
                bundle.putString("vaultLocation", getVaultLocation());
                bundle.putString("imageUrl", getImageUrlList(photoModels));
            }
        }
        sendNavigationData(FragmentNavigation.WINE_JOURNAL_ADD_WINE, bundle);
    }

    /**
     * Copies the fields used by the manual wine form; the id and image URL are not copied.
     */
    private WineMomentWineModel getWineManualModel(WineModel wineModel) {
        WineMomentWineModel wineManualModel = new WineMomentWineModel();
        wineManualModel.setName(wineModel.getName());
        wineManualModel.setVarietal(wineModel.getVarietal());
        wineManualModel.setVintage(wineModel.getVintage());
        wineManualModel.setRegion(wineModel.getRegion());
        wineManualModel.setNote(wineModel.getNote());
        wineManualModel.setType(wineModel.getType());
        return wineManualModel;
    }

    /**
     * Removes the photo on the current slider page. A photo that has a URL is remembered for
     * deletion on update. Emptying the list also clears the stock flag, so the stock option and
     * the add icon return.
     */
    public void removePhoto() {
        int index = ultraViewPager.getCurrentItem();
        if (!CommonUtils.isEmptyTextOrNull(photoModels.get(index).getPhotoUrl())){
            removedUrls.add(photoModels.get(index).getPhotoUrl());
        }
        photoModels.remove(index);

        if (photoModels.size() == 0) {
            isStockPhotoUsed = false;
        }
        checkWineMomentPhotos();
    }

    /**
     * The stock option is offered only while there are no photos. Options are matched by their
     * text rather than their position, because the two arrays differ in length.
     */
    public void addPhoto() {
        CharSequence[] optionsWithDefault = {getString(R.string.profile_choose_from_gallery_title), getString(R.string.profile_choose_take_picture), USE_DEFAULT_IMAGE, getString(R.string.profile_cancel_title)};
        CharSequence[] optionsWithoutDefault = {getString(R.string.profile_choose_from_gallery_title), getString(R.string.profile_choose_take_picture), getString(R.string.profile_cancel_title)};
        CharSequence[] options;
        int size = photoModels.size();
        if (size > 0) {
            options = optionsWithoutDefault;
        } else {
            options = optionsWithDefault;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.profile_add_photo_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals(getString(R.string.profile_choose_from_gallery_title))) {
                    takePictureState = TakePictureState.GALLERY;
                    if (isPermissionsAllowed(true, MY_PERMISSIONS_STORAGE)) {
                        chooseImage(false);
                    }

                } else if (options[item].equals(getString(R.string.profile_choose_take_picture))) {
                    takePictureState = TakePictureState.CAMERA;
                    checkCameraPermission();

                } else if (options[item].equals(USE_DEFAULT_IMAGE)) {
                    // Progress is shown before loading the stock images. Every path that follows
                    // (setImageAdapter, or DefaultStockPhotoAsync) closes it.
                    takePictureState = TakePictureState.STOCK;
                    progressDialog(true);
                    initImageAdapter();

                } else if (options[item].equals(getString(R.string.profile_cancel_title))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Advances the camera flow one step per call. It requests the camera if never asked, then
     * storage if never asked, then points to Settings for whichever was asked and refused. Only
     * when both are granted does it start the camera. Each permission result calls it again, so
     * the next step follows.
     */
    private void checkCameraPermission() {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA);
        int storagePermissionCheck = ContextCompat.checkSelfPermission
                (mContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        boolean permissionCamera = cameraPermissionCheck == PackageManager.PERMISSION_GRANTED;
        boolean permissionStorage = storagePermissionCheck == PackageManager.PERMISSION_GRANTED;
        boolean cameraRequested = PreferenceManager.IS_EVER_REQUEST_CAMERA_PERMISSIONS.getBooleanValue(mContext);
        boolean storageRequested = PreferenceManager.IS_EVER_REQUEST_STORAGE_PERMISSIONS.getBooleanValue(mContext);

        if (!permissionCamera && !cameraRequested) {
            this.requestPermissions(new String[]{Manifest.permission.
                    CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else if (!permissionStorage && !storageRequested) {
            this.requestPermissions(new String[]{Manifest.permission.
                    READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE);
        } else if (cameraRequested && !permissionCamera) {
            showSettingsDialog(getResources().getString(R.string.camera_access_alert_title),
                    getResources().getString(R.string.camera_access_alert_message));
        } else if (storageRequested && !permissionStorage) {
            showSettingsDialog(getResources().getString(R.string.storage_access_alert_title),
                    getResources().getString(R.string.storage_alert_message));
        } else {
            dispatchTakePictureIntent();
        }
    }

    /**
     * Checks read storage, then write storage. If read is missing, it requests it when never asked
     * and otherwise opens Settings. If write is missing, it requests it when storage was asked
     * before and otherwise opens Settings. With both granted, it continues with the gallery or the
     * camera flow stored in takePictureState.
     */
    private void checkStoragePermission() {
        int readPermissionCheck = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = ContextCompat.checkSelfPermission
                (mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean permissionRead = readPermissionCheck == PackageManager.PERMISSION_GRANTED;
        boolean permissionWrite = writePermissionCheck == PackageManager.PERMISSION_GRANTED;
        boolean storageRequested = PreferenceManager.IS_EVER_REQUEST_STORAGE_PERMISSIONS.getBooleanValue(mContext);
        String dialogTitle = getResources().getString(R.string.storage_access_alert_title);
        String dialogDescription = getResources().getString(R.string.storage_alert_message);

        if (!permissionRead) {
            if (!storageRequested) {
                this.requestPermissions(new String[]{Manifest.permission.
                        READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE);
            } else {
                showSettingsDialog(
                        dialogTitle, dialogDescription);
            }
        } else if (!permissionWrite) {
            if (storageRequested) {
                this.requestPermissions(new String[]{Manifest.permission.
                        WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE);
            } else {
                showSettingsDialog(dialogTitle, dialogDescription);
            }
        } else {
            if (takePictureState == TakePictureState.GALLERY) {
                chooseImage(false);
            } else {
                checkCameraPermission();
            }

        }

    }

    /**
     * Shows a two-button dialog. The positive button opens this app's details page in system
     * Settings through a URI built with a package scheme, so the user can grant a refused
     * permission there.
     */
    private void showSettingsDialog(String dialogTitle, String dialogDescription) {
        String positiveButtonText = getResources().getString(R.string.action_settings);
        String negativeButtonText = getResources().getString(R.string.cancel_text);
        CommonPopupDialog dialog = new CommonPopupDialog(mContext);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts(getString(R.string.package_txt),
                        mContext.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.createDialog(dialogTitle, dialogDescription, positiveButtonText, negativeButtonText, false);
        dialog.show();
    }

    /**
     * Clears the REQUEST_PERMISSION preference on either result before handling it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_STORAGE:
                PreferenceManager.REQUEST_PERMISSION.setBooleanValue(mContext, false);
                handlePermissionStorageResult(permissions, grantResults);
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                PreferenceManager.REQUEST_PERMISSION.setBooleanValue(mContext, false);
                handlePermissionCameraResult(permissions, grantResults);
                break;
            default:
                break;
        }
    }

    private void handlePermissionStorageResult(String[] permissions, int[] grantResults) {
        String dialogTitle = getResources().getString(R.string.storage_access_alert_title);
        String dialogDescription = getResources().getString(R.string.storage_alert_message);
        if (isAllPermissionsGranted(grantResults)) {
            PreferenceManager.IS_EVER_REQUEST_STORAGE_PERMISSIONS.setBooleanValue(mContext, true);
            checkStoragePermission();
        } else {
            showSettingsDialog(dialogTitle, dialogDescription);
        }
    }

    /**
     * Marks the camera as asked whether or not it was granted, then reruns checkCameraPermission.
     * Example: a refusal leaves cameraRequested true with no permission, so the rerun shows the
     * Settings dialog. A grant moves on to the storage step or to the camera.
     */
    private void handlePermissionCameraResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.CAMERA.equalsIgnoreCase(permissions[i])) {
                PreferenceManager.IS_EVER_REQUEST_CAMERA_PERMISSIONS.setBooleanValue(mContext, true);
                checkCameraPermission();
            }
        }
    }

    /**
     * setAction replaces ACTION_PICK with ACTION_GET_CONTENT while the Media Store URI stays as
     * the data. Multiple selection is allowed, so the result comes back as data or as clip data.
     */
    private void dispatchGalleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), GALLERY_PICTURE);
    }

    /**
     * The camera writes the full image to the URI from setImageUri, so the result intent carries
     * no bitmap.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Uses one fixed file in the app's DCIM folder and deletes any earlier capture, so only the
     * latest picture is kept there. The FileProvider authority is the package name plus a string
     * resource. If an exception is thrown, the previous mImageUri is returned.
     */
    private Uri setImageUri() {
        // Store image in dcim
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "");
        file.mkdirs();
        String imageName = "Image_Tmp.jpg";
        File newFile = new File(file, imageName);
        if (newFile.exists()) {
            newFile.delete();
        }
        try {
            newFile.createNewFile();
            mImageUri = FileProvider.getUriForFile(getActivity(), "com.talrino.mobile.thecapitalgrille" + getString(R.string.file_provider_name), newFile);
            mCurrentPhotoPath = newFile.getAbsolutePath();
        } catch (Exception e) {
            LOG.e("dispatchTakePictureIntent", e.toString());
        }
        return mImageUri;
    }

    /**
     * Routes results by request code. For any other code it shows the returned intent's action as
     * a toast, unless the fragment has no context yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                setTakenPicture(resultCode, data);
                break;
            case 100:
                getPicturesFromGallery(resultCode, data);
                break;
            default:
                if (mContext == null) {
                    return;
                }
                Toast.makeText(mContext, data.getAction(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Ignores the data intent, since the image is at mImageUri. The file is scanned into the
     * gallery, rotated to its stored orientation and compressed. Both versions go into a new
     * create-type model, which has no URL and so is uploaded on save.
     */
    private void setTakenPicture(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            addPhotoToGallery();
            Bitmap bitmap = getBitmapFromUri(mImageUri, null);
            String photoName = getFileNameFromPath(mCurrentPhotoPath);
            Bitmap resizedBitmap = BitmapUtil.validateOrientation(bitmap, mCurrentPhotoPath);
            Bitmap compressedBitmap = BitmapUtil.compressBitmap(resizedBitmap);
            WineMomentPhotoModel photoModel = new WineMomentPhotoModel();
            photoModel.setPhotoTaken(resizedBitmap);
            photoModel.setPhotoCompressed(compressedBitmap);
            photoModel.setPhotoName(photoName);
            photoModel.setType("create");
            photoModels.add(photoModel);

            checkWineMomentPhotos();
        }
    }

    /**
     * A stock photo already has its URL. It is typed "edit", so it is never uploaded and setUrlList
     * skips it.
     */
    private void setStockPicture(Bitmap bmp) {
        Bitmap compressedBitmap = bmp;
        String photoName = "TCG_default_picture";
        WineMomentPhotoModel photoModel = new WineMomentPhotoModel();
        photoModel.setPhotoTaken(bmp);
        photoModel.setPhotoCompressed(compressedBitmap);
        photoModel.setPhotoName(photoName);
        photoModel.setType("edit");
        photoModel.setPhotoUrl(defaultImageUrl);
        photoModels.add(photoModel);
        isStockPhotoUsed = true;
        checkWineMomentPhotos();
    }

    /**
     * Scales images wider than 800 pixels down to 600 pixels wide, keeping the aspect ratio; a
     * null bitmap gives null. Example: 1200 by 900 becomes 600 by 450, while an image exactly 800
     * wide is kept as it is.
     */
    private Bitmap getCompressedBitmap(Bitmap imageBitmap) {
        Bitmap resizedBitmap = null;
        if (imageBitmap != null) {
            if (imageBitmap.getWidth() > 800) {
                resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, 600, getAutoHeight(600, imageBitmap.getWidth(), imageBitmap.getHeight()), false);
            } else {
                resizedBitmap = imageBitmap;
            }
        }
        return resizedBitmap;
    }

    /**
     * Collects the picked images. A single result in getData is used alone; otherwise up to five
     * clip data items are taken, so picking seven keeps the first five. A cancelled or empty
     * result adds nothing.
     */
    private void getPicturesFromGallery(int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<>();

        if(resultCode == Activity.RESULT_OK){
            if (data.getData() != null) {

                uris.add(data.getData());

            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (uris.size() < 5)
                        uris.add(item.getUri());

                }
            }

        }

        if(uris.size() > 0){
            getBitmapFromUris(uris);
        }
    }

    /**
     * Decodes, orients and compresses each URI into a create-type model with a generated name. A
     * URI that fails is logged and skipped while the rest continue, and the views are refreshed
     * once at the end.
     */
    private void getBitmapFromUris(List<Uri> uris){

        for (int i = 0; i < uris.size(); i++) {

            Uri uri = uris.get(i);

            try {
            String photoName = CommonUtils.generateImageName(userId);
            InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
            Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream);
            String path = BitmapUtil.getPathFromUri(getActivity(), uri);
            Bitmap resizedBitmap = BitmapUtil.validateOrientation(imageBitmap, path);
                Bitmap compressedBitmap = BitmapUtil.compressBitmap(resizedBitmap);

            WineMomentPhotoModel photoModel = new WineMomentPhotoModel();
            photoModel.setPhotoTaken(resizedBitmap);
            photoModel.setPhotoCompressed(compressedBitmap);
            photoModel.setPhotoName(photoName);
            photoModel.setType("create");
            photoModels.add(photoModel);

            } catch (Exception e) {
                LOG.e("getBitmapFromUris", e.toString());
            }

        }

        checkWineMomentPhotos();

    }

    /**
     * Takes the text after the last slash, so a path ending in Image_Tmp.jpg gives Image_Tmp.jpg.
     * A path made only of slashes splits into an empty array, and a generated name is used
     * instead.
     */
    private String getFileNameFromPath(String mCurrentPhotoPath) {
        String[] pathString = mCurrentPhotoPath.split("/");
        String photoName;
        if (pathString.length > 0) {
            photoName = pathString[pathString.length - 1];
        } else {
            photoName = CommonUtils.generateImageName(userId);
        }
        return photoName;
    }

    /**
     * Asks the media scanner to index the captured file so that it appears in the device gallery.
     */
    protected void addPhotoToGallery() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * Sets both the boolean read by getVaultLabel and the label string reapplied by setLabel, then
     * swaps the styling of the two buttons.
     */
    private void loveIt() {
        isLoveIt = true;
        vaultLabelEdit = "loved";
        lytLoveButton.setBackgroundResource(R.color.tcg_brown);
        imgLoveButtonImage.setImageResource(R.drawable.loved_it_selected);
        tvLoveButtonText.setTextColor(getResources().getColor(R.color.tcg_brown_soft_lighter));

        lytTryButton.setBackgroundResource(R.drawable.tcg_brown_border);
        imgTryButtonImage.setImageResource(R.drawable.try_it_unselected);
        tvTryButtonText.setTextColor(getResources().getColor(R.color.tcg_brown));
    }

    /**
     * Mirror of loveIt for the try label: it clears the boolean, stores try and gives the try
     * button the selected style.
     */
    private void tryIt() {
        isLoveIt = false;
        vaultLabelEdit = "try";
        lytLoveButton.setBackgroundResource(R.drawable.tcg_brown_border_left);
        imgLoveButtonImage.setImageResource(R.drawable.loved_it_unselected);
        tvLoveButtonText.setTextColor(getResources().getColor(R.color.tcg_brown));

        lytTryButton.setBackgroundResource(R.color.tcg_brown);
        imgTryButtonImage.setImageResource(R.drawable.try_it_selected);
        tvTryButtonText.setTextColor(getResources().getColor(R.color.tcg_brown_soft_lighter));

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    /**
     * Keeps vaultTypeEdit in step, so that setVaultTypeView restores the user's choice on the next
     * resume.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.create_moment_post_feed_switch_toggle) {
            isPostPublic = isChecked;
            vaultTypeEdit = isPostPublic ? "public" : "private";
        }
    }

    /**
     * State 0 is the idle state. While the user drags, the add and remove icons are hidden; once
     * the slider settles, the icons and bullets follow the current page.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
        showHideAddRemoveButton(i);
        animatePhotoIndicator(i);
    }

    /**
     * Unfocuses every bullet and focuses the one at the current page index. This works because
     * there is one bullet per photo, in slider order.
     */
    private void animatePhotoIndicator(int i) {
        if (i == 0) {
            if (photoModels.size() > 1) {
                int count = photoIndicatorLayout.getChildCount();
                for (int j = 0; j < count; j++) {
                    ImageView imageView = (ImageView) photoIndicatorLayout.getChildAt(j);
                    imageView.setImageResource(R.drawable.bullet_not_focus);
                }
                ImageView imageView = (ImageView) photoIndicatorLayout.getChildAt(ultraViewPager.getCurrentItem());
                imageView.setImageResource(R.drawable.bullet_focus);
            }
        }
    }

    /**
     * Example: with three photos the last index is 2, so the add icon shows only when the slider
     * rests on page 2 and no stock photo is in use. The remove icon always shows at rest.
     */
    private void showHideAddRemoveButton(int i) {
        if (i == 0) {
            removePhotoIcon.setVisibility(View.VISIBLE);
            int photoSize = ultraViewPager.getAdapter().getCount() - 1;
            int currentItem = ultraViewPager.getCurrentItem();
            if (currentItem == photoSize && !isStockPhotoUsed) {
                addPhotoIcon.setVisibility(View.VISIBLE);
            } else {
                addPhotoIcon.setVisibility(View.GONE);
            }
        } else {
            removePhotoIcon.setVisibility(View.GONE);
            addPhotoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a catalog wine as JSON; its name reaches the view on the next onResume. If the parsed
     * wine has no name, the previous name stays even though wineState switches.
     */
    public void addWineFromList(String winesModel) {
        wineState = WineState.SOMELIER;
        wineModel = CommonUtils.convertJsonToClass(winesModel, WinesModel.class);
        if (wineModel != null && !CommonUtils.isEmptyTextOrNull(wineModel.getName())) {
            wineName = wineModel.getName();
        }
    }

    /**
     * Takes a hand-entered wine as JSON. As with the catalog path, the state switches even when
     * the parsed wine has no name.
     */
    public void addWineFromManualInput(String wineMomentModel) {
        wineState = WineState.MANUAL_INPUT;
        addWineManualModel = CommonUtils.convertJsonToClass(wineMomentModel, WineMomentWineModel.class);
        if (addWineManualModel != null && !CommonUtils.isEmptyTextOrNull(addWineManualModel.getName())) {
            wineName = addWineManualModel.getName();
        }
    }

    /**
     * Any label other than loved, compared ignoring case, is treated as try.
     */
    private void setLabel() {
        if (!CommonUtils.isEmptyTextOrNull(vaultLabelEdit)) {
            if (vaultLabelEdit.equalsIgnoreCase("loved")) {
                loveIt();
            } else {
                tryIt();
            }
        }
    }

    /**
     * Only a stored public type turns the switch on; any other non-empty value turns it off.
     */
    private void setVaultTypeView() {
        if (!CommonUtils.isEmptyTextOrNull(vaultTypeEdit)) {
            if (vaultTypeEdit.equalsIgnoreCase("public")) {
                scPostToPublicFeed.setChecked(true);
                isPostPublic = true;
            } else {
                scPostToPublicFeed.setChecked(false);
                isPostPublic = false;
            }
        }
    }

    private void setVaultNoteText() {
        if (!CommonUtils.isEmptyTextOrNull(vaultNoteEdit)) {
            etVaultNote.setText(vaultNoteEdit);
        }
    }

    /**
     * The only place where hasWine becomes true, so a moment can be saved only after a wine name
     * is shown.
     */
    private void setWineNameText() {
        if (!CommonUtils.isEmptyTextOrNull(wineName)) {
            tvYourWineName.setText(wineName);
            lytAddYourWineSection.setContentDescription(tvYourWineName.getText() + ". " + String.format(mContext.getResources().getString(R.string.talk_wine_details), tvYourWineName.getText()));
            hasWine = true;
            shouldEnableSaveButton();
        }
    }

    private void setLocationText() {
        if (!CommonUtils.isEmptyTextOrNull(location)) {
            tvLocationText.setText(location);
        }
    }

    private void shouldEnableSaveButton() {
        if (isMandatoryFilled()) {
            enableSaveButton();
        } else {
            disableSaveButton();
        }
    }

    /**
     * Stores a location; the text is shown on the next onResume.
     */
    public void addLocation(String location) {
        this.location = location;
    }

    private boolean isMandatoryFilled() {
        return hasPhoto && hasWine;
    }

    /**
     * Runs twice when photos need uploading. The first pass uploads, and the upload callback calls
     * this again once every model has a URL, so the second pass sends the moment. A note that
     * fails the check stops the save here.
     */
    private void createVault() {
        checkProfanityOfVaultNote();
        if (isProfanityValid) {
            if (!needToUpload(photoModels)) {
                callVaultService();
            } else {
                uploadAndGetUrlList();
            }
        }
    }

    /**
     * True when any photo lacks a URL; an empty list gives false.
     */
    private boolean needToUpload(List<WineMomentPhotoModel> photoModels) {
        boolean flag = false;
        for (int i = 0; i < photoModels.size(); i++) {
            if (CommonUtils.isEmptyTextOrNull(photoModels.get(i).getPhotoUrl())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * An empty note always passes. A passed check is kept until the text watcher resets the flag,
     * so the second createVault pass does not check again.
     */
    private void checkProfanityOfVaultNote() {
        if (CommonUtils.isEmptyTextOrNull(vaultNoteEdit)) {
            isProfanityValid = true;
        } else if (!isProfanityValid) {
            isProfanityValid = ProfanityValidator.isProfanityValid(mContext, vaultNoteEdit);
        }
    }

    /**
     * Analytics is sent right after the request starts, not after it succeeds.
     */
    private void callVaultService() {
        String action = "";
        if (momentState == MomentState.CREATE) {
            createWineMoments();
            action = "Wine Vault - Create A Wine Moment";
        } else {
            updateWineMoments();
            action = "Wine Vault - Edit A Wine Moment";
        }
        setAnalyticsForWineMoment(action);
    }
    /**
     * Sends the shown location and the photo URL list with the action; nothing is sent once the
     * fragment has no context.
     */
    public void setAnalyticsForWineMoment(String action) {
        String location = getVaultLocation();
        String imgUrls = getImageUrlList(photoModels);
        if (getContext() != null) {
            CommonUtils.setAnalyticsForWineJournal(getContext(), action, location, imgUrls, false);
        }
    }

    /**
     * JSONArray escapes slashes as a backslash plus a slash, so every backslash is stripped to
     * give plain URLs; a stored a\/b.jpg comes out as a/b.jpg. Photos without a URL are left out.
     */
    private String getImageUrlList(List<WineMomentPhotoModel> photoModels) {
        JSONArray urlArray = new JSONArray();

        for (int i = 0; i < photoModels.size(); i++) {
            if (!CommonUtils.isEmptyTextOrNull(photoModels.get(i).getPhotoUrl())) {
                urlArray.put(photoModels.get(i).getPhotoUrl());
            }
        }
        return urlArray.toString().replaceAll("\\\\","");
    }

    /**
     * Uses the same filter as getPhotoNameList, so bitmap i and name i belong to the same photo.
     */
    private List<Bitmap> getPhotoTakenList(List<WineMomentPhotoModel> photoModels) {
        List<Bitmap> imageBitmapList = new ArrayList<>();
        for (int i = 0; i < photoModels.size(); i++) {
            if (CommonUtils.isEmptyTextOrNull(photoModels.get(i).getPhotoUrl())) {
                imageBitmapList.add(photoModels.get(i).getPhotoTaken());
            }
        }
        return imageBitmapList;
    }

    private List<String> getPhotoNameList(List<WineMomentPhotoModel> photoModels) {
        List<String> imageNameList = new ArrayList<>();
        for (int i = 0; i < photoModels.size(); i++) {
            if (CommonUtils.isEmptyTextOrNull(photoModels.get(i).getPhotoUrl())) {
                imageNameList.add(photoModels.get(i).getPhotoName());
            }
        }
        return imageNameList;
    }

    /**
     * Sends the moment directly when no photo needs uploading.
     */
    private void uploadAndGetUrlList() {
        List<Bitmap> bitmaps = getPhotoTakenList(photoModels);
        List<String> photoNames = getPhotoNameList(photoModels);
        if (bitmaps.size() > 0) {
            progressDialogUploadPhotos(true);
            callUploadPhotoService(bitmaps, photoNames);
        } else {
            callVaultService();
        }
    }

    /**
     * On success, the Urls array from the response fills in the models' URLs, and createVault runs
     * again to send the moment. A response without that array shows the service error dialog.
     */
    private void callUploadPhotoService(List<Bitmap> bitmaps, List<String> imageNameList) {
        KalturaService.getInstance().uploadAndGetImageUrls(mContext, bitmaps, imageNameList, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONArray midiaUrls = jsonObject.getJSONArray("Urls");
                    urlJsonArray = midiaUrls;
                    setUrlList(urlJsonArray);
                    progressDialog(false);
                    createVault();
                } catch (JSONException e) {
                    failureServiceHandler();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                onFailureResponse(response);
            }
        });
    }

    /**
     * The server's URL array holds one URL per uploaded bitmap, in upload order. The URLs are
     * given, in order, to the photo models that have no URL yet, which are the ones uploaded.
     * Any URL beyond those models is dropped.
     */
    private void setUrlList(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            // Same filter as getPhotoTakenList, so the order matches the uploaded bitmaps.
            int index = 0;
            // Example: with model URLs of set, none, none and a response of two URLs, the second
            // model gets the first URL and the third model gets the second.
            for (int i = 0; i < photoModels.size() && index < jsonArray.length(); i++) {
                if (CommonUtils.isEmptyTextOrNull(photoModels.get(i).getPhotoUrl())) {
                    try {
                        String url = jsonArray.getString(index);
                        photoModels.get(i).setPhotoUrl(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Counts the edit-type models, meaning those created from a stored URL; displayPhotoModels
     * compares the count with the list size.
     */
    private int getPhotoEditTypeLength(List<WineMomentPhotoModel> photoModels) {
        int counter = 0;
        for (int i = 0; i < photoModels.size(); i++) {
            if (photoModels.get(i).getType().equalsIgnoreCase("edit")) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Finishes the host activity and opens the journal with CLEAR_TOP. The first-time extra is
     * added only after a create whose profile update returned true.
     */
    private void goToMyWineMomentPage(boolean isFirstTime) {
        Intent intent = new Intent(mContext, WineJournalActivity.class);
        if(momentState == MomentState.CREATE && isFirstTime){
            intent.putExtra("firstTimeCreateVault", true);
        }
        if(getActivity() != null){
            getActivity().finish();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The progress dialog opens before the request and is closed again if the service call throws
     * BaseException.
     */
    private void createWineMoments() {
        String reqBody = getWineMomentReqBody();
        try {
            showProgressDialogWineVault(true, getString(R.string.wine_vault_save_progress));
            WineMomentsService.getInstance().createWineMoments(mContext, reqBody, callbackCreateWineMoments);
        } catch (BaseException e) {
            progressDialog(false);
            e.printStackTrace();
        }
    }

    /**
     * A response can arrive as success and still hold an error, so it is checked first. On success
     * the stored profile's moments are updated. When that update returns true,
     * EVER_CREATE_VAULT_BEFORE is set to false and the first-time flag is passed on.
     */
    ServiceCallBack.ServiceListener callbackCreateWineMoments = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            String responseJson = response.toString();
            if (CommonUtils.isResponseError(responseJson)) {
                onFailureResponse(responseJson);
            } else {
                isVaultOnlyOne = CommonUtils.updateUserProfileMoments(userProfile, responseJson, getActivity());
                if(isVaultOnlyOne) {
                    PreferenceManager.EVER_CREATE_VAULT_BEFORE.setBooleanValue(getContext(), false);
                }
                goToMyWineMomentPage(isVaultOnlyOne);
            }
            progressDialog(false);
        }

        @Override
        public void onFailure(String response) {
            onFailureResponse(response);
        }
    };

    /**
     * Wraps the moment JSON together with the user id under the keys userId and wineMoment. A JSON
     * error leaves only the keys added before it.
     */
    private String getWineMomentReqBody() {
        JSONObject momentObject = new JSONObject();

        String jsonString = CommonUtils.convertClassToJson(getWineMomentModel());
        try {
            JSONObject wineMomentObject = new JSONObject(jsonString);
            momentObject.put("userId", userId);
            momentObject.put("wineMoment", wineMomentObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return momentObject.toString();
    }

    /**
     * Builds the request model from the views and fields. The label and type come from the
     * booleans, and the note is encoded here. A wine with a non-zero id is marked uptown and id 0
     * is marked manual; the moment id is added only when editing.
     */
    private WineMomentFeedsModel getWineMomentModel() {

        WineMomentFeedsModel wineMomentModel = new WineMomentFeedsModel();

        List<String> imageUrls = getAllPhotoUrls(photoModels);
        String label = getVaultLabel();
        String note = getVaultNote();
        String location = getVaultLocation();
        String type = getVaultType();
        WineMomentWineModel wineModel = getWineModel();

        wineMomentModel.setImageUrls(imageUrls);
        wineMomentModel.setLabel(label);
        wineMomentModel.setNote(CommonUtils.escapeAndEncode(note));
        wineMomentModel.setLocation(location);
        wineMomentModel.setType(type);
        wineMomentModel.setWine(wineModel);
        if (wineModel.getId() != 0) {
            wineMomentModel.setManuallyAdded("uptown");
        } else {
            wineMomentModel.setManuallyAdded("manual");
        }
        if (momentState == MomentState.EDIT) {
            wineMomentModel.setMomentId(momentId);
        }


        return wineMomentModel;
    }

    /**
     * Includes every photo. By the time a request is built, each has a URL from the edit data, the
     * stock choice or the upload.
     */
    private List<String> getAllPhotoUrls(List<WineMomentPhotoModel> photoModels) {
        List<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < photoModels.size(); i++) {
            imageUrls.add(photoModels.get(i).getPhotoUrl());
        }
        return imageUrls;
    }

    private String getVaultType() {
        return isPostPublic ? "public" : "private";
    }

    /**
     * Reads the shown location text rather than the field, so the request holds exactly what the
     * user sees.
     */
    private String getVaultLocation() {
        String location = tvLocationText.getText().toString();
        if (CommonUtils.isEmptyTextOrNull(location)) {
            location = "";
        }
        return location;
    }

    private String getVaultLabel() {
        return isLoveIt ? "loved" : "try";
    }

    private String getVaultNote() {
        String note = etVaultNote.getText().toString();
        if (CommonUtils.isEmptyTextOrNull(note)) {
            note = "";
        }
        return note;
    }

    /**
     * Picks the wine source. A catalog wine uses its genome id, cleaned tasting notes and type
     * public. A manual wine has id 0 and no image. With no new choice, the edited moment's wine is
     * reused. The name, varietal and region are encoded in every case.
     */
    private WineMomentWineModel getWineModel() {
        WineMomentWineModel wineMomentWineModel = new WineMomentWineModel();
        wineMomentWineModel.setName(CommonUtils.escapeAndEncode(wineName));
        String varietalName,regionName,tastingNotes;

        if (wineState != null && wineState == WineState.SOMELIER) {

            wineMomentWineModel.setId(wineModel.getGenomeWineID());
            varietalName = getModelString(wineModel.getVarietalName());
            regionName = getModelString(wineModel.getRegionName());
            wineMomentWineModel.setVintage(wineModel.getVintage());
            tastingNotes = getModelString(wineModel.getTastingNotes());
            tastingNotes = CommonUtils.escapeAndEncode(getModifiedtastingNotes(tastingNotes));
            wineMomentWineModel.setNote(tastingNotes);
            wineMomentWineModel.setType("public");
            wineMomentWineModel.setImageUrl(getModelString(wineModel.getImageUrl()));
        } else if (wineState != null && wineState == WineState.MANUAL_INPUT) {

            wineMomentWineModel.setId(0);
            varietalName = getModelString(addWineManualModel.getVarietal());
            wineMomentWineModel.setVintage(addWineManualModel.getVintage());
            regionName = getModelString(addWineManualModel.getRegion());
            tastingNotes = getModelString(addWineManualModel.getNote());
            wineMomentWineModel.setNote(CommonUtils.escapeAndEncode(tastingNotes));
            wineMomentWineModel.setType(getModelString(addWineManualModel.getType()));
            wineMomentWineModel.setImageUrl("");
        } else {
            wineMomentWineModel.setId(wineModelEdit.getId());
            varietalName = getModelString(wineModelEdit.getVarietal());
            wineMomentWineModel.setVintage(getModelString(wineModelEdit.getVintage()));
            regionName = getModelString(wineModelEdit.getRegion());
            tastingNotes = getModelString(wineModelEdit.getNote());
            // Notes that already contain %2 are taken as encoded and left alone, so an edited note
            // is not encoded twice; Dry%2C crisp stays as it is.
            if (!tastingNotes.contains("%2"))
                tastingNotes = CommonUtils.escapeAndEncode(tastingNotes);

            wineMomentWineModel.setNote(tastingNotes);
            wineMomentWineModel.setType(getModelString(wineModelEdit.getType()));
            wineMomentWineModel.setImageUrl(getModelString(wineModelEdit.getImageUrl()));
        }
        wineMomentWineModel.setVarietal(CommonUtils.escapeAndEncode(varietalName));
        wineMomentWineModel.setRegion(CommonUtils.escapeAndEncode(regionName));

        return wineMomentWineModel;
    }

    /**
     * Turns tabs into spaces and removes every Tasting notes: label. Example: Tasting notes:
     * followed by a tab and Bright becomes a space followed by Bright.
     */
    private String getModifiedtastingNotes(String tastNotes){
        tastNotes = tastNotes.replace("\t", " ");
        tastNotes = tastNotes.replace("Tasting notes:", "");
        return tastNotes;
    }

    private void updateWineMoments() {
        String reqBody = getWineMomentReqBody();
        try {
            showProgressDialogWineVault(true, getString(R.string.wine_vault_edit_progress));
            WineMomentsService.getInstance().updateWineMoments(mContext, reqBody, callbackUpdateWineMoments);
        } catch (BaseException e) {
            progressDialog(false);
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog is closed at once. Removed photo URLs are deleted only after the update
     * succeeds, and navigation then waits for that deletion; with nothing removed, it navigates
     * directly.
     */
    ServiceCallBack.ServiceListener callbackUpdateWineMoments = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            progressDialog(false);
            String responseJson = response.toString();
            if (CommonUtils.isResponseError(responseJson)) {
                onFailureResponse(responseJson);
            } else {
                isVaultOnlyOne = CommonUtils.updateUserProfileMoments(userProfile, responseJson, getActivity());
                if(removedUrls.size() > 0){
                    KalturaService.getInstance().deleteMomentImages(mContext, removedUrls, deleteImageCallback);
                } else {
                    goToMyWineMomentPage(isVaultOnlyOne);
                }
            }
        }

        @Override
        public void onFailure(String response) {
            onFailureResponse(response);
        }
    };

    /**
     * Navigates only after the deletion succeeds; a failed deletion shows the error and keeps the
     * user on this screen.
     */
    private ServiceCallBack.ServiceListener deleteImageCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            goToMyWineMomentPage(isVaultOnlyOne);
            progressDialog(false);
        }

        @Override
        public void onFailure(String response) {
            onFailureResponse(response);
        }
    };



    /**
     * An error body with a message inside an error object shows that message. Anything else,
     * including an error body that cannot be parsed, shows the generic service-off dialog. Both
     * paths close the progress dialog.
     */
    private void onFailureResponse(String responseMessage) {
        if (CommonUtils.isResponseError(responseMessage)) {
            try {
                JSONObject errorObject = new JSONObject(responseMessage);
                errorObject = errorObject.getJSONObject("error");
                showAlertDialog(errorObject.getString("message"));
                progressDialog(false);
            } catch (JSONException e) {
                failureServiceHandler();
                e.printStackTrace();
            }

        } else {
            failureServiceHandler();
        }
    }

    private void failureServiceHandler() {
        progressDialog(false);
        CommonUtils.showServiceOffDialog(mContext);
    }

    /**
     * Placeholder bitmap used when a download fails or the image cannot be decoded.
     */
    private Bitmap defaultBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.image_not_available);
    }

    //************************* TCG Default images

    private LinearLayout stockWineImgView;
    GridView defaultImagesGridView;
    Button stockViewOkButton, stockViewCancelButton;
    LinearLayout addDefaultWineVeil;
    UserProfileModel userProfile;
    /**
     * Checkmark of the currently selected stock cell, kept so the previous one can be hidden when
     * another is chosen.
     */
    View currentCheckmarkView; //selected checkmark View
    /**
     * Set by the create or update callback and read again later in deleteImageCallback, which is
     * why it is a field.
     */
    private boolean isVaultOnlyOne=false;
    /**
     * URL of the stock image last picked or loaded. The grid, CreateBitmapAsync and
     * DefaultStockPhotoAsync write it, and setStockPicture stores it on the photo.
     */
    private String defaultImageUrl;
    private String title;
    private String momentId;
    private String userId;
    private String wineName;
    /**
     * Holds the last URL array from the upload response.
     */
    private JSONArray urlJsonArray = null;

    /**
     * Each grid cell carries its image URL as a tag from getView. The cell position goes onto the
     * OK button, so that setStockImage can pick the matching downloaded bitmap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        //parent: defaultImagesGridView, View: wine_moments_default_image_frame.xml container.

        defaultImageUrl = (String) view.getTag();
        stockViewOkButton.setTag(position);

        if (this.currentCheckmarkView != null) {
            this.currentCheckmarkView.setVisibility(View.GONE);
        }

        // Show the checkmark of the selected image
        this.currentCheckmarkView = view.findViewById(R.id.wine_moment_default_checkmark);
        this.currentCheckmarkView.setVisibility(View.VISIBLE);

        // Enables the "OK" button once user choose any stock photo
        if (defaultImageUrl != null){
            mContext.getResources().getDrawable(R.drawable.button_brown_brown);
            stockViewOkButton.setAlpha(1.0f);
            setButtonTapAble(true);
        }
    }

    /**
     * Grid adapter for the stock choices. The count comes from the URL list, and each cell loads
     * its image from its URL through PicassoUtil; the bitmap list passed in is kept but not drawn.
     * A null URL list gives an empty grid.
     */
    class DefaultWineImageAdapter extends BaseAdapter {
        Context ctx;
        ArrayList<String> arrayImgUrl;
        ArrayList<Bitmap> bitmaps;

        DefaultWineImageAdapter(Context applicationContext,
                                ArrayList<String> imageUrl, ArrayList<Bitmap> bitmaps) {
            this.ctx = applicationContext;
            this.arrayImgUrl = imageUrl;
            this.bitmaps = bitmaps;
        }

        public int getCount() {
            return arrayImgUrl == null ? 0 : arrayImgUrl.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses convertView when one is given and inflates the frame only for new cells.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imgTcgDefault;
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = convertView;

            if (gridView == null) {
                int resource = R.layout.wine_moments_default_image_frame;
                gridView = inflater.inflate(resource, null);
                imgTcgDefault = gridView.findViewById(R.id.wine_moment_default_image);
            } else {
                imgTcgDefault = gridView.findViewById(R.id.wine_moment_default_image);
            }

            String deUrl = arrayImgUrl.get(position);
            PicassoUtil.getInstance().loadImage(getContext(), imgTcgDefault, deUrl);
            gridView.setTag(deUrl);
            return gridView;
        }
    }

    // Shows the default stock images
    public void initImageAdapter() {

        // Builds the URL list once, taking at most the first four stock URLs; six configured URLs
        // give four. When none are configured, the single default image is loaded and added
        // directly as a photo, without the grid.
        if (stockImageUrlArray == null || stockImageUrlArray.isEmpty()) {
            stockImageUrlArray = new ArrayList<>();
            List<String> tcgArrayImage = CommonUtils.getWineMomentDefaultImages(mContext);
            if (tcgArrayImage != null && !tcgArrayImage.isEmpty()) {
                for (int j = 0; j < tcgArrayImage.size() && j < 4; j++) {
                    stockImageUrlArray.add(tcgArrayImage.get(j));
                }
            } else {
                new DefaultStockPhotoAsync().execute();
                return;
            }
        }

        // Download the stock bitmaps unless they were loaded already
        if (stockImageBitmapArray == null || stockImageBitmapArray.isEmpty()) {
            // The bitmaps are downloaded once and reused when the grid opens again.
            new StockPhotoAsync().execute(stockImageUrlArray.toArray());
        } else {
            progressDialog(false);
            setImageAdapter(stockImageBitmapArray, stockImageUrlArray);
        }
    }

    private ArrayList<String> stockImageUrlArray;
    private ArrayList<Bitmap> stockImageBitmapArray;

    /**
     * Downloads the stock URLs one after another. An image that cannot be decoded is skipped
     * together with its URL, which keeps both lists aligned by index. An IOException on any URL
     * drops all of them, and the grid opens empty.
     */
    public class StockPhotoAsync extends AsyncTask<Object, Void, ArrayList<Bitmap>> {
        ArrayList<Bitmap> bitmaps;
        ArrayList<String> stockImageUrls;

        @Override
        protected ArrayList<Bitmap> doInBackground(Object... objects) {
            try {
                bitmaps = new ArrayList<>();
                stockImageUrls = new ArrayList<>();
                for (int i = 0; i < objects.length; i++) {
                    String defUrl = (String) objects[i];
                    URL url = new URL(defUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                        stockImageUrls.add(defUrl);
                    }
                }
            } catch (IOException e) {
                LOG.e("StockPhotoAsync", e.toString());
                bitmaps = null;
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            if (bitmaps != null && !bitmaps.isEmpty()) {
                // Only the bitmaps are cached in the fragment; the filtered URL list goes only to
                // this adapter.
                stockImageBitmapArray = bitmaps;
                setImageAdapter(stockImageBitmapArray, stockImageUrls);
            } else {
                setImageAdapter(null, null);
            }
        }
    }

    /**
     * Opens the stock panel and its veil with nothing selected, so OK stays dimmed until
     * onItemClick.
     */
    public void setImageAdapter(ArrayList<Bitmap> bitmaps, ArrayList<String> imageUrl) {
        progressDialog(false);
        defaultImagesGridView.setAdapter(new DefaultWineImageAdapter(getActivity().getApplicationContext(), imageUrl, bitmaps));
        defaultImagesGridView.setOnItemClickListener(this);
        stockWineImgView.setVisibility(View.VISIBLE);
        addDefaultWineVeil.setVisibility(View.VISIBLE);
        defaultImageUrl = null;
        setButtonTapAble(false);
    }

    /**
     * The view is the OK button, whose tag holds the grid position set in onItemClick; that
     * position indexes the cached stock bitmaps. Cancel passes false, which clears the stock flag
     * and only closes the panel.
     */
    private void setStockImage(View view, boolean useStockPhotos) {
        isStockPhotoUsed = useStockPhotos;
        if (this.isStockPhotoUsed) {
            if (view != null) {
                int index = (int) view.getTag();
                Bitmap stockImageBmp = stockImageBitmapArray.get(index);
                setStockPicture(stockImageBmp);
            }
        }

        stockWineImgView.setVisibility(View.GONE);
        addDefaultWineVeil.setVisibility(View.GONE);
    }

//*****************************************************

    // Loads the single default stock image
    public class DefaultStockPhotoAsync extends AsyncTask<Object, Void, Bitmap> {

        /**
         * Loads the single default image. Even when the download fails and the placeholder is
         * used, defaultImageUrl holds the default URL, so setStockPicture saves that URL with the
         * photo.
         */
        @Override
        protected Bitmap doInBackground(Object... objects) {
            Bitmap mIcon_val = null;
            try {
                defaultImageUrl = CommonUtils.getWineMomentDefaultImage(mContext);
                URL url = new URL(defaultImageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                mIcon_val = BitmapFactory.decodeStream(input);
                if (mIcon_val == null) {
                    mIcon_val = defaultBitmap();
                }
            } catch (IOException e) {
                LOG.e("StockPhototAsync", e.toString());
                mIcon_val = defaultBitmap();
            }
            return mIcon_val;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            setStockPicture(bitmap);
            progressDialog(false);
        }
    }

    /**
     * Returns the height that keeps the aspect ratio at newWidth; 600 wide for a 1200 by 900 image
     * gives 450.
     */
    private int getAutoHeight(int newWidth, int width, int height) {
        return (int) ((newWidth / (float) width) * height);
    }

    /**
     * Turns null into an empty string, so the request fields built from it are never null.
     */
    private String getModelString(String text) {
        if (text == null) {
            text = "";
        }
        return text;
    }

}
