package com.cc1.dashcam.model.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineDataDao_Impl implements OfflineDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineEntity> __insertionAdapterOfOfflineEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public OfflineDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineEntity = new EntityInsertionAdapter<OfflineEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh key. Any other id is
        // inserted as given, and a clash with an existing row aborts with an exception.
        return "INSERT OR ABORT INTO `tbl_mobile_offline_data` (`id`,`data`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineEntity value) {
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
        final String _query = "DELETE FROM tbl_mobile_offline_data";
        return _query;
      }
    };
  }

  @Override
  public Object insertOfflineData(final OfflineEntity offlineEntity,
      final Continuation<? super Long> continuation) {
    // true sends the insert to Room's transaction executor; the caller suspends until the row id
    // comes back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If the insert throws, success is never marked and endTransaction rolls the row back.
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfOfflineEntity.insertAndReturnId(offlineEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
          // There is no WHERE clause, so one statement removes every row in the table.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction, even on failure, so the shared statement can be handed
          // out again.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getOfflineData(final Continuation<? super List<OfflineEntity>> continuation) {
    final String _sql = "SELECT * FROM tbl_mobile_offline_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine trips this signal and aborts the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read, run outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineEntity>>() {
      @Override
      public List<OfflineEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // An empty table yields an empty list, never null.
          final List<OfflineEntity> _result = new ArrayList<OfflineEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineEntity _item;
            _item = new OfflineEntity();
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
          // Both run even if mapping a row throws, so the cursor is closed and the pooled query
          // returned.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
