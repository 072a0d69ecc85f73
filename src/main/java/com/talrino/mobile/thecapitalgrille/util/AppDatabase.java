/*
 * Declares the Room database with its one entity table and the DAO accessor, at version 1 and with
 * schema export turned off, so no schema file is written.
 */
package com.talrino.mobile.thecapitalgrille.util;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.talrino.mobile.thecapitalgrille.ui.model.BlockedPaymentCode;

/**
 * Local Room database holding the blocked mobile pay codes.
 */
@Database(entities = {BlockedPaymentCode.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract BlockedPaymentCodeDAO blockedPaymentCodeDAO();
}
