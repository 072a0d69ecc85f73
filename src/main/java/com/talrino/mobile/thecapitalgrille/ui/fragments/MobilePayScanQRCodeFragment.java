/*
 * Scans a QR code with a ZXing scanner view and runs a chain of checks before sending the user to
 * the check review screen. The chain starts with the camera permission and activateCamera, then
 * handleResult extracts the payment code and rejects blocked or invalid codes. For
 * charge-back-restricted logged-in users it refreshes the profile, then fetches the payment
 * details, rejects fraud-locked checks, and fetches the restaurant to confirm app pay and compare
 * the balance with a threshold. State shared across these asynchronous steps lives in fields such
 * as mPaymentCode, mobilePayOrder and allowMobilePay. Most failure paths show a dialog whose
 * button restarts the camera, so scanning can resume.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.MobilePayActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.google.zxing.Result;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.models.response.siteSettings.MobilePaySettings;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class MobilePayScanQRCodeFragment extends CustomFragment implements ZXingScannerView.ResultHandler {

    /**
     * Code taken from the last scanned link. The validity check, the details request and the
     * stored order all read it.
     */
    private String mPaymentCode;
    private Context mContext;
    private View mFragmentView;
    private LinearLayout mQRScannerLayout;
    private ZXingScannerView mScannerView;
    /**
     * Set from the payment details response. The restaurant eligibility step reads its balance, so
     * that step must only run after onSuccessGetPaymentdetails has parsed it.
     */
    private MobilePayOrder mobilePayOrder;
    static final private CharSequence PAYMENT_CODE = "paymentCode";
    private final String TAG = MobilePayScanQRCodeFragment.class.getSimpleName();
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    /**
     * Set when onPause stops the camera or when the settings dialog sends the user to system
     * settings. onResume restarts the camera only when this is true.
     */
    private boolean isFragmentPaused = false;
    private boolean qrCodeRecognized = false;
    /**
     * Defaults to true, so a missing profile or a missing profile field still allows payment.
     */
    private boolean allowMobilePay = true;
    private boolean isLogin;
    /**
     * Only consulted for logged-in users. When it is true, the profile is refreshed before each
     * payment lookup.
     */
    private boolean isDisableMobilePayforChargeBackGuest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_mobile_pay_scan_qr_code, container, false);
        mQRScannerLayout = mFragmentView.findViewById(R.id.ll_qr_scanner);
        // The scanner view is created here but only attached in activateCamera, which clears the
        // container first so repeated activation never adds it twice.
        mScannerView = new ZXingScannerView(getActivity());
        return mFragmentView;
    }

    @Override
    public void onViewCreated(final @NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        MobilePaySettings mobilePaySettings = CommonUtils.getSiteConfig(mContext).getMobilePay();
        // Null mobile pay settings leave the charge-back restriction off.
        isDisableMobilePayforChargeBackGuest = mobilePaySettings != null && mobilePaySettings.isDisableMobilePayforChargeBackGuest();
        isLogin = PreferenceManager.LOGIN.getBooleanValue(mContext);
        if(isLogin){
            UserProfileModel model = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext), UserProfileModel.class);
            // A null allowMobilePay in the cached profile keeps the default of true.
            if(model != null)
                allowMobilePay = model.allowMobilePay() != null ? model.allowMobilePay() : true;
        }
        checkCameraPermission();
    }

    /**
     * Handles three cases: never asked and not granted opens the system prompt, asked before and
     * still denied opens the settings dialog, and granted starts the camera. Example: on a first
     * visit the user denies, the result handler records the request, and this re-run lands on the
     * settings dialog.
     */
    private void checkCameraPermission() {
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean isPermissionShown = PreferenceManager.IS_EVER_REQUEST_CAMERA_PERMISSIONS.getBooleanValue(getActivity());
        if (!isPermissionGranted && !isPermissionShown) {
            // The fragment's own requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else if(isPermissionShown && !isPermissionGranted) {
            showSettingsDialog();
        } else {
            activateCamera();
        }
    }

    private void startGettingPaymentDetails() {
        // Repeats the validity check from handleResult because this is also reached after the
        // asynchronous profile refresh; a failing code shows the not-recognized alert.
        if (MobilePayUtil.isValidPaymentCode(mPaymentCode)) {
            startGettingPaymentDetailsResponse();
        } else {
            showNotRecognizedAlert();
        }
    }

    private void startGettingPaymentDetailsResponse() {
        try {
            progressDialog(true);
            PaymentService.getInstance().getPaymentMobilePayDetails(getActivity(), mPaymentCode, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object obj) {
                    // Error bodies can arrive through onSuccess. The parsed error code picks the
                    // alert: connectivityError shows "payment checked", any other code shows "not
                    // recognized", and no code shows "service off".
                    if (CommonUtils.isResponseError(obj.toString())) {
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(obj.toString(), ErrorModel.class);
                        if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getCode())) {
                            if ("connectivityError".equalsIgnoreCase(errorModel.getError().getCode())) {
                                showPaymentCheckedAlert();
                            } else {
                                showNotRecognizedAlert();
                            }
                        } else {
                            showServiceOffAlert();
                        }
                        progressDialog(false);
                    }else {
                        // The progress dialog stays up here because the next step keeps loading.
                        onSuccessGetPaymentdetails(obj.toString());
                    }
                }

                @Override
                public void onFailure(String s) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(s, ErrorModel.class);
                    if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getCode())) {
                        // Here the raw failure text is searched instead of the parsed code, so a
                        // payload mentioning connectivityError or closedCheck gets the
                        // payment-checked alert.
                        if (s.contains("connectivityError") || s.contains("closedCheck")) {
                            showPaymentCheckedAlert();
                        } else if (s.contains("connectivityError")) {
                            showServiceOffAlert();
                        } else {
                            showNotRecognizedAlert();
                        }
                    } else {
                        showServiceOffAlert();
                    }
                    progressDialog(false);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; failures reported later
            // go through the callbacks.
            LOG.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            showServiceOffAlert();
        }
    }

    private void onSuccessGetPaymentdetails(String response) {
        mobilePayOrder = CommonUtils.convertJsonToClass(response, MobilePayOrder.class);
        if (mobilePayOrder != null) {
            // A fraud-locked check ends the flow with the lock dialog, and the camera is not
            // restarted.
            if (mobilePayOrder.isCheckLockedForFraudSuspicion()) {
                progressDialog(false);
                CommonUtils.showLockCheckDialog(getActivity(), null);
            } else {
                qrCodeRecognized = true;
                getCheckRestaurantDetails(mobilePayOrder.getRestaurantId());
            }
        } else {
            // An unparseable response only hides the progress dialog; no alert is shown.
            progressDialog(false);
        }
    }

    private void showNotRecognizedAlert() {
        // Stops the camera before the alert; the dialog's OK button starts it again.
        mScannerView.stopCamera();
        showPopupDialog(getResources().getString(R.string.qr_code_not_recognized), getResources().getString(R.string.button_text_ok), null);
    }

    private void showPaymentCheckedAlert() {
        mScannerView.stopCamera();
        showPopupDialog(getResources().getString(R.string.payment_checked_message), getResources().getString(R.string.settle_check_ok), "Code Invalid");
    }

    /**
     * The OK handler re-registers this fragment as result handler, restarts the camera and resumes
     * the preview, so scanning continues after each alert. The title may be null, as the
     * not-recognized alert passes.
     */
    private void showPopupDialog(String message, String okButton, String title) {
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                mScannerView.setResultHandler(MobilePayScanQRCodeFragment.this);
                mScannerView.setFlash(true);
                mScannerView.startCamera();
                mScannerView.resumeCameraPreview(MobilePayScanQRCodeFragment.this);
            }
        });
        dialogs.createDialog(title, message, okButton, null, false);
        dialogs.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // Records that the prompt was shown whatever the answer. The re-check then either
                // starts the camera or, if still denied, shows the settings dialog.
                PreferenceManager.IS_EVER_REQUEST_CAMERA_PERMISSIONS.setBooleanValue(getActivity(), true);
                checkCameraPermission();
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.settle_check_scan_qr_code_title);
    }

    @Override
    public void handleResult(Result result) {
        // The scanned text is reduced to a payment code, and the flash is turned off once
        // something has been read.
        mPaymentCode = MobilePayUtil.extractPaymentCodeFromLink(result.getText());
        mScannerView.setFlash(false);
        // A blocked code shows the lock dialog without any network call.
        if (MobilePayUtil.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
            CommonUtils.showLockCheckDialog(getActivity(), null);
        } else {
            if (!CommonUtils.isEmptyTextOrNull(mPaymentCode) && MobilePayUtil.isValidPaymentCode(mPaymentCode)) {
                validateChargeBackFlag();
            } else {
                showNotRecognizedAlert();
            }
        }
    }

    /**
     * Guests go straight to the lookup, and so do logged-in users when the restriction is off.
     * Only logged-in users with the restriction on refresh their profile first to get a current
     * allowMobilePay.
     */
    private void validateChargeBackFlag() {
        if(!isLogin)
            startGettingPaymentDetails();
        else {
            if(!isDisableMobilePayforChargeBackGuest)
                startGettingPaymentDetails();
            else
                refreshProfileData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera only after a pause or a trip to settings; the first display relies
        // on onViewCreated instead.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && isFragmentPaused && !mScannerView.isActivated()) {
            activateCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is only stopped when the permission is held, and the paused flag is set only
        // in that case.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                isFragmentPaused = true;
                mScannerView.setFlash(false);
                mScannerView.stopCamera();
            } catch (Exception e) {
                LOG.e(MobilePayScanQRCodeFragment.class.toString(), e.getMessage());
            }
        }
    }

    private void showSettingsDialog() {
        String title = getResources().getString(R.string.camera_access_alert_title);
        String message = getResources().getString(R.string.scan_qr_access_alert_message);
        String settings = getResources().getString(R.string.action_settings);
        String cancel = getResources().getString(R.string.cancel_text);
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // Marking the fragment paused lets onResume start the camera if the user returns
                // from settings with the permission now granted.
                isFragmentPaused = true;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package_txt string resource is the URI scheme and the app's package name is
                // the part, giving the app details page its target.
                Uri uri = Uri.fromParts(getString(R.string.package_txt), getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // The isAdded guard avoids calling back-press through a detached fragment's null
                // activity.
                if(isAdded())
                    getActivity().onBackPressed();
            }
        });
        dialogs.createDialog(title, message, settings, cancel, false);
        dialogs.show();
    }

    private void activateCamera() {
        // Clearing the container first keeps exactly one scanner view attached however often this
        // runs.
        mQRScannerLayout.removeAllViews();
        mQRScannerLayout.addView(mScannerView);
        mScannerView.setResultHandler(this);
        mScannerView.setFlash(true);
        mScannerView.startCamera();
    }

    private void showServiceOffAlert() {
        CommonUtils.showServiceOffDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateCamera();
            }
        });
    }

    /**
     * Whether the refresh succeeds or fails, the flow continues to validateChargeBackGuest. On
     * failure or an error body, allowMobilePay keeps the value read in onViewCreated.
     */
    ServiceCallBack.ServiceListener refreshProfileCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object obj) {
            if (!CommonUtils.isResponseError(obj.toString())) {
                // The fresh profile JSON is saved first and then parsed back from preferences, so
                // later screens see the same data.
                PreferenceManager.USER_PROFILE.setStringValue(mContext, obj.toString());
                UserProfileModel model = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext), UserProfileModel.class);
                if (model != null)
                    allowMobilePay = model.allowMobilePay() == null ? true : model.allowMobilePay();
            }
            validateChargeBackGuest();
        }

        @Override
        public void onFailure(String s) {
            validateChargeBackGuest();
        }
    };

    private void refreshProfileData() {
        progressDialog(true);
        try {
            // is charge back object not null and true, then refresh the info & check for allow mobile pay
            ProfileService.getInstance().getUserInfo(mContext, refreshProfileCallback);
        } catch (BaseException e) {
            e.printStackTrace();
            // If the request can't be started, the flow continues with the cached allowMobilePay.
            validateChargeBackGuest();
        }
    }

    private void validateChargeBackGuest() {
        if(allowMobilePay)
            startGettingPaymentDetails();
        else
            showDisallowedMobilePayAlert();
    }

    private void showDisallowedMobilePayAlert() {
        final CommonPopupDialog dialogs = new CommonPopupDialog(mContext);
        MobilePayUtil.showDisallowedMobilePayAlert(mContext, dialogs, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                activateCamera();
            }
        });
        // Hiding progress here covers both the profile refresh path and the restaurant eligibility
        // path that lead to this alert.
        progressDialog(false);
    }

    private void getCheckRestaurantDetails(String restaurantId) {
        try {
            progressDialog(true);
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantId, false, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    isCheckLocationPayEligible(response.toString());
                }

                @Override
                public void onFailure(String s) {
                    showServiceOffAlert();
                    progressDialog(false);
                }
            });
        } catch (Exception e) {
            showServiceOffAlert();
            progressDialog(false);
        }
    }

    private void isCheckLocationPayEligible(String response) {
        RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(), response, RestaurantDetail.class);
        if (restaurantDetail != null) {
            if (restaurantDetail.isAppPayEnabled()) {
                // Uses the restaurant's threshold unless it is 0, and then the app-wide one.
                // Example: a restaurant value of 0 and a default of 500 store 500; a balance of
                // 520 shows the over-threshold popup, while exactly 500 proceeds.
                int storeMaxThreshold = restaurantDetail.getmPayMaxThreshold() != 0 ? restaurantDetail.getmPayMaxThreshold()
                        : MobilePayUtil.getMaxThreshold(getActivity());
                PreferenceManager.MAX_THRESHOLD.setIntegerValue(mContext, storeMaxThreshold);
                if (mobilePayOrder.getBalance() > storeMaxThreshold) {
                    showAmountOverThresholdPopUp();
                    progressDialog(false);
                } else {
                    gotoReviewCheckScreen();
                }
            } else {
                // A restaurant without app pay gets the same disallowed alert as a profile that
                // forbids mobile pay.
                showDisallowedMobilePayAlert();
            }
        } else {
            showServiceOffAlert();
            progressDialog(false);
        }
    }

    private void showAmountOverThresholdPopUp() {
        final CommonPopupDialog dialogs = new CommonPopupDialog(mContext);
        MobilePayUtil.showAmountOverThresholdPopUp(mContext, dialogs, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                activateCamera();
            }
        });
        progressDialog(false);
    }

    private void gotoReviewCheckScreen() {
        // Marks a payment as submitted, stores the order with the payment code and 0, and tells
        // the activity to return home afterwards before navigating. The progress dialog is not
        // hidden on this path.
        PreferenceManager.IS_PAYMENT_SUBMIT.setBooleanValue(getActivity(), true);
        CommonUtils.storeDataPaymentMobilePayToPreference(mobilePayOrder, mPaymentCode, 0, getActivity());
        ((MobilePayActivity)getActivity()).setShouldNavigateToHomePage(true);
        sendNavigationData(FragmentNavigation.SETTLE_CHECK_REVIEW_CHECK, null);
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

}
