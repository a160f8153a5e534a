package com.cc1.dashcam.model.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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
public final class CompressionFileDao_Impl implements CompressionFileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CompressionFileModel> __insertionAdapterOfCompressionFileModel;

  private final EntityDeletionOrUpdateAdapter<CompressionFileModel> __deletionAdapterOfCompressionFileModel;

  private final EntityDeletionOrUpdateAdapter<CompressionFileModel> __updateAdapterOfCompressionFileModel;

  // These compiled statements are shared across calls. Each use must acquire one and release it in
  // finally; while one is held, other callers get a newly compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCompressionStartedFiles;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFile;

  public CompressionFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCompressionFileModel = new EntityInsertionAdapter<CompressionFileModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing fileId, or any unique column,
        // deletes that row and inserts this one, so re-inserting a model overwrites it instead of
        // failing. A null fileId leaves SQLite to choose a fresh id.
        return "INSERT OR REPLACE INTO `compression_file_model_table` (`fileId`,`status`,`file_name`,`time`,`user_id`,`size`,`isResized`,`file_path`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CompressionFileModel value) {
        // Bind positions follow the column list above, 1 to 8. Reordering either side silently
        // stores values in the wrong columns.
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getFileId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getStatus());
        }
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
        // userId and size are primitives and are always written, so this path can never store NULL
        // in user_id or size.
        stmt.bindLong(5, value.getUserId());
        stmt.bindLong(6, value.getSize());
        final int _tmp;
        // Booleans are stored as 0 or 1; the readers below treat any nonzero value as true.
        _tmp = value.isResized() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFilePath());
        }
      }
    };
    this.__deletionAdapterOfCompressionFileModel = new EntityDeletionOrUpdateAdapter<CompressionFileModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by fileId only. A model with a null fileId binds NULL, and fileId =
        // NULL is never true, so nothing is deleted.
        return "DELETE FROM `compression_file_model_table` WHERE `fileId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CompressionFileModel value) {
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getFileId());
        }
      }
    };
    this.__updateAdapterOfCompressionFileModel = new EntityDeletionOrUpdateAdapter<CompressionFileModel>(__db) {
      @Override
      public String createQuery() {
        // fileId is bound twice: position 1 sets the value and position 9 picks the row. With a
        // null fileId the WHERE matches no row and nothing changes. OR REPLACE makes a clash on a
        // unique column delete the other row rather than fail.
        return "UPDATE OR REPLACE `compression_file_model_table` SET `fileId` = ?,`status` = ?,`file_name` = ?,`time` = ?,`user_id` = ?,`size` = ?,`isResized` = ?,`file_path` = ? WHERE `fileId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CompressionFileModel value) {
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getFileId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getStatus());
        }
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
        stmt.bindLong(5, value.getUserId());
        stmt.bindLong(6, value.getSize());
        final int _tmp;
        _tmp = value.isResized() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFilePath());
        }
        // This must be the same fileId as position 1, or the matched row would have its key
        // changed.
        if (value.getFileId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getFileId());
        }
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // file_name = ? never matches a NULL argument, so updateStatus(null, ...) changes no rows.
        final String _query = "UPDATE compression_file_model_table SET status= ? WHERE file_name= ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCompressionStartedFiles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first argument is the new status and the second selects rows. For example, (2, 1)
        // turns every row with status 1 into status 2 in one statement. Rows with NULL status are
        // never touched.
        final String _query = "UPDATE compression_file_model_table SET status= ? WHERE status= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS instead of = means a null name deletes the rows whose file_name is NULL, unlike the =
        // used by the status update and the lookups.
        final String _query = "DELETE FROM compression_file_model_table WHERE file_name IS ?";
        return _query;
      }
    };
  }

  @Override
  public Long insertFile(final CompressionFileModel model) {
    // Throws if this thread carries a suspending Room transaction's context but holds no
    // transaction, instead of running the write outside that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This is the row id SQLite gives the written row; after a REPLACE it is the id of the new
      // row.
      long _result = __insertionAdapterOfCompressionFileModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      // Returning inside try still runs endTransaction in finally, which commits because the
      // success flag is already set.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final ArrayList<CompressionFileModel> fileModels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so if any row throws, none of the list is kept. An
      // empty list commits nothing.
      __insertionAdapterOfCompressionFileModel.insert(fileModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByList(final List<CompressionFileModel> compressionFilesList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each model is deleted by its fileId. Models with a null fileId or with no matching row
      // delete nothing and raise no error.
      __deletionAdapterOfCompressionFileModel.handleMultiple(compressionFilesList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer updateFile(final CompressionFileModel model) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 0 when no row has the model's fileId, 1
      // otherwise.
      _total +=__updateAdapterOfCompressionFileModel.handle(model);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(final String name, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    _stmt.bindLong(1, status);
    if (name == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // This is released after endTransaction so the statement is free for reuse even when
      // execution throws.
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void updateCompressionStartedFiles(final int startedStatus, final int pendingStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCompressionStartedFiles.acquire();
    _stmt.bindLong(1, startedStatus);
    _stmt.bindLong(2, pendingStatus);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCompressionStartedFiles.release(_stmt);
    }
  }

  @Override
  public void deleteFile(final String fileName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFile.acquire();
    if (fileName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, fileName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFile.release(_stmt);
    }
  }

  @Override
  public List<CompressionFileModel> getAllFiles() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns and that order
    // must not be relied on. An empty table gives an empty list, not null.
    final String _sql = "SELECT * FROM compression_file_model_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, and the lookup throws if one is missing. These names must
      // stay in step with the entity's column names.
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      // getCount only sizes the list up front as a capacity hint.
      final List<CompressionFileModel> _result = new ArrayList<CompressionFileModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CompressionFileModel _item;
        _item = new CompressionFileModel();
        final Long _tmpFileId;
        // fileId and status are read through isNull so a NULL stays null; getLong or getInt alone
        // cannot return null.
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final String _tmpName;
        // getString returns null for a NULL column, so name, time and path need no separate check.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final int _tmpUserId;
        // user_id and size have no null check: a NULL in either cannot come back as null and
        // reaches the model as a plain number.
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        // Any nonzero value reads as true; for example, 2 gives true. This matches the 0 or 1
        // written by bind.
        _tmpIsResized = _tmp != 0;
        _item.isResized(_tmpIsResized);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the pooled RoomSQLiteQuery
      // even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CompressionFileModel> getAllFilesByStatus(final int status) {
    // Rows with NULL status never equal the bound value, so they are left out.
    final String _sql = "SELECT * FROM compression_file_model_table WHERE status= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final List<CompressionFileModel> _result = new ArrayList<CompressionFileModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CompressionFileModel _item;
        _item = new CompressionFileModel();
        final Long _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        _tmpIsResized = _tmp != 0;
        _item.isResized(_tmpIsResized);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CompressionFileModel getLastFile() {
    // Returns the row with the highest fileId, or null when the table is empty.
    final String _sql = "SELECT * FROM compression_file_model_table  ORDER BY fileId DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final CompressionFileModel _result;
      if(_cursor.moveToFirst()) {
        _result = new CompressionFileModel();
        final Long _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        _tmpIsResized = _tmp != 0;
        _result.isResized(_tmpIsResized);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CompressionFileModel getFile(final String name) {
    // There is no LIMIT or ORDER BY, so if several rows share the name, which one comes back is
    // unspecified. A null name matches nothing, so the result is null.
    final String _sql = "SELECT * FROM compression_file_model_table WHERE file_name= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final CompressionFileModel _result;
      // moveToFirst is false when nothing matched, and the method then returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new CompressionFileModel();
        final Long _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        _tmpIsResized = _tmp != 0;
        _result.isResized(_tmpIsResized);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CompressionFileModel getFileByNameAndStatus(final String name, final int status) {
    // Both conditions must hold. A null name never matches, and neither does a row whose status is
    // NULL.
    final String _sql = "SELECT * FROM compression_file_model_table WHERE file_name= ? AND status= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final CompressionFileModel _result;
      if(_cursor.moveToFirst()) {
        _result = new CompressionFileModel();
        final Long _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        _tmpIsResized = _tmp != 0;
        _result.isResized(_tmpIsResized);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CompressionFileModel getFileByStatus(final int status) {
    // LIMIT 1 without ORDER BY means any row with this status may come back.
    final String _sql = "SELECT * FROM compression_file_model_table WHERE status= ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final CompressionFileModel _result;
      if(_cursor.moveToFirst()) {
        _result = new CompressionFileModel();
        final Long _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        _tmpIsResized = _tmp != 0;
        _result.isResized(_tmpIsResized);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CompressionFileModel findPendingStatusFile(final int pendingStatus) {
    // This sorts by text, not by number: "file10" comes before "file9", so the row picked first
    // depends on the character order of the names.
    final String _sql = "SELECT * FROM compression_file_model_table WHERE status= ?  ORDER BY file_name ASC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pendingStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfIsResized = CursorUtil.getColumnIndexOrThrow(_cursor, "isResized");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final CompressionFileModel _result;
      if(_cursor.moveToFirst()) {
        _result = new CompressionFileModel();
        final Long _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final boolean _tmpIsResized;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsResized);
        _tmpIsResized = _tmp != 0;
        _result.isResized(_tmpIsResized);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
