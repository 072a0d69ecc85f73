/*
 * Shows one saved wine moment passed in through the fragment arguments and lets its owner share,
 * edit or delete it. onCreate reads the serialized MyWineMomentModel and its image URL list.
 * onCreateView binds the views, wires the three click targets, fills text, label and section
 * visibility from the model, then builds the image pager. Delete is a confirmed chain: a dialog, a
 * WineMomentsService delete request, a rewrite of the cached user profile in preferences, a
 * KalturaService image deletion, and finally the listener callback and a back-stack pop.
 * setDeleteMomentListener must be called before a delete completes, because both outcomes of the
 * image step call that listener.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.network.service.KalturaService;
import com.talrino.mobile.thecapitalgrille.network.service.WineMomentsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalCreateWineMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineMomentImageAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentUserInfoModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.squareup.picasso.Picasso;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.Date;
import java.util.List;

/**
 * Wine Journal - My Wine Moments Details Fragment
 */

public class WineJournalMyWineMomentsDetailsFragment extends CustomFragment implements View.OnClickListener {

    private View rootView;

    /**
     * Pattern with two-digit month, two-digit day and four-digit year, used with
     * SimpleDateFormatterUS to render the posted timestamp.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Prefix of the shared link. getTextToShare appends the moment id directly after it, so the
     * prefix must end with the query parameter name and its equals sign.
     */
    private static final String SHARE_MOMENT_URL = "https://m.thecapitalgrille.com/connect-with-us?module=wine-vaults&momentId=";

    /**
     * The moment shown here, read once in onCreate. It also supplies the id sent on delete, the
     * share text, and the object handed to the edit screen.
     */
    private MyWineMomentModel myWineMomentsData;

    private TextView wineDetailsMomentNotes;

    private LinearLayout wineDetailsShareButton;

    private LinearLayout locationLayout;

    private TextView wineDetailsLocation;

    private TextView wineDetailsDate;

    private TextView wineDetailsLike;

    private ImageView wineDetailsWineImage;

    private ImageView wineDetailsLabel;

    private TextView wineDetailsName;

    /**
     * Container for the varietal, vintage and region rows. It is hidden only when all three values
     * are empty.
     */
    private LinearLayout wineDetailsLayout;

    /**
     * Row grouping the varietal and vintage blocks. It ends up hidden when both values are empty.
     */
    private LinearLayout varietalAndVintageLayout;

    private LinearLayout wineDetailsVarietalLayout;

    private ImageView wineDetailsVarietalImage;

    private TextView wineDetailsVarietalTitle;

    private TextView wineDetailsVarietalName;

    private LinearLayout wineDetailsVintageLayout;

    private ImageView wineDetailsVintageImage;

    private TextView wineDetailsVintageTitle;

    private TextView wineDetailsVintageName;

    private LinearLayout wineDetailsRegionLayout;

    private ImageView wineDetailsRegionImage;

    private TextView wineDetailsRegionTitle;

    private TextView wineDetailsRegionName;

    private LinearLayout wineDetailsWineNotesSection;

    private TextView wineDetailsWineNotes;

    private UltraViewPager ultraViewPager;

    private WineMomentImageAdapter mAdapter;

    /**
     * Image URLs taken from the model in onCreate. They feed the pager and, after a successful
     * server delete, the image deletion request.
     */
    private List<String> imageUrls;

    private LinearLayout editButton;

    private LinearLayout deleteButton;

    /**
     * Kept as a field because deleteMomentCallback is a field-level listener and cannot see the
     * arguments of deleteMyWineMoment.
     */
    private String momentIdToDelete;

    /**
     * Receives the deleted moment id once the delete chain finishes. It is set from outside
     * through setDeleteMomentListener.
     */
    private WineMomentsListener.DeleteMomentListener deleteMomentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments carry the moment under the key "MY_MOMENTS_DATA". Without arguments, both the
        // model and the image list stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            myWineMomentsData = (MyWineMomentModel) bundle.getSerializable(
                    "MY_MOMENTS_DATA");
            imageUrls = myWineMomentsData.getImageUrls();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container, which supplies only the layout parameters.
        rootView = inflater.inflate(R.layout.fragment_wine_journal_my_wine_moments_details,
                container, false);
        ultraViewPager = rootView.findViewById(R.id.ultra_viewpager_my_wine_details_layout);
        wineDetailsMomentNotes = rootView.findViewById(R.id.moment_notes);
        locationLayout = rootView.findViewById(R.id.my_moment_details_location_layout);
        wineDetailsLocation = rootView.findViewById(R.id.wine_location_info);
        wineDetailsDate = rootView.findViewById(R.id.wine_date);
        wineDetailsLike = rootView.findViewById(R.id.wine_likes);
        wineDetailsShareButton = rootView.findViewById(R.id.wine_share_button);
        wineDetailsWineImage = rootView.findViewById(R.id.wine_image);
        wineDetailsLabel = rootView.findViewById(R.id.wine_label);
        wineDetailsName = rootView.findViewById(R.id.wine_name);
        wineDetailsLayout = rootView.findViewById(R.id.wine_details_layout);
        varietalAndVintageLayout = rootView.findViewById(R.id.varietal_vintage_section);
        wineDetailsVarietalLayout = rootView.findViewById(R.id.varietal_layout);
        wineDetailsVarietalImage = rootView.findViewById(R.id.varietal_icon);
        wineDetailsVarietalTitle = rootView.findViewById(R.id.varietal_title);
        wineDetailsVarietalName = rootView.findViewById(R.id.varietal_name);
        wineDetailsVintageLayout = rootView.findViewById(R.id.vintage_layout);
        wineDetailsVintageImage = rootView.findViewById(R.id.vintage_icon);
        wineDetailsVintageTitle = rootView.findViewById(R.id.vintage_title);
        wineDetailsVintageName = rootView.findViewById(R.id.vintage_name);
        wineDetailsRegionLayout = rootView.findViewById(R.id.region_layout);
        wineDetailsRegionImage = rootView.findViewById(R.id.region_icon);
        wineDetailsRegionTitle = rootView.findViewById(R.id.region_title);
        wineDetailsRegionName = rootView.findViewById(R.id.region_name);
        wineDetailsWineNotesSection = rootView.findViewById(R.id.my_wine_details_note_section);
        wineDetailsWineNotes = rootView.findViewById(R.id.my_wine_details_note);
        editButton = rootView.findViewById(R.id.edit_button);
        deleteButton = rootView.findViewById(R.id.delete_button);
        // These three calls run only after every findViewById above, because each of them
        // dereferences the bound view fields.
        setListenerView();
        mappingDataToView();
        setImageSlider();
        return rootView;
    }

    /**
     * Copies the model into the views and decides which sections show. It does nothing when no
     * model came in the arguments.
     */
    private void mappingDataToView() {
        if (myWineMomentsData != null) {
            // Plural suffix for the likes text: "3" passes "s", "1" or "0" passes "", and a null
            // or empty count shows "0" with no suffix.
            if (!CommonUtils.isEmptyTextOrNull(myWineMomentsData.getNumberOfLikes())) {
                if (Integer.parseInt(myWineMomentsData.getNumberOfLikes()) > 1) {
                    wineDetailsLike
                            .setText(getResources().getString(R.string.wine_moment_likes,
                                    myWineMomentsData.getNumberOfLikes(), "s"));
                } else {
                    wineDetailsLike
                            .setText(getResources().getString(R.string.wine_moment_likes,
                                    myWineMomentsData.getNumberOfLikes(), ""));
                }
            } else {
                wineDetailsLike
                        .setText(getResources().getString(R.string.wine_moment_likes,
                                "0", ""));
            }
            // datePosted is parsed as epoch milliseconds, the unit that Date(long) expects, and
            // then formatted with DATE_FORMAT.
            Long timeStamp = Long.parseLong(myWineMomentsData.getDatePosted());
            SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(DATE_FORMAT);
            Date dateTime = new Date(timeStamp);
            wineDetailsDate.setText(sdf.format(dateTime));
            // The stored note is decoded and de-escaped before display. A null or empty result
            // hides the notes view entirely.
            String moment_notes = myWineMomentsData.getNote() != null ? CommonUtils.decodeAndDeEscape(
                    myWineMomentsData.getNote()) : "";
            wineDetailsMomentNotes.setText(moment_notes);
            wineDetailsMomentNotes.setVisibility(TextUtils.isEmpty(moment_notes) ? View.GONE
                    : View.VISIBLE);
            if (!CommonUtils.isEmptyTextOrNull(myWineMomentsData.getLocation())) {
                locationLayout.setVisibility(View.VISIBLE);
                wineDetailsLocation.setText(myWineMomentsData.getLocation());
            } else {
                locationLayout.setVisibility(View.GONE);
            }
            String name = myWineMomentsData.getWine().getName() != null ? CommonUtils.decodeAndDeEscape(
                    myWineMomentsData.getWine().getName()) : "";
            wineDetailsName.setText(name);
            // A label equal to "try" in any letter case shows the try-it drawable. Every other
            // value, including null or empty, shows the loved-it drawable.
            if (!CommonUtils.isEmptyTextOrNull(myWineMomentsData.getLabel()) && (
                    "try".equalsIgnoreCase(
                            myWineMomentsData.getLabel()))) {
                wineDetailsLabel.setImageDrawable(
                        getResources().getDrawable(R.drawable.try_it_label));
            } else {
                wineDetailsLabel
                        .setImageDrawable(getResources().getDrawable(R.drawable.loved_it_label));
            }
            if (!CommonUtils.isEmptyTextOrNull(myWineMomentsData.getWine().getVarietal())) {
                wineDetailsVarietalLayout.setVisibility(View.VISIBLE);
                wineDetailsVarietalName.setText(myWineMomentsData.getWine().getVarietal());
            } else {
                wineDetailsVarietalLayout.setVisibility(View.GONE);
            }
            if (!CommonUtils.isEmptyTextOrNull(myWineMomentsData.getWine().getVintage())) {
                wineDetailsVintageLayout.setVisibility(View.VISIBLE);
                wineDetailsVintageName.setText(myWineMomentsData.getWine().getVintage());
            } else {
                wineDetailsVintageLayout.setVisibility(View.GONE);
            }
            // Together with the matching check after the region block, this leaves the row GONE
            // when varietal and vintage are both empty. When either has a value, the row keeps the
            // visibility set in the layout.
            if ((CommonUtils.isEmptyTextOrNull(myWineMomentsData.getWine().getVarietal()))
                    && (CommonUtils
                    .isEmptyTextOrNull(myWineMomentsData.getWine().getVintage())) ) {
                varietalAndVintageLayout.setVisibility(View.VISIBLE);
            }
            // The bottle image loads only when a URL exists. Otherwise the image view keeps
            // whatever the layout gives it.
            if (!CommonUtils.isEmptyTextOrNull(myWineMomentsData.getWine().getImageUrl())) {
                Picasso.with(getActivity()).load(myWineMomentsData.getWine().getImageUrl())
                        .placeholder(R.drawable.no_wine_image).into(wineDetailsWineImage);
            }
            if (!CommonUtils.isEmptyTextOrNull(myWineMomentsData.getWine().getRegion())) {
                wineDetailsRegionLayout.setVisibility(View.VISIBLE);
                String regionName = myWineMomentsData.getWine().getRegion();
                wineDetailsRegionName.setText(regionName);
                // The region icon path is built from the region name by
                // CommonUtils.getRegionNamePath, with a placeholder shown while it loads.
                String uriString = CommonUtils.getRegionNamePath(regionName);
                Picasso.with(getActivity()).load(uriString).placeholder(R.drawable.region_details)
                        .into(wineDetailsRegionImage);
            } else {
                wineDetailsRegionLayout.setVisibility(View.GONE);
            }
            if ((CommonUtils.isEmptyTextOrNull(myWineMomentsData.getWine().getVarietal()))
                    && (CommonUtils
                    .isEmptyTextOrNull(myWineMomentsData.getWine().getVintage())) ) {
                varietalAndVintageLayout.setVisibility(View.GONE);
            }
            // When varietal, vintage and region are all empty, the whole details block is hidden,
            // not just its rows.
            if (CommonUtils.isEmptyTextOrNull(myWineMomentsData.getWine().getVarietal()) && (
                    CommonUtils
                            .isEmptyTextOrNull(myWineMomentsData.getWine().getVintage())) && (
                    CommonUtils.isEmptyTextOrNull(myWineMomentsData.getWine().getRegion()))) {
                wineDetailsLayout.setVisibility(View.GONE);
            }
            // The wine's own note is separate from the moment note. It is decoded the same way,
            // and its section shows only when the decoded text is non-empty.
            String wineNote =
                    myWineMomentsData.getWine().getNote() != null ? CommonUtils.decodeAndDeEscape(
                            myWineMomentsData.getWine().getNote()) : "";
            if (!TextUtils.isEmpty(wineNote)) {
                wineDetailsWineNotesSection.setVisibility(View.VISIBLE);
                wineDetailsWineNotes.setText(wineNote);
            } else {
                wineDetailsWineNotesSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The fragment itself is the click listener for all three buttons. onClick tells them apart by
     * view id.
     */
    private void setListenerView() {
        wineDetailsShareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Must be set before a delete can finish. deleteMomentCallback calls it on both success and
     * failure of the image deletion.
     */
    public void setDeleteMomentListener(WineMomentsListener.DeleteMomentListener listener) {
        this.deleteMomentListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wine_share_button:
                // The plain-text send intent is started directly, so the system decides how to
                // present the apps that can receive it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getTextToShare());
                startActivity(sendIntent);
                break;
            case R.id.edit_button:
                showEditPopupDialog();
                break;
            case R.id.delete_button:
                showDeletePopupDialog();
                break;
        }
    }

    /**
     * show dialog for delete
     */
    private void showDeletePopupDialog() {
        // Asks for confirmation before deleting. Only the positive button has a listener; it
        // closes the dialog before the delete request starts.
        String message = getResources().getString(R.string.delete_popup_message);
        String yesButtonLabel = getResources().getString(R.string.button_text_yes);
        String noButtonLabel = getResources().getString(R.string.button_text_no);
        final CommonPopupDialog dialog = new CommonPopupDialog(
                getActivity());
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMyWineMoment(myWineMomentsData.getMomentId());
            }
        });
        dialog.createDialog(null, message, yesButtonLabel, noButtonLabel, false);
        dialog.show();
    }

    /**
     * show dialog for edit
     */
    private void showEditPopupDialog() {
        String message = getResources().getString(R.string.edit_popup_message);
        String yesButtonLabel = getResources().getString(R.string.button_text_yes);
        String noButtonLabel = getResources().getString(R.string.button_text_no);
        // Same confirmation flow as delete. Here the positive button opens the create screen in
        // edit mode.
        final CommonPopupDialog dialog = new CommonPopupDialog(
                getActivity());
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The model is nested in a Bundle under "MY_EDIT_MOMENTS_DATA", and that Bundle is
                // put on the intent under "MY_EDIT_MOMENTS_BUNDLE". The receiving activity must
                // read both keys in that order.
                Intent intentMyWineMoments = new Intent(getActivity(),
                        WineJournalCreateWineMomentActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("MY_EDIT_MOMENTS_DATA", myWineMomentsData);
                intentMyWineMoments.putExtra("MY_EDIT_MOMENTS_BUNDLE", extras);
                startActivity(intentMyWineMoments);
            }
        });
        dialog.createDialog(null, message, yesButtonLabel, noButtonLabel, false);
        dialog.show();
    }

    /**
     * Sends the delete request as a JSON string with the stored user id and the moment id. On
     * success it updates the cached profile and then removes the moment's images.
     */
    private void deleteMyWineMoment(String momentId) {

        this.momentIdToDelete = momentId;
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());

        JsonObject deleteMomentJson = new JsonObject();
        deleteMomentJson.addProperty("userId", userId);
        deleteMomentJson.addProperty("momentId", momentId);

        try {
            // The progress dialog goes up before the request. Each path that ends the chain hides
            // it with progressDialog(false).
            showProgressDialogWineVault(true,
                    getString(R.string.wine_vault_delete_progress));
            WineMomentsService.getInstance()
                    .deleteThisPost(getActivity(), deleteMomentJson.toString(),
                            new ServiceCallBack.ServiceListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    // A successful transport can still carry an error body, so the
                                    // response text is checked before it is treated as data.
                                    if (CommonUtils.isResponseError(response.toString())) {
                                        progressDialog(false);
                                        ErrorModel errorModel =
                                                CommonUtils.convertJsonToClass(response.toString(),
                                                        ErrorModel.class);
                                        // A parsed error that has a message is shown to the user.
                                        // Any other error body falls back to the generic
                                        // service-off dialog.
                                        if (errorModel != null && errorModel.getError() != null
                                                && CommonUtils
                                                .hasErrorMessage(response.toString())) {
                                            showAlertDialog(
                                                    errorModel.getError().getMessage());
                                        } else {
                                            CommonUtils
                                                    .showServiceOffDialog(getActivity());
                                        }
                                    } else {
                                        // On success the response holds the user's updated moment,
                                        // liked-id and reported-id lists. These are copied into
                                        // the profile cached in preferences, so that other screens
                                        // reading USER_PROFILE see the moment as removed.
                                        WineMomentUserInfoModel wineMomentUserInfoModel =
                                                CommonUtils.convertJsonToClass(response.toString(),
                                                        WineMomentUserInfoModel.class);
                                        if (wineMomentUserInfoModel != null) {
                                            UserProfileModel userProfileModel =
                                                    CommonUtils
                                                            .convertJsonToClass(
                                                                    PreferenceManager.USER_PROFILE
                                                                            .getStringValue(
                                                                                    getActivity()),
                                                                    UserProfileModel.class);
                                            userProfileModel.getUserInfo()
                                                    .setMyWineMoments(wineMomentUserInfoModel
                                                            .getMyWineMoments());
                                            userProfileModel.getUserInfo()
                                                    .setLikedMomentId(wineMomentUserInfoModel
                                                            .getLikedMomentId());
                                            userProfileModel.getUserInfo()
                                                    .setReportedMomentId(wineMomentUserInfoModel
                                                            .getReportedMomentId());
                                            String userProfile = CommonUtils
                                                    .convertClassToJson(userProfileModel);
                                            // The profile is written back as JSON before image
                                            // deletion starts. A failure in the image step
                                            // therefore leaves the cached profile already updated.
                                            PreferenceManager.USER_PROFILE
                                                    .setStringValue(getActivity(), userProfile);

                                            // The progress dialog stays up here;
                                            // deleteMomentCallback hides it when the image
                                            // deletion reports back.
                                            KalturaService.getInstance()
                                                    .deleteMomentImages(getActivity(), imageUrls,
                                                            deleteMomentCallback);
                                        } else {
                                            // If the success body cannot be parsed, the progress
                                            // dialog closes without navigating or notifying the
                                            // listener.
                                            progressDialog(false);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String response) {
                                    // On failure, a response with an error message shows that
                                    // message if one can be extracted. A null response or one
                                    // without a message shows the service-off dialog.
                                    progressDialog(false);
                                    if (response != null && com.dorvavio.droid.common.utils.CommonUtils
                                            .hasErrorMessage(response)) {
                                        ErrorModel errorModel =
                                                CommonUtils.convertJsonToClass(response.toString(),
                                                        ErrorModel.class);
                                        if (errorModel != null && errorModel.getError() != null
                                                && !CommonUtils.isEmptyTextOrNull(
                                                errorModel.getError().getMessage())) {
                                            showAlertDialog(
                                                    errorModel.getError().getMessage());
                                        }
                                    } else {
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                }
                            });
        } catch (Exception e) {
            // Catches exceptions raised while building or sending the request, and ends the flow
            // the same way as a service failure.
            LOG.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Runs only after the server delete succeeded, so success and failure of the image deletion
     * are handled alike. Each reports the moment as removed, leaves the screen if a fragment
     * manager is still attached, and hides the progress dialog.
     */
    private ServiceCallBack.ServiceListener deleteMomentCallback =
            new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    deleteMomentListener.deleteMoment(momentIdToDelete);
                    // getFragmentManager returns null once the fragment is detached, so the
                    // back-stack pop is skipped in that case.
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                    progressDialog(false);
                }

                @Override
                public void onFailure(String response) {
                    deleteMomentListener.deleteMoment(momentIdToDelete);
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                    progressDialog(false);
                }
            };

    /**
     * Gets the text to share.
     *
     * @return the text to share
     */
    private String getTextToShare() {
        // Builds the note, a newline, then the link with the moment id. For example, note "Great"
        // and id "42" give "Great", a newline, and the prefix followed by "42". A null note makes
        // the text start with the newline.
        String moment_notes = myWineMomentsData.getNote() != null ? CommonUtils.decodeAndDeEscape(
                myWineMomentsData.getNote()) : "";
        return moment_notes + "\n" + SHARE_MOMENT_URL + myWineMomentsData
                .getMomentId();
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    /**
     * The toolbar title text comes from this string resource.
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.wine_moment_title);
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    /**
     * Clears any earlier adapter before attaching a new one built from imageUrls. The bullet
     * indicator is added only when there are at least two images, so a single image shows no dots.
     */
    private void setImageSlider() {
        ultraViewPager.setVisibility(View.VISIBLE);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        ultraViewPager.setAdapter(null);
        mAdapter = new WineMomentImageAdapter(getActivity(), imageUrls, false);
        ultraViewPager.setAdapter(mAdapter);
        if (imageUrls.size() > 1) {
            setBulletIndicator(ultraViewPager);
        }
    }

    /**
     * Configures the page dots: orange for the focused page, another color for the rest, a 15-unit
     * bottom margin, and a 4 dp radius converted to pixels (for example 8 px at density 2.0).
     */
    private void setBulletIndicator(UltraViewPager ultraViewPager) {
        ultraViewPager.initIndicator();
        ultraViewPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(getResources().getColor(R.color.tcg_orange))
                .setNormalColor(getResources().getColor(R.color.dine_in_color))
                .setMargin(0, 0, 0, 15)
                .setRadius((int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F,
                                getResources()
                                        .getDisplayMetrics()));
        ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // build() comes last, after orientation, colors, margin, radius and gravity have all been
        // set on the indicator.
        ultraViewPager.getIndicator().build();
    }
}
