/*
 * Keeps transport contexts, stored events, dropped-event counts per log source and reason, and one
 * row holding the last metrics upload time in a SQLite database. The clock and config are exposed
 * for readers and purging jobs. withCursor runs a function over a cursor and closes the cursor
 * afterwards, even when the function throws.
 */
package persistence

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import reporting.DropReason

fun interface Clock {
    fun getTime(): Long
}

class EventStoreConfig(val maxEventAgeMs: Long)

class SqliteEventStore(context: Context, val clock: Clock, val config: EventStoreConfig) : EventStorage, MetricsStorage {
    private val helper = object : SQLiteOpenHelper(context, "events.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras BLOB)")
            db.execSQL("CREATE TABLE events (context_id INTEGER, transport_name TEXT, timestamp_ms INTEGER)")
            db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER, PRIMARY KEY (log_source, reason))")
            db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER)")
            // Seeds the single state row, so the first metrics window starts when the database is
            // created.
            db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.getTime()))
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun getDatabase(): SQLiteDatabase = helper.writableDatabase

    fun recordDroppedEvents(count: Int, reason: DropReason, logSource: String) {
        val database = getDatabase()
        // Creates the row with count 0 only when it is absent, so the update below always adds to
        // exactly one row. For example, calls with 3 and then 2 leave a count of 5.
        database.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", arrayOf<Any>(logSource, reason.number))
        database.execSQL(
            "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
            arrayOf<Any>(count, logSource, reason.number)
        )
    }

    companion object {
        fun withCursor(cursor: Cursor, function: (Cursor) -> Any?): Any? = cursor.use(function)
    }
}
