/*
 * Gives typed access to named string entries kept in one private SharedPreferences file; each enum
 * constant pairs that file with a default value. Each entry's storage key is its constant name
 * lowercased, and reads, writes, deletes and membership checks all use that key. Values can be
 * stored plainly, through SimpleCrypto's encrypt and decrypt, or through its RSA calls. The RSA
 * path transforms data only while the ENCRYPTION_TYPE entry holds a non-empty value, so that entry
 * must be in the same state when a value is written and when it is read.
 */
package com.dorvavio.droid.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.util.Locale;

/**
 * @desc preferences containers and handlers.
 * 
 * 
 */
public class OCFPreferenceController {
    private static final String TAG = OCFPreferenceController.class.getSimpleName();
    /**
     * Shared preference file for storing user information
     */
    private static final String OCF_PREFERENCE_NAME = "OCFPrefs";

    /**
     * The plain and decrypting getters return a constant's default when its key is absent;
     * APP_UPGRADE defaults to null.
     */
    public enum StringPreferences {
        /**
         * OCF user name
         */
        USER_NAME(OCF_PREFERENCE_NAME, ""),

        /**
         * OCF password
         */
        PASSWORD(OCF_PREFERENCE_NAME, ""),

        /**
         * App upgrade
         */
        APP_UPGRADE(OCF_PREFERENCE_NAME, null),

        /**
         * encryption type
         */
        ENCRYPTION_TYPE(OCF_PREFERENCE_NAME, ""),

        /**
         * encryption key
         */
        ENCRYPTION_KEY(OCF_PREFERENCE_NAME, "");

        private final String mPreferenceFileName;
        private final String mDefaultValue;

        StringPreferences(final String preferenceFileName, final String defaultValue) {
            mPreferenceFileName = preferenceFileName;
            mDefaultValue = defaultValue;
        }

        public void delete(final Context context) {
            final SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            // Locale.ENGLISH keeps the lowercased key stable on devices whose locale lowercases
            // letters differently, such as Turkish with I, so USER_NAME always maps to user_name.
            preferencesEditor.remove(name().toLowerCase(Locale.ENGLISH));
            // commit writes synchronously, and its success result is ignored here and in the other
            // writers.
            preferencesEditor.commit();
        }

        public String getValue(final Context context) {
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).getString(name().toLowerCase(Locale.ENGLISH),
                    mDefaultValue);
        }

        public String getName() {
            return name().toLowerCase(Locale.ENGLISH);
        }

        public void setValue(final Context context, String value) {
            final SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            preferencesEditor.putString(name().toLowerCase(Locale.ENGLISH), value);
            preferencesEditor.commit();
        }

        public void setEncryptValue(final Context context, String value) {
            // If encryption throws, the helper logs the error and returns the input, so the plain
            // value is stored under the same key.
            String encrpytedValue = getEncryptedValue(context, value);
            final SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            preferencesEditor.putString(name().toLowerCase(Locale.ENGLISH), encrpytedValue);
            preferencesEditor.commit();
        }

        public String getDecryptValue(final Context context) {
            // An absent key yields the default, which is then passed to decryption like a stored
            // value; on a decryption error the raw string comes back.
            String value = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).getString(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
            return getDecryptedValue(context, value);
        }

        public void setBase64EncryptValue(final Context context, String value) {

            // A null context makes this a silent no-op instead of a failure.
            if (context == null) {
                return;
            }
            String base64encrpytedValue = getBase64EncryptedValue(context, value);
            final SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            preferencesEditor.putString(name().toLowerCase(Locale.ENGLISH), base64encrpytedValue);
            preferencesEditor.commit();
        }

        public String getBase64DecryptValue(final Context context) {
            String authPreferences = null;
            // A null context yields null rather than the entry's default.
            if (context != null) {
                String value = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).getString(name().toLowerCase(Locale.ENGLISH),
                        mDefaultValue);
                authPreferences = getBase64DecryptedValue(context, value);
            }

            return authPreferences;
        }

        public boolean contains(final Context context) {
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).contains(this.name().toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * SimpleCrypto receives the ENCRYPTION_KEY entry's key name, encryption_key, along with the
     * context; any exception is logged and the input is returned unchanged.
     */
    private static String getEncryptedValue(final Context context, String value) {
        String encryptedValue = value;
        try {
            encryptedValue = SimpleCrypto.getInstance().encrypt(context, StringPreferences.ENCRYPTION_KEY.getName(), value);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        return encryptedValue;
    }

    /**
     * Mirrors getEncryptedValue: it passes the same key-name argument and returns the input
     * unchanged when decryption throws.
     */
    private static String getDecryptedValue(final Context context, String value) {
        String decryptedValue = value;
        try {
            decryptedValue = SimpleCrypto.getInstance().decrypt(context, StringPreferences.ENCRYPTION_KEY.getName(), value);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        return decryptedValue;
    }

    private static String getBase64EncryptedValue(final Context context, String value) {
        String encryptedValue = null;
        // RSA runs only when both the stored encryption type and the value are non-empty;
        // TextUtils.isEmpty counts null as empty, so a null value passes through unchanged.
        if (!TextUtils.isEmpty(OCFPreferenceController.StringPreferences.ENCRYPTION_TYPE.getValue(context)) && !TextUtils.isEmpty(value)) {
            encryptedValue = SimpleCrypto.getInstance().getRSAEncrypt(value);
        } else {
            encryptedValue = value;
        }
        return encryptedValue;
    }

    private static String getBase64DecryptedValue(final Context context, String value) {
        String decryptedValue = null;
        // Uses the same gate as the encrypting helper, so a value written while the encryption
        // type was empty is read back as is.
        if (!TextUtils.isEmpty(OCFPreferenceController.StringPreferences.ENCRYPTION_TYPE.getValue(context)) && !TextUtils.isEmpty(value)) {

            decryptedValue = SimpleCrypto.getInstance().getRSADecrypt(value);
        } else {
            decryptedValue = value;
        }
        return decryptedValue;
    }
}
