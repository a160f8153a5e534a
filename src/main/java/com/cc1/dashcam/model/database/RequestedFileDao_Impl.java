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

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RequestedFileDao_Impl implements RequestedFileDao {
  // Room access to requested_file_table. Methods without a Continuation block the calling thread;
  // those with one suspend and run on Room's executors.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RequestedFileModel> __insertionAdapterOfRequestedFileModel;

  // Same columns and binding as the adapter above, but a key clash aborts instead of replacing.
  private final EntityInsertionAdapter<RequestedFileModel> __insertionAdapterOfRequestedFileModel_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadingBySnsId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Each adapter and shared statement is built once per database instance and reused; its SQL is
  // compiled only on first use.
  public RequestedFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRequestedFileModel = new EntityInsertionAdapter<RequestedFileModel>(__db) {
      @Override
      public String createQuery() {
        // REPLACE: when a row clashes on its key, that row is deleted and the new one written in
        // full. Columns left null in the model become NULL in the table rather than keeping their
        // old values.
        return "INSERT OR REPLACE INTO `requested_file_table` (`id`,`file_name`,`atSNSId`,`time_zone`,`file_path`,`time`,`start_time`,`end_time`,`status`,`requested_video`,`previous_speed`,`current_speed`,`video_trimming_required`,`event_type`,`video_type`,`velocity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestedFileModel value) {
        // A null id is bound as NULL; the other nullable fields follow the same pattern, while the
        // two flags are never null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getAtSNSId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAtSNSId());
        }
        if (value.getAtTimeZone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAtTimeZone());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilePath());
        }
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEndTime());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getStatus());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; every reader in this class turns a nonzero value back
        // into true.
        _tmp = value.getRequestedVideo() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getPreviousSpeed() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPreviousSpeed());
        }
        if (value.getCurrentSpeed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCurrentSpeed());
        }
        final int _tmp_1;
        _tmp_1 = value.getVideoTrimmingRequired() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        if (value.getEvenType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEvenType());
        }
        if (value.getVideoType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVideoType());
        }
        if (value.getVelocity() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVelocity());
        }
      }
    };
    this.__insertionAdapterOfRequestedFileModel_1 = new EntityInsertionAdapter<RequestedFileModel>(__db) {
      @Override
      public String createQuery() {
        // ABORT variant, used by insertAll. A key clash throws instead of overwriting the stored
        // row.
        return "INSERT OR ABORT INTO `requested_file_table` (`id`,`file_name`,`atSNSId`,`time_zone`,`file_path`,`time`,`start_time`,`end_time`,`status`,`requested_video`,`previous_speed`,`current_speed`,`video_trimming_required`,`event_type`,`video_type`,`velocity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestedFileModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getAtSNSId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAtSNSId());
        }
        if (value.getAtTimeZone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAtTimeZone());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilePath());
        }
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEndTime());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getStatus());
        }
        final int _tmp;
        _tmp = value.getRequestedVideo() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getPreviousSpeed() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPreviousSpeed());
        }
        if (value.getCurrentSpeed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCurrentSpeed());
        }
        final int _tmp_1;
        _tmp_1 = value.getVideoTrimmingRequired() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        if (value.getEvenType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEvenType());
        }
        if (value.getVideoType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVideoType());
        }
        if (value.getVelocity() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVelocity());
        }
      }
    };
    this.__preparedStmtOfDeleteFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM requested_file_table WHERE file_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUploadingBySnsId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows that match both the SNS id and the given status are removed; rows with other
        // statuses for that id stay.
        final String _query = "DELETE FROM requested_file_table WHERE atSNSId = ? AND status = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only the status column; every other field of the row is left as stored.
        final String _query = "UPDATE requested_file_table SET status = ? WHERE id =?";
        return _query;
      }
    };
  }

  // Blocking insert of one row that overwrites any row with the same key.
  @Override
  public Long insertFile(final RequestedFileModel model) {
    // This is a blocking call. The check throws if it runs from a context that belongs to a
    // suspending transaction, where blocking could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the row written, whether it was new or replaced an old one.
      long _result = __insertionAdapterOfRequestedFileModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking insert of many rows where any key clash rejects the whole batch.
  @Override
  public void insertAll(final ArrayList<RequestedFileModel> fileModels) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes into one transaction. If any row clashes, the exception skips
    // setTransactionSuccessful and none of the rows are kept. An empty list writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRequestedFileModel_1.insert(fileModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking delete of every row with this file name, duplicates included.
  @Override
  public void deleteFile(final String fileName) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction begins. It is released in
    // finally, so it goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFile.acquire();
    // A null name binds NULL, and file_name = NULL is never true, so nothing is deleted.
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
  public Object deleteUploadingBySnsId(final String snsId, final int uploadingStatus,
      final Continuation<? super Integer> continuation) {
    // true sends the delete to Room's transaction executor; the caller suspends until the count is
    // returned.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadingBySnsId.acquire();
        // As in deleteFile, a null snsId binds NULL and matches no row, so the result is 0.
        if (snsId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, snsId);
        }
        _stmt.bindLong(2, uploadingStatus);
        __db.beginTransaction();
        try {
          // This is the number of rows deleted; it is 0 when no row matches both the SNS id and
          // the status.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteUploadingBySnsId.release(_stmt);
        }
      }
    }, continuation);
  }

  // Blocking update of one row's status by id.
  @Override
  public void updateStatus(final long id, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    // Bound in placeholder order: status is 1 and id is 2. An id with no row updates nothing and
    // raises no error.
    _stmt.bindLong(1, status);
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  // Blocking read of all rows with the given status, in no guaranteed order.
  @Override
  public List<RequestedFileModel> getFileByStatus(final int status) {
    final String _sql = "SELECT * FROM requested_file_table WHERE status = ?";
    // 1 is the number of placeholders. The query object is pooled and must be released after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread. false leaves the cursor uncopied, so it must be closed in
    // finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is missing from the result. A renamed column fails here
      // instead of filling the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfAtSNSId = CursorUtil.getColumnIndexOrThrow(_cursor, "atSNSId");
      final int _cursorIndexOfAtTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfRequestedVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_video");
      final int _cursorIndexOfPreviousSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_speed");
      final int _cursorIndexOfCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "current_speed");
      final int _cursorIndexOfVideoTrimmingRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "video_trimming_required");
      final int _cursorIndexOfEvenType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      // The list is sized from the row count, so no matches give an empty list, never null.
      final List<RequestedFileModel> _result = new ArrayList<RequestedFileModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RequestedFileModel _item;
        _item = new RequestedFileModel();
        final Long _tmpId;
        // id and status are nullable and are checked with isNull first, because getLong and getInt
        // would turn NULL into 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpAtSNSId;
        _tmpAtSNSId = _cursor.getString(_cursorIndexOfAtSNSId);
        _item.setAtSNSId(_tmpAtSNSId);
        final String _tmpAtTimeZone;
        _tmpAtTimeZone = _cursor.getString(_cursorIndexOfAtTimeZone);
        _item.setAtTimeZone(_tmpAtTimeZone);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final boolean _tmpRequestedVideo;
        final int _tmp;
        // Any nonzero stored value reads as true. NULL reads as 0 and so becomes false.
        _tmp = _cursor.getInt(_cursorIndexOfRequestedVideo);
        _tmpRequestedVideo = _tmp != 0;
        _item.setRequestedVideo(_tmpRequestedVideo);
        final String _tmpPreviousSpeed;
        _tmpPreviousSpeed = _cursor.getString(_cursorIndexOfPreviousSpeed);
        _item.setPreviousSpeed(_tmpPreviousSpeed);
        final String _tmpCurrentSpeed;
        _tmpCurrentSpeed = _cursor.getString(_cursorIndexOfCurrentSpeed);
        _item.setCurrentSpeed(_tmpCurrentSpeed);
        final boolean _tmpVideoTrimmingRequired;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoTrimmingRequired);
        _tmpVideoTrimmingRequired = _tmp_1 != 0;
        _item.setVideoTrimmingRequired(_tmpVideoTrimmingRequired);
        final String _tmpEvenType;
        _tmpEvenType = _cursor.getString(_cursorIndexOfEvenType);
        _item.setEvenType(_tmpEvenType);
        final String _tmpVideoType;
        _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
        _item.setVideoType(_tmpVideoType);
        final String _tmpVelocity;
        _tmpVelocity = _cursor.getString(_cursorIndexOfVelocity);
        _item.setVelocity(_tmpVelocity);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Runs even if mapping throws, so the pooled query is always returned.
      _statement.release();
    }
  }

  // Blocking count of rows with the given status.
  @Override
  public int getRemainingVideoCount(final int status) {
    final String _sql = "SELECT COUNT(*) FROM requested_file_table WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row. The 0 fallback covers only a cursor that comes
      // back empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking lookup of one row matching all six values, or null.
  @Override
  public RequestedFileModel getFile(final String name, final String startTime, final String endTime,
      final boolean videoTrimmingRequired, final String videoType, final int status) {
    // Every bound value must match exactly, and a null argument binds NULL, which matches nothing.
    // A row whose event_type is 'Parking' is skipped, and so is one whose event_type is NULL,
    // because NULL != 'Parking' is not true. With several matches, LIMIT 1 without ORDER BY
    // returns any one of them.
    final String _sql = "SELECT * FROM requested_file_table WHERE file_name = ? AND start_time=? AND end_time=? AND video_trimming_required=? AND event_type !='Parking' AND video_type=? AND status=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startTime);
    }
    _argIndex = 3;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endTime);
    }
    _argIndex = 4;
    final int _tmp_videoTrimmingRequired;
    // Bound as 1 or 0, the same form the insert adapters store, so the comparison with the column
    // matches.
    _tmp_videoTrimmingRequired = videoTrimmingRequired ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_videoTrimmingRequired);
    _argIndex = 5;
    if (videoType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoType);
    }
    _argIndex = 6;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfAtSNSId = CursorUtil.getColumnIndexOrThrow(_cursor, "atSNSId");
      final int _cursorIndexOfAtTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfRequestedVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_video");
      final int _cursorIndexOfPreviousSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_speed");
      final int _cursorIndexOfCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "current_speed");
      final int _cursorIndexOfVideoTrimmingRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "video_trimming_required");
      final int _cursorIndexOfEvenType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      final RequestedFileModel _result;
      // Only the first row is mapped; null is returned when no row matches.
      if(_cursor.moveToFirst()) {
        _result = new RequestedFileModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpAtSNSId;
        _tmpAtSNSId = _cursor.getString(_cursorIndexOfAtSNSId);
        _result.setAtSNSId(_tmpAtSNSId);
        final String _tmpAtTimeZone;
        _tmpAtTimeZone = _cursor.getString(_cursorIndexOfAtTimeZone);
        _result.setAtTimeZone(_tmpAtTimeZone);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final boolean _tmpRequestedVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRequestedVideo);
        _tmpRequestedVideo = _tmp != 0;
        _result.setRequestedVideo(_tmpRequestedVideo);
        final String _tmpPreviousSpeed;
        _tmpPreviousSpeed = _cursor.getString(_cursorIndexOfPreviousSpeed);
        _result.setPreviousSpeed(_tmpPreviousSpeed);
        final String _tmpCurrentSpeed;
        _tmpCurrentSpeed = _cursor.getString(_cursorIndexOfCurrentSpeed);
        _result.setCurrentSpeed(_tmpCurrentSpeed);
        final boolean _tmpVideoTrimmingRequired;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoTrimmingRequired);
        _tmpVideoTrimmingRequired = _tmp_1 != 0;
        _result.setVideoTrimmingRequired(_tmpVideoTrimmingRequired);
        final String _tmpEvenType;
        _tmpEvenType = _cursor.getString(_cursorIndexOfEvenType);
        _result.setEvenType(_tmpEvenType);
        final String _tmpVideoType;
        _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
        _result.setVideoType(_tmpVideoType);
        final String _tmpVelocity;
        _tmpVelocity = _cursor.getString(_cursorIndexOfVelocity);
        _result.setVelocity(_tmpVelocity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of the rows for one SNS id whose status is 2.
  @Override
  public List<RequestedFileModel> getRequestedFileForAtSNSId(final String atSNSId) {
    // Status is fixed at 2 in the SQL text; only the SNS id is bound. == is SQLite's equality
    // operator, the same as =.
    final String _sql = "SELECT * FROM requested_file_table WHERE status == 2 and atSNSId  =  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (atSNSId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, atSNSId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfAtSNSId = CursorUtil.getColumnIndexOrThrow(_cursor, "atSNSId");
      final int _cursorIndexOfAtTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfRequestedVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_video");
      final int _cursorIndexOfPreviousSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_speed");
      final int _cursorIndexOfCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "current_speed");
      final int _cursorIndexOfVideoTrimmingRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "video_trimming_required");
      final int _cursorIndexOfEvenType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      final List<RequestedFileModel> _result = new ArrayList<RequestedFileModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RequestedFileModel _item;
        _item = new RequestedFileModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpAtSNSId;
        _tmpAtSNSId = _cursor.getString(_cursorIndexOfAtSNSId);
        _item.setAtSNSId(_tmpAtSNSId);
        final String _tmpAtTimeZone;
        _tmpAtTimeZone = _cursor.getString(_cursorIndexOfAtTimeZone);
        _item.setAtTimeZone(_tmpAtTimeZone);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final boolean _tmpRequestedVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRequestedVideo);
        _tmpRequestedVideo = _tmp != 0;
        _item.setRequestedVideo(_tmpRequestedVideo);
        final String _tmpPreviousSpeed;
        _tmpPreviousSpeed = _cursor.getString(_cursorIndexOfPreviousSpeed);
        _item.setPreviousSpeed(_tmpPreviousSpeed);
        final String _tmpCurrentSpeed;
        _tmpCurrentSpeed = _cursor.getString(_cursorIndexOfCurrentSpeed);
        _item.setCurrentSpeed(_tmpCurrentSpeed);
        final boolean _tmpVideoTrimmingRequired;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoTrimmingRequired);
        _tmpVideoTrimmingRequired = _tmp_1 != 0;
        _item.setVideoTrimmingRequired(_tmpVideoTrimmingRequired);
        final String _tmpEvenType;
        _tmpEvenType = _cursor.getString(_cursorIndexOfEvenType);
        _item.setEvenType(_tmpEvenType);
        final String _tmpVideoType;
        _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
        _item.setVideoType(_tmpVideoType);
        final String _tmpVelocity;
        _tmpVelocity = _cursor.getString(_cursorIndexOfVelocity);
        _item.setVelocity(_tmpVelocity);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending read of the rows matching both status and SNS id.
  @Override
  public Object getVideosByStatusAndSnsId(final int status, final String snsId,
      final Continuation<? super List<RequestedFileModel>> continuation) {
    // The arguments are bound here, before the coroutine runs; the pooled query is released in the
    // callable's finally block.
    final String _sql = "SELECT * FROM requested_file_table WHERE status = ? AND atSNSId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    if (snsId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, snsId);
    }
    // Cancelling the calling coroutine trips this signal and aborts the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a read outside a transaction, so it does not wait behind writes queued on the
    // transaction executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RequestedFileModel>>() {
      @Override
      public List<RequestedFileModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfAtSNSId = CursorUtil.getColumnIndexOrThrow(_cursor, "atSNSId");
          final int _cursorIndexOfAtTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfRequestedVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_video");
          final int _cursorIndexOfPreviousSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_speed");
          final int _cursorIndexOfCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "current_speed");
          final int _cursorIndexOfVideoTrimmingRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "video_trimming_required");
          final int _cursorIndexOfEvenType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
          final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          // No row with both the status and the SNS id gives an empty list.
          final List<RequestedFileModel> _result = new ArrayList<RequestedFileModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RequestedFileModel _item;
            _item = new RequestedFileModel();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpAtSNSId;
            _tmpAtSNSId = _cursor.getString(_cursorIndexOfAtSNSId);
            _item.setAtSNSId(_tmpAtSNSId);
            final String _tmpAtTimeZone;
            _tmpAtTimeZone = _cursor.getString(_cursorIndexOfAtTimeZone);
            _item.setAtTimeZone(_tmpAtTimeZone);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item.setFilePath(_tmpFilePath);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            final String _tmpEndTime;
            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            _item.setEndTime(_tmpEndTime);
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            _item.setStatus(_tmpStatus);
            final boolean _tmpRequestedVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRequestedVideo);
            _tmpRequestedVideo = _tmp != 0;
            _item.setRequestedVideo(_tmpRequestedVideo);
            final String _tmpPreviousSpeed;
            _tmpPreviousSpeed = _cursor.getString(_cursorIndexOfPreviousSpeed);
            _item.setPreviousSpeed(_tmpPreviousSpeed);
            final String _tmpCurrentSpeed;
            _tmpCurrentSpeed = _cursor.getString(_cursorIndexOfCurrentSpeed);
            _item.setCurrentSpeed(_tmpCurrentSpeed);
            final boolean _tmpVideoTrimmingRequired;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVideoTrimmingRequired);
            _tmpVideoTrimmingRequired = _tmp_1 != 0;
            _item.setVideoTrimmingRequired(_tmpVideoTrimmingRequired);
            final String _tmpEvenType;
            _tmpEvenType = _cursor.getString(_cursorIndexOfEvenType);
            _item.setEvenType(_tmpEvenType);
            final String _tmpVideoType;
            _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
            _item.setVideoType(_tmpVideoType);
            final String _tmpVelocity;
            _tmpVelocity = _cursor.getString(_cursorIndexOfVelocity);
            _item.setVelocity(_tmpVelocity);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed and released even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
