/*
 * Creates one shared instance that formats the current time and produces a Base64 SHA256withRSA
 * signature for a user. getSignature loads a PKCS12 keystore from the caller's stream and takes
 * the SHA-256 of a short XML request carrying the user id. It then signs that hash, in Base64,
 * joined by colons with the user id and the date-time string.
 */
package com.dorvavio.droid.talrino.util;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.util.Date;

public class SecurityUtils {
	private static SecurityUtils securityUtils;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static SecurityUtils instance() {
		if (securityUtils == null)
			securityUtils = new SecurityUtils();
		return securityUtils;
	}

	public String getDateTime(){
		// Uses the US locale and 24-hour fields in the device's default zone, so 2:05:09 PM gives
		// a time part of 14.05.09 after the month-day-year part.
		DateFormat dateFormat = new SimpleDateFormatterUS("MM-dd-yyyy.HH.mm.ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	public String getSignature(InputStream keystoreInputStream, String dateTime, String userId) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, InvalidKeyException, SignatureException {
		PrivateKey privateKey = null;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(keystoreInputStream, "KEYSTORE_PASSWORD".toCharArray());
		Key key = ks.getKey("dardensignature", "KEY_PASSWORD".toCharArray());
		if (key instanceof PrivateKey) {
			privateKey = (PrivateKey) key;
		}
		String XML_DOCUMENT = "<mgauth><mgSessionTokenRequest validationId=\"" + userId + "\" /></mgauth>";
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// SHA-256 yields 32 bytes, which NO_WRAP Base64 turns into a single 44-character line.
		byte[] output = md.digest(XML_DOCUMENT.getBytes("UTF-8"));
		String printBase64Binary = new String(android.util.Base64.encode(output, android.util.Base64.NO_WRAP));
		Log.v("SecurityUtils", "USER ID :" + userId + " test");

		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(privateKey);
		// The signed text is hash:userId:dateTime, so a verifier must rebuild exactly this string
		// with the same dateTime passed here.
		signature.update((printBase64Binary + ":" + userId + ":" + dateTime).getBytes("UTF-8"));
		byte[] signatureBytes = android.util.Base64.encode(signature.sign(), android.util.Base64.NO_WRAP);
		return new String(signatureBytes);
	}

}
