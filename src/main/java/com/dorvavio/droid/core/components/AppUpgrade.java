/*
 * Checks a remote version service for a newer app release each time the app comes to the
 * foreground, and keeps the reply as JSON in a string preference. registerAppForeGroundTester
 * hooks an AppForegroundTester into the Application's activity callbacks. onForeground then posts
 * a request through the network client, and the callback keeps the reply only if its version is
 * newer than the app's own. hasUpgrade, hasForceUpgrade, redirectToUpdateURL and
 * removeStoredResponse read that stored JSON back with Gson, so they return false or do nothing
 * while nothing is stored.
 */
package com.dorvavio.droid.core.components;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.dorvavio.droid.Client;
import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.client.AppUpgradeClient;
import com.dorvavio.droid.client.NetworkClient;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.common.preference.OCFPreferenceController.StringPreferences;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.core.Component;
import com.dorvavio.droid.models.request.AppUpgradeRequest;
import com.dorvavio.droid.models.response.AppUpgradeResponse;
import com.dorvavio.droid.modules.appversion.AppForegroundListener;
import com.dorvavio.droid.modules.appversion.AppForegroundTester;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;

import java.util.regex.Pattern;

public final class AppUpgrade extends Component implements AppForegroundListener {

	private static AppUpgrade		instance;

	private AppForegroundTester		appForeGroundTester;
	private Application				application;

	private AppUpgrade(final Application context) throws OCFInitializationException {
		super(context);
	}

	/**
	 * Leaves client at the base class value Client.UNKNOWN, so Component's configured class lookup
	 * runs with that value's supported names.
	 */
	@Override
	public void onStart() {

	}

	/**
	 * Synchronized lazy singleton: the first Application passed is kept and later arguments are
	 * ignored; if construction throws, instance stays null and the next call tries again.
	 */
	public static synchronized AppUpgrade getInstance(Application application) throws OCFInitializationException {
		if (instance == null) {
			instance = new AppUpgrade(application);
		}
		return instance;
	}

	/**
	 * Must run before any check can happen, because onForeground is only reached through the
	 * tester registered here; it also sets the application field that the reply handling writes
	 * through.
	 */
	public void registerAppForeGroundTester(Application application) {
		appForeGroundTester = new AppForegroundTester();
		appForeGroundTester.addListener(this);
		this.application = application;
		application.registerActivityLifecycleCallbacks(appForeGroundTester);
	}

	public boolean hasForceUpgrade(Context context) {
		String upgradeData = StringPreferences.APP_UPGRADE.getValue(context);
		if (upgradeData != null) {
			return new Gson().fromJson(upgradeData, AppUpgradeResponse.class).getIsForceUpdate();
		}
		return false;
	}

	public boolean hasUpgrade(Context context) {
		AppUpgradeResponse appUpgradeResponse = getAppUpgradeResponse(context);
		if (appUpgradeResponse != null) {
			return appUpgradeResponse.getIsUpdateAvailable();
		}
		return false;
	}

	private void upgradeApplication(String currentVersion) throws OCFInitializationException {
		// The query string carries upgradeFrom=1.0 whatever currentVersion is, and currentVersion
		// goes only into the JSON body; an OCFInitializationException from the config lookup
		// escapes to getAppUpgradeNotification, which logs it.
		String url = OCFFramework.getInstance().getConfigManager().getString("Ocf.APIService.base_url")
				+ "VersionInfoService/version" + "?upgradeFrom=" + "1.0";
		AppUpgradeRequest request = new AppUpgradeRequest(currentVersion);
		ServiceRequest.Builder builder = new ServiceRequest.Builder(url);
		String postJSONObject = new Gson().toJson(request);
		builder.body(postJSONObject);
		ServiceRequest serviceRequest = builder.build();
		LOG.d(TAG, "[App Upgrade -> Request][" + serviceRequest + "]", false);

		// Any exception while getting or casting the network client or starting the request is
		// printed and swallowed, so the check then does nothing; a reply arrives later on
		// AppUpgradeResponseCallback.
		try {
			NetworkClient networkClient = (NetworkClient) OCFFramework.getInstance().getClient(Client.NETWORK);
			networkClient.executeAsyncByJSON(context, serviceRequest, new AppUpgradeResponseCallback());

		} catch (Exception e) {
			CommonUtils.printStackTrace(e, AppUpgrade.class);
		}
	}

	private void getAppUpgradeNotification(String currentVersion) {
		try {
			upgradeApplication(currentVersion);
		} catch (OCFInitializationException e) {
			LOG.e(TAG, e);
		}
	}

	private boolean isAppUpdate() {
		AppUpgradeResponse appUpgradeResponse = getAppUpgradeResponse(application);
		if (appUpgradeResponse == null)
			return false;

		// A reply without a version counts as no update, which makes setAppUpgradeResponse delete
		// it.
		String serverVersionStr = appUpgradeResponse.getVersion();
		if (serverVersionStr == null)
			return false;

		String[] server_version = getServerVersion(serverVersionStr);
		String[] app_version = getCurrentVersion();
		int app_curr_major_version = 0;
		int server_Major_version = 0;
		int app_curr_minor_version = 0;
		int server_Minor_version = 0;
		// Missing parts default to 0 and parts after the second are ignored; each used part must
		// be a decimal integer, as parseInt throws NumberFormatException otherwise.
		if (app_version.length > 0)
			app_curr_major_version = Integer.parseInt(app_version[0]);
		if (server_version.length > 0)
			server_Major_version = Integer.parseInt(server_version[0]);
		if (app_version.length > 1)
			app_curr_minor_version = Integer.parseInt(app_version[1]);
		if (server_version.length > 1)
			server_Minor_version = Integer.parseInt(server_version[1]);

		return isUpdateBasedMinorMajorVersion(server_Major_version, server_Minor_version, app_curr_major_version,
				app_curr_minor_version);
	}

	/**
	 * Opens the stored update URL with an ACTION_VIEW intent; does nothing when no reply is
	 * stored.
	 */
	public void redirectToUpdateURL(Context context) {
		AppUpgradeResponse appUpgradeResponse = getAppUpgradeResponse(context);
		if (appUpgradeResponse != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(appUpgradeResponse.getUpdateUrl()));
			context.startActivity(intent);
		}
	}

	/**
	 * A forced upgrade is never removed here, so hasForceUpgrade keeps returning true until a
	 * later reply replaces or deletes it.
	 */
	public void removeStoredResponse(Context context) {
		AppUpgradeResponse appUpgradeResponse = getAppUpgradeResponse(context);
		if (appUpgradeResponse != null && !appUpgradeResponse.getIsForceUpdate()) {
			StringPreferences.APP_UPGRADE.delete(context);
		}
	}

	/**
	 * Majors are compared first and minors only when majors are equal: server 2.0 against app 1.0
	 * gives true, 1.0 against 1.0 gives false, 1.5 against 2.0 gives false.
	 */
	private boolean isUpdateBasedMinorMajorVersion(int server_major_version, int server_minor_version,
			int current_major_version, int current_minor_version) {
		if (server_major_version > current_major_version) {
			return true;
		}
		if (server_major_version == current_major_version) {
			if (server_minor_version > current_minor_version) {
				return true;
			}
		}
		return false;
	}

	private String[] getCurrentVersion() {
		// The app's own version is the literal 1.0, so this always yields [1, 0].
		String version = "1.0";
		return version.split(Pattern.quote("."));
	}

	/**
	 * Pattern.quote is needed because split takes a regex, where a bare dot would match every
	 * character; 2.3 gives [2, 3] and 3 gives [3].
	 */
	private String[] getServerVersion(String version) {
		String[] versions = new String[0];
		if (version.contains(".")) {
			versions = version.split(Pattern.quote("."));
		} else {
			versions = new String[] {version};
		}

		return versions;
	}

	/**
	 * Writes first and deletes afterwards if the version is not newer, because isAppUpdate reads
	 * the reply back from the preference rather than taking it as an argument.
	 */
	private void setAppUpgradeResponse(AppUpgradeResponse appUpgradeResponse) {

		String upgradeData = new Gson().toJson(appUpgradeResponse);
		StringPreferences.APP_UPGRADE.setValue(application, upgradeData);

		if (!isAppUpdate()) {
			LOG.i(TAG, "Application is Updated already", false);
			StringPreferences.APP_UPGRADE.delete(application);
		}
	}

	@Override
	public void onForeground() {
		LOG.i(TAG, "Came foreground AppUpgradeManager", false);
		getAppUpgradeNotification("1.0");
	}

	@Override
	public void onBackground() {
		LOG.i(TAG, "went Background AppUpgradeManager", false);

	}

	private AppUpgradeResponse getAppUpgradeResponse(Context context) {
		String upgradeData = StringPreferences.APP_UPGRADE.getValue(context);
		if (upgradeData != null) {
			return new Gson().fromJson(upgradeData, AppUpgradeResponse.class);
		}
		return null;
	}

	private class AppUpgradeResponseCallback implements ResponseListener<AppUpgradeResponse> {

		@Override
		public void onFailure(Throwable throwable, String s) {
			BaseException e = (BaseException) throwable;
			LOG.i(TAG, "App Upgrade failed [Error Code][" + e.getErrorCode() + "]", false);
		}

		@Override
		public void onSuccess(AppUpgradeResponse appUpgradeResponse) {

			LOG.i(TAG, "App UpgradeResponse " + new Gson().toJson(appUpgradeResponse), false);
			setAppUpgradeResponse(appUpgradeResponse);
		}

		@Override
		public boolean onRetry(Throwable throwable, int i) {
			return false;
		}

		@Override
		public Class<AppUpgradeResponse> getTargetType() {
			return AppUpgradeResponse.class;
		}

		/**
		 * The raw string success variant is ignored; only the typed reply is stored.
		 */
		@Override
		public void onSuccess(String s) {

		}

	}

	@Override
	public AppUpgradeClient getComponentClient() {
		return (AppUpgradeClient) componentClient;
	}
	@Override
	public void onLoadDefaultComponent() {
		
	}

}
