/*
 * Shows the splash layout full screen, records launch analytics and stores any deep link from the
 * intent in preferences. After a fixed delay it routes to onboarding on first install or to
 * MainActivity otherwise. A link in the intent data URI wins over the adb_deeplink string extra.
 * The first-install flag is read before the delay and set only in gotoMainActivity, so the
 * onboarding path leaves it false. Dialog callbacks route to the main screen or the legal notices
 * screen.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.base.TalrinoBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class SplashActivity extends TalrinoBaseActivity implements CustomDialog.OnDialogListener {

	/**
	 * Delay in milliseconds before routing: 2000 ms is two seconds.
	 */
	public static final int SPLASH_TIME_OUT = 2000;
	private static final String FB_SDK_LOGGING_BEHAVIOR_APP_EVENTS = "FBSDKLoggingBehaviorAppEvents";
	private static final String FB_SDK_LOGGING_BEHAVIOR_INFORMATIONAL = "FBSDKLoggingBehaviorInformational";
    private static final String HOME_SCREEN = "Home Screen";
	/**
	 * This is read once in continueToTCGApp, and the delayed runnable uses that value.
	 */
	boolean isNotFirstInstall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		continueToTCGApp();
	}

	private void continueToTCGApp() {

		TalrinoAnalyticUtils.callTrackActionAppLaunch();
		isNotFirstInstall = PreferenceManager.IS_NOT_FIRST_INSTALL.getBooleanValue(this);

		String adbDeeplink = getIntent().getStringExtra("adb_deeplink");
		String adbDeeplinkParam="";
		Uri adbDeeplinkData = getIntent().getData();

		// For a data URI, the lowercased host and the full URI are both kept. The data is then
		// cleared from this activity's intent once it has been read.
		if(adbDeeplinkData!=null && !CommonUtils.isEmptyTextOrNull(adbDeeplinkData.getHost())) {
			adbDeeplinkParam=adbDeeplinkData.getHost().toLowerCase();
			adbDeeplink=adbDeeplinkData.toString();
			getIntent().setData(null);
		} else if(adbDeeplink !=null && !("").equalsIgnoreCase(adbDeeplink)) {
			adbDeeplinkParam = com.dorvavio.droid.common.utils.CommonUtils.extractHostFromURI(adbDeeplink);
			adbDeeplink="";
		}
		else{
			adbDeeplink="";
		}

		// Preferences are written only when non-empty, so a launch without a link leaves earlier
		// stored values as they were.
		if (!TextUtils.isEmpty(adbDeeplinkParam)) {
			PreferenceManager.ADB_DEEPLINK.setStringValue(getApplicationContext(), adbDeeplinkParam);
		}
		if(!TextUtils.isEmpty(adbDeeplink)) {
			PreferenceManager.ADB_DEEPLINK_URI.setStringValue(getApplicationContext(), adbDeeplink);
		}

		// Receives the data URI captured before the intent data was cleared. It may be null.
		setDeepLinkPayload("TcgPreferences", adbDeeplinkData);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isNotFirstInstall) {
					showOnBoarding();
				} else {
                    //Ensuring lat and long values are set before tracking action.
                    CommonUtils.setLatLongForLocationTracking(SplashActivity.this,HOME_SCREEN);
					gotoMainActivity();
				}
			}
		}, SPLASH_TIME_OUT);

        // Facebook SDK setup and the two events run at once, before the delay ends.
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(FB_SDK_LOGGING_BEHAVIOR_APP_EVENTS);
        logger.logEvent(FB_SDK_LOGGING_BEHAVIOR_INFORMATIONAL);
	}

	private void gotoMainActivity() {
		// Setting the flag here makes every later launch skip onboarding.
		PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(this, true);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void goLegalNoticesPage() {
		Intent intent = new Intent(this, StaticContentActivity.class);
		intent.putExtra(StaticContentActivity.EXTRA_STATIC_CONTENT_TYPE,
				StaticContentActivity.LEGAL_NOTICES);
		startActivity(intent);
		finish();
	}

	private void showOnBoarding() {
		Intent intent = new Intent(this, OnBoardingActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPositiveButtonClicked() {
		gotoMainActivity();
	}

	@Override
	public void onNegativeButtonClicked() {
		goLegalNoticesPage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.clear();
	}

	@Override
	public void setPrepopulateId() {

	}

	@Override
	public void onBackPressed(boolean buttonPressed) {

	}
}
