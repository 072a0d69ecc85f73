/*
 * Wraps a single PrivateDiningInfoModel, which stays null until setPrivateDiningInfo is called.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class NotificationInfoModel {
    private PrivateDiningInfoModel privateDiningInfo;

    public PrivateDiningInfoModel getPrivateDiningInfo() {
        return privateDiningInfo;
    }

    public void setPrivateDiningInfo(PrivateDiningInfoModel privateDiningInfo) {
        this.privateDiningInfo = privateDiningInfo;
    }
}
