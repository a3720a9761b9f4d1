/*
 * Works as a function over a cursor: invoke drains the given cursor into the shared map first,
 * then copies the whole map into the builder. Only after that does it run its own query through
 * the store's database, and it ends the window at the store clock's current time before building.
 * One call therefore sets every builder field it touches.
 */
package androidx.media3.exoplayer.source

import android.database.Cursor

import builders.MetricsBuilder

import persistence.SqliteEventStore

/**
 * Reads log_event_dropped rows (log_source, reason, events_dropped_count) into [builder], grouped by
 * log source in [map], with the time window from the last metrics upload to now.
 */
class ClientMetricsReader(
    private val store: SqliteEventStore,
    private val map: HashMap<Any?, Any?>,
    private val builder: MetricsBuilder,
    val kind: Int,
) : (Cursor) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(cursor: Cursor): Any? {
        while (cursor.moveToNext()) {
            // A second row for the same source and reason replaces the stored count; it is not
            // added to it.
            val counts = map.getOrPut(cursor.getString(0)) { HashMap<Int, Long>() } as HashMap<Int, Long>
            counts[cursor.getInt(1)] = cursor.getLong(2)
        }
        builder.sourceMetrics = map.map { (source, counts) -> source as String to counts as Map<Int, Long> }
        val start = SqliteEventStore.withCursor(
            store.getDatabase().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", arrayOf<String>())
        ) { it.moveToFirst(); it.getLong(0) } as Long
        builder.timeWindow = start..store.clock.getTime()
        return builder.build()
    }
}
