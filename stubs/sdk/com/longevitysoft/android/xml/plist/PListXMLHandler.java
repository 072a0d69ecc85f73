// Stand-in for the longevitysoft android-plist library (not the real library): receives the
// parsed plist and hands it to its listener.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

    public enum ParseMode {
        START_TAG, END_TAG
    }

    public interface PListParserListener {
        void onPListParseDone(PList result, ParseMode mode);
    }

    private PListParserListener parseListener;
    private PList plist;

    public void setParseListener(PListParserListener parseListener) {
        this.parseListener = parseListener;
    }

    public PListParserListener getParseListener() {
        return parseListener;
    }

    public PList getPlist() {
        return plist;
    }

    void onParseDone(PList result) {
        plist = result;
        if (parseListener != null) {
            parseListener.onPListParseDone(result, ParseMode.END_TAG);
        }
    }
}
