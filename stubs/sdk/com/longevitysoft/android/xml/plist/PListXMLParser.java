// Stand-in for the longevitysoft android-plist library (not the real library): a small plist XML
// parser on XmlPullParser. dict, array, string, integer, real, true, false, date and data are read;
// the result goes to the handler's listener.
package com.longevitysoft.android.xml.plist;

import android.util.Xml;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListSimpleObject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

public class PListXMLParser {

    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(InputStream inputStream) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            parse(parser);
        } catch (XmlPullParserException e) {
            throw new IOException("Bad plist: " + e.getMessage(), e);
        }
    }

    /**
     * Parses plist XML given as text.
     */
    public void parse(String xml) throws IOException {
        if (xml == null) {
            throw new IOException("No plist given");
        }
        Reader reader = new StringReader(xml);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            parse(parser);
        } catch (XmlPullParserException e) {
            throw new IOException("Bad plist: " + e.getMessage(), e);
        }
    }

    private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PList plist = new PList();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                plist.setRootElement(readValue(parser));
                break;
            }
            event = parser.next();
        }
        if (handler != null) {
            handler.onParseDone(plist);
        }
    }

    /**
     * Reads the value whose start tag is current, up to its end tag.
     */
    private Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            Dict dict = new Dict();
            String key = null;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else {
                    Object value = readValue(parser);
                    if (key != null) {
                        dict.getConfigMap().put(key, value);
                        key = null;
                    }
                }
            }
            return dict;
        }
        if ("array".equals(tag)) {
            Array array = new Array();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    array.add(readValue(parser));
                }
            }
            return array;
        }
        if ("true".equals(tag) || "false".equals(tag)) {
            parser.nextText();
            return new PListSimpleObject<Boolean>(Boolean.valueOf(tag));
        }
        String text = parser.nextText();
        if ("integer".equals(tag)) {
            return new PListSimpleObject<Integer>(Integer.valueOf(text.trim()));
        }
        if ("real".equals(tag)) {
            return new PListSimpleObject<Double>(Double.valueOf(text.trim()));
        }
        // string, date and data keep their text
        return new PListSimpleObject<String>(text);
    }
}
