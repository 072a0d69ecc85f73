/*
 * Wraps a single GoogleAPIModel under the name googleApi, with a getter and a setter. It is null
 * until set.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class KeysModel implements Serializable {
    private GoogleAPIModel googleApi;

    public GoogleAPIModel getGoogleApi() {
        return googleApi;
    }

    public void setGoogleApi(GoogleAPIModel googleApi) {
        this.googleApi = googleApi;
    }
}
