/*
 * Round-trips a JSON body through the XmlEncryptionUtils singleton with a freshly made RSA key
 * pair. The JDK's keytool writes a PKCS#12 file, the test loads it into a KeyStore and deletes it,
 * and reflection writes the key and certificate into the utility's private fields. Encrypting must
 * hide the plain text, and decrypting must give back the exact original. The finally block sets
 * both fields back to null, so other tests using the same singleton don't inherit the throwaway
 * key.
 */
package com.dorvavio.droid.modules.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;

/** Message-level encryption: what is sent decrypts back to the original body. */
@RunWith(RobolectricTestRunner.class)
public class XmlEncryptionUtilsTest {

    @Test
    public void encryptedMessageDecryptsToTheOriginal() throws Exception {
        // The app ships no message keystore (KeyFactory gives none), so a throwaway one is made here
        // and its key handed to the utility in place of the raw resource initialize() would read.
        File file = new File(System.getProperty("java.io.tmpdir"), "p12msg-" + System.nanoTime() + ".p12");
        // Runs the keytool of the JVM that runs the test, making a 2048-bit RSA pair under the
        // alias msg with a one-day certificate. The same password protects the store and the key,
        // and it is used again below to load them.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "msg", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Message Test", "-validity", "1",
                "-storetype", "pkcs12", "-keystore", file.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // Exit code 0 is required before loading, so a keytool failure shows up here rather than
        // as an unreadable store.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("pkcs12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, "secret".toCharArray());
        }
        // The file is deleted once loaded. From here on the key and certificate exist only in the
        // KeyStore in memory.
        file.delete();

        XmlEncryptionUtils utils = XmlEncryptionUtils.getInstance();
        set(utils, "mPrivateKey", store.getKey("msg", "secret".toCharArray()));
        set(utils, "mCertificate", store.getCertificate("msg"));
        try {
            // The body holds the XML-special characters &, < and >, so the round trip also shows
            // that they survive being carried inside an XML message.
            String body = "{\"emailId\":\"a&b@example.com\",\"note\":\"<table for 2>\"}";
            String sent = utils.encrypt(body);
            // The output must be a message element, and the domain from the body must not appear
            // in it anywhere.
            assertTrue(sent.startsWith("<message>"));
            assertFalse(sent.contains("example.com"));
            assertEquals(body, utils.decrypt(sent));
        } finally {
            set(utils, "mPrivateKey", null);
            set(utils, "mCertificate", null);
        }
    }

    /**
     * getDeclaredField looks only at the target's own class, not its superclasses. setAccessible
     * lets the test write private fields.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
