/*
 * Maps FileModel objects to rows of file_model_table and back through the Room database given to
 * the constructor. Writes use one of two insertion adapters (replace on conflict for a single
 * file, abort on conflict for a batch) or one of three reusable statements: delete by name
 * pattern, set status by name, and delete by status. Each write runs in its own transaction. Reads
 * bind a query, walk a Cursor and copy the fifteen columns into new FileModel objects, either once
 * per call or again whenever the table changes, through LiveData.
 */
package com.cc1.dashcam.model.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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

/**
 * Holds one compiled insert per conflict policy and one reusable statement per write query, all on
 * the same database, so repeated calls reuse the prepared SQL.
 */
@SuppressWarnings("unchecked")
public final class FileDao_Impl implements FileDao {
  /**
   * Owns the connection, the transactions and the invalidation tracker that every method here
   * works through.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertFile. REPLACE deletes any row that clashes on a unique key before inserting, so
   * inserting a known file again overwrites it instead of failing.
   */
  private final EntityInsertionAdapter<FileModel> __insertionAdapterOfFileModel;

  /**
   * Used by insertAll. ABORT makes a clash throw instead of overwriting the existing row.
   */
  private final EntityInsertionAdapter<FileModel> __insertionAdapterOfFileModelAbort;

  /**
   * Shared statements are handed out by acquire. Each caller must release its statement in finally
   * so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFile;

  /**
   * Acquired by both updateStatus and updateStatusById, with status as parameter 1 and the name as
   * parameter 2.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  /**
   * Bound only with a status value, so it removes rows from every user at once.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadingFile;

  /**
   * Only builds the adapters and statements; their SQL is compiled on first acquire, so
   * constructing this object does no database work.
   */
  public FileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileModel = new EntityInsertionAdapter<FileModel>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 15 below. Adding or moving a column means
        // changing this list and every bind index together.
        return "INSERT OR REPLACE INTO `file_model_table` (`fileId`,`user_id`,`file_name`,`time`,`previous_speed`,`current_speed`,`velocity`,`status`,`size`,`isResized`,`requestedFile`,`file_path`,`event_type`,`atSNSId`,`time_zone`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Boxed getters are checked and bound as SQL NULL, because unboxing a null would throw;
      // primitive fields are bound directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, FileModel value) {
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getFileId());
        }
        // userId is a primitive, so it is always bound as a number and never as NULL.
        stmt.bindLong(2, value.getUserId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getPreviousSpeed() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPreviousSpeed());
        }
        if (value.getCurrentSpeed() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCurrentSpeed());
        }
        if (value.getVelocity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVelocity());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getStatus());
        }
        stmt.bindLong(9, value.getSize());
        // Booleans are stored as 1 or 0. The readers below treat any non-zero value as true.
        final int _tmp;
        _tmp = value.isResized() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRequestedFile() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getFilePath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFilePath());
        }
        if (value.getEventType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getEventType());
        }
        if (value.getAtSNSId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAtSNSId());
        }
        if (value.getAtTimeZone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAtTimeZone());
        }
      }
    };
    // Uses the same column list and bindings as the REPLACE adapter; only the conflict policy
    // differs, so both bind methods must change together.
    this.__insertionAdapterOfFileModelAbort = new EntityInsertionAdapter<FileModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `file_model_table` (`fileId`,`user_id`,`file_name`,`time`,`previous_speed`,`current_speed`,`velocity`,`status`,`size`,`isResized`,`requestedFile`,`file_path`,`event_type`,`atSNSId`,`time_zone`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileModel value) {
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getFileId());
        }
        stmt.bindLong(2, value.getUserId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getPreviousSpeed() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPreviousSpeed());
        }
        if (value.getCurrentSpeed() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCurrentSpeed());
        }
        if (value.getVelocity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVelocity());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getStatus());
        }
        stmt.bindLong(9, value.getSize());
        final int _tmp;
        _tmp = value.isResized() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRequestedFile() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getFilePath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFilePath());
        }
        if (value.getEventType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getEventType());
        }
        if (value.getAtSNSId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAtSNSId());
        }
        if (value.getAtTimeZone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAtTimeZone());
        }
      }
    };
    // With LIKE, % and _ in the given name act as wildcards, and SQLite matches ASCII letters
    // without regard to case. For example, clip_01.mp4 also deletes clipA01.mp4, because _ matches
    // any one character.
    this.__preparedStmtOfDeleteFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_model_table WHERE file_name LIKE (?)";
        return _query;
      }
    };
    // Matches file_name exactly with =, unlike the LIKE used for deletion.
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE file_model_table SET status = ? WHERE file_name = ?";
        return _query;
      }
    };
    // Has no user filter, so it affects every user's rows with that status.
    this.__preparedStmtOfDeleteUploadingFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_model_table WHERE status = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the SQLite row id of the inserted or replacing row. endTransaction in finally rolls
   * the insert back if insertAndReturnId throws before setTransactionSuccessful.
   */
  @Override
  public Long insertFile(final FileModel fileModel) {
    // Throws if called inside a suspending transaction, where this blocking call could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFileModel.insertAndReturnId(fileModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows go in one transaction. If the second of three models clashes, ABORT throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back the first model too, so none
   * of the three remain.
   */
  @Override
  public void insertAll(final ArrayList<FileModel> fileModelList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileModelAbort.insert(fileModelList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows matched the pattern. A null name binds NULL, and LIKE NULL matches
   * nothing, so the result is then 0.
   */
  @Override
  public int deleteFile(final String fileName) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it never goes back to the pool while still executing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFile.acquire();
    if (fileName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, fileName);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete gives the number of rows removed, which becomes the return value.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFile.release(_stmt);
    }
  }

  /**
   * Sets the status on every row with exactly this name, possibly none. A null name updates
   * nothing, because = NULL is never true.
   */
  @Override
  public void updateStatus(final String fileName, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    _stmt.bindLong(1, status);
    if (fileName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, fileName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  /**
   * Uses the same statement and bindings as updateStatus, so the row is found by file_name, not by
   * fileId.
   */
  @Override
  public void updateStatusById(final String fileName, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    _stmt.bindLong(1, status);
    if (fileName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, fileName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  /**
   * Deletes by status alone, across all users. The count of removed rows is discarded.
   */
  @Override
  public void deleteUploadingFile(final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadingFile.acquire();
    _stmt.bindLong(1, status);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploadingFile.release(_stmt);
    }
  }

  /**
   * Returns the row with exactly this name, or null when none matches or fileName is null. With no
   * ORDER BY, the row returned when names repeat is up to SQLite.
   */
  @Override
  public FileModel getFile(final String fileName) {
    final String _sql = "SELECT * FROM file_model_table WHERE file_name = ?";
    // Queries come from a pool. acquire sizes the query for one argument, and release in finally
    // returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means no cancellation signal. The
    // cursor must be closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read, and throw if a column
      // is missing. A renamed column therefore fails here instead of reading the wrong data.
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfPreviousSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_speed");
      final int _cursorIndexOfCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "current_speed");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfRequestedFile = CursorUtil.getColumnIndexOrThrow(_cursor, "requestedFile");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfAtSNSId = CursorUtil.getColumnIndexOrThrow(_cursor, "atSNSId");
      final int _cursorIndexOfAtTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final FileModel _result;
      // Only the first matching row is read, even if more rows match.
      if(_cursor.moveToFirst()) {
        _result = new FileModel();
        final Long _tmpFileId;
        // fileId and status are boxed and checked with isNull so an SQL NULL stays null; getLong
        // or getInt on NULL would give 0 instead.
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final int _tmpUserId;
        // userId and size are primitives, so a NULL in those columns reads back as 0.
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final String _tmpPreviousSpeed;
        _tmpPreviousSpeed = _cursor.getString(_cursorIndexOfPreviousSpeed);
        _result.setPreviousSpeed(_tmpPreviousSpeed);
        final String _tmpCurrentSpeed;
        _tmpCurrentSpeed = _cursor.getString(_cursorIndexOfCurrentSpeed);
        _result.setCurrentSpeed(_tmpCurrentSpeed);
        final String _tmpVelocity;
        _tmpVelocity = _cursor.getString(_cursorIndexOfVelocity);
        _result.setVelocity(_tmpVelocity);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        // Any non-zero stored value, not only 1, reads back as true.
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        _tmpIsResized = _tmp != 0;
        _result.isResized(_tmpIsResized);
        final boolean _tmpRequestedFile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRequestedFile);
        _tmpRequestedFile = _tmp_1 != 0;
        _result.setRequestedFile(_tmpRequestedFile);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpEventType;
        _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
        _result.setEventType(_tmpEventType);
        final String _tmpAtSNSId;
        _tmpAtSNSId = _cursor.getString(_cursorIndexOfAtSNSId);
        _result.setAtSNSId(_tmpAtSNSId);
        final String _tmpAtTimeZone;
        _tmpAtTimeZone = _cursor.getString(_cursorIndexOfAtTimeZone);
        _result.setAtTimeZone(_tmpAtTimeZone);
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
   * Returns LiveData instead of querying now. The tracker runs the callable while the LiveData is
   * observed and again after each write to file_model_table, including this DAO's own inserts,
   * updates and deletes.
   */
  @Override
  public LiveData<List<FileModel>> getUserFilesByStatus(final int status) {
    final String _sql = "SELECT * FROM file_model_table WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    // The status is bound once, so every refresh filters on the same value; a different status
    // needs a new call. The false flag runs each refresh outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"file_model_table"}, false, new Callable<List<FileModel>>() {
      @Override
      public List<FileModel> call() throws Exception {
        // Runs on Room's background query executor. The bound statement is reused on every
        // refresh, so only the cursor is closed here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfPreviousSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_speed");
          final int _cursorIndexOfCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "current_speed");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
          final int _cursorIndexOfRequestedFile = CursorUtil.getColumnIndexOrThrow(_cursor, "requestedFile");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
          final int _cursorIndexOfAtSNSId = CursorUtil.getColumnIndexOrThrow(_cursor, "atSNSId");
          final int _cursorIndexOfAtTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
          // The list is presized to the row count. No matching rows gives an empty list, never
          // null.
          final List<FileModel> _result = new ArrayList<FileModel>(_cursor.getCount());
          // Starting before the first row, moveToNext visits each row once and returns false after
          // the last one.
          while(_cursor.moveToNext()) {
            final FileModel _item;
            _item = new FileModel();
            final Long _tmpFileId;
            if (_cursor.isNull(_cursorIndexOfFileId)) {
              _tmpFileId = null;
            } else {
              _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
            }
            _item.setFileId(_tmpFileId);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpPreviousSpeed;
            _tmpPreviousSpeed = _cursor.getString(_cursorIndexOfPreviousSpeed);
            _item.setPreviousSpeed(_tmpPreviousSpeed);
            final String _tmpCurrentSpeed;
            _tmpCurrentSpeed = _cursor.getString(_cursorIndexOfCurrentSpeed);
            _item.setCurrentSpeed(_tmpCurrentSpeed);
            final String _tmpVelocity;
            _tmpVelocity = _cursor.getString(_cursorIndexOfVelocity);
            _item.setVelocity(_tmpVelocity);
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            _item.setStatus(_tmpStatus);
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final boolean _tmpIsResized;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsResized);
            _tmpIsResized = _tmp != 0;
            _item.isResized(_tmpIsResized);
            final boolean _tmpRequestedFile;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRequestedFile);
            _tmpRequestedFile = _tmp_1 != 0;
            _item.setRequestedFile(_tmpRequestedFile);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item.setFilePath(_tmpFilePath);
            final String _tmpEventType;
            _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            _item.setEventType(_tmpEventType);
            final String _tmpAtSNSId;
            _tmpAtSNSId = _cursor.getString(_cursorIndexOfAtSNSId);
            _item.setAtSNSId(_tmpAtSNSId);
            final String _tmpAtTimeZone;
            _tmpAtTimeZone = _cursor.getString(_cursorIndexOfAtTimeZone);
            _item.setAtTimeZone(_tmpAtTimeZone);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is reused for every LiveData refresh, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns this user's rows whose status is 0. The 0 is written into the SQL, so only userId is
   * bound as an argument.
   */
  @Override
  public List<FileModel> getUndownloadFiles(final int userId) {
    final String _sql = "SELECT * FROM file_model_table WHERE user_id = ? "
            + " AND status = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfPreviousSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_speed");
      final int _cursorIndexOfCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "current_speed");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfRequestedFile = CursorUtil.getColumnIndexOrThrow(_cursor, "requestedFile");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfAtSNSId = CursorUtil.getColumnIndexOrThrow(_cursor, "atSNSId");
      final int _cursorIndexOfAtTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      // Reads each row the same way getUserFilesByStatus does, including null handling for fileId
      // and status.
      final List<FileModel> _result = new ArrayList<FileModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileModel _item;
        _item = new FileModel();
        final Long _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpPreviousSpeed;
        _tmpPreviousSpeed = _cursor.getString(_cursorIndexOfPreviousSpeed);
        _item.setPreviousSpeed(_tmpPreviousSpeed);
        final String _tmpCurrentSpeed;
        _tmpCurrentSpeed = _cursor.getString(_cursorIndexOfCurrentSpeed);
        _item.setCurrentSpeed(_tmpCurrentSpeed);
        final String _tmpVelocity;
        _tmpVelocity = _cursor.getString(_cursorIndexOfVelocity);
        _item.setVelocity(_tmpVelocity);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        _tmpIsResized = _tmp != 0;
        _item.isResized(_tmpIsResized);
        final boolean _tmpRequestedFile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRequestedFile);
        _tmpRequestedFile = _tmp_1 != 0;
        _item.setRequestedFile(_tmpRequestedFile);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpEventType;
        _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
        _item.setEventType(_tmpEventType);
        final String _tmpAtSNSId;
        _tmpAtSNSId = _cursor.getString(_cursorIndexOfAtSNSId);
        _item.setAtSNSId(_tmpAtSNSId);
        final String _tmpAtTimeZone;
        _tmpAtTimeZone = _cursor.getString(_cursorIndexOfAtTimeZone);
        _item.setAtTimeZone(_tmpAtTimeZone);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
