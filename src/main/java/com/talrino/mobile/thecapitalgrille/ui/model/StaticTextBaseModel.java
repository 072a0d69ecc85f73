/*
 * Holds a list of StaticTextMainContent in a field named mainContent, while its accessors use the
 * longer name staticTextMainContent.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.StaticTextMainContent;

import java.util.List;

public class StaticTextBaseModel {

    private List<StaticTextMainContent> mainContent;

    public List<StaticTextMainContent> getStaticTextMainContent() {
        return mainContent;
    }

    public void setStaticTextMainContent(List<StaticTextMainContent> staticTextMainContent) {
        this.mainContent = staticTextMainContent;
    }
}
