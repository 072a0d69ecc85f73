/*
 * Implements the Room database by hand. createOpenHelper wraps a RoomOpenHelper delegate, which
 * creates, drops, opens and validates the BlockedPaymentCode table, and hands it to the configured
 * SQLite open helper factory. The identity hash written into room_master_table must equal the two
 * hashes passed to RoomOpenHelper, or Room rejects the file when it opens. The invalidation
 * tracker watches the same single table. The DAO implementation is created lazily once and then
 * shared.
 */
package com.talrino.mobile.thecapitalgrille.util;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of AppDatabase, written in the shape Room's annotation processor generates
 * (the build runs no annotation processor). Version 1 holds the single BlockedPaymentCode table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile BlockedPaymentCodeDAO _blockedPaymentCodeDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must match the @Database version. A different stored version is
    // sent by RoomOpenHelper to migration or to the destructive path, and the destructive path
    // calls dropAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must match onValidateSchema exactly: codeId is the
        // auto-increment key, code may be null, and error_count and error_time are NOT NULL
        // integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlockedPaymentCode` (`codeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `error_count` INTEGER NOT NULL, `error_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f788074e4f20504252154d372ede921a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped. Each registered callback is then told about the
        // destructive migration so it can react to the lost rows.
        _db.execSQL("DROP TABLE IF EXISTS `BlockedPaymentCode`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised, because the tracker
        // works on this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration. This schema creates no FTS tables, so no triggers are there
        // to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected table description. The fourth Column argument is the primary key
        // position: 1 for codeId, 0 for the other columns.
        final HashMap<String, TableInfo.Column> _columnsBlockedPaymentCode = new HashMap<String, TableInfo.Column>(4);
        _columnsBlockedPaymentCode.put("codeId", new TableInfo.Column("codeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedPaymentCode.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedPaymentCode.put("error_count", new TableInfo.Column("error_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedPaymentCode.put("error_time", new TableInfo.Column("error_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedPaymentCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedPaymentCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlockedPaymentCode = new TableInfo("BlockedPaymentCode", _columnsBlockedPaymentCode, _foreignKeysBlockedPaymentCode, _indicesBlockedPaymentCode);
        final TableInfo _existingBlockedPaymentCode = TableInfo.read(_db, "BlockedPaymentCode");
        // Any difference from the table on disk, such as a missing column or a changed
        // nullability, fails validation, and the message lists both descriptions.
        if (! _infoBlockedPaymentCode.equals(_existingBlockedPaymentCode)) {
          return new RoomOpenHelper.ValidationResult(false, "BlockedPaymentCode(com.talrino.mobile.thecapitalgrille.ui.model.BlockedPaymentCode).\n"
                  + " Expected:\n" + _infoBlockedPaymentCode + "\n"
                  + " Found:\n" + _existingBlockedPaymentCode);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f788074e4f20504252154d372ede921a", "f788074e4f20504252154d372ede921a");
    // The file name comes from the Room configuration; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only BlockedPaymentCode is observed, so there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BlockedPaymentCode");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BlockedPaymentCode`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not the delete succeeded. A full WAL
      // checkpoint runs first, then VACUUM shrinks the file, but only when no outer transaction is
      // still open, since VACUUM cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BlockedPaymentCodeDAO blockedPaymentCodeDAO() {
    // Double-checked locking: the volatile field lets the fast path skip the lock once the DAO is
    // set, and the second check inside the lock stops two threads from both creating an
    // implementation.
    if (_blockedPaymentCodeDAO != null) {
      return _blockedPaymentCodeDAO;
    } else {
      synchronized(this) {
        if(_blockedPaymentCodeDAO == null) {
          _blockedPaymentCodeDAO = new BlockedPaymentCodeDAO_Impl(this);
        }
        return _blockedPaymentCodeDAO;
      }
    }
  }
}
