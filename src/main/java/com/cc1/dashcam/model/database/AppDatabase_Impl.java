package com.cc1.dashcam.model.database;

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
 * The tables are the ones the migrations up to version 11 leave, so a migrated and a freshly
 * created database pass the same validation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO is built once, on first use. volatile lets the unlocked first check in the getters
  // see a fully built instance.
  private volatile FileDao _fileDao;

  private volatile RequestedFileDao _requestedFileDao;

  private volatile OfflineDataDao _offlineDataDao;

  private volatile KinesisOfflineDataDao _kinesisOfflineDataDao;

  private volatile DeviceHealthModelDao _deviceHealthModelDao;

  private volatile CompressionFileDao _compressionFileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 11 is the schema version this helper creates and expects after migrations. The two hashes
    // passed with the delegate let Room tell a file built from another schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match onValidateSchema exactly in name, type and NOT NULL. A change
        // made in only one of the two places fails validation on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_model_table` (`fileId` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `file_name` TEXT, `time` TEXT, `previous_speed` TEXT, `current_speed` TEXT, `velocity` TEXT, `status` INTEGER, `size` INTEGER NOT NULL, `isResized` INTEGER NOT NULL, `requestedFile` INTEGER NOT NULL, `file_path` TEXT, `event_type` TEXT, `atSNSId` TEXT, `time_zone` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `requested_file_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `file_name` TEXT, `atSNSId` TEXT, `time_zone` TEXT, `file_path` TEXT, `time` TEXT, `start_time` TEXT NOT NULL, `end_time` TEXT NOT NULL, `status` INTEGER, `requested_video` INTEGER NOT NULL, `previous_speed` TEXT, `current_speed` TEXT, `video_trimming_required` INTEGER NOT NULL, `event_type` TEXT, `video_type` TEXT, `velocity` TEXT)");
        // Here the key is NOT NULL, unlike in file_model_table, and validation expects notNull
        // true for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_mobile_offline_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT)");
        // data is NOT NULL here, while the data column in tbl_mobile_offline_data allows null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kinesis_offline_entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `compression_file_model_table` (`fileId` INTEGER PRIMARY KEY AUTOINCREMENT, `status` INTEGER, `file_name` TEXT, `time` TEXT, `user_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `isResized` INTEGER NOT NULL, `file_path` TEXT)");
        // Only id is a key; every other column allows null, matching notNull false in validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_health_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `filepath` TEXT, `externalStorageAvailable` TEXT, `gprsStrength` INTEGER, `simNumber` TEXT, `batteryLevel` INTEGER, `dataConnection` TEXT, `isRecording` TEXT, `latitude` TEXT, `longitude` TEXT, `dateTime` TEXT, `timeZone` TEXT)");
        // Room's own table, which holds the identity hash of this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A single row with a fixed id, replaced on each create. The hash must equal the first
        // hash passed to RoomOpenHelper, or opening the database fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '53cabb88960b857aa10d4fa4c710ef45')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the app tables; room_master_table stays, and createAllTables replaces its
        // row.
        _db.execSQL("DROP TABLE IF EXISTS `file_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `requested_file_table`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_mobile_offline_data`");
        _db.execSQL("DROP TABLE IF EXISTS `kinesis_offline_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `compression_file_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `device_health_model_table`");
        // Callbacks hear of the destructive migration only after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, only when the file is new.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and the callbacks run, so they all use this
        // connection.
        mDatabase = _db;
        // Starts change tracking for the tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step and drops FTS sync triggers Room may have left in the
        // file.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column is given as name, type, notNull, primary-key position (1 for the key, 0
        // otherwise) and default value. The capacity 15 is the column count.
        final HashMap<String, TableInfo.Column> _columnsFileModelTable = new HashMap<String, TableInfo.Column>(15);
        // fileId is a nullable INTEGER PRIMARY KEY AUTOINCREMENT in the CREATE statement, so
        // notNull must stay false. Making it NOT NULL means changing both places plus a migration.
        _columnsFileModelTable.put("fileId", new TableInfo.Column("fileId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("previous_speed", new TableInfo.Column("previous_speed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("current_speed", new TableInfo.Column("current_speed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("velocity", new TableInfo.Column("velocity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("isResized", new TableInfo.Column("isResized", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("requestedFile", new TableInfo.Column("requestedFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("event_type", new TableInfo.Column("event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("atSNSId", new TableInfo.Column("atSNSId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileModelTable.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileModelTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileModelTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileModelTable = new TableInfo("file_model_table", _columnsFileModelTable, _foreignKeysFileModelTable, _indicesFileModelTable);
        // Reads the table as it exists in the file; equality compares columns, foreign keys and
        // indices.
        final TableInfo _existingFileModelTable = TableInfo.read(_db, "file_model_table");
        // The first mismatch ends validation, so later tables are not checked.
        if (! _infoFileModelTable.equals(_existingFileModelTable)) {
          // Room fails the open with this text, which names the table and its entity class and
          // prints both shapes.
          return new RoomOpenHelper.ValidationResult(false, "file_model_table(com.cc1.dashcam.model.database.FileModel).\n"
                  + " Expected:\n" + _infoFileModelTable + "\n"
                  + " Found:\n" + _existingFileModelTable);
        }
        // 16 columns; like fileId above, this id key is nullable.
        final HashMap<String, TableInfo.Column> _columnsRequestedFileTable = new HashMap<String, TableInfo.Column>(16);
        _columnsRequestedFileTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("atSNSId", new TableInfo.Column("atSNSId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // start_time and end_time are the only NOT NULL text columns in this table.
        _columnsRequestedFileTable.put("start_time", new TableInfo.Column("start_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("end_time", new TableInfo.Column("end_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("requested_video", new TableInfo.Column("requested_video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("previous_speed", new TableInfo.Column("previous_speed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("current_speed", new TableInfo.Column("current_speed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("video_trimming_required", new TableInfo.Column("video_trimming_required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("event_type", new TableInfo.Column("event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("video_type", new TableInfo.Column("video_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestedFileTable.put("velocity", new TableInfo.Column("velocity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequestedFileTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRequestedFileTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRequestedFileTable = new TableInfo("requested_file_table", _columnsRequestedFileTable, _foreignKeysRequestedFileTable, _indicesRequestedFileTable);
        final TableInfo _existingRequestedFileTable = TableInfo.read(_db, "requested_file_table");
        if (! _infoRequestedFileTable.equals(_existingRequestedFileTable)) {
          return new RoomOpenHelper.ValidationResult(false, "requested_file_table(com.cc1.dashcam.model.database.RequestedFileModel).\n"
                  + " Expected:\n" + _infoRequestedFileTable + "\n"
                  + " Found:\n" + _existingRequestedFileTable);
        }
        final HashMap<String, TableInfo.Column> _columnsTblMobileOfflineData = new HashMap<String, TableInfo.Column>(2);
        // notNull is true to match the NOT NULL key in the CREATE statement.
        _columnsTblMobileOfflineData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMobileOfflineData.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblMobileOfflineData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblMobileOfflineData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblMobileOfflineData = new TableInfo("tbl_mobile_offline_data", _columnsTblMobileOfflineData, _foreignKeysTblMobileOfflineData, _indicesTblMobileOfflineData);
        final TableInfo _existingTblMobileOfflineData = TableInfo.read(_db, "tbl_mobile_offline_data");
        if (! _infoTblMobileOfflineData.equals(_existingTblMobileOfflineData)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_mobile_offline_data(com.cc1.dashcam.model.database.OfflineEntity).\n"
                  + " Expected:\n" + _infoTblMobileOfflineData + "\n"
                  + " Found:\n" + _existingTblMobileOfflineData);
        }
        final HashMap<String, TableInfo.Column> _columnsKinesisOfflineEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsKinesisOfflineEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // true here, unlike data in tbl_mobile_offline_data.
        _columnsKinesisOfflineEntity.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKinesisOfflineEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKinesisOfflineEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKinesisOfflineEntity = new TableInfo("kinesis_offline_entity", _columnsKinesisOfflineEntity, _foreignKeysKinesisOfflineEntity, _indicesKinesisOfflineEntity);
        final TableInfo _existingKinesisOfflineEntity = TableInfo.read(_db, "kinesis_offline_entity");
        if (! _infoKinesisOfflineEntity.equals(_existingKinesisOfflineEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "kinesis_offline_entity(com.cc1.dashcam.model.database.KinesisOfflineEntity).\n"
                  + " Expected:\n" + _infoKinesisOfflineEntity + "\n"
                  + " Found:\n" + _existingKinesisOfflineEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsCompressionFileModelTable = new HashMap<String, TableInfo.Column>(8);
        // Same nullable key shape as file_model_table.
        _columnsCompressionFileModelTable.put("fileId", new TableInfo.Column("fileId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressionFileModelTable.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressionFileModelTable.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressionFileModelTable.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressionFileModelTable.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressionFileModelTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressionFileModelTable.put("isResized", new TableInfo.Column("isResized", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompressionFileModelTable.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCompressionFileModelTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCompressionFileModelTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCompressionFileModelTable = new TableInfo("compression_file_model_table", _columnsCompressionFileModelTable, _foreignKeysCompressionFileModelTable, _indicesCompressionFileModelTable);
        final TableInfo _existingCompressionFileModelTable = TableInfo.read(_db, "compression_file_model_table");
        if (! _infoCompressionFileModelTable.equals(_existingCompressionFileModelTable)) {
          return new RoomOpenHelper.ValidationResult(false, "compression_file_model_table(com.cc1.dashcam.model.database.CompressionFileModel).\n"
                  + " Expected:\n" + _infoCompressionFileModelTable + "\n"
                  + " Found:\n" + _existingCompressionFileModelTable);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceHealthModelTable = new HashMap<String, TableInfo.Column>(12);
        // Nullable key, as declared without NOT NULL in createAllTables.
        _columnsDeviceHealthModelTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("filepath", new TableInfo.Column("filepath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("externalStorageAvailable", new TableInfo.Column("externalStorageAvailable", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("gprsStrength", new TableInfo.Column("gprsStrength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("simNumber", new TableInfo.Column("simNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("dataConnection", new TableInfo.Column("dataConnection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("isRecording", new TableInfo.Column("isRecording", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("dateTime", new TableInfo.Column("dateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceHealthModelTable.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceHealthModelTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceHealthModelTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceHealthModelTable = new TableInfo("device_health_model_table", _columnsDeviceHealthModelTable, _foreignKeysDeviceHealthModelTable, _indicesDeviceHealthModelTable);
        final TableInfo _existingDeviceHealthModelTable = TableInfo.read(_db, "device_health_model_table");
        if (! _infoDeviceHealthModelTable.equals(_existingDeviceHealthModelTable)) {
          return new RoomOpenHelper.ValidationResult(false, "device_health_model_table(com.cc1.dashcam.model.database.DeviceHealthModel).\n"
                  + " Expected:\n" + _infoDeviceHealthModelTable + "\n"
                  + " Found:\n" + _existingDeviceHealthModelTable);
        }
        // Reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "53cabb88960b857aa10d4fa4c710ef45", "6d5ab9789a63f0401e9f4c68e0a3f254");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers hear of changes only to the tables named here; a table left off this list is never
    // reported.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "file_model_table","requested_file_table","tbl_mobile_offline_data","kinesis_offline_entity","compression_file_model_table","device_health_model_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries are allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes commit together or not at all.
      super.beginTransaction();
      // No table has a foreign key, so the order of the deletes does not matter.
      _db.execSQL("DELETE FROM `file_model_table`");
      _db.execSQL("DELETE FROM `requested_file_table`");
      _db.execSQL("DELETE FROM `tbl_mobile_offline_data`");
      _db.execSQL("DELETE FROM `kinesis_offline_entity`");
      _db.execSQL("DELETE FROM `compression_file_model_table`");
      _db.execSQL("DELETE FROM `device_health_model_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when a delete failed. The checkpoint writes WAL pages back into the main file
      // before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still open.
      if (!_db.inTransaction()) {
        // Rebuilds the file to give back the space the deletes freed.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FileDao getFileDao() {
    // Fast path: once the DAO exists, no lock is taken.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      // Locks on this database, so every DAO getter shares one monitor.
      synchronized(this) {
        // Checked again under the lock, so two threads never build two instances.
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }

  @Override
  public RequestedFileDao getRequestedFileDao() {
    if (_requestedFileDao != null) {
      return _requestedFileDao;
    } else {
      synchronized(this) {
        if(_requestedFileDao == null) {
          _requestedFileDao = new RequestedFileDao_Impl(this);
        }
        return _requestedFileDao;
      }
    }
  }

  @Override
  public OfflineDataDao getOfflineActivityDao() {
    // Same double-checked pattern as getFileDao; the getter name differs from the DAO type but
    // returns OfflineDataDao.
    if (_offlineDataDao != null) {
      return _offlineDataDao;
    } else {
      synchronized(this) {
        if(_offlineDataDao == null) {
          _offlineDataDao = new OfflineDataDao_Impl(this);
        }
        return _offlineDataDao;
      }
    }
  }

  @Override
  public KinesisOfflineDataDao getKinesisOfflineActivityDao() {
    if (_kinesisOfflineDataDao != null) {
      return _kinesisOfflineDataDao;
    } else {
      synchronized(this) {
        if(_kinesisOfflineDataDao == null) {
          _kinesisOfflineDataDao = new KinesisOfflineDataDao_Impl(this);
        }
        return _kinesisOfflineDataDao;
      }
    }
  }

  @Override
  public DeviceHealthModelDao getDeviceHealthDataDao() {
    if (_deviceHealthModelDao != null) {
      return _deviceHealthModelDao;
    } else {
      synchronized(this) {
        if(_deviceHealthModelDao == null) {
          _deviceHealthModelDao = new DeviceHealthModelDao_Impl(this);
        }
        return _deviceHealthModelDao;
      }
    }
  }

  @Override
  public CompressionFileDao getCompressionFileDao() {
    if (_compressionFileDao != null) {
      return _compressionFileDao;
    } else {
      synchronized(this) {
        if(_compressionFileDao == null) {
          _compressionFileDao = new CompressionFileDao_Impl(this);
        }
        return _compressionFileDao;
      }
    }
  }
}
