// Stand-in for the Microsoft Dynamics Fraud Protection SDK (not the real SDK): job callback.
package com.microsoft.dynamicsfp.androidsdk;

interface JobCompletionHandler {

    void jobCompleted(Fingerprints fingerprints);
}
