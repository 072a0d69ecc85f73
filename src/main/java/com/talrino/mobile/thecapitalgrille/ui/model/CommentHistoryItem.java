package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * One comment entry of a locker's history.
 */
public class CommentHistoryItem implements Serializable {
}
