/*
 * Holds one nested callback with separate notifications for when a code can be entered and when
 * entering it fails.
 */
package com.talrino.mobile.thecapitalgrille.interfaces;

public class MobilePayListener {

    public interface EnterMobilePayInterface {

        void onAvailableToEnterCode();
        void onFailureToEnterCode();

    }


}
