/*
 * Covers click-to-call from the reservation form and the signed voice token the call uses. The
 * first test shifts the backend's zone for restaurant 8001 so that no table is left tonight. It
 * then signs in, grants the call permissions and expects the call attempt to fail on a null token,
 * while the call screen stays up and a DomainException is logged. The zone is reset in finally so
 * other tests see normal hours. The second test builds a token from known ids, decodes its parts
 * and recomputes the HMAC-SHA256 signature to compare it.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.util.DomainException;
import com.talrino.mobile.thecapitalgrille.util.TwilioCapabilityCustom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stub.backend.BackendServer;

/** Click-to-call (Twilio Voice) from the reservation form, and the capability token it is placed with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReservationCallTest {

    /** A time zone in which it is now 9:10 PM: the restaurant is open until 10, its last table (9:00 PM) is past. */
    private static String zoneAtTenPastNine() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Picks the offset, kept within -720..719 minutes, that turns UTC now into 21:10. For
        // example, at 14:00 UTC now is 840, and floorMod(1270 - 840 + 720, 1440) - 720 = 430,
        // which gives GMT+07:10; at 23:00 UTC the same sum gives -110.
        int offset = Math.floorMod(21 * 60 + 10 - now + 720, 1440) - 720;
        // Builds a custom GMT±hh:mm id from the sign and the absolute minutes, so -110 becomes
        // GMT-01:50.
        return String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    @Test
    public void vipGuestCallsTheRestaurantWhenNoTableIsLeftTonight() throws Exception {
        BackendServer.setTimeZone("8001", zoneAtTenPastNine());
        try {
            AppDriver app = HomeScreenFragmentTest.launchHome("8001");
            ReservationJobsTest.signIn(app);
            // the guest allows the call (phone, microphone, contacts)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
            app.tap("Reservations");
            app.waitIdle(4000);
            String form = app.screenText();
            assertTrue(form, form.contains("Today") && form.contains("Demo, no tables are left online. Please call the restaurant."));
            try {
                app.tap("Call the restaurant");
                fail("the call was placed");
            } catch (NullPointerException stop) {
                // no Twilio ids (twilio_* strings empty): the token can't be signed, Twilio refuses a null token
                assertEquals("accessToken must not be null", stop.getMessage());
            }
            // The call screen is already showing when the exception escapes the tap.
            assertTrue(app.screenText(), app.screenText().contains("Hang up"));
            boolean domainError = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReservationUtils")) {
                // Once any item logged under the tag carries a DomainException, the flag stays
                // true; an empty log fails the assertion below.
                domainError |= item.throwable instanceof DomainException;
            }
            assertTrue(domainError);
        } finally {
            BackendServer.setTimeZone("8001", null);
        }
    }

    @Test
    public void capabilityTokenIsAVoiceGrantSignedWithTheSecretAndAnEmptySecretIsADomainError() throws Exception {
        // The token is three dot-joined parts: header, claims and signature. The dot is escaped
        // because split takes a regular expression.
        String[] part = new TwilioCapabilityCustom("AP1", "AC1", "SK1", "secret").generateToken().split("\\.");
        Base64.Decoder dec = Base64.getUrlDecoder();
        JSONObject header = new JSONObject(new String(dec.decode(part[0]), StandardCharsets.UTF_8));
        JSONObject claims = new JSONObject(new String(dec.decode(part[1]), StandardCharsets.UTF_8));
        assertEquals("HS256", header.getString("alg"));
        assertEquals("AP1", claims.getJSONObject("grants").getJSONObject("voice").getJSONObject("outgoing").getString("application_sid"));
        assertEquals("AC1", claims.getString("sub"));
        assertEquals("SK1", claims.getString("iss"));
        // A lifetime of one hour, with a one-second tolerance because this overload compares the
        // values as doubles.
        assertEquals(3600, claims.getLong("exp") - claims.getLong("iat"), 1);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Signs header.claims with the same secret, then compares in unpadded URL-safe Base64, the
        // form the token's third part is in.
        byte[] sig = mac.doFinal((part[0] + "." + part[1]).getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(sig), part[2]);
        try {
            new TwilioCapabilityCustom("AP1", "AC1", "SK1", "").generateToken();
            fail("signed with an empty secret");
        } catch (DomainException expected) {
            // An empty secret must come out as a DomainException that wraps an
            // IllegalArgumentException, not as the bare exception.
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
    }
}
