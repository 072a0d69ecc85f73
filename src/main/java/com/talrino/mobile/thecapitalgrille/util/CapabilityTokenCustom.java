/*
 * Holds the signing for token subclasses. A subclass builds a claims map in generateToken and
 * passes it to jwtEncode. jwtEncode serialises a fixed header and the claims with Gson,
 * base64url-encodes both, and appends an HMAC-SHA256 signature made with the key's UTF-8 bytes.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the Twilio click-to-call tokens: a subclass builds the claims, jwtEncode turns them into
 * an HS256-signed JSON Web Token.
 */
public abstract class CapabilityTokenCustom {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * URL-safe alphabet on one line with no '=' padding, which is the form JWT segments use.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * @return the signed token
     */
    public abstract String generateToken() throws DomainException;

    /**
     * Encodes the claims as header.payload.signature, each part base64url without padding; the
     * signature is HMAC-SHA256 over the first two parts with the given key.
     */
    protected static String jwtEncode(Map<String, Object> payload, String key) throws Exception {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("typ", "JWT");
        header.put("alg", "HS256");
        // Content type of a Twilio access token.
        header.put("cty", "twilio-fpa;v=1");

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String signingInput = encode(gson.toJson(header).getBytes(UTF_8)) + "."
                + encode(gson.toJson(payload).getBytes(UTF_8));

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
        // The signature covers the exact encoded header.payload string, so that string must reach
        // the receiver byte for byte as it was signed.
        byte[] signature = mac.doFinal(signingInput.getBytes(UTF_8));
        return signingInput + "." + encode(signature);
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, BASE64_FLAGS);
    }
}
