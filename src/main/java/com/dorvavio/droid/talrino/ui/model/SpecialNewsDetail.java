/*
 * Serializable special news item with a title, subtitle, description and image URL. It has getters
 * and no setters, so it is read-only through this class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class SpecialNewsDetail implements Serializable {

    private String id;
    private String title;
    private String subTitle;
    private String description;
    private String imageURL;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }
}
