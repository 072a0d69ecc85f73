/*
 * Holds one room's name, text content and image path as read-only strings; nothing here checks
 * that the path exists.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * One private dining room.
 */
public class PrivateDiningRoomContentModel implements Serializable {
    private String name;
    private String content;
    private String imagePath;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getImagePath() {
        return imagePath;
    }
}
