/*
 * Opens and manages a two-table SQLite store at schema version 2: tag_cache, keyed by owner and
 * tag, and processed_deleted_messages, keyed by message, session, group and owner.
 * createOpenHelper attaches a RoomOpenHelper delegate that creates, drops, validates and opens
 * these tables. On open, the delegate hands the connection to the base class and starts the
 * invalidation tracker over the same two tables. Each DAO getter builds one shared instance on
 * first use, and clearAllTables empties both tables in a single transaction before checkpointing
 * and vacuuming.
 */
package com.meldatra.core.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.meldatra.core.database.dao.ProcessedDeletedMessageDao;
import com.meldatra.core.database.dao.ProcessedDeletedMessageDao_Impl;
import com.meldatra.core.database.dao.TagCacheDao;
import com.meldatra.core.database.dao.TagCacheDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of {@link AppDatabase}, version 2: the tag_cache table (one row per owner and
 * tag) and the processed_deleted_messages table (one row per owner, chat and message). Room finds
 * this class by name when the database is built.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Written into room_master_table when the tables are created, and passed to RoomOpenHelper as
    // both identity hashes, which it checks against the stored row when an existing file is
    // opened.
    private static final String IDENTITY_HASH = "5b0c3f6a2e9d47c1a8f3e2d1c0b9a876";

    // Created on the first call to tagCacheDao; volatile so the unlocked first read in the getter
    // sees an instance fully built by another thread.
    private volatile TagCacheDao _tagCacheDao;

    // Created on the first call to processedDeletedMessageDao under the same locking as
    // _tagCacheDao.
    private volatile ProcessedDeletedMessageDao _processedDeletedMessageDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Version 2 is the schema version RoomOpenHelper compares with the file's stored version
        // when it decides whether to create, migrate or simply open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // The composite key (ownerId, tagId) allows one row per owner and tag; the two
                // JSON columns are the only nullable ones, matching the notNull false entries
                // checked in onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tag_cache` (`ownerId` INTEGER NOT NULL, `tagId` INTEGER NOT NULL, `tagName` TEXT NOT NULL, `tagCount` INTEGER NOT NULL, `membersJson` TEXT, `detailedMembersJson` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `tagId`))");
                // Four-column primary key: a second row with the same message, session, group and
                // owner conflicts with the first.
                db.execSQL("CREATE TABLE IF NOT EXISTS `processed_deleted_messages` (`message_id` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `owner_id` INTEGER NOT NULL, `processed_time` INTEGER NOT NULL, PRIMARY KEY(`message_id`, `session_id`, `group_id`, `owner_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Only the row with id 42 is used; INSERT OR REPLACE keeps it a single row even if
                // the table already holds one.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Only the two entity tables are dropped; room_master_table stays, and its row is
                // overwritten by the INSERT OR REPLACE in createAllTables.
                db.execSQL("DROP TABLE IF EXISTS `tag_cache`");
                db.execSQL("DROP TABLE IF EXISTS `processed_deleted_messages`");
                // Runs the destructive-migration callbacks, e.g. the one that drops retired tables.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                // The callback list is read once into a local; null means no callbacks were
                // registered, so nothing is notified.
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase is set before internalInitInvalidationTracker so the tracker works on
                // this connection; the user onOpen callbacks run last, once tracking is ready.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Removes Room's full-text-search sync triggers before any migration step runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            /**
             * Compares each table on disk with the schema the entities declare; a difference
             * fails the open, which the destructive fallback turns into a fresh database.
             */
            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // The fourth Column argument is the column's position in the primary key: 1 for
                // ownerId, 2 for tagId, 0 for non-key columns. Swapping the key order on disk
                // therefore fails validation.
                final HashMap<String, TableInfo.Column> _columnsTagCache = new HashMap<String, TableInfo.Column>(7);
                _columnsTagCache.put("ownerId", new TableInfo.Column("ownerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTagCache.put("tagId", new TableInfo.Column("tagId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTagCache.put("tagName", new TableInfo.Column("tagName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTagCache.put("tagCount", new TableInfo.Column("tagCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTagCache.put("membersJson", new TableInfo.Column("membersJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTagCache.put("detailedMembersJson", new TableInfo.Column("detailedMembersJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTagCache.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTagCache = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTagCache = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTagCache = new TableInfo("tag_cache", _columnsTagCache, _foreignKeysTagCache, _indicesTagCache);
                // TableInfo.read inspects the table on disk, and equals compares its columns,
                // foreign keys and indices; on a mismatch the message prints both descriptions so
                // the difference can be read from the error.
                final TableInfo _existingTagCache = TableInfo.read(db, "tag_cache");
                if (!_infoTagCache.equals(_existingTagCache)) {
                    return new RoomOpenHelper.ValidationResult(false, "tag_cache(com.meldatra.core.database.entity.TagCacheEntity).\n"
                            + " Expected:\n" + _infoTagCache + "\n"
                            + " Found:\n" + _existingTagCache);
                }
                final HashMap<String, TableInfo.Column> _columnsProcessedDeletedMessages = new HashMap<String, TableInfo.Column>(5);
                // message_id through owner_id take key positions 1 to 4, the same order as the
                // PRIMARY KEY clause in createAllTables.
                _columnsProcessedDeletedMessages.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProcessedDeletedMessages.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProcessedDeletedMessages.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProcessedDeletedMessages.put("owner_id", new TableInfo.Column("owner_id", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProcessedDeletedMessages.put("processed_time", new TableInfo.Column("processed_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProcessedDeletedMessages = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProcessedDeletedMessages = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoProcessedDeletedMessages = new TableInfo("processed_deleted_messages", _columnsProcessedDeletedMessages, _foreignKeysProcessedDeletedMessages, _indicesProcessedDeletedMessages);
                final TableInfo _existingProcessedDeletedMessages = TableInfo.read(db, "processed_deleted_messages");
                if (!_infoProcessedDeletedMessages.equals(_existingProcessedDeletedMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "processed_deleted_messages(com.meldatra.core.database.entity.ProcessedDeletedMessageEntity).\n"
                            + " Expected:\n" + _infoProcessedDeletedMessages + "\n"
                            + " Found:\n" + _existingProcessedDeletedMessages);
                }
                // Both tables matched their declared shape, so the open continues with no message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The helper uses the configured file name and this callback; the factory taken from the
        // Room configuration decides which SQLite implementation backs it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so the tracker watches only the two named tables, and
        // observers of either table are notified through it.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tag_cache", "processed_deleted_messages");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, because the deletes, the checkpoint and VACUUM all
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction: either both tables end up empty, or, if a
            // statement throws, neither is changed.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tag_cache`");
            _db.execSQL("DELETE FROM `processed_deleted_messages`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after endTransaction even when a delete threw; the full WAL checkpoint moves
            // committed changes into the main database file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM shrinks the file but cannot run inside a transaction, so it is skipped when
            // this call is nested in a transaction the caller still holds open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO reports the type converters it needs, so Room can check that the builder
        // supplied them.
        _typeConvertersMap.put(TagCacheDao.class, TagCacheDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ProcessedDeletedMessageDao.class, ProcessedDeletedMessageDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations are declared, so this set and the list from getAutoMigrations are
        // both empty.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public TagCacheDao tagCacheDao() {
        // Double-checked locking: the fast path returns without a lock once the DAO exists, and
        // the repeated null check inside the lock ensures racing callers still create only one
        // instance.
        if (_tagCacheDao != null) {
            return _tagCacheDao;
        } else {
            synchronized (this) {
                if (_tagCacheDao == null) {
                    _tagCacheDao = new TagCacheDao_Impl(this);
                }
                return _tagCacheDao;
            }
        }
    }

    @Override
    public ProcessedDeletedMessageDao processedDeletedMessageDao() {
        // Same lazy single-instance pattern as tagCacheDao, locked on the same monitor, so the two
        // getters also serialize against each other on first use.
        if (_processedDeletedMessageDao != null) {
            return _processedDeletedMessageDao;
        } else {
            synchronized (this) {
                if (_processedDeletedMessageDao == null) {
                    _processedDeletedMessageDao = new ProcessedDeletedMessageDao_Impl(this);
                }
                return _processedDeletedMessageDao;
            }
        }
    }
}
