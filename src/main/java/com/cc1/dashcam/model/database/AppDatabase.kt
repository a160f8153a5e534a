/*
 * Builds one process-wide Room database over six entity tables and hands out a DAO for each.
 * Callers get the instance through invoke, which creates it under a lock on first use and reuses
 * it after that. When an older file is opened, Room runs the migrations in version order, each
 * moving the schema one step closer to version 11. Many steps check for a column before adding it,
 * so a change that already exists is not applied twice. If no registered path covers the version
 * gap, Room drops and recreates the tables rather than failing.
 */
package com.cc1.dashcam.model.database

import android.content.Context
import android.database.Cursor
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cc1.dashcam.model.utils.Log

/**
 * Version 11 must equal the end of the last migration below. Raising it needs a new Migration
 * registered in buildDatabase, or the destructive fallback wipes the data. exportSchema = false
 * means no schema JSON is written at build time.
 */
@Database(
    entities = [FileModel::class, RequestedFileModel::class, OfflineEntity::class, KinesisOfflineEntity::class
    , CompressionFileModel::class,DeviceHealthModel::class],
    version = 11,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the concrete subclass, and each abstract getter returns that subclass's
     * generated implementation of the DAO interface.
     */
    abstract fun getFileDao(): FileDao
    abstract fun getRequestedFileDao(): RequestedFileDao
    abstract fun getOfflineActivityDao(): OfflineDataDao
    abstract fun getKinesisOfflineActivityDao(): KinesisOfflineDataDao
    abstract fun getDeviceHealthDataDao(): DeviceHealthModelDao
    abstract fun getCompressionFileDao(): CompressionFileDao

    companion object {

        @Volatile
        private var instance: AppDatabase? = null
        private const val TAG = "AppDatabase"
        /**
         * Name of the file on disk; changing it opens a new, empty database instead of migrating
         * the old one.
         */
        private const val DATABASE_NAME = "4gCC1database.db"

        /**
         * Dedicated monitor used only by the synchronized block in invoke.
         */
        private val LOCK = Any()

        /**
         * Double-checked locking: the first check skips the lock once an instance exists, and the
         * second, inside the lock, stops a thread that waited behind the builder from building a
         * second database. Example: two threads call AppDatabase(ctx) at once; one builds and
         * stores the instance, and the other enters the lock afterward, finds instance set and
         * returns it.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: buildDatabase(context).also { instance = it }
        }

        /**
         * Adds isResized to file_model_table with no existence check; default 0 gives existing
         * rows a value for the NOT NULL column.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {

            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_1_2 migrate", 5)
                database.execSQL(
                    "ALTER TABLE file_model_table ADD COLUMN " +
                            "isResized INTEGER NOT NULL DEFAULT 0"
                )

            }

        }


        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_2_3 migrate", 5)

                // Adds isResized only if it is missing, so databases that already ran
                // MIGRATION_1_2 pass through unchanged.
                if (!checkIfColumnExist(database, "isResized", "file_model_table")) {
                    database.execSQL(
                        "ALTER TABLE file_model_table ADD COLUMN " +
                                "isResized INTEGER NOT NULL DEFAULT 0"
                    )
                }

                // A default of 0 lets existing rows satisfy the NOT NULL constraint on
                // requestedFile.
                if (!checkIfColumnExist(database, "requestedFile", "file_model_table")) {
                    database.execSQL(
                        "ALTER TABLE file_model_table ADD COLUMN " +
                                "requestedFile INTEGER NOT NULL DEFAULT 0"
                    )
                }

                // IF NOT EXISTS lets this step run against a file that already has
                // requested_file_table. status falls back to 1 when an insert omits it.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                            "requested_file_table (id" +
                            " INTEGER PRIMARY KEY, file_name" +
                            " TEXT, file_path TEXT, " +
                            "video_type TEXT, start_time" +
                            " TEXT NOT NULL, end_time TEXT NOT NULL, " +
                            "video_trimming_required INTEGER NOT NULL, status" +
                            " INTEGER DEFAULT 1,requested_video INTEGER NOT NULL)"
                )

                Log.d(TAG, "MIGRATION_2_3 migrate", 5)
            }
        }


        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_3_4 migrate", 5)
                // event_type is nullable with a NULL default, so old rows in both tables read
                // null. Each table is checked separately because either one may already have the
                // column.
                if (!checkIfColumnExist(database, "event_type", "file_model_table")) {
                    database.execSQL(
                        "ALTER TABLE file_model_table ADD COLUMN " +
                                "event_type TEXT DEFAULT NULL"
                    )
                }

                if (!checkIfColumnExist(database, "event_type", "requested_file_table")) {
                    database.execSQL(
                        "ALTER TABLE requested_file_table ADD COLUMN " +
                                "event_type TEXT DEFAULT NULL"
                    )
                }
            }

        }

        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Only creates the table; IF NOT EXISTS leaves an existing kinesis_offline_entity
                // untouched.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `kinesis_offline_entity` " +
                            "(`id` INTEGER PRIMARY KEY " +
                            "not null, " +
                            "`data` TEXT not null)"
                )

                Log.d(TAG, "MIGRATION_4_5 migrate", 5)
            }

        }

        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_5_6 migrate", 5)
                // Column names come from CompressionFileModel's constants, and the types and NOT
                // NULL flags follow its fields: Int and Long become INTEGER NOT NULL, Int? stays
                // nullable, and Boolean isResized becomes INTEGER NOT NULL. This keeps the table
                // matching the entity when Room validates it after migrating.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `${CompressionFileModel.TABLE_NAME}` " +
                            "(`fileId` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "`${CompressionFileModel.COLUMN_USER_ID}` INTEGER NOT NULL, " +
                            "`${CompressionFileModel.COLUMN_FILE_NAME}` TEXT, " +
                            "`${CompressionFileModel.COLUMN_TIME}` TEXT, " +
                            "`${CompressionFileModel.COLUMN_STATUS}` INTEGER, " +
                            "`${CompressionFileModel.COLUMN_SIZE}` INTEGER NOT NULL, " +
                            "`${CompressionFileModel.COLUMN_IS_RESIZED}` INTEGER NOT NULL, " +
                            "`${CompressionFileModel.COLUMN_FILE_PATH}` TEXT)"
                )
            }
        }

        private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_6_7 migrate", 5)
                // Same statement as in MIGRATION_5_6; IF NOT EXISTS makes it a no-op when that
                // table is already present and creates it only when absent.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `${CompressionFileModel.TABLE_NAME}` " +
                            "(`fileId` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "`${CompressionFileModel.COLUMN_USER_ID}` INTEGER NOT NULL, " +
                            "`${CompressionFileModel.COLUMN_FILE_NAME}` TEXT, " +
                            "`${CompressionFileModel.COLUMN_TIME}` TEXT, " +
                            "`${CompressionFileModel.COLUMN_STATUS}` INTEGER, " +
                            "`${CompressionFileModel.COLUMN_SIZE}` INTEGER NOT NULL, " +
                            "`${CompressionFileModel.COLUMN_IS_RESIZED}` INTEGER NOT NULL, " +
                            "`${CompressionFileModel.COLUMN_FILE_PATH}` TEXT)"
                )
                // atSNSId is added to each file table only where it is missing; it is nullable, so
                // old rows read null.
                if (!checkIfColumnExist(database, "atSNSId", "requested_file_table")) {
                    database.execSQL(
                        "ALTER TABLE requested_file_table ADD COLUMN " +
                                "atSNSId TEXT DEFAULT NULL"
                    )
                }
                if (!checkIfColumnExist(database, "atSNSId", "file_model_table")) {
                    database.execSQL(
                        "ALTER TABLE file_model_table ADD COLUMN " +
                                "atSNSId TEXT DEFAULT NULL"
                    )
                }
            }
        }

        private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_7_8 migrate", 5)
                // Creates two timezone tables that no entity in @Database declares.
                // MIGRATION_10_11 later drops both, so a database moving from 7 to 11 creates and
                // then removes them.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `timezone_table` " +
                            "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "`date_time` TEXT, " +
                            "`current_timezone` TEXT, " +
                            "`type` TEXT)"
                )

                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `timezone_file_model_table` " +
                            "(`fileId` INTEGER PRIMARY KEY AUTOINCREMENT," +
                            " `file_name` TEXT, " +
                            "`file_path` TEXT, " +
                            "`time_zone` TEXT)"
                )

                // time_zone is added with no default, so existing rows get NULL, which the
                // nullable column allows.
                if (!checkIfColumnExist(
                        database,
                        "time_zone",
                        "requested_file_table"
                    )
                ) {
                    database.execSQL(
                        "ALTER TABLE requested_file_table"
                                + " ADD COLUMN time_zone TEXT"
                    )
                }

                if (!checkIfColumnExist(
                        database,
                        "time_zone",
                        "file_model_table"
                    )
                ) {
                    database.execSQL(
                        "ALTER TABLE file_model_table"
                                + " ADD COLUMN time_zone TEXT"
                    )
                }
            }
        }

        private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_8_9 migrate", 5)
                // Column names and nullability here must match DeviceHealthModel's fields, because
                // Room validates this table against that entity after migrating.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `device_health_model_table` " +
                            "(`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "`filepath` TEXT, " +
                            "`externalStorageAvailable` TEXT, " +
                            "`gprsStrength` INTEGER, " +
                            "`simNumber` TEXT, " +
                            "`batteryLevel` INTEGER, " +
                            "`dataConnection` TEXT," +
                            " `isRecording` TEXT, " +
                            "`latitude` TEXT, " +
                            "`longitude` TEXT, " +
                            "`dateTime` TEXT,`timeZone` TEXT)"
                )
            }
        }


        private val MIGRATION_9_10: Migration = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_9_10 migrate", 5)
                // Each of the four columns (time, previous_speed, current_speed, velocity) is
                // added to both file tables independently, eight guarded ALTERs in all. A partly
                // migrated table therefore receives only what it lacks, and every new column is
                // nullable TEXT.
                if (!checkIfColumnExist(database, "time", "file_model_table")) {
                    database.execSQL(
                        "ALTER TABLE file_model_table ADD COLUMN " +
                                "time TEXT DEFAULT NULL"
                    )
                }

                if (!checkIfColumnExist(database, "time", "requested_file_table")) {
                    database.execSQL(
                        "ALTER TABLE requested_file_table ADD COLUMN " +
                                "time TEXT DEFAULT NULL"
                    )
                }

                if (!checkIfColumnExist(
                        database,
                        "previous_speed",
                        "file_model_table"
                    )
                ) {
                    database.execSQL(
                        "ALTER TABLE file_model_table ADD COLUMN " +
                                "previous_speed TEXT DEFAULT NULL"
                    )
                }

                if (!checkIfColumnExist(
                        database,
                        "previous_speed",
                        "requested_file_table"
                    )
                ) {
                    database.execSQL(
                        "ALTER TABLE requested_file_table ADD COLUMN " +
                                "previous_speed TEXT DEFAULT NULL"
                    )
                }

                if (!checkIfColumnExist(
                        database,
                        "current_speed",
                        "file_model_table"
                    )
                ) {
                    database.execSQL(
                        "ALTER TABLE file_model_table ADD COLUMN " +
                                "current_speed TEXT DEFAULT NULL"
                    )
                }

                if (!checkIfColumnExist(
                        database,
                        "current_speed",
                        "requested_file_table"
                    )
                ) {
                    database.execSQL(
                        "ALTER TABLE requested_file_table ADD COLUMN " +
                                "current_speed TEXT DEFAULT NULL"
                    )
                }

                if (!checkIfColumnExist(
                        database,
                        "velocity",
                        "file_model_table"
                    )
                ) {
                    database.execSQL(
                        "ALTER TABLE file_model_table ADD COLUMN " +
                                "velocity TEXT DEFAULT NULL"
                    )
                }

                if (!checkIfColumnExist(
                        database,
                        "velocity",
                        "requested_file_table"
                    )
                ) {
                    database.execSQL(
                        "ALTER TABLE requested_file_table ADD COLUMN " +
                                "velocity TEXT DEFAULT NULL"
                    )
                }
            }
        }

        private val MIGRATION_10_11: Migration = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_10_11 migrate", 5)
                // Removes the tables created in MIGRATION_7_8; IF EXISTS keeps the step from
                // failing where they were never created.
                database.execSQL("DROP TABLE IF EXISTS timezone_table")
                database.execSQL("DROP TABLE IF EXISTS timezone_file_model_table")
            }
        }


        // The cursor's column set tells whether the table already has the column
        private fun checkIfColumnExist(
            database: SupportSQLiteDatabase,
            column: String,
            tableName: String
        ): Boolean {
            // Reads the column set from the result cursor, which is closed once read.
            val cursor: Cursor = database.query("SELECT * FROM $tableName", null)
            // getColumnIndex returns -1 for an unknown name, and the column list comes from the
            // table definition, so the check works even on an empty table. tableName is spliced
            // into the SQL text, and only the fixed table names used in the migrations above are
            // passed.
            return cursor.use { it.getColumnIndex(column) >= 0 }
        }

        /**
         * The migrations are registered as a set, and Room picks the chain from the file's current
         * version up to 11. fallbackToDestructiveMigration drops and recreates all tables when no
         * chain covers the gap, losing the stored rows.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME)
                .fallbackToDestructiveMigration().addMigrations(
                    MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4,
                    MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7,
                    MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10,MIGRATION_10_11
                ).build()


    }
}
