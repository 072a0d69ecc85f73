// Stand-in for the longevitysoft android-plist library (not the real library): a parsed plist.
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private Object rootElement;

    public Object getRootElement() {
        return rootElement;
    }

    public void setRootElement(Object rootElement) {
        this.rootElement = rootElement;
    }

    @Override
    public String toString() {
        return "PList" + String.valueOf(rootElement);
    }
}
