/*
 * Stores and reads BlockedPaymentCode rows in SQLite through Room. Inserts and updates go through
 * Room adapters that bind each object's fields into prepared statements. deleteExpiredCode removes
 * rows whose error_time is at or below a cutoff, using one shared statement that is acquired and
 * then released. getAll and loadByCode copy cursor columns into new model objects. Every write
 * runs inside its own transaction, and each read releases its cursor and pooled query in a finally
 * block.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talrino.mobile.thecapitalgrille.ui.model.BlockedPaymentCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BlockedPaymentCodeDAO_Impl implements BlockedPaymentCodeDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BlockedPaymentCode> __insertionAdapterOfBlockedPaymentCode;

  private final EntityDeletionOrUpdateAdapter<BlockedPaymentCode> __updateAdapterOfBlockedPaymentCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredCode;

  public BlockedPaymentCodeDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlockedPaymentCode = new EntityInsertionAdapter<BlockedPaymentCode>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a codeId of 0 into NULL, so an unsaved object with codeId 0 does not
        // supply its own key value. With OR ABORT, a constraint conflict throws before
        // setTransactionSuccessful, so insert rolls back.
        return "INSERT OR ABORT INTO `BlockedPaymentCode` (`codeId`,`code`,`error_count`,`error_time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedPaymentCode value) {
        // Bind indexes follow the column list above: 1 codeId, 2 code, 3 error_count, 4
        // error_time.
        stmt.bindLong(1, value.codeId);
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        stmt.bindLong(3, value.errorCount);
        stmt.bindLong(4, value.errorTime);
      }
    };
    this.__updateAdapterOfBlockedPaymentCode = new EntityDeletionOrUpdateAdapter<BlockedPaymentCode>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its current codeId and rewritten with the same codeId, so this
        // statement cannot move a row to a new key.
        return "UPDATE OR ABORT `BlockedPaymentCode` SET `codeId` = ?,`code` = ?,`error_count` = ?,`error_time` = ? WHERE `codeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedPaymentCode value) {
        stmt.bindLong(1, value.codeId);
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        stmt.bindLong(3, value.errorCount);
        stmt.bindLong(4, value.errorTime);
        // Index 5 fills the WHERE clause, which is why codeId is bound twice.
        stmt.bindLong(5, value.codeId);
      }
    };
    this.__preparedStmtOfDeleteExpiredCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lower-case table name still matches BlockedPaymentCode because SQLite table names
        // ignore case. The cutoff is inclusive: passing 1000 deletes rows with error_time 1000 and
        // every row below it.
        final String _query = "DELETE FROM blockedPaymentCode WHERE error_time <= ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BlockedPaymentCode code) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedPaymentCode.insert(code);
      // Marking success only after the adapter returns means any exception leaves the transaction
      // uncommitted when endTransaction runs.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final BlockedPaymentCode code) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, so the result is 0 when no stored row has this
      // codeId.
      _total += __updateAdapterOfBlockedPaymentCode.handle(code);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpiredCode(final long errorTime) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls. The cutoff is bound before the transaction
    // starts, and the statement is released in finally so a failed delete does not keep it held.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredCode.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, errorTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpiredCode.release(_stmt);
    }
  }

  @Override
  public List<BlockedPaymentCode> getAll() {
    final String _sql = "SELECT * FROM blockedPaymentCode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking up a column that the table lacks throws rather than returning -1, so a schema
      // mismatch fails here before any row is read.
      final int _cursorIndexOfCodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "codeId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "error_count");
      final int _cursorIndexOfErrorTime = CursorUtil.getColumnIndexOrThrow(_cursor, "error_time");
      // The list is presized to the row count, and an empty table yields an empty list rather than
      // null.
      final List<BlockedPaymentCode> _result = new ArrayList<BlockedPaymentCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlockedPaymentCode _item;
        _item = new com.talrino.mobile.thecapitalgrille.ui.model.BlockedPaymentCode();
        // codeId is read back as an int even though it is written with bindLong.
        _item.codeId = _cursor.getInt(_cursorIndexOfCodeId);
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
        }
        _item.errorCount = _cursor.getInt(_cursorIndexOfErrorCount);
        _item.errorTime = _cursor.getLong(_cursorIndexOfErrorTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BlockedPaymentCode loadByCode(final String paymentCode) {
    // In SQL, code = NULL is never true. A null paymentCode therefore matches no row and the
    // method returns null, even if rows with a NULL code exist.
    final String _sql = "SELECT * FROM blockedPaymentCode WHERE code = ?  LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (paymentCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, paymentCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "codeId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "error_count");
      final int _cursorIndexOfErrorTime = CursorUtil.getColumnIndexOrThrow(_cursor, "error_time");
      final BlockedPaymentCode _result;
      // Only the first row is read. When the code is absent, the result is null, so callers must
      // check for it.
      if(_cursor.moveToFirst()) {
        _result = new com.talrino.mobile.thecapitalgrille.ui.model.BlockedPaymentCode();
        _result.codeId = _cursor.getInt(_cursorIndexOfCodeId);
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.code = null;
        } else {
          _result.code = _cursor.getString(_cursorIndexOfCode);
        }
        _result.errorCount = _cursor.getInt(_cursorIndexOfErrorCount);
        _result.errorTime = _cursor.getLong(_cursorIndexOfErrorTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * This DAO declares no type converters, so the list is always empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
