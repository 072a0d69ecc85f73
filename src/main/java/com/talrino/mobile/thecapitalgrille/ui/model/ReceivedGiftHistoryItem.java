/*
 * Marks received gifts as a distinct GiftHistoryItem subtype without adding fields.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class ReceivedGiftHistoryItem extends GiftHistoryItem implements Serializable {

}
