/*
 * The shared base of the app's activities. After onCreate, onPostCreate calls the subclass's
 * setPrepopulateId. Each time the options menu is prepared, menu_base is added unless the screen
 * opts out or already has it. setDeepLinkPayload stores a launching link in the given preferences
 * file under CoreGcmListenerService.KEY_DEEPLINK, and showOfflineModeDialog builds the offline
 * CustomDialog.
 */
package com.talrino.mobile.thecapitalgrille.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.dorvavio.droid.common.preference.OCFPreferenceManager;
import com.dorvavio.droid.talrino.messaging.CoreGcmListenerService;

/**
 * Root of the app's activities: the default action bar menu, the offline dialog and the deep link
 * payload store.
 */
public abstract class TalrinoBaseActivity extends AppCompatActivity {

    /**
     * Lets a screen fill in the ids it starts with, once its content is set up.
     */
    public abstract void setPrepopulateId();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and state restore have finished, so the views a subclass set up
        // there already exist.
        setPrepopulateId();
    }

    /**
     * Whether the screen shows the default action bar menu (the gift card cart).
     */
    protected boolean shouldInflateDefaultActionBarMenu() {
        // Subclasses return false to keep their menu free of menu_base.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Added after the fragments built their menus, so a screen that already shows the cart
        // does not get a second one.
        if (shouldInflateDefaultActionBarMenu() && menu.findItem(R.id.action_share) == null) {
            getMenuInflater().inflate(R.menu.menu_base, menu);
        }
        // onPrepareOptionsMenu runs again each time the menu is invalidated; the action_share
        // check is what stops menu_base being added once more on each pass.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the link the app was opened with in the brand's preferences file, under the key a
     * pushed message's deep link is kept; a null link keeps the one saved before.
     *
     * @param preferenceName the brand's preferences file
     * @param deepLink       the link from the launching intent
     */
    protected void setDeepLinkPayload(String preferenceName, Uri deepLink) {
        if (deepLink != null) {
            // The whole link is stored as a string, replacing any earlier value under that key.
            OCFPreferenceManager.set(this, preferenceName, CoreGcmListenerService.KEY_DEEPLINK, deepLink.toString());
        }
    }

    /**
     * Show offline mode dialog.
     */
    public void showOfflineModeDialog() {
        // A new dialog is built on each call, so two calls show two dialogs.
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(this);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // The positive button only closes the dialog.
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Opens the system settings so the user can turn a connection on.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }

            @Override
            public void onBackPressed(boolean isBackPressed) {
            }
        });
        customDialog.setTitle(R.string.offline_title);
        customDialog.setMessage(R.string.offline_message);
        customDialog.setPositiveButtonText(R.string.offline_positive_btn);
        customDialog.setNegativeButtonText(R.string.offline_negative_btn);
        customDialog.show(getSupportFragmentManager(), "");
        // Applied after show(), so outside touches do not dismiss the dialog and it closes only
        // through its buttons.
        customDialog.shouldOutsideTouchDismiss(false);
    }
}
