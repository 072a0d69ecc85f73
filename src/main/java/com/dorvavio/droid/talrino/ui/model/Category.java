/*
 * A Serializable menu category with an id, a name, a menu code, a to-go flag and two image lists.
 * The lists are stored by reference, and serialization needs CommonMimeTypeModel to be
 * serializable.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {
    private String id;
    private String name;
    private List<CommonMimeTypeModel> images;
    private boolean isToGo;
    private String menuCode;
    private List<CommonMimeTypeModel> mobileImages;

    public List<CommonMimeTypeModel> getMobileImages() {
        return mobileImages;
    }

    public void setMobileImages(List<CommonMimeTypeModel> mobileImages) {
        this.mobileImages = mobileImages;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isToGo() {
        return isToGo;
    }

    /**
     * setIsToGo and setToGo both write the same isToGo field, so either one replaces the other's
     * value.
     */
    public void setIsToGo(boolean isToGo) {
        this.isToGo = isToGo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToGo(boolean toGo) {
        isToGo = toGo;
    }

    public List<CommonMimeTypeModel> getImages() {
        return images;
    }

    public void setImages(List<CommonMimeTypeModel> images) {
        this.images = images;
    }

}
