/*
 * A block of work that returns any result when it is executed.
 */
package sync

interface GuardedBlock {
    fun execute(): Any?
}
