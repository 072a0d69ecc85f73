/*
 * Exposes a list of MainContent blocks through a getter only; the class itself never assigns the
 * list.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Content page of the gift card landing screen.
 */
public class Content implements Serializable {

    private List<MainContent> mainContent;

    public List<MainContent> getMainContent() {
        return mainContent;
    }
}
