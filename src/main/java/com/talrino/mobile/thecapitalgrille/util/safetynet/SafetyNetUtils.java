/*
 * Checks device integrity with a SafetyNet attestation and reports the outcome to one Result
 * listener. checkDeviceIntegrity tests the network, then Google Play services, then builds a nonce
 * and calls attest; the success callback decodes the JWS payload into a SafetyNetResponse and
 * getDecision maps it to allowed, prohibited or error. The instance is a shared singleton, so
 * setResultListener must be called before checkDeviceIntegrity, or every outcome is silently
 * dropped by the null checks.
 */
package com.talrino.mobile.thecapitalgrille.util.safetynet;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class SafetyNetUtils {
    private final Random mRandom = new SecureRandom();
    private static SafetyNetUtils safetyNetUtils;
    /**
     * Only one listener is held; a later setResultListener replaces it, so a request already in
     * flight reports to the newest listener.
     */
    private Result result;

    public static SafetyNetUtils getInstance() {
        if (safetyNetUtils == null) {
            safetyNetUtils = new SafetyNetUtils();
        }
        return safetyNetUtils;
    }

    /**
     * Returns the shared instance for chaining, e.g.
     * getInstance().setResultListener(r).checkDeviceIntegrity(activity).
     */
    SafetyNetUtils setResultListener(Result result) {
        this.result = result;
        return safetyNetUtils;
    }

    void checkDeviceIntegrity(Activity activity) {
        // Checked first, so an offline device gets networkNotAvailable and no attestation is
        // attempted.
        if (!CommonUtils.isNetworkAvailable(activity)) {
            if (result != null) {
                result.networkNotAvailable();
            }
            return;
        }
        if (isPlayServiceAvailable(activity)) {
            runSafetyNetAttestation(activity);
        } else {
            if (result != null) {
                result.onShouldUpdatePlayService();
            }
        }

    }

    private boolean isPlayServiceAvailable(Activity activity) {
        // Any status other than SUCCESS, such as missing, disabled or outdated, leads to
        // onShouldUpdatePlayService.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity, 13000000)
                == ConnectionResult.SUCCESS;
    }

    private void runSafetyNetAttestation(Activity activity) {
        // The nonce is 24 random bytes followed by the bytes of a fixed prefix plus the current
        // time in milliseconds, so no two requests share one.
        byte[] nonce = getRequestNonce("com.talrino.mobile.thecapitalgrille"
                + System.currentTimeMillis());
        if (nonce == null) {
            if (result != null) {
                result.onError("nonce null");
            }
            return;
        }

        // Listeners are registered against the activity, so the Tasks API removes them when the
        // activity stops.
        SafetyNet.getClient(activity).attest(nonce, "YOUR_SAFETYNET_API_KEY")
                .addOnSuccessListener(activity,
                        new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.AttestationResponse response) {
                                String jwsResult = response.getJwsResult();
                                SafetyNetResponse safetyNetResponse = parseJsonWebSignature(jwsResult);
                                // A null from parsing is passed on, and getDecision turns it into
                                // onError.
                                getDecision(safetyNetResponse);

                            }
                        })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("exception", e.toString());
                        if (result != null) {
                            result.onError(e.toString());
                        }
                    }
                });
    }

    private void getDecision(SafetyNetResponse safetyNetResponse) {
        if (safetyNetResponse != null) {
            boolean ctsProfileMatch = safetyNetResponse.isCtsProfileMatch();
            boolean basicIntegrity = safetyNetResponse.isBasicIntegrity();

            // Prohibited only when both checks fail; for example ctsProfileMatch false with
            // basicIntegrity true still gives onDeviceAllowed.
            if (!ctsProfileMatch && !basicIntegrity) {
                //both checks failed
                if (result != null) {
                    result.onDeviceProhibited();
                }
            } else {
                //at least one of ctsProfileMatch and basicIntegrity is true
                if (result != null) {
                    result.onDeviceAllowed();
                }
            }
        } else {
            if (result != null) {
                result.onError("safetyNetResponse null");
            }
        }
    }

    private SafetyNetResponse parseJsonWebSignature(final String jwsResult) {

        // Only the payload of the JWS is decoded; its signature is not verified
        if (jwsResult == null) {
            return null;
        }

        // A compact JWS is header.payload.signature, so exactly three parts are expected and any
        // other count returns null.
        final String[] jwtParts = jwsResult.split("\\.");

        if (jwtParts.length == 3) {
            // Only the middle part is decoded, and the bytes become a String in the platform
            // default charset.
            String decodedPayload = new String(Base64.decode(jwtParts[1], Base64.DEFAULT));
            return SafetyNetResponse.parse(decodedPayload);
        }
        return null;
    }

    private byte[] getRequestNonce(final String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        mRandom.nextBytes(nonce);
        try {
            bytes.write(nonce);
            // getBytes also uses the platform default charset.
            bytes.write(data.getBytes());
        } catch (IOException e) {
            // Returning null here makes runSafetyNetAttestation report "nonce null".
            return null;
        }

        return bytes.toByteArray();
    }

    /**
     * Outcomes of checkDeviceIntegrity; each path that reaches a listener calls one of these.
     */
    public interface Result {
        void onError(String error);

        void networkNotAvailable();

        void onDeviceProhibited();

        void onDeviceAllowed();

        void onShouldUpdatePlayService();
    }
}
