/*
 * Read-only message entry. status and messageType are plain strings, not enums, and createDate is
 * not parsed. messageID defaults to 0 when absent.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * One inbox message.
 */
public class MessageModel implements Serializable {
    private int messageID;
    private String title;
    private String message;
    private String status;
    private String createDate;
    private String messageType;

    public int getMessageID() {
        return messageID;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getMessageType() {
        return messageType;
    }
}
