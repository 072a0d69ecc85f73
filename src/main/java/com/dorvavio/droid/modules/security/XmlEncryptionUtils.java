/*
 * One process-wide instance holds the private key and certificate loaded by initialize; encrypt
 * needs the certificate and decrypt needs the private key, and without them both throw
 * IllegalStateException. Every public instance method is synchronized, so re-initializing cannot
 * swap keys in the middle of a message. encrypt builds the XML by string concatenation, and
 * decrypt reads it back through CryptoXMLParser, which returns the wrapped key and the cipher
 * value in that order.
 */
package com.dorvavio.droid.modules.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvavio.droid.common.utils.OCFConstants;
import com.dorvavio.droid.modules.mapper.CryptoXMLParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message-level encryption in the W3C XML-Encryption form that CryptoXMLParser reads: the body is
 * AES-128-CBC encrypted (IV before the cipher text) under a fresh session key, the session key is
 * RSA-OAEP wrapped for the certificate of the message keystore, and the xenc:EncryptedData
 * document is sent as the text of a &lt;message&gt; element.
 * <p>
 * The keystore is the PKCS12 raw resource whose id is in the EnvironmentConfig preference
 * MsgEncryptPath, with the password in MsgEncryptPass.
 */
public class XmlEncryptionUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String DATA_CIPHER = "AES/CBC/PKCS5Padding";
    private static final String KEY_CIPHER = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    private static final String XENC_NS = "http://www.w3.org/2001/04/xmlenc#";
    private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
    private static final int IV_LENGTH = 16;

    private static XmlEncryptionUtils instance;

    private PrivateKey mPrivateKey;
    private X509Certificate mCertificate;

    private XmlEncryptionUtils() {
    }

    /**
     * Creates the single instance lazily; synchronized so two threads cannot each create one.
     */
    public static synchronized XmlEncryptionUtils getInstance() {
        if (instance == null) {
            instance = new XmlEncryptionUtils();
        }
        return instance;
    }

    /**
     * Loads the message keystore named by the EnvironmentConfig preferences.
     */
    public synchronized void initialize(Context context) throws GeneralSecurityException, IOException {
        SharedPreferences prefs = context.getSharedPreferences(OCFConstants.ENVIRONMENT_CONFIG, Context.MODE_PRIVATE);
        String keyResId = prefs.getString(OCFConstants.MSG_ENCRYPT_PATH, null);
        String keyPass = prefs.getString(OCFConstants.MSG_ENCRYPT_PASS, "");
        // A missing id or "0" means no keystore is configured; any other value must be a decimal
        // resource id, or Integer.parseInt throws NumberFormatException.
        if (TextUtils.isEmpty(keyResId) || "0".equals(keyResId)) {
            throw new GeneralSecurityException("No message encryption keystore configured");
        }
        KeyStore keyStore = KeyStore.getInstance("pkcs12");
        InputStream stream = context.getResources().openRawResource(Integer.parseInt(keyResId));
        try {
            keyStore.load(stream, keyPass.toCharArray());
        } finally {
            // Closed in finally so that a wrong password or corrupt file, which makes load throw,
            // does not leak the resource stream.
            stream.close();
        }
        PrivateKey privateKey = null;
        X509Certificate keyCertificate = null;
        X509Certificate trustedCertificate = null;
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // The keystore password also serves as the key password. Only the first private-key
            // entry and the first trusted-certificate entry are kept; later ones are ignored.
            if (keyStore.isKeyEntry(alias)) {
                Key key = keyStore.getKey(alias, keyPass.toCharArray());
                if (key instanceof PrivateKey && privateKey == null) {
                    privateKey = (PrivateKey) key;
                    keyCertificate = (X509Certificate) keyStore.getCertificate(alias);
                }
            } else if (keyStore.isCertificateEntry(alias) && trustedCertificate == null) {
                Certificate certificate = keyStore.getCertificate(alias);
                if (certificate instanceof X509Certificate) {
                    trustedCertificate = (X509Certificate) certificate;
                }
            }
        }
        // Stays null when the store holds only certificates; encrypt still works then, but decrypt
        // throws IllegalStateException.
        mPrivateKey = privateKey;
        // Requests are encrypted for the server's certificate when the keystore holds one.
        mCertificate = trustedCertificate != null ? trustedCertificate : keyCertificate;
        if (mCertificate == null) {
            throw new GeneralSecurityException("Message encryption keystore has no certificate");
        }
    }

    public synchronized String encrypt(String message) throws GeneralSecurityException {
        if (mCertificate == null) {
            throw new IllegalStateException("XmlEncryptionUtils is not initialized");
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        // A fresh 128-bit AES key and a fresh random 16-byte IV for each message, so equal texts
        // give different output.
        SecretKey sessionKey = keyGenerator.generateKey();

        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher dataCipher = Cipher.getInstance(DATA_CIPHER);
        dataCipher.init(Cipher.ENCRYPT_MODE, sessionKey, new IvParameterSpec(iv));
        byte[] encrypted = dataCipher.doFinal(message.getBytes(UTF_8));
        // The layout is IV then cipher text: a 20-byte UTF-8 message pads to 32 cipher bytes, so
        // 48 bytes are Base64-encoded.
        byte[] ivAndData = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, ivAndData, 0, iv.length);
        System.arraycopy(encrypted, 0, ivAndData, iv.length, encrypted.length);

        Cipher keyCipher = Cipher.getInstance(KEY_CIPHER);
        keyCipher.init(Cipher.ENCRYPT_MODE, mCertificate.getPublicKey());
        // RSA-OAEP wrap of the 16-byte session key under the certificate's public key; its length
        // equals the RSA modulus size in bytes.
        byte[] wrappedKey = keyCipher.doFinal(sessionKey.getEncoded());

        // The issuer name is escaped because it can contain XML special characters, and the serial
        // number is written in decimal from the BigInteger; NO_WRAP Base64 keeps each CipherValue
        // on one line.
        String encryptedData = "<xenc:EncryptedData xmlns:xenc=\"" + XENC_NS + "\" Type=\"" + XENC_NS + "Content\">"
                + "<xenc:EncryptionMethod Algorithm=\"" + XENC_NS + "aes128-cbc\"/>"
                + "<dsig:KeyInfo xmlns:dsig=\"" + DSIG_NS + "\">"
                + "<xenc:EncryptedKey>"
                + "<xenc:EncryptionMethod Algorithm=\"" + XENC_NS + "rsa-oaep-mgf1p\"/>"
                + "<dsig:KeyInfo><dsig:X509Data><dsig:X509IssuerSerial>"
                + "<dsig:X509IssuerName>" + escape(mCertificate.getIssuerX500Principal().getName()) + "</dsig:X509IssuerName>"
                + "<dsig:X509SerialNumber>" + mCertificate.getSerialNumber() + "</dsig:X509SerialNumber>"
                + "</dsig:X509IssuerSerial></dsig:X509Data></dsig:KeyInfo>"
                + "<xenc:CipherData><xenc:CipherValue>" + toBase64(wrappedKey) + "</xenc:CipherValue></xenc:CipherData>"
                + "</xenc:EncryptedKey>"
                + "</dsig:KeyInfo>"
                + "<xenc:CipherData><xenc:CipherValue>" + toBase64(ivAndData) + "</xenc:CipherValue></xenc:CipherData>"
                + "</xenc:EncryptedData>";
        // The whole EncryptedData is escaped again so it travels as the character text of
        // <message>, not as child elements.
        return "<message>" + escape(encryptedData) + "</message>";
    }

    /**
     * Throws XmlPullParserException when the text is not an encrypted message (e.g. plain JSON).
     */
    public synchronized String decrypt(String message) throws XmlPullParserException, IOException, GeneralSecurityException {
        CryptoXMLParser parser = CryptoXMLParser.getInstance();
        String encryptedData = parser.unwrapMessage(message);
        List values = parser.wrapEncryptedData(encryptedData);
        // The parse checks come before the key check, so non-encrypted text fails with
        // XmlPullParserException even when initialize was never called. Index 0 is the wrapped
        // key; index 1 is the IV plus cipher text.
        if (values.size() < 2 || values.get(0) == null || values.get(1) == null) {
            throw new XmlPullParserException("EncryptedData without key or cipher value");
        }
        if (mPrivateKey == null) {
            throw new IllegalStateException("XmlEncryptionUtils is not initialized");
        }
        Cipher keyCipher = Cipher.getInstance(KEY_CIPHER);
        keyCipher.init(Cipher.DECRYPT_MODE, mPrivateKey);
        byte[] sessionKey = keyCipher.doFinal(fromBase64((String) values.get(0)));

        byte[] ivAndData = fromBase64((String) values.get(1));
        // At least one byte must follow the 16-byte IV; exactly 16 bytes would leave no cipher
        // text.
        if (ivAndData.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Cipher value too short");
        }
        Cipher dataCipher = Cipher.getInstance(DATA_CIPHER);
        // The first 16 bytes are the IV and the rest is decrypted; a wrong key or corrupt data
        // usually fails the padding check and throws a GeneralSecurityException subclass.
        dataCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(ivAndData, 0, IV_LENGTH));
        byte[] plain = dataCipher.doFinal(ivAndData, IV_LENGTH, ivAndData.length - IV_LENGTH);
        return new String(plain, UTF_8);
    }

    private static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] fromBase64(String data) {
        // Trims surrounding whitespace that the parsed element text may carry around the Base64.
        return Base64.decode(data.trim(), Base64.DEFAULT);
    }

    private static String escape(String text) {
        // & is replaced first so the entities added after it are not escaped twice: "<" becomes
        // "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
