package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public class GiftCardPaymentTest {

    @Test
    public void explore() throws Exception {
        AppDriver app = AuthenticationActivityTest.openSignIn();
        AuthenticationActivityTest.signIn(app, "card.holder@example.com", "Grille2024!");
        System.out.println("SIGNED " + app.screenText());
        PreferenceManager.CONFIG_BAMS_WEBVIEW_URL.setStringValue(app.activity(),
                "http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(app.activity()) + "/bams/hosted");
        Intent intent = new Intent(app.activity(), OrderGiftCardByMailActivity.class);
        intent.putExtra(OrderGiftCardByMailActivity.IS_BACK_TO_GIFT_CARD_LANDING, true);
        app.activity().startActivity(intent);
        app.waitIdle(2000);
        app.tap("select_card_design_button_layout");
        app.tap("Holiday");
        app.tap("Done");
        for (int i = 0; i < 4; i++) {
            app.tap("+");
        }
        app.tap("Continue");
        app.tap("continue_order_exceed");
        app.tap("Shipping Method");
        app.tap("Overnight - $19.95");
        app.tap("Add to Bag");
        app.waitIdle(2500);
        System.out.println("BAG " + app.screenText());
        app.tap("continue_order_review");
        app.waitIdle(2000);
        System.out.println("REVIEW " + app.screenText());
        app.tap("gc_order_review_continue_to_payment");
        app.waitIdle(2000);
        System.out.println("PAY " + app.screenText());
        app.tap("Pay Now");
        app.waitIdle(2500);
        System.out.println("PAYNOW " + app.screenText());
        WebView web = app.activity().findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("URL " + url);
        String back = submitHostedPage(url, "address1=9 Oak Lane&city=Arlington&state=VA&zip=22201");
        System.out.println("REDIRECT " + back);
        shadowOf(web).getWebViewClient().onPageFinished(web, back);
        app.waitIdle(3000);
        System.out.println("AFTER " + app.screenText());
        app.tap("Pay Now");
        app.waitIdle(3000);
        System.out.println("AFTER2 " + app.screenText());
        stub.backend.BackendServer.setPaymentsApproved(true);
        web = app.activity().findViewById(R.id.web_view);
        back = submitHostedPage(shadowOf(web).getLastLoadedUrl(), "address1=9 Oak Lane&city=Arlington&state=VA&zip=22201");
        System.out.println("REDIRECT2 " + back);
        shadowOf(web).getWebViewClient().onPageFinished(web, back);
        app.waitIdle(4000);
        System.out.println("AFTER3 " + app.screenText());
        app.tap("Pay Now");
        app.waitIdle(4000);
        System.out.println("AFTER4 " + app.screenText());
        stub.backend.BackendServer.setPaymentsApproved(false);
    }

    /** Posts the hosted card page's form as the page would and returns the address it sends the browser to. */
    static String submitHostedPage(String pageUrl, String fields) throws Exception {
        int q = pageUrl.indexOf('?');
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(pageUrl.substring(0, q)).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write((pageUrl.substring(q + 1) + "&" + fields).getBytes("UTF-8"));
        c.getResponseCode();
        return c.getHeaderField("Location");
    }
}
