/*
 * Wraps the inbox list. It hands out and stores the same list reference, with no copying, and the
 * list is null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's inbox.
 */
public class MessageListModel implements Serializable {
    private List<MessageModel> messages;

    public List<MessageModel> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageModel> messages) {
        this.messages = messages;
    }
}
