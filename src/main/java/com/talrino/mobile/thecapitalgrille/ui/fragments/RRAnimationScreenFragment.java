/*
 * Plays the reservation rescue reveal video and then routes by the sweepstakes enrollment status
 * in the stored user profile. onCreate loads the profile and logs an analytics state,
 * onViewCreated picks the winner or rejection clip from that status, and onResume starts playback
 * and pauses it after 1100 ms. A tap with network access records the account email in preferences
 * and resumes playback; when the clip ends, status 1 fetches the enrolled restaurant's details and
 * opens the winner confirmation, status 2 opens the rejection screen with POSITION 1, and a
 * missing profile opens it with POSITION 2.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.SweepStakesModel;

import java.util.ArrayList;

/**
 * this class use for handle animation process in Reservation animation process
 * Reservation Rescue
 *
 */
public class RRAnimationScreenFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Compared against getEnrolledStatus after Integer.parseInt, so that string must be numeric or
     * parseInt throws NumberFormatException.
     */
    private static final int ONE = 1;
    private static final int TWO = 2;
    private VideoView mVideo;
    private LinearLayout mVideoContent;
    /**
     * Loaded once in onCreate; null sends checkSweepStakeObj to the rejection screen with POSITION
     * 2 and makes getVideoUrlPath return an empty string.
     */
    private UserProfileModel userProfile;

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.rr_header_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        String userId = userProfile != null ? userProfile.getUserId() : "";
        // Runs on each onCreate, so a recreated fragment logs the winner reveal state again.
        TalrinoAnalyticUtils.trackStateNavigateToRescue(getContext(), "reservation rescue|winner", userProfile != null, isGPSEnabled(), userId, "Reservation Rescue Winner Reveal");
    }

    private boolean isGPSEnabled() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rr_animation_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) view.findViewById(R.id.clickHereToSeeWinner);
        mVideoContent = (LinearLayout) view.findViewById(R.id.video_content);
        mVideo = (VideoView) view.findViewById(R.id.video_announcement);
        textView.setOnClickListener(this);
        mVideoContent.setOnClickListener(this);
        // The path is an android.resource URI built from the package name and a raw resource id,
        // or an empty string when there is no profile or the status is neither 1 nor 2.
        String uriPath = getVideoUrlPath();
        mVideo.setVideoPath(uriPath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting and then pausing after about 1100 ms leaves the video held on an early frame;
        // postDelayed runs the pause on the UI thread through the view's handler.
        mVideo.start();
        mVideo.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideo.pause();
            }
        }, 1100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the text link and the video container trigger the same action.
            case R.id.clickHereToSeeWinner:
            case R.id.video_content:
                if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                    // The email is recorded before playback resumes, so it is saved even if the
                    // user leaves before the clip ends.
                    setFlagAnimationScreenToLocalCache();
                    mVideo.start();
                    // Routing waits for playback to complete; until then checkSweepStakeObj is not
                    // called.
                    mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            checkSweepStakeObj();
                        }
                    });
                } else {
                    showOfflineModeDialog();
                }
                break;
        }
    }

    private void setFlagAnimationScreenToLocalCache() {
        if (userProfile != null && userProfile.getUserInfo() != null && !CommonUtils.isEmptyTextOrNull(userProfile.getUserInfo().getEmail())) {

            // The stored list is parsed from JSON, and the email is appended without a duplicate
            // check, so every tap adds it again.
            ArrayList<String> accountAnimationList = CommonUtils.convertJsonToClass(PreferenceManager.SAVED_ACCOUNT_ANIMATION_SCREEN.getStringValue(getActivity()), ArrayList.class);
            if (accountAnimationList == null) {
                accountAnimationList = new ArrayList<>();
                accountAnimationList.add(userProfile.getUserInfo().getEmail());
            } else {
                accountAnimationList.add(userProfile.getUserInfo().getEmail());
            }
            // The whole list is re-serialized and written back, replacing the previous preference
            // value.
            PreferenceManager.SAVED_ACCOUNT_ANIMATION_SCREEN.setStringValue(getActivity(), CommonUtils.convertClassToJson(accountAnimationList));
        }
    }

    private void checkSweepStakeObj() {
        if (userProfile != null) {
            SweepStakesModel sweepStakesModel = userProfile.getUserInfo().getSweepStakes();
            // A status other than 1 or 2 matches no case, so the screen stays on the finished
            // video with no navigation.
            switch (Integer.parseInt(sweepStakesModel.getEnrolledStatus())) {
                case ONE:
                    requestRestaurantDetail(sweepStakesModel.getEnrolledRestaurant());
                    break;
                case TWO:
                    Bundle bundle = new Bundle();
                    // The rejection fragment reads this value back under the same key in its
                    // onCreate and matches it against ReservationRescueActivity constants.
                    bundle.putInt("POSITION", 1);
                    sendNavigationData(FragmentNavigation.ANIMATION_SCREEN_REJECTION, bundle);
                    break;
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("POSITION", 2);
            sendNavigationData(FragmentNavigation.ANIMATION_SCREEN_REJECTION, bundle);
        }

    }

    public void requestRestaurantDetail(String restID) {
        // Each path below hides the progress dialog again: success, the parse exception, onFailure
        // and the outer catch.
        progressDialog(true);
        try {
            LocationService.getInstance().getRestaurantDetails(getActivity(), restID, true, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        RestaurantDetail detail = CommonUtils.convertResponseStringToJsonClass(getActivity(), response.toString(), RestaurantDetail.class);
                        // A null detail hides the progress dialog without navigating, leaving this
                        // screen in place.
                        if (detail != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("RESTAURANT_DETAIL", detail);
                            sendNavigationData(FragmentNavigation.WINNER_CONFIRMATION, bundle);
                        }
                        progressDialog(false);
                    } catch (Exception e) {
                        Log.i("ERROR", "An exception has thrown", e);
                        progressDialog(false);
                        // On an exception while parsing or navigating, the back stack is popped
                        // only when a fragment manager is still available.
                        if (getFragmentManager() != null)
                            getFragmentManager().popBackStack();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog(false);
                    // Records a usage error in analytics, then shows a blocking dialog whose OK
                    // button opens MainActivity.
                    CommonUtils.setAnalyticsForUsageError("Reservation", "Service error", "SERVER_ERROR");
                    showErrorDialog();
                }
            });
        } catch (Exception e) {
            // This catch covers exceptions thrown while issuing the request itself, not ones from
            // the callbacks.
            Log.i("ERROR", "An exception has thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void showErrorDialog() {
        CommonPopupDialog mCommonPopupDialog = new CommonPopupDialog(getActivity());
        mCommonPopupDialog.createDialog(null, getActivity().getResources().getString(R.string.service_off_message),
                getActivity().getResources().getString(R.string.button_text_ok), null, true);
        mCommonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });
        // Returning true for the back key consumes it, so the dialog can only be left through its
        // OK button; other keys pass through.
        mCommonPopupDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        mCommonPopupDialog.show();
    }


    public String getVideoUrlPath() {
        if (userProfile != null) {
            SweepStakesModel sweepStakesModel = userProfile.getUserInfo().getSweepStakes();
            switch (Integer.parseInt(sweepStakesModel.getEnrolledStatus())) {
                case ONE:
                    return "android.resource://" + getContext().getPackageName() + "/" + R.raw.winner_screen_animation;
                case TWO:
                    return "android.resource://" + getContext().getPackageName() + "/" + R.raw.rejection_screen_animation;
            }

        }
        return "";
    }
}
