// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), not the real SDK:
// only the members the app calls, so its analytics code runs without the vendor library.
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
    public InvalidInitException(String message) {
        super(message);
    }
}
