/*
 * Subclasses supply the resource ids, passwords and production flag. initialize calls every getter
 * once and writes the results to one private preferences file, so it must run before any code
 * reads those entries. Resource ids are stored as decimal strings, so none is saved as "0".
 */
package com.dorvavio.droid.talrino.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvavio.droid.common.utils.OCFConstants;

/**
 * Key material of the app's environment: raw resource ids of the client SSL keystore, the
 * certificate and the message-encryption keystore, with their passwords. initialize writes them to
 * the EnvironmentConfig preferences read by CustomSSLSocketFactory and XmlEncryptionUtils.
 */
public abstract class KeyFactory {

	/** Raw resource id of the PKCS12 client SSL keystore, 0 for none. */
	public abstract int getSSLPath();

	public abstract String getSSLPass();

	/** Raw resource id of the server certificate, 0 for none. */
	public abstract int getCertificatePath();

	/** Raw resource id of the PKCS12 message-encryption keystore, 0 for none. */
	public abstract int getMsgEncryptPath();

	public abstract String getMsgEncryptPass();

	public abstract boolean isProduction();

	public void initialize(Context context) {
		// All values go through one editor, so they are saved together on commit.
		SharedPreferences.Editor editor = context.getSharedPreferences(OCFConstants.ENVIRONMENT_CONFIG, Context.MODE_PRIVATE).edit();
		editor.putString(OCFConstants.SSL_KEY_PATH, String.valueOf(getSSLPath()));
		editor.putString(OCFConstants.SSL_KEY_PASS, getSSLPass());
		editor.putString(OCFConstants.CERTIFICATE_PATH, String.valueOf(getCertificatePath()));
		editor.putString(OCFConstants.MSG_ENCRYPT_PATH, String.valueOf(getMsgEncryptPath()));
		editor.putString(OCFConstants.MSG_ENCRYPT_PASS, getMsgEncryptPass());
		editor.putBoolean(OCFConstants.PRODUCTION_FLAG, isProduction());
		// commit writes synchronously and returns only after the values are stored, so readers
		// started right after see them; apply would return before the write finished.
		editor.commit();
	}
}
