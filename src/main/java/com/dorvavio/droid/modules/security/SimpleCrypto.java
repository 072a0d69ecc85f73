/*
 * Encrypts and decrypts data on the device in two ways: symmetric AES with a 128-bit key kept
 * Base64-encoded in the ENCRYPTION_KEY preference, and RSA with a key pair read from the Android
 * key store under the alias ocf_key_store. The public encrypt and decrypt overloads all fetch the
 * raw key through getRawKey, then pass it to the private byte-level AES helpers. The String forms
 * add hex encoding on output and hex decoding on input through toHex and toByte. The RSA methods
 * also hex-encode their ciphertext, and they log every failure and return an empty string instead
 * of throwing.
 */
package com.dorvavio.droid.modules.security;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvavio.droid.common.preference.OCFPreferenceController;
import com.dorvavio.droid.common.utils.LOG;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple library for the on device symmetric encryption.
 */
public class SimpleCrypto {
    private static SimpleCrypto simpleCrypto;
    private final String KEY_GENERATOR = "AES";
    public final String PROVIDER       = "AndroidKeyStore";
    private final String TRANSFERMATION= "RSA/ECB/PKCS1Padding";
    private final String CIPHER_PROVIDER= "AndroidOpenSSL";
    private final String HEX = "0123456789ABCDEF";
    public static final String DEFAULT_SYM_KEY = "Welcome123";
    private final String TAG = SimpleCrypto.class.getSimpleName();

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. The
     * constructor is public too, so other instances can still be made.
     */
    public static SimpleCrypto getInstance() {
        if (simpleCrypto == null) {
            simpleCrypto = new SimpleCrypto();
        }
        return simpleCrypto;
    }

    public SimpleCrypto() {
    }

    public String encrypt(final Context mContext, final String seed, final String cleartext)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
        // The cleartext becomes bytes through the platform default charset, and the String decrypt
        // rebuilds text with that same charset. The result is upper-case hex with two characters
        // per byte.
        byte[] rawKey = getRawKey(mContext, seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    public byte[] encrypt(final Application mContext, final String seed, final byte[] clearbytes)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
        byte[] rawKey = getRawKey(mContext, seed.getBytes());
        byte[] encrybytes = encrypt(rawKey, clearbytes);
        return encrybytes;
    }

    public String decrypt(final Context mContext, final String seed, final String encrypted)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
        // A null input yields an empty string instead of an exception.
        if (encrypted != null) {
            byte[] rawKey = getRawKey(mContext, seed.getBytes());
            byte[] enc = toByte(encrypted);
            byte[] result = decrypt(rawKey, enc);
            return new String(result);
        }
        return new String("");
    }

    public byte[] decrypt(final Context mContext, final String seed, final byte[] encryptedbytes)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
        byte[] rawKey = getRawKey(mContext, seed.getBytes());
        byte[] descyptbytes = decrypt(rawKey, encryptedbytes);
        return descyptbytes;
    }

    /**
     * The first call generates a random 128-bit AES key, stores it Base64-encoded and returns its
     * 16 raw bytes. Every later call decodes and returns the stored value. Data can only be
     * decrypted while that same stored key remains, so clearing the preference leaves earlier
     * ciphertext unreadable.
     */
    private byte[] getRawKey(final Context mContext, final byte[] seed)
                                                            throws NoSuchAlgorithmException {
        String key = OCFPreferenceController.StringPreferences.ENCRYPTION_KEY.
                getBase64DecryptValue(mContext);
        if (!TextUtils.isEmpty(key)) {
            return Base64.decode(key, Base64.DEFAULT);

        } else {
            KeyGenerator kgen = KeyGenerator.getInstance(KEY_GENERATOR);
            kgen.init(128, new SecureRandom());
            SecretKey skey = kgen.generateKey();
            byte[] raw = skey.getEncoded();
            key = Base64.encodeToString(raw, Base64.DEFAULT);
            OCFPreferenceController.StringPreferences.ENCRYPTION_KEY.
                    setBase64EncryptValue(mContext, key);
            return raw;
        }
    }

    private byte[] encrypt(byte[] raw, byte[] clear)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_GENERATOR);
        // The cipher is requested by algorithm name alone, so mode and padding are the provider's
        // defaults. The decrypt helper must use the same string for ciphertext to round-trip.
        Cipher cipher = Cipher.getInstance(KEY_GENERATOR);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private byte[] decrypt(byte[] raw, byte[] encrypted)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_GENERATOR);
        Cipher cipher = Cipher.getInstance(KEY_GENERATOR);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Reads two hex characters per byte, so an odd trailing character is dropped: "0A1" gives one
     * byte, 0x0A. Values above 7F wrap through byteValue, so "FF" becomes -1. A pair that is not
     * hex throws NumberFormatException.
     */
    public byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    public String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private void appendHex(StringBuilder sb, byte b) {
        // The mask after the shift is needed because a negative byte is sign-extended. For 0xFF, b
        // >> 4 is -1, and & 0x0f turns it into 15, giving "F" rather than an index error.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public String getRSAEncrypt(String source){
        String encryptTxt = "";
        try {
            // If the alias is missing, getRSAKeysFromKeyStore returns null and this dereference
            // throws. The catch then leaves the empty string as the result.
            RSAPublicKey pbKey = (RSAPublicKey) getRSAKeysFromKeyStore().getCertificate().getPublicKey();
            Cipher c = Cipher.getInstance(TRANSFERMATION, CIPHER_PROVIDER);
            c.init(Cipher.ENCRYPT_MODE, pbKey);
            byte[] encryptedTextBytes = c.doFinal(source.getBytes());
            encryptTxt = this.toHex(encryptedTextBytes);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        return encryptTxt;
    }

    public String getRSADecrypt(String encrypted){
        String decryptedTxt = "";
        try {
            RSAPrivateKey prKey = (RSAPrivateKey)getRSAKeysFromKeyStore().getPrivateKey();
            Cipher c = Cipher.getInstance(TRANSFERMATION, CIPHER_PROVIDER);
            c.init(Cipher.DECRYPT_MODE, prKey);
            // Expects the hex produced by getRSAEncrypt. Decrypting with the private key of the
            // same key-store entry restores the original bytes.
            byte[] decryptedTextBytes = c.doFinal(this.toByte(encrypted));
            decryptedTxt = new String(decryptedTextBytes);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        return decryptedTxt;
    }

    protected KeyStore.PrivateKeyEntry getRSAKeysFromKeyStore(){
        KeyStore.PrivateKeyEntry privateKeyEntry = null;
        try {
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance(PROVIDER);
            // The key store must be loaded, here with a null parameter, before containsAlias or
            // getEntry can be used. Any failure is logged and null is returned.
            keyStore.load(null);
            if (keyStore.containsAlias("ocf_key_store")) {
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("ocf_key_store", null);
            }
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        return privateKeyEntry;
    }
}
