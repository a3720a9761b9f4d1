/*
 * Runs the store's jobs through DelegatingCallback kinds: 18 purges expired events, 17 reads
 * client metrics and 19 resets after a metrics upload. A rescheduler schedules the contexts that
 * have events. The clock reads the mutable now, so a test moves time forward by assigning it.
 */
package persistence

import androidx.core.view.inputmethod.DelegatingCallback

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import reporting.ClientMetrics
import reporting.DropReason

import scheduling.MetricsUploader
import scheduling.PendingWorkRescheduler

@RunWith(RobolectricTestRunner::class)
class EventStoreJobsTest {
    private var now = 1_000_000L
    /**
     * A maximum age of 100,000 with now at 1,000,000 puts the expiry cutoff at 900,000.
     */
    private val store = SqliteEventStore(RuntimeEnvironment.getApplication(), { now }, EventStoreConfig(100_000))
    private val tooOld = DropReason.MESSAGE_TOO_OLD.number

    private fun event(contextId: Int, transport: String, timestampMs: Long) =
        store.getDatabase().execSQL("INSERT INTO events VALUES (?, ?, ?)", arrayOf<Any>(contextId, transport, timestampMs))

    private fun metrics() = DelegatingCallback(store, 17).execute() as ClientMetrics

    private fun purge() = DelegatingCallback(store, 18).execute()

    @Test
    fun purgeDeletesExpiredEventsAndCountsThemPerTransport() {
        event(1, "t1", 800_000)
        event(1, "t1", 850_000)
        event(1, "t1", 950_000)
        event(2, "t2", 899_999)
        event(2, "t2", 900_000)
        // 800,000, 850,000 and 899,999 are older than 900,000 and are removed; 900,000 and 950,000
        // stay, so the purge returns 3.
        assertEquals(3, purge())
        assertEquals(2L, store.getDatabase().compileStatement("SELECT COUNT(*) FROM events").simpleQueryForLong())
        event(1, "t1", 10)
        assertEquals(1, purge())
        // Counts add up across purges: t1 lost 2 and then 1, making 3, and t2 lost 1.
        assertEquals(mapOf("t1" to mapOf(tooOld to 3L), "t2" to mapOf(tooOld to 1L)), metrics().sourceMetrics.toMap())
    }

    @Test
    fun metricsCoverTheTimeSinceTheLastReset() {
        event(1, "t1", 1)
        purge()
        now = 1_500_000
        // The window starts at 1,000,000, the creation time stored in the state row.
        assertEquals(ClientMetrics(1_000_000L..1_500_000L, listOf("t1" to mapOf(tooOld to 1L)), null, ""), metrics())
        now = 1_600_000
        DelegatingCallback(MetricsUploader(store), 19).execute()
        now = 1_700_000
        // The reset at 1,600,000 moves the window start and clears the dropped counts.
        assertEquals(ClientMetrics(1_600_000L..1_700_000L, listOf(), null, ""), metrics())
    }

    @Test
    fun reschedulesEachContextThatHasEvents() {
        for ((id, name) in listOf(1 to "a", 2 to "b", 3 to "c")) {
            store.getDatabase().execSQL("INSERT INTO transport_contexts VALUES (?, ?, 0, NULL)", arrayOf<Any>(id, name))
        }
        event(1, "t1", 1)
        event(1, "t1", 2)
        event(2, "t2", 3)
        val scheduled = ArrayList<String>()
        DelegatingCallback(PendingWorkRescheduler(store) { context, attempt, force -> scheduled.add("${context.backendName} $attempt $force") }, 0)
            .execute()
        // Context c has no events, so only a and b are scheduled, each with attempt 1 and force
        // false. The list is sorted because the order is not fixed.
        assertEquals(listOf("a 1 false", "b 1 false"), scheduled.sorted())
    }
}
