/*
 * Reads and writes the tag_cache SQLite table through Room. Single-row operations are keyed by an
 * owner id and a tag id, and each row holds a name, a count, two nullable JSON text columns and an
 * updatedAt timestamp. The constructor builds one insertion adapter and eight reusable write
 * statements. The insert methods go through the adapter, while the other writes bind arguments
 * into one of the statements, run it inside a transaction, and hand it back in a finally block.
 * Reads acquire a pooled RoomSQLiteQuery per call and map cursor rows into TagCacheEntity objects,
 * and the two observe methods return Flows that rerun their query whenever Room reports a change
 * to tag_cache. Every callable records its work in a Sentry child span when a parent span is
 * active.
 */
package com.meldatra.core.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meldatra.core.database.entity.TagCacheEntity;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagCacheDao_Impl implements TagCacheDao {
  // Room database that every statement, query and transaction in this class runs against;
  // beginTransaction and endTransaction on it bracket each write.
  private final RoomDatabase __db;

  // Binds a TagCacheEntity into the seven-column INSERT OR REPLACE; both the single-entity and
  // list insert methods use this one adapter.
  private final EntityInsertionAdapter<TagCacheEntity> __insertionAdapterOfTagCacheEntity;

  // Each SharedSQLiteStatement wraps one fixed SQL text and lends a compiled statement through
  // acquire and release, creating a separate one when the cached statement is already in use by
  // another caller.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTagName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTagCount;

  // Backs updateMembers, which also rewrites tagCount, so the count and membersJson change in the
  // same UPDATE.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMembers;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDetailedMembers;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Used by both clearByOwner and clearAll, so the two methods run identical SQL.
  private final SharedSQLiteStatement __preparedStmtOfClearByOwner;

  // Compares updatedAt strictly below the bound threshold, across all owners.
  private final SharedSQLiteStatement __preparedStmtOfClearExpired;

  // Has no WHERE clause and removes rows for every owner.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapter and statement wrappers; each SQL string is compiled when its statement
  // is first acquired.
  public TagCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagCacheEntity = new EntityInsertionAdapter<TagCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes this an upsert: a row that clashes with an existing one on a primary
        // key or unique constraint replaces it, so every stored column, including updatedAt, comes
        // from the entity passed in.
        return "INSERT OR REPLACE INTO `tag_cache` (`ownerId`,`tagId`,`tagName`,`tagCount`,`membersJson`,`detailedMembersJson`,`updatedAt`) VALUES (?,?,?,?,?,?,?)";
      }

      // Placeholder positions follow the column list above: 1 ownerId, 2 tagId, 3 tagName, 4
      // tagCount, 5 membersJson, 6 detailedMembersJson, 7 updatedAt; reordering one side without
      // the other would write values into the wrong columns.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TagCacheEntity entity) {
        statement.bindLong(1, entity.getOwnerId());
        statement.bindLong(2, entity.getTagId());
        // tagName is bound with no null check, unlike the two JSON columns, so the entity has to
        // carry a name.
        statement.bindString(3, entity.getTagName());
        statement.bindLong(4, entity.getTagCount());
        // Both JSON columns are nullable: a null field is written as SQL NULL, and the read
        // methods turn NULL back into null through isNull.
        if (entity.getMembersJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMembersJson());
        }
        if (entity.getDetailedMembersJson() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDetailedMembersJson());
        }
        // updatedAt is the value clearExpired later compares against its threshold.
        statement.bindLong(7, entity.getUpdatedAt());
      }
    };
    this.__preparedStmtOfUpdateTagName = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Bind order is tagName 1, updatedAt 2, ownerId 3, tagId 4; the SET values come before the
        // WHERE keys.
        final String _query = "\n"
                + "        UPDATE tag_cache\n"
                + "        SET tagName = ?, updatedAt = ?\n"
                + "        WHERE ownerId = ? AND tagId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTagCount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Overwrites only tagCount and updatedAt, leaving both JSON columns as stored.
        final String _query = "\n"
                + "        UPDATE tag_cache\n"
                + "        SET tagCount = ?, updatedAt = ?\n"
                + "        WHERE ownerId = ? AND tagId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMembers = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes membersJson and tagCount in one statement; the caller supplies the count, and
        // nothing here derives it from the JSON.
        final String _query = "\n"
                + "        UPDATE tag_cache\n"
                + "        SET membersJson = ?, tagCount = ?, updatedAt = ?\n"
                + "        WHERE ownerId = ? AND tagId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDetailedMembers = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Touches only detailedMembersJson and updatedAt; membersJson and tagCount stay as they
        // are.
        final String _query = "\n"
                + "        UPDATE tag_cache\n"
                + "        SET detailedMembersJson = ?, updatedAt = ?\n"
                + "        WHERE ownerId = ? AND tagId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Targets one tag of one owner; when no row matches, nothing is deleted and no error is
        // raised.
        final String _query = "\n"
                + "        DELETE FROM tag_cache\n"
                + "        WHERE ownerId = ? AND tagId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfClearByOwner = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tag_cache WHERE ownerId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearExpired = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With threshold 1000, a row stamped 999 is removed and a row stamped exactly 1000 stays.
        final String _query = "DELETE FROM tag_cache WHERE updatedAt < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tag_cache";
        return _query;
      }
    };
  }

  // Suspends until the single upsert commits, then resumes the caller with Unit.
  @Override
  public Object insertOrUpdate(final TagCacheEntity tag,
      final Continuation<? super Unit> $completion) {
    // The true flag makes CoroutinesRoom pick Room's transaction dispatcher, or the caller's own
    // if it is already inside a Room transaction; the transaction itself is opened inside the
    // callable.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Sentry.getSpan() gives the span active in the current scope, or null when there is none;
        // then no child span is created and every later span call is skipped by the null checks.
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          // Every method in this class uses op db.sql.room and the DAO interface name as its
          // description, so all of them report under one label.
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        // beginTransaction sits before the try so that endTransaction in finally only runs for a
        // transaction that was actually started.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTagCacheEntity.insert(tag);
          // Marking success before endTransaction makes the write commit; if insert throws, this
          // step is skipped, endTransaction rolls back, and the span is finished without an OK
          // status.
          __db.setTransactionSuccessful();
          if (_sentry_childSpan_1 != null) {
              _sentry_childSpan_1.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          // Runs on both success and failure, closing the transaction before the span is finished.
          __db.endTransaction();
          if (_sentry_childSpan_1 != null) {
              _sentry_childSpan_1.finish();
          }
        }
      }
    }, $completion);
  }

  // Same flow as insertOrUpdate, but the whole list goes in under one transaction: a failure on
  // any element also rolls back the earlier ones, and an empty list commits without writing
  // anything.
  @Override
  public Object insertOrUpdateAll(final List<TagCacheEntity> tags,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        __db.beginTransaction();
        try {
          // The adapter's list overload acquires one statement and rebinds and executes it for
          // each entity in list order, so if two entities share a key, the later one is what stays
          // stored.
          __insertionAdapterOfTagCacheEntity.insert(tags);
          __db.setTransactionSuccessful();
          if (_sentry_childSpan_1 != null) {
              _sentry_childSpan_1.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_childSpan_1 != null) {
              _sentry_childSpan_1.finish();
          }
        }
      }
    }, $completion);
  }

  // Renames one cached tag and stamps updatedAt without touching its count or members.
  @Override
  public Object updateTagName(final long ownerId, final int tagId, final String tagName,
      final long updatedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        // The borrowed statement goes back through release in the outer finally, which also runs
        // if the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTagName.acquire();
        // _argIndex follows the placeholder order in the UPDATE text, not the parameter list, so
        // ownerId is bound at 3 and tagId at 4 even though they come first in the signature.
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tagName);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ownerId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, tagId);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count returned here is discarded, so updating a tag that is not
            // cached completes normally with zero rows changed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          // Release comes after endTransaction, so the statement stays borrowed for the whole
          // transaction.
          __preparedStmtOfUpdateTagName.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets tagCount and updatedAt for one tag; the count is stored as given and is not checked
  // against membersJson.
  @Override
  public Object updateTagCount(final long ownerId, final int tagId, final int tagCount,
      final long updatedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTagCount.acquire();
        int _argIndex = 1;
        // tagCount is an int widened to long by bindLong; tagId at position 4 is widened the same
        // way.
        _stmt.bindLong(_argIndex, tagCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ownerId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, tagId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          __preparedStmtOfUpdateTagCount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Replaces the member list and its count in one UPDATE, so both columns change together or not
  // at all.
  @Override
  public Object updateMembers(final long ownerId, final int tagId, final String membersJson,
      final int tagCount, final long updatedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMembers.acquire();
        int _argIndex = 1;
        // A null membersJson is bound as SQL NULL rather than leaving the column alone, so it
        // erases the cached members while tagCount is still overwritten.
        if (membersJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, membersJson);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, tagCount);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, ownerId);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, tagId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          __preparedStmtOfUpdateMembers.release(_stmt);
        }
      }
    }, $completion);
  }

  // Refreshes only the detailed member JSON and the timestamp of one tag.
  @Override
  public Object updateDetailedMembers(final long ownerId, final int tagId,
      final String detailedMembersJson, final long updatedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDetailedMembers.acquire();
        int _argIndex = 1;
        // As with membersJson, null writes SQL NULL and wipes the stored detailed list.
        if (detailedMembersJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, detailedMembersJson);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ownerId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, tagId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          __preparedStmtOfUpdateDetailedMembers.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes one cached tag; the owner's other tags stay.
  @Override
  public Object deleteById(final long ownerId, final int tagId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        // Only two arguments are bound: ownerId at 1 and tagId at 2, matching the WHERE clause.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ownerId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, tagId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Drops every cached tag of one owner and leaves other owners' rows in place.
  @Override
  public Object clearByOwner(final long ownerId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearByOwner.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ownerId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          __preparedStmtOfClearByOwner.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes rows of every owner whose updatedAt is below threshold; the threshold must be in the
  // same units that updatedAt was written in.
  @Override
  public Object clearExpired(final long threshold, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearExpired.acquire();
        int _argIndex = 1;
        // threshold is the only argument, because this query has no ownerId filter.
        _stmt.bindLong(_argIndex, threshold);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          __preparedStmtOfClearExpired.release(_stmt);
        }
      }
    }, $completion);
  }

  // Takes an ownerId and runs the owner-filtered DELETE, so only that owner's rows go; emptying
  // the whole table is what deleteAll does.
  @Override
  public Object clearAll(final long ownerId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        // Shares the per-owner delete statement
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearByOwner.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ownerId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          __preparedStmtOfClearByOwner.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties tag_cache for all owners in one transaction; no arguments are bound.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns one owner's cached tags, highest tagId first.
  @Override
  public Object getAll(final long ownerId, final Continuation<? super List<TagCacheEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM tag_cache\n"
            + "        WHERE ownerId = ?\n"
            + "        ORDER BY tagId DESC\n"
            + "    ";
    // The second argument is the placeholder count, 1 here; the pooled query is released in the
    // callable's finally once its single run ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerId);
    // CoroutinesRoom.execute cancels this signal when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false selects Room's query dispatcher, unless the caller is already inside a Room
    // transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TagCacheEntity>>() {
      @Override
      public List<TagCacheEntity> call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        // Runs the bound query; the cursor is closed in finally whatever happens while rows are
        // mapped.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name rather than position, so the SELECT * column order does not
          // matter; a missing column makes getColumnIndexOrThrow throw before any row is read.
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
          final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
          final int _cursorIndexOfTagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tagCount");
          final int _cursorIndexOfMembersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "membersJson");
          final int _cursorIndexOfDetailedMembersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "detailedMembersJson");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // Sized from the cursor's row count; zero rows give an empty list, not null.
          final List<TagCacheEntity> _result = new ArrayList<TagCacheEntity>(_cursor.getCount());
          // Rows arrive ordered by tagId DESC, so tags 3, 7 and 5 come back as 7, 5, 3.
          while (_cursor.moveToNext()) {
            final TagCacheEntity _item;
            final long _tmpOwnerId;
            _tmpOwnerId = _cursor.getLong(_cursorIndexOfOwnerId);
            final int _tmpTagId;
            _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
            final String _tmpTagName;
            _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
            final int _tmpTagCount;
            _tmpTagCount = _cursor.getInt(_cursorIndexOfTagCount);
            final String _tmpMembersJson;
            // isNull is checked first so that a NULL column maps to Java null.
            if (_cursor.isNull(_cursorIndexOfMembersJson)) {
              _tmpMembersJson = null;
            } else {
              _tmpMembersJson = _cursor.getString(_cursorIndexOfMembersJson);
            }
            final String _tmpDetailedMembersJson;
            if (_cursor.isNull(_cursorIndexOfDetailedMembersJson)) {
              _tmpDetailedMembersJson = null;
            } else {
              _tmpDetailedMembersJson = _cursor.getString(_cursorIndexOfDetailedMembersJson);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new TagCacheEntity(_tmpOwnerId,_tmpTagId,_tmpTagName,_tmpTagCount,_tmpMembersJson,_tmpDetailedMembersJson,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed, the span finished and the pooled query released in that order,
          // on both return and exception.
          _cursor.close();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one tag of one owner, resuming with null when it is not cached.
  @Override
  public Object getById(final long ownerId, final int tagId,
      final Continuation<? super TagCacheEntity> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM tag_cache\n"
            + "        WHERE ownerId = ? AND tagId = ?\n"
            + "    ";
    // Two placeholders: ownerId at 1, then tagId at 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tagId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TagCacheEntity>() {
      @Override
      public TagCacheEntity call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
          final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
          final int _cursorIndexOfTagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tagCount");
          final int _cursorIndexOfMembersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "membersJson");
          final int _cursorIndexOfDetailedMembersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "detailedMembersJson");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final TagCacheEntity _result;
          // Only the first row is mapped; with no rows the result is null, and any further
          // matching rows would be ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpOwnerId;
            _tmpOwnerId = _cursor.getLong(_cursorIndexOfOwnerId);
            final int _tmpTagId;
            _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
            final String _tmpTagName;
            _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
            final int _tmpTagCount;
            _tmpTagCount = _cursor.getInt(_cursorIndexOfTagCount);
            final String _tmpMembersJson;
            if (_cursor.isNull(_cursorIndexOfMembersJson)) {
              _tmpMembersJson = null;
            } else {
              _tmpMembersJson = _cursor.getString(_cursorIndexOfMembersJson);
            }
            final String _tmpDetailedMembersJson;
            if (_cursor.isNull(_cursorIndexOfDetailedMembersJson)) {
              _tmpDetailedMembersJson = null;
            } else {
              _tmpDetailedMembersJson = _cursor.getString(_cursorIndexOfDetailedMembersJson);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new TagCacheEntity(_tmpOwnerId,_tmpTagId,_tmpTagName,_tmpTagCount,_tmpMembersJson,_tmpDetailedMembersJson,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts one owner's cached tags.
  @Override
  public Object getCount(final long ownerId, final Continuation<? super Integer> $completion) {
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM tag_cache\n"
            + "        WHERE ownerId = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row even when nothing matches, so 0 normally arrives through
          // getInt(0); the else branch covers a cursor with no rows.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Column 0 is the single COUNT(*) result, read by position.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow of one owner's tags, ordered by tagId descending like getAll.
  @Override
  public Flow<List<TagCacheEntity>> observeAll(final long ownerId) {
    final String _sql = "\n"
            + "        SELECT * FROM tag_cache\n"
            + "        WHERE ownerId = ?\n"
            + "        ORDER BY tagId DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerId);
    // createFlow reruns this callable whenever Room's invalidation tracker sees tag_cache change,
    // including writes to other owners' rows, so a collector can receive an unchanged list again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tag_cache"}, new Callable<List<TagCacheEntity>>() {
      @Override
      public List<TagCacheEntity> call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
          final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
          final int _cursorIndexOfTagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tagCount");
          final int _cursorIndexOfMembersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "membersJson");
          final int _cursorIndexOfDetailedMembersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "detailedMembersJson");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<TagCacheEntity> _result = new ArrayList<TagCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TagCacheEntity _item;
            final long _tmpOwnerId;
            _tmpOwnerId = _cursor.getLong(_cursorIndexOfOwnerId);
            final int _tmpTagId;
            _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
            final String _tmpTagName;
            _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
            final int _tmpTagCount;
            _tmpTagCount = _cursor.getInt(_cursorIndexOfTagCount);
            final String _tmpMembersJson;
            if (_cursor.isNull(_cursorIndexOfMembersJson)) {
              _tmpMembersJson = null;
            } else {
              _tmpMembersJson = _cursor.getString(_cursorIndexOfMembersJson);
            }
            final String _tmpDetailedMembersJson;
            if (_cursor.isNull(_cursorIndexOfDetailedMembersJson)) {
              _tmpDetailedMembersJson = null;
            } else {
              _tmpDetailedMembersJson = _cursor.getString(_cursorIndexOfDetailedMembersJson);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new TagCacheEntity(_tmpOwnerId,_tmpTagId,_tmpTagName,_tmpTagCount,_tmpMembersJson,_tmpDetailedMembersJson,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Unlike getAll, the pooled query is not released here, because the same bound query
          // runs again on every invalidation.
          _cursor.close();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
        }
      }

      // The query goes back to the pool only when this callable is garbage-collected, after the
      // Flow no longer holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same count query as getCount, delivered as a Flow that emits again after tag_cache changes.
  @Override
  public Flow<Integer> observeCount(final long ownerId) {
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM tag_cache\n"
            + "        WHERE ownerId = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ownerId);
    // Watches the whole tag_cache table, so a change to any owner's rows reruns this count.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tag_cache"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        ISpan _sentry_tracingSpan_1 = Sentry.getSpan();
        final String _fallbackOp_1 = "db.sql.room";
        final String _description_1 = "com.meldatra.core.database.dao.TagCacheDao";
        ISpan _sentry_childSpan_1;
        if (_sentry_tracingSpan_1 != null) {
          _sentry_childSpan_1 = _sentry_tracingSpan_1.startChild(_fallbackOp_1, _description_1);
        } else  {
          _sentry_childSpan_1 = null;
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // As in getCount, a cursor with no rows falls back to 0.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
            if (_sentry_childSpan_1 != null) {
                _sentry_childSpan_1.finish();
            }
        }
      }

      // Release is left to garbage collection because every new emission reuses the same bound
      // query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because every mapped column is a long, int or String read and written directly, with no
  // type converter involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
