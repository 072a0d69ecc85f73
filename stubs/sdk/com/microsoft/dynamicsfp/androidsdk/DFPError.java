// Stand-in for the Microsoft Dynamics Fraud Protection SDK (not the real SDK): a job error.
package com.microsoft.dynamicsfp.androidsdk;

class DFPError {

    private final String errorMessage;

    DFPError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    String getErrorMessage() {
        return errorMessage;
    }
}
