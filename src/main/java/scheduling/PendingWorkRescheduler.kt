/*
 * Pairs event storage with a scheduler that takes a context, an attempt number and a force flag.
 */
package scheduling

import contexts.BackendContext

import persistence.EventStorage

fun interface WorkScheduler {
    fun schedule(context: BackendContext, attempt: Int, force: Boolean)
}

class PendingWorkRescheduler(val store: EventStorage, val scheduler: WorkScheduler)
