package com.dorvavio.droid.modules.social.sso.parse;

import org.json.JSONObject;

/**
 * Abstract class that is responsible to act as a general sign on operation
 */
public abstract class SingleSignOn {
    protected SSOActionListener actionListener = null;

    /**
     * A null listener is accepted here, so subclasses must check before calling
     * onSSOOperationDone.
     */
    public SingleSignOn(SSOActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Abstract method to carry out SSO operation Developers are expected to implement the logic
     */
    public abstract void doSignIn();

    public abstract void getInfo();

    /**
     * Custom activity request to distinguish the various SSO calls
     */

    public final static int FB_SSO_REQUEST = 1000;
    public final static int TWITTER_SSO_REQUEST = 1001;


    /**
     * Holder of information from a successful SSO operation
     */
    public static class SSOInfo {
        private JSONObject rawInfo;
        private String     displayName;

        public JSONObject getRawInfo() {
            return rawInfo;
        }

        public void setRawInfo(JSONObject rawInfo) {
            this.rawInfo = rawInfo;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Update on success or failure of operation
     */
    public static interface SSOActionListener {
        /**
         * Called for both success and failure, so implementations must tell them apart from the
         * bundle contents.
         */
        void onSSOOperationDone(SSOInfo bundle);
    }


}
