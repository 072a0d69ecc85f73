/*
 * Callback contract that hands over a loaded TransactionStatus to whoever requested it.
 */
package com.talrino.mobile.thecapitalgrille.dardenbams.listeners;

import com.dorvavio.droid.talrino.ui.model.TransactionStatus;

public interface TransactionStatusListener {
    void onLoadTransactionStatus(TransactionStatus transactionStatus);
}
