/*
 * Reads XML strings with Android's pull parser, with namespace processing off, so prefixed names
 * such as xenc:CipherData are matched as literal tag names. unwrapMessage returns the text of a
 * single message root; wrapEncryptedData walks an EncryptedData root and collects cipher values in
 * document order. Each read method expects the parser on its own start tag, loops to its matching
 * end tag, descends into the one child it wants and hands every other child to skip.
 */
package com.dorvavio.droid.modules.mapper;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CryptoXMLParser {

    /**
     * Shared instance created lazily by getInstance; the public constructor still allows separate
     * instances.
     */
    static CryptoXMLParser cryptoXMLParser;

    private final String XML_TAG_MESSAGE = "message";
    private final String XML_TAG_CIPHER_VALUE = "xenc:CipherValue";
    private final String XML_TAG_CIPHER_DATA = "xenc:CipherData";
    private final String XML_TAG_ENCRYPTED_DATA = "xenc:EncryptedData";
    private final String XML_TAG_ENCRYPTED_KEY = "xenc:EncryptedKey";
    private final String XML_TAG_ENCRYPTION_METHOD = "xenc:EncryptionMethod";
    private final String XML_TAG_X509_DATA = "dsig:X509Data";
    private final String XML_TAG_KEY_INFO = "dsig:KeyInfo";
    private final String XML_TAG_X509_ISSUER_SERIAL = "dsig:X509IssuerSerial";
    private final String XML_TAG_X509_ISSUER_NAME = "dsig:X509IssuerName";
    /**
     * Passing null as the namespace to require means only the event type and tag name are checked.
     */
    final String ns = null;

    public CryptoXMLParser() {
    }

    public static CryptoXMLParser getInstance() {
        if (cryptoXMLParser == null) {
            cryptoXMLParser = new CryptoXMLParser();
        }
        return cryptoXMLParser;
    }

    public String unwrapMessage(String message) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(message));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_MESSAGE);
        // readText leaves the parser on the next tag, which must be the closing message tag for
        // the following require to pass; an element with no text yields an empty string.
        String cipherValue = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, XML_TAG_MESSAGE);
        return cipherValue;
    }

    /**
     * The raw list holds strings, one per KeyInfo and one per CipherData child, in document order.
     * Example: KeyInfo then CipherData yields [keyCipher, dataCipher]; a KeyInfo without an
     * EncryptedKey adds null.
     */
    public List wrapEncryptedData(String rawXML) throws XmlPullParserException, IOException {
        List data = new ArrayList();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(rawXML));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_ENCRYPTED_DATA);
        // The loop stops at the first END_TAG at this level, which is the root's closing tag,
        // because every child element is consumed whole by a read method or by skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(XML_TAG_KEY_INFO)) {
                data.add(readKeyInfo(parser));
            } else if (name.equals(XML_TAG_CIPHER_DATA)) {
                data.add(readCipherData(parser));
            } else {
                skip(parser);
            }
        }
        return data;
    }

    private String readKeyInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
        String cipherValue = null;
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_KEY_INFO);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(XML_TAG_ENCRYPTED_KEY)) {
                cipherValue = readEncryptedKey(parser);
            } else {
                skip(parser);
            }
        }
        // If several EncryptedKey children appear, the last one's value is kept; if none appears,
        // null is returned.
        return cipherValue;
    }

    private String readEncryptedKey(XmlPullParser parser) throws IOException, XmlPullParserException {
        String cipherData = null;
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_ENCRYPTED_KEY);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(XML_TAG_CIPHER_DATA)) {
                cipherData = readCipherData(parser);
            } else {
                skip(parser);
            }
        }
        return cipherData;
    }

    private String readCipherData(XmlPullParser parser) throws IOException, XmlPullParserException {
        String cipherValue = null;
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_CIPHER_DATA);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(XML_TAG_CIPHER_VALUE)) {
                cipherValue = readCipherValue(parser);
            } else {
                skip(parser);
            }
        }
        return cipherValue;
    }

    private String readCipherValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_CIPHER_VALUE);
        String cipherValue = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, XML_TAG_CIPHER_VALUE);
        return cipherValue;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = "";
        // Only the event right after the start tag is checked; if it is not text, such as a child
        // start tag, the parser stays there and an empty string is returned.
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        return text;
    }

    /**
     * Consumes the current element and all its descendants by counting nesting. Example: for
     * <a><b/></a>, depth goes 1, then 2 at b's start, 1 at b's end, 0 at a's end, leaving the
     * parser on the closing a tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
