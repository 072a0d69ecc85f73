/*
 * Finds the installed WebView's version, compares it with a minimum major version, and can show a
 * two-button dialog whose Update button opens the WebView store page. A static flag records that a
 * dialog was shown in this process, and CommonUtils reads it to show the dialog only once; nothing
 * in this class resets it.
 */
package com.dorvavio.droid.common.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

/**
 * Checks that the installed Android System WebView is recent enough for the gift-card and map
 * pages, and offers to update it from the Play Store when it is not.
 */
public class WebViewVersionChecker {

	private static final String TAG = WebViewVersionChecker.class.getSimpleName();
	private static final String WEBVIEW_PACKAGE = "com.google.android.webview";
	private static final int MIN_MAJOR_VERSION = 60;

	private static boolean sDialogShown = false;

	private final Context mContext;

	/**
	 * Answers the update dialog: positive opens the WebView page in the Play Store, negative does
	 * nothing unless overridden.
	 */
	public static class CTDialogListener {

		public void onPositiveClicked(final DialogInterface dialog, final int which) {
			dialog.dismiss();
		}

		public void onNegativeClicked(final DialogInterface dialog, final int which) {
		}
	}

	public WebViewVersionChecker(Context context) {
		mContext = context;
	}

	public static boolean isDialogShown() {
		return sDialogShown;
	}

	/**
	 * The installed WebView version name, or null when it cannot be found.
	 */
	public String getWebViewVersion() {
		PackageInfo packageInfo = null;
		// On API 26 and later the system reports the WebView package actually in use; when that is
		// null, or on older versions, the fixed package name is looked up instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			packageInfo = WebView.getCurrentWebViewPackage();
		}
		if (packageInfo == null) {
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(WEBVIEW_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				LOG.d(TAG, "[WebView package not found]");
			}
		}
		return packageInfo == null ? null : packageInfo.versionName;
	}

	/**
	 * True when the WebView's major version is at least MIN_MAJOR_VERSION; an unknown version
	 * counts as compatible.
	 */
	public boolean isCompatible() {
		String version = getWebViewVersion();
		if (CommonUtils.isEmptyTextOrNull(version)) {
			return true;
		}
		try {
			// Only the part before the first dot counts: "59.0.3071.125" gives 59, which is below
			// 60, so false; a non-numeric start gives true.
			int major = Integer.parseInt(version.split("\\.")[0].trim());
			return major >= MIN_MAJOR_VERSION;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public void showUpdateDialog(final CTDialogListener listener) {
		// Set before the dialog is built, so the flag is true even if the user never answers.
		sDialogShown = true;
		new AlertDialog.Builder(mContext)
				.setMessage("Your Android System WebView is out of date. Update it for the best experience.")
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The store opens before the listener runs; the base listener then
						// dismisses the dialog.
						openStorePage();
						if (listener != null) {
							listener.onPositiveClicked(dialog, which);
						}
					}
				})
				.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onNegativeClicked(dialog, which);
						}
					}
				})
				.show();
	}

	private void openStorePage() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEBVIEW_PACKAGE));
		// NEW_TASK lets the start work from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Used when no app handles the market: scheme; it opens the same page over https
			// instead.
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + WEBVIEW_PACKAGE))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
