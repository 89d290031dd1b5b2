/*
 * Stores and queries records of deleted messages that have already been handled in the
 * processed_deleted_messages table, keyed by message, session, group and owner ids, each with a
 * processed time. The three writes (batch insert, delete all, delete older than a cutoff) each run
 * inside one database transaction through CoroutinesRoom.execute. The two reads return either a
 * list of message ids or an existence flag. Every operation opens a child tracing span only when a
 * Sentry span is already active, marks it OK only on success, and finishes it in a finally block.
 */
package com.meldatra.core.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meldatra.core.database.entity.ProcessedDeletedMessageEntity;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ProcessedDeletedMessageDao_Impl implements ProcessedDeletedMessageDao {
    private final RoomDatabase __db;
    /**
     * Inserts use INSERT OR REPLACE, so a row that clashes with an existing row on a unique or
     * primary key replaces that row instead of failing the batch.
     */
    private final EntityInsertionAdapter<ProcessedDeletedMessageEntity> __insertionAdapterOfProcessedDeletedMessageEntity;
    /**
     * Each shared statement is compiled once and reused by later calls; every acquire must be
     * paired with a release so the next call can take the statement again.
     */
    private final SharedSQLiteStatement __preparedStmtOfCleanupOldRecords;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ProcessedDeletedMessageDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfProcessedDeletedMessageEntity = new EntityInsertionAdapter<ProcessedDeletedMessageEntity>(database) {
            @Override
            public String createQuery() {
                // Column order here fixes the placeholder indexes used in bind: 1 message_id, 2
                // session_id, 3 group_id, 4 owner_id, 5 processed_time.
                return "INSERT OR REPLACE INTO `processed_deleted_messages` (`message_id`,`session_id`,`group_id`,`owner_id`,`processed_time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ProcessedDeletedMessageEntity processedDeletedMessageEntity) {
                // Indexes are 1-based and all five values are bound as longs from the entity
                // getters, so no column is left unbound.
                statement.bindLong(1, processedDeletedMessageEntity.getMessageId());
                statement.bindLong(2, processedDeletedMessageEntity.getSessionId());
                statement.bindLong(3, processedDeletedMessageEntity.getGroupId());
                statement.bindLong(4, processedDeletedMessageEntity.getOwnerId());
                statement.bindLong(5, processedDeletedMessageEntity.getProcessedTime());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM processed_deleted_messages";
            }
        };
        this.__preparedStmtOfCleanupOldRecords = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM processed_deleted_messages WHERE processed_time < ?";
            }
        };
    }

    /**
     * No type converters are required, so an empty list is returned.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * insertAll writes the whole list in one transaction: if any insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back every row from this call.
     * An empty list commits a transaction that changes nothing.
     */
    @Override
    public Object insertAll(final List<ProcessedDeletedMessageEntity> messages, Continuation<? super Unit> continuation) {
        Callable<Unit> callable = new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // With no active parent span, span stays null and every span step below is
                // skipped, so tracing never alters the database work.
                ISpan parentSpan = Sentry.getSpan();
                ISpan span;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "com.meldatra.core.database.dao.ProcessedDeletedMessageDao");
                } else {
                    span = null;
                }
                ProcessedDeletedMessageDao_Impl.this.__db.beginTransaction();
                try {
                    ProcessedDeletedMessageDao_Impl.this.__insertionAdapterOfProcessedDeletedMessageEntity.insert(messages);
                    // This must run before endTransaction in the finally block; without it, ending
                    // the transaction discards the inserts.
                    ProcessedDeletedMessageDao_Impl.this.__db.setTransactionSuccessful();
                    if (span != null) {
                        // The status is set only on this success path, so a failed call finishes
                        // its span with no status.
                        span.setStatus(SpanStatus.OK);
                    }
                    return Unit.INSTANCE;
                } finally {
                    // Runs on both success and exception, ending the transaction first and then
                    // closing the span.
                    ProcessedDeletedMessageDao_Impl.this.__db.endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
            }
        };
        // The true flag marks the work as a transaction, so Room runs the callable on its
        // transaction executor and suspends the caller until it completes.
        return CoroutinesRoom.execute(this.__db, true, callable, continuation);
    }

    /**
     * deleteAll empties the table in one transaction and does not report how many rows were
     * removed.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        Callable<Unit> callable = new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "com.meldatra.core.database.dao.ProcessedDeletedMessageDao");
                } else {
                    span = null;
                }
                // The shared statement is taken before the transaction begins and given back in
                // the outer finally, even when the delete or the transaction throws.
                SupportSQLiteStatement statement = ProcessedDeletedMessageDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                try {
                    ProcessedDeletedMessageDao_Impl.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        ProcessedDeletedMessageDao_Impl.this.__db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                        return Unit.INSTANCE;
                    } finally {
                        ProcessedDeletedMessageDao_Impl.this.__db.endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    ProcessedDeletedMessageDao_Impl.this.__preparedStmtOfDeleteAll.release(statement);
                }
            }
        };
        return CoroutinesRoom.execute(this.__db, true, callable, continuation);
    }

    /**
     * cleanupOldRecords removes rows whose processed_time is strictly below cutoffTime. With a
     * cutoff of 1000, a row at 999 is deleted and a row at 1000 is kept. The cutoff must use the
     * same time unit as the processed times stored by insertAll.
     */
    @Override
    public Object cleanupOldRecords(final long cutoffTime, Continuation<? super Unit> continuation) {
        Callable<Unit> callable = new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "com.meldatra.core.database.dao.ProcessedDeletedMessageDao");
                } else {
                    span = null;
                }
                SupportSQLiteStatement statement = ProcessedDeletedMessageDao_Impl.this.__preparedStmtOfCleanupOldRecords.acquire();
                // The cutoff is rebound at placeholder 1 on every call, overwriting the value left
                // by the previous call on the shared statement.
                statement.bindLong(1, cutoffTime);
                try {
                    ProcessedDeletedMessageDao_Impl.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        ProcessedDeletedMessageDao_Impl.this.__db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                        return Unit.INSTANCE;
                    } finally {
                        ProcessedDeletedMessageDao_Impl.this.__db.endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    ProcessedDeletedMessageDao_Impl.this.__preparedStmtOfCleanupOldRecords.release(statement);
                }
            }
        };
        return CoroutinesRoom.execute(this.__db, true, callable, continuation);
    }

    /**
     * getProcessedIds returns the message_id of every row that matches all three ids; the query
     * has no ORDER BY, so the order of the list is whatever SQLite yields.
     */
    @Override
    public Object getProcessedIds(long sessionId, long groupId, long ownerId, Continuation<? super List<Long>> continuation) {
        // The query is acquired and bound on the calling thread, read inside the callable, and
        // released in its finally block, so each call uses its own query once.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT message_id FROM processed_deleted_messages WHERE session_id = ? AND group_id = ? AND owner_id = ?", 3);
        statement.bindLong(1, sessionId);
        statement.bindLong(2, groupId);
        statement.bindLong(3, ownerId);
        // false means no transaction is used; the cancellation signal lets cancelling the
        // coroutine abort a running query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "com.meldatra.core.database.dao.ProcessedDeletedMessageDao");
                } else {
                    span = null;
                }
                Cursor cursor = DBUtil.query(ProcessedDeletedMessageDao_Impl.this.__db, statement, false, null);
                try {
                    // The list is sized to the row count; with no matching rows the loop never
                    // runs and an empty list, not null, is returned.
                    List<Long> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Column 0 is message_id, the only selected column.
                        arrayList.add(Long.valueOf(cursor.getLong(0)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    if (span != null) {
                        span.finish();
                    }
                    // Released last, after the cursor is closed and the span finished, which
                    // returns the query object to Room's pool.
                    statement.release();
                }
            }
        }, continuation);
    }

    /**
     * isProcessed is true only when a row matches all four ids; the EXISTS subquery yields a
     * single row holding 0 or 1.
     */
    @Override
    public Object isProcessed(long messageId, long sessionId, long groupId, long ownerId, Continuation<? super Boolean> continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM processed_deleted_messages WHERE message_id = ? AND session_id = ? AND group_id = ? AND owner_id = ?)", 4);
        statement.bindLong(1, messageId);
        statement.bindLong(2, sessionId);
        statement.bindLong(3, groupId);
        statement.bindLong(4, ownerId);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "com.meldatra.core.database.dao.ProcessedDeletedMessageDao");
                } else {
                    span = null;
                }
                Cursor cursor = DBUtil.query(ProcessedDeletedMessageDao_Impl.this.__db, statement, false, null);
                try {
                    Boolean result;
                    // If no row comes back at all, the else branch reports false.
                    if (cursor.moveToFirst()) {
                        boolean exists = false;
                        // Any non-zero value counts as true, so 1 maps to true and 0 to false.
                        if (cursor.getInt(0) != 0) {
                            exists = true;
                        }
                        result = Boolean.valueOf(exists);
                    } else {
                        result = Boolean.FALSE;
                    }
                    return result;
                } finally {
                    cursor.close();
                    if (span != null) {
                        span.finish();
                    }
                    statement.release();
                }
            }
        }, continuation);
    }
}
