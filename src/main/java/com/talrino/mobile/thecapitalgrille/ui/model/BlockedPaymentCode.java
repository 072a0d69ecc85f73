package com.talrino.mobile.thecapitalgrille.ui.model;

/**
 * Plain holder with public fields and no accessors; errorCount and codeId start at zero and code
 * at null.
 */
public class BlockedPaymentCode {
    public int errorCount;
    public long errorTime;
    public String code;
    public int codeId;
}
