/*
 * Serializable holder for one delivery-occasion setting, with its type, its default value and the
 * translations attached to it, each read and written through plain getters and setters.
 */
package com.dorvavio.droid.models.response.siteSettings;

import com.dorvavio.droid.talrino.ui.model.TranslationsModel;

import java.io.Serializable;

public class DeliveryOccasion implements Serializable {

    private String deliveryOccasionType;
    private String defaultDeliveryOccasion;
    /**
     * Serializing this object succeeds only if TranslationsModel is itself serializable; otherwise
     * Java throws NotSerializableException.
     */
    private TranslationsModel translations;

    public String getDeliveryOccasionType() {
        return deliveryOccasionType;
    }

    public void setDeliveryOccasionType(String deliveryOccasionType) {
        this.deliveryOccasionType = deliveryOccasionType;
    }

    public String getDefaultDeliveryOccasion() {
        return defaultDeliveryOccasion;
    }

    public void setDefaultDeliveryOccasion(String defaultDeliveryOccasion) {
        this.defaultDeliveryOccasion = defaultDeliveryOccasion;
    }

    public TranslationsModel getTranslations() {
        return translations;
    }

    public void setTranslations(TranslationsModel translations) {
        this.translations = translations;
    }
}
