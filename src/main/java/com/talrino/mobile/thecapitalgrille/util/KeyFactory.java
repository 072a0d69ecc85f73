/*
 * Overrides every key-material accessor of the parent KeyFactory with a constant. Any parent logic
 * that reads these values always gets resource id 0, the fixed strings below and a non-production
 * flag.
 */
package com.talrino.mobile.thecapitalgrille.util;

/**
 * Key material of this app's build. It ships no client SSL keystore, pinned certificate or
 * message-encryption keystore, so every resource id is 0 (none) and the build is not production.
 */
public class KeyFactory extends com.dorvavio.droid.talrino.util.KeyFactory {

    @Override
    public int getSSLPath() {
        return 0;
    }

    @Override
    public String getSSLPass() {
        return "";
    }

    @Override
    public int getCertificatePath() {
        return 0;
    }

    @Override
    public int getMsgEncryptPath() {
        return 0;
    }

    @Override
    public String getMsgEncryptPass() {
        return "";
    }

    @Override
    public boolean isProduction() {
        return false;
    }
}
