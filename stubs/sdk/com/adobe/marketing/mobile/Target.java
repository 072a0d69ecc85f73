// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), not the real SDK:
// only the members the app calls, so its analytics code runs without the vendor library.
package com.adobe.marketing.mobile;

import java.util.List;

/** No Target server here: every request gets its default content back. */
public final class Target {
    private Target() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtensionName("Target");
    }

    /**
     * Parameters and mbox names are ignored, and each callback runs at once on the calling thread.
     */
    public static void retrieveLocationContent(List<TargetRequest> requests, TargetParameters parameters) {
        if (requests == null) {
            return;
        }
        for (TargetRequest request : requests) {
            if (request != null && request.getContentCallback() != null) {
                request.getContentCallback().call(request.getDefaultContent());
            }
        }
    }
}
