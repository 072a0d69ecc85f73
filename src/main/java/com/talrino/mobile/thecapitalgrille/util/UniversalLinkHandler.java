/*
 * Routes an incoming deep or marketing link to a screen and reports it to analytics. executeLink
 * stores the caller's context, which every private helper then uses. It checks the link against
 * substring markers in a fixed order, and only the first match acts; sendUniversalLinkAnalytics
 * then runs for the link whether or not any marker matched. Wine-vault links fetch moment details
 * asynchronously and show MainActivity's progress indicator until gotoWineVaultPage dismisses it.
 * Several branches cast the context to MainActivity, so those links need a MainActivity context.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrino.mobile.thecapitalgrille.network.service.WineMomentsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MobilePayActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentFeedsModel;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniversalLinkHandler {
    private static UniversalLinkHandler handler;
    public static final String FROM_LINK = "fromLink";
    private Context context;

    /**
     * Creates one shared instance lazily; each executeLink call overwrites the context it holds.
     */
    public static UniversalLinkHandler getInstance() {
        if (handler == null) {
            handler = new UniversalLinkHandler();
        }
        return handler;
    }

    /**
     * The markers are matched with contains rather than parsed, so the order of checks in
     * executeLink decides how a link holding several of them is handled.
     */
    private static final String RESERVATION = "module=reservations";
    private static final String MENU_PAIRINGS = "module=food-wine-pairing";
    private static final String WINE_LISTING = "module=wine-listing";
    private static final String WINE_LOCKER = "module=wine-locker";
    private static final String MOBILE_PAY_PATH = "mobile-pay";
    private static final String TCGPAY_PATH = "tcgpay";
    private static final String TCGCONNECT_PATH = "tcgconnect";
    private static final String RESERVATION_RESCUE = "reservation-rescue";
    public static final String PAYMENT_CODE = "paymentCode";
    public static final String MOBILE_PAY_BUNDLE = "mobilePay";
    private static final String WINE_VAULTS_PATH = "wine-vaults";
    private static final String WINE_MOMENT_DETAILS = "wineMomentDetails";
    private static final String MOMENTS_FEED_DATA = "MOMENTS_FEED_DATA";
    private static final String MOMENT_ID = "momentId";
    /**
     * extractMomentIdFromLink takes the first run of digits anywhere in the link as the moment id.
     */
    public static final String MOMENT_ID_PATTERN = "\\d+";

    public void executeLink(final Context context, String link) {
        this.context = context;
        // For pairing and wine-list links, this flag chooses between the target screen and the
        // restaurant finder.
        boolean isRegistered = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(context);
        // wine-vaults is tested first, so a vault link is handled as one even if it also contains
        // another marker.
        if (link.contains(WINE_VAULTS_PATH)) {
            getMomentDetails(link);
        } else if (link.contains(RESERVATION_RESCUE)) {
            gotoReservationRescue();
        } else if (link.contains(MOBILE_PAY_PATH) || link.contains(TCGPAY_PATH) || link.contains(TCGCONNECT_PATH)) {
            checkMobilePayConfig(link);
        } else if (link.contains(RESERVATION)) {
            ((MainActivity) context).processReservationLink(link);

        } else if (link.contains(MENU_PAIRINGS)) {
            if (isRegistered) {
                //Menu Category
                ((MainActivity) context).openMenuCategory();
            } else {
                //RestaurantFinder
                ((MainActivity) context).openRestaurantFinderFragment(MainActivity.ExtraType.DEFAULT);
            }

        } else if (link.contains(WINE_LISTING)) {
            if (isRegistered) {
                //Wine list
                Intent wineList = new Intent(context, WineListActivity.class);
                context.startActivity(wineList);
            } else {
                //RestaurantFinder
                ((MainActivity) context).openRestaurantFinderFragment(MainActivity.ExtraType.WINE_LIST);
            }

        } else if (link.contains(WINE_LOCKER)) {
            ((MainActivity) context).checkAndSetNavigationWineLockerPage();
        }

        //Send Universal links evar
        sendUniversalLinkAnalytics(link);
    }

    /**
     * Builds three analytics values from the link. A parsing failure, such as a malformed URL, is
     * logged and the values keep their empty defaults, so the event is still sent.
     */
    private void sendUniversalLinkAnalytics(String url) {
        String channelName = "";
        String trackingCode = "";
        String path = "";
        try {

            URL splitUrl = new URL(url);

            Map<String, String> params = com.dorvavio.droid.common.utils.CommonUtils.splitQuery(splitUrl);

            //get deepLink-url
            path = splitUrl.getPath();

            //get channel-name
            trackingCode = params.get("cmpid");
            // A link without cmpid leaves trackingCode null and channelName empty.
            if (trackingCode != null) {
                channelName = getChannelName(trackingCode);
            }

        } catch (Exception e) {
            LOG.e("ERROR", "an Exception was thrown", e);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.tcg.traffic.trackingCode", trackingCode);
        params.put("talrino.tcg.traffic.channelname", getChannelNameValue(channelName));
        params.put("talrino.tcg.traffic.deepLinkURL", path);

        TalrinoAnalyticUtils.setActionAnalyticWithParam("marketing link launch", params);
    }

    /**
     * Splits the tracking code on underscores and returns the first segment containing "ch:", with
     * that text removed. For example, "spring_ch:eml_x" gives "eml". Returns "" when no segment
     * contains it.
     */
    private String getChannelName(String trackingCode) {
        String[] params = trackingCode.split("_");

        for (int i = 0; i < params.length; i++) {
            if (params[i].contains("ch:")) {
                return params[i].replace("ch:", "");
            }
        }
        return "";
    }

    /**
     * Mapping from code to TitleCase
     */
    private String getChannelNameValue(String channel) {
        // The lookup ignores case, so "EML" becomes "Email". A code that is not listed, including
        // the empty string, comes back unchanged, so "abc" stays "abc".
        if ("dis".equalsIgnoreCase(channel)) {
            channel = "Display";
        } else if ("ppc".equalsIgnoreCase(channel)) {
            channel = "PPC";
        } else if ("eml".equalsIgnoreCase(channel)) {
            channel = "Email";
        } else if ("soc".equalsIgnoreCase(channel)) {
            channel = "Organic Social";
        } else if ("intl".equalsIgnoreCase(channel)) {
            channel = "Internal";
        } else if ("olv".equalsIgnoreCase(channel)) {
            channel = "Online Video";
        } else if ("other".equalsIgnoreCase(channel)) {
            channel = "Other";
        } else if ("pdsoc".equalsIgnoreCase(channel)) {
            channel = "Paid Social";
        } else if ("event".equalsIgnoreCase(channel)) {
            channel = "Event";
        } else if ("inrest".equalsIgnoreCase(channel)) {
            channel = "In Restaurant";
        }

        return channel;
    }


    /**
     * With mobile pay enabled, the payment code from the link and FROM_LINK travel inside a bundle
     * stored under MOBILE_PAY_BUNDLE. Otherwise MainActivity is started with no extras.
     */
    private void checkMobilePayConfig(String url) {
        Intent launchMobileActivity;
        if (MobilePayUtil.isMobilePayEnabled(context)) {
            String code = MobilePayUtil.extractPaymentCodeFromLink(url);
            Bundle payBundle = new Bundle();
            payBundle.putString(PAYMENT_CODE, code);
            payBundle.putBoolean(FROM_LINK, true);

            launchMobileActivity = new Intent(context, MobilePayActivity.class);
            launchMobileActivity.putExtra(MOBILE_PAY_BUNDLE, payBundle);
        } else {
            launchMobileActivity = new Intent(context, MainActivity.class);
        }
        context.startActivity(launchMobileActivity);
    }


    private void gotoReservationRescue() {
        Intent reservationRescue = new Intent(context, ReservationRescueActivity.class);
        context.startActivity(reservationRescue);
    }


    /**
     * The id is the first digit run in the link, or "" if it has none. Success and failure both
     * continue to gotoWineVaultPage: success passes data.toString() and failure passes the error
     * string. A BaseException thrown during the call continues with an empty string.
     */
    private void getMomentDetails(String url) {
        String momentId = extractMomentIdFromLink(url);
        showProgressDialog();
        try {
            WineMomentsService.getInstance().getWineMomentDetails(context, momentId, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object data) {
                    gotoWineVaultPage(data.toString());
                }

                @Override
                public void onFailure(String error) {
                    gotoWineVaultPage(error);
                }
            });
        } catch (BaseException e) {
            e.printStackTrace();
            gotoWineVaultPage("");
        }
    }

    /**
     * Ends the vault flow by dismissing the progress indicator that getMomentDetails showed, then
     * starting the onboarding screen. Unlike the mobile-pay launch, FROM_LINK is a direct intent
     * extra here, while the parsed WineMomentFeedsModel sits in a bundle under
     * WINE_MOMENT_DETAILS.
     */
    public void gotoWineVaultPage(String data) {
        dissmissProgressDialog();
        Intent onBoardingIntent = new Intent(context, WineJournalOnboardingActivity.class);

        //Pass data to next activity
        Bundle bundle = new Bundle();
        WineMomentFeedsModel wineMomentFeedsModel = CommonUtils.convertJsonToClass(data, WineMomentFeedsModel.class);
        bundle.putSerializable(MOMENTS_FEED_DATA, wineMomentFeedsModel);
        onBoardingIntent.putExtra(FROM_LINK, true);
        onBoardingIntent.putExtra(WINE_MOMENT_DETAILS, bundle);
        context.startActivity(onBoardingIntent);
    }

    /**
     * For "wine-vaults/8841?cmpid=a" this returns "8841". Any digits earlier in the link would be
     * returned instead.
     */
    public static String extractMomentIdFromLink(String url) {
        Pattern pattern = Pattern.compile(MOMENT_ID_PATTERN);
        Matcher matcher = pattern.matcher(url);
        return matcher.find() ? matcher.group(0) : "";
    }


    //Helper methods to show progress
    private void showProgressDialog() {
        ((MainActivity) context).setProgressDialog(true);
    }

    /**
     * Pairs with showProgressDialog, and both need a MainActivity context.
     */
    private void dissmissProgressDialog() {
        ((MainActivity) context).setProgressDialog(false);
    }
}
