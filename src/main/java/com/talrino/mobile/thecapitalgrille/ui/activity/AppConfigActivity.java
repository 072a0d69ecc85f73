/*
 * Adapts the shared configuration screen to this app by supplying its key factory, its layout and
 * the view ids of each control. On every start it runs the base class initializers in a fixed
 * order and then registers the application object as the screen's listener.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.TheCapitalGrilleApplication;
import com.dorvavio.droid.talrino.util.KeyFactory;

public class AppConfigActivity extends com.dorvavio.droid.talrino.ui.activity.AppConfigActivity {

    /**
     * Returns a new app-specific KeyFactory on each call.
     */
    @Override
    public KeyFactory getKeyFactory() {
        return new com.talrino.mobile.thecapitalgrille.util.KeyFactory();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so each return to this screen reinitializes all these controls.
        this.initializeKeyFactory();
        this.initializeEnvironment();
        this.intializeMessageLevelEncryptionSwitcher();
        this.initializeProtocolSwitcher();
        this.initializeStaticContentPreviewSwitcher();
        this.initializeSessionTimeOut();
        this.initializeHolidaySwitcher();
        this.initializeNotificationToken();
        this.initializeClickToCall();
        this.initializeInternetTimeSwitcher();
        this.initializeChannelId();
        this.initializeReservationTimeSlot();
        this.initializeComingSoonStartDate();
        this.initializeSweepStakeStartDate();
        this.initializeClosedEntryDate();
        this.initializeAnnouncementDate();
        this.initializeSweepStakeExpirationDate();

        // The application must be a TheCapitalGrilleApplication, or this cast throws.
        this.setListener((TheCapitalGrilleApplication) this.getApplication());
    }

    @Override
    public int getLayoutConfig() {
        // This layout must contain every view id returned by the getters below.
        return R.layout.app_config;
    }

    @Override
    public int getRadioEnvironmentId() {
        // Supplies the staging radio button's id as the environment radio id.
        return R.id.radio_stage;
    }

    @Override
    public int getEnvRadioGroupId() {
        return R.id.env_radio_group;
    }

    @Override
    public int getEnvEditTextId() {
        return R.id.env_edit_text;
    }

    @Override
    public int getMessageLevelEncryptId() {
        return R.id.msg_encryption_switch;
    }

    @Override
    public int getStaticContentSwitchId() {
        return R.id.static_content_preview_switch;
    }

    @Override
    public int getProtocolSwitchViewId() {
        return R.id.protocol_switch;
    }

    @Override
    public int getSlotId() {
        return R.id.time_slot_id;
    }

    @Override
    public int getSessionTimeOut() {
        // Returns a view id, not a timeout value, despite the name.
        return R.id.session_time_out;
    }

    @Override
    public int getHolidayMessageToggle() {
        return R.id.holiday_message_switch;
    }

    @Override
    public int getPushTokenContainer() {
        // Id of the view that shows the push notification token.
        return R.id.notification_token;
    }

    @Override
    public int getBamsWebviewUrlId() {
        return R.id.bams_webview_url;
    }

    @Override
    public int getBamsAddCardUrlId() {
        return R.id.bams_add_card_url;
    }

    @Override
    public int getClickToCallId() {
        return R.id.clickToCallPhoneEditText;
    }

    @Override
    public int getInternetTimeContainer() {
        return R.id.internet_time_switch;
    }

    @Override
    public int getComingSoonStartDate(){return R.id.comingSoonStartDate;}

    @Override
    public int getSweepStakeStartDate(){return R.id.sweepStakeStartDate;}

    @Override
    public int getClosedEntryDate() {
        return R.id.closedEntryDate;
    }

    @Override
    public int getAnnouncementDate() {
        return R.id.announcementDate;
    }

    @Override
    public int getSweepStakeExpirationDate() {
        return R.id.sweepStakeExpirationDate;
    }

    @Override
    public int getChannelId() {
        return R.id.channel_id;
    }
}
