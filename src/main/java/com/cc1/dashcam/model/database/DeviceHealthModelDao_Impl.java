/*
 * Stores device health snapshots in one SQLite table through Room. It offers a batch insert that
 * replaces rows by id, a delete of every row, and a full read back into model objects. The
 * insertion adapter and the delete statement are built once in the constructor and reused by every
 * call against the shared RoomDatabase. Both writes run in their own transaction, and each public
 * method first asserts it is not inside a suspending transaction. Reads map each cursor row,
 * column by column, into a DeviceHealthModel and keep SQL NULL as Java null.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceHealthModelDao_Impl implements DeviceHealthModelDao {
  // The database that all three operations share; transactions, statement pooling and queries all
  // go through it.
  private final RoomDatabase __db;

  // Created once and reused for every insert; its query text and bind method together fix which
  // value lands in which column.
  private final EntityInsertionAdapter<DeviceHealthModel> __insertionAdapterOfDeviceHealthModel;

  // Holds one compiled DELETE statement; each use must acquire it and later release it so the next
  // call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDeviceHealthData;

  public DeviceHealthModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceHealthModel = new EntityInsertionAdapter<DeviceHealthModel>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE, as the DAO declares: a row whose id already exists replaces the
        // stored row.
        return "INSERT OR REPLACE INTO `device_health_model_table` (`id`,`filepath`,`externalStorageAvailable`,`gprsStrength`,`simNumber`,`batteryLevel`,`dataConnection`,`isRecording`,`latitude`,`longitude`,`dateTime`,`timeZone`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceHealthModel value) {
        // A null id binds SQL NULL, which lets SQLite assign the key if id is the integer primary
        // key; a non-null id is written as given and replaces the row with that id.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Placeholders are 1-based and follow the column list in the INSERT text, so filepath, the
        // second column, is bound at index 2. Reordering that list without changing these indexes
        // would write values into the wrong columns.
        if (value.getFilepath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilepath());
        }
        if (value.getExternalStorageAvailable() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getExternalStorageAvailable());
        }
        if (value.getGprsStrength() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getGprsStrength());
        }
        if (value.getSimNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSimNumber());
        }
        if (value.getBatteryLevel() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getBatteryLevel());
        }
        if (value.getDataConnection() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDataConnection());
        }
        // The recording flag is bound as a string because the model's getter returns one, so the
        // column holds text rather than a boolean.
        if (value.isRecording() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.isRecording());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLongitude());
        }
        if (value.getDateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDateTime());
        }
        if (value.getTimezone() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTimezone());
        }
      }
    };
    this.__preparedStmtOfDeleteDeviceHealthData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM device_health_model_table";
        return query;
      }
    };
  }

  @Override
  public void insertDeviceHealthData(final List<DeviceHealthModel> deviceHealthData) {
    __db.assertNotSuspendingTransaction();
    // One transaction around the whole list makes the batch all-or-nothing. If the third of five
    // rows throws, endTransaction runs without setTransactionSuccessful and the first two are
    // rolled back. An empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceHealthModel.insert(deviceHealthData);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, whether it commits or rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDeviceHealthData() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in finally, so the pooled statement goes
    // back even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDeviceHealthData.acquire();
    __db.beginTransaction();
    try {
      // The statement has no WHERE clause, so every row is removed; the affected-row count it
      // returns is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDeviceHealthData.release(_stmt);
    }
  }

  @Override
  public List<DeviceHealthModel> getAllDeviceHealthData() {
    final String _sql = "SELECT * FROM device_health_model_table";
    // Zero bind arguments because the query has no placeholders; the pooled query object is
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The null argument passes no cancellation signal, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, so the column order of SELECT * does
      // not matter. A missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFilepath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      final int _cursorIndexOfExternalStorageAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStorageAvailable");
      final int _cursorIndexOfGprsStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "gprsStrength");
      final int _cursorIndexOfSimNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "simNumber");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
      final int _cursorIndexOfDataConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "dataConnection");
      final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<DeviceHealthModel> _result = new ArrayList<DeviceHealthModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceHealthModel _item;
        final Integer _tmpId;
        // Integer columns check isNull first because getInt returns a primitive and cannot report
        // NULL. String columns need no check since getString returns null for them.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpFilepath;
        _tmpFilepath = _cursor.getString(_cursorIndexOfFilepath);
        final String _tmpExternalStorageAvailable;
        _tmpExternalStorageAvailable = _cursor.getString(_cursorIndexOfExternalStorageAvailable);
        final Integer _tmpGprsStrength;
        if (_cursor.isNull(_cursorIndexOfGprsStrength)) {
          _tmpGprsStrength = null;
        } else {
          _tmpGprsStrength = _cursor.getInt(_cursorIndexOfGprsStrength);
        }
        final String _tmpSimNumber;
        _tmpSimNumber = _cursor.getString(_cursorIndexOfSimNumber);
        final Integer _tmpBatteryLevel;
        if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
          _tmpBatteryLevel = null;
        } else {
          _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
        }
        final String _tmpDataConnection;
        _tmpDataConnection = _cursor.getString(_cursorIndexOfDataConnection);
        final String _tmpIsRecording;
        _tmpIsRecording = _cursor.getString(_cursorIndexOfIsRecording);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        final String _tmpDateTime;
        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimeZone);
        // Arguments must follow the model constructor's parameter order; id first and timezone
        // last, matching how the values were read.
        _item = new DeviceHealthModel(_tmpId,_tmpFilepath,_tmpExternalStorageAvailable,_tmpGprsStrength,_tmpSimNumber,_tmpBatteryLevel,_tmpDataConnection,_tmpIsRecording,_tmpLatitude,_tmpLongitude,_tmpDateTime,_tmpTimezone);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally frees both even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
