/*
 * Holds one language entry, an EspanaLanguageModel in the field es_US, with matching accessors.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class TranslationsModel implements Serializable {

    private EspanaLanguageModel es_US;

    public EspanaLanguageModel getEs_US() {
        return es_US;
    }

    public void setEs_US(EspanaLanguageModel es_US) {
        this.es_US = es_US;
    }
}
