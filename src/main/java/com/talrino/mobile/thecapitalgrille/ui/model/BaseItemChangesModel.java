package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Common base of the locker history change entries (CommentItemChanges, GiftItemChanges).
 */
public class BaseItemChangesModel implements Serializable {
}
