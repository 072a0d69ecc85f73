package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Plain holder for one gift thank-you notice shown in the temporary locker summary.
 */
public class TempWineGiftThanksNotification implements Serializable {
}
