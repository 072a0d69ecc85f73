/*
 * Holds the private dining page as a list of main content blocks, returned as held, or null when
 * it was never set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Private dining content page.
 */
public class PrivateDiningModel implements Serializable {
    private List<PrivateDiningMainContentModel> mainContent;

    public List<PrivateDiningMainContentModel> getMainContent() {
        return mainContent;
    }
}
