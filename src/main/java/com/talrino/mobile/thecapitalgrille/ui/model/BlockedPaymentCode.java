package com.talrino.mobile.thecapitalgrille.ui.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity with public fields and no accessors; errorCount and codeId start at zero and code
 * at null.
 */
@Entity
public class BlockedPaymentCode {
    @ColumnInfo(name = "error_count")
    public int errorCount;
    @ColumnInfo(name = "error_time")
    public long errorTime;
    public String code;
    @PrimaryKey(autoGenerate = true)
    public int codeId;
}
