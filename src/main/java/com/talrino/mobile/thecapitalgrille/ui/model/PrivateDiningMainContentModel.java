/*
 * Holds one block of private-dining content: a name, text content, a rule limit, a
 * content-collection label and two separate lists of PrivateDiningRoomContentModel entries,
 * mediaContent and contents. The getters return exactly what the setters stored, and every field
 * is null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class PrivateDiningMainContentModel implements Serializable {
    private String content;
    /**
     * Has the same element type as contents below but is a separate list, so setting one leaves
     * the other unchanged.
     */
    private List<PrivateDiningRoomContentModel> mediaContent;
    private String name;
    /**
     * Kept as text; nothing here parses it as a number.
     */
    private String ruleLimit;
    private String contentCollection;
    private List<PrivateDiningRoomContentModel> contents;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<PrivateDiningRoomContentModel> getMediaContent() {
        return mediaContent;
    }

    public void setMediaContent(List<PrivateDiningRoomContentModel> mediaContent) {
        this.mediaContent = mediaContent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRuleLimit() {
        return ruleLimit;
    }

    public void setRuleLimit(String ruleLimit) {
        this.ruleLimit = ruleLimit;
    }

    public String getContentCollection() {
        return contentCollection;
    }

    public void setContentCollection(String contentCollection) {
        this.contentCollection = contentCollection;
    }

    public List<PrivateDiningRoomContentModel> getContents() {
        return contents;
    }

    public void setContents(List<PrivateDiningRoomContentModel> contents) {
        this.contents = contents;
    }
}
