/*
 * Bundles a title with two CommonMimeTypeModel elements. All three are read-only here, so a
 * document or menu stays null unless filled from outside the class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A private dining document: floor plan or sample menu.
 */
public class FloorPlanDocModel implements Serializable {

    private String title;
    private CommonMimeTypeModel document;
    private CommonMimeTypeModel richDescriptionMenu;

    public String getTitle() {
        return title;
    }

    public CommonMimeTypeModel getDocument() {
        return document;
    }

    public CommonMimeTypeModel getRichDescriptionMenu() {
        return richDescriptionMenu;
    }
}
