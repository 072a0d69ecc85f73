/*
 * Gives Room access to the blocked payment code rows. insert and update write one row, loadByCode
 * finds the row of a code, getAll lists every row, and deleteExpiredCode removes the rows whose
 * error_time is at or before a cut-off.
 */
package com.talrino.mobile.thecapitalgrille.util;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.talrino.mobile.thecapitalgrille.ui.model.BlockedPaymentCode;

import java.util.List;

/**
 * Room DAO for the payment codes that failed mobile pay lookups (see MobilePayUtil).
 */
@Dao
public interface BlockedPaymentCodeDAO {

    @Insert
    void insert(BlockedPaymentCode code);

    @Update
    int update(BlockedPaymentCode code);

    /**
     * The cut-off is inclusive and must use the same unit as the stored error_time values.
     */
    @Query("DELETE FROM blockedPaymentCode WHERE error_time <= :errorTime")
    void deleteExpiredCode(long errorTime);

    @Query("SELECT * FROM blockedPaymentCode")
    List<BlockedPaymentCode> getAll();

    /**
     * The code is compared exactly. When no row matches, Room returns null.
     */
    @Query("SELECT * FROM blockedPaymentCode WHERE code = :paymentCode  LIMIT 1")
    BlockedPaymentCode loadByCode(String paymentCode);
}
