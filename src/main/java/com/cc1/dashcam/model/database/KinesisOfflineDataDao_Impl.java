/*
 * Keeps string payloads one per row in a local table so they can be read back together and then
 * cleared. insert adds a row and returns its id, getOfflineData reads every row, and delete
 * empties the table. Each call blocks the caller and runs its own statement.
 */
package com.cc1.dashcam.model.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class KinesisOfflineDataDao_Impl implements KinesisOfflineDataDao {
  /**
   * Supplies the transactions and the connection for all three methods.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KinesisOfflineEntity> __insertionAdapterOfKinesisOfflineEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public KinesisOfflineDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Uses ABORT, so inserting a non-zero id that already exists throws, and insert rolls back.
    this.__insertionAdapterOfKinesisOfflineEntity = new EntityInsertionAdapter<KinesisOfflineEntity>(__db) {
      // nullif turns an id of 0 into NULL so SQLite assigns a new row id.
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `kinesis_offline_entity` (`id`,`data`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KinesisOfflineEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kinesis_offline_entity";
        return _query;
      }
    };
  }

  /**
   * Returns the row id of the inserted row, so for an entity whose id is 0 this is the id SQLite
   * picked.
   */
  @Override
  public long insert(final KinesisOfflineEntity data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfKinesisOfflineEntity.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Has no WHERE clause, so it removes every row; the number removed is not returned.
   */
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Reads every row with no ORDER BY, so callers cannot rely on insertion order.
   */
  @Override
  public List<KinesisOfflineEntity> getOfflineData() {
    final String _sql = "SELECT * FROM kinesis_offline_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // An empty table gives an empty list, never null.
      final List<KinesisOfflineEntity> _result = new ArrayList<KinesisOfflineEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KinesisOfflineEntity _item;
        _item = new KinesisOfflineEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
