// Stand-in for media3's common util classes: the members DelegatingCallback calls.
package androidx.media3.common.util

import androidx.media3.common.FlagSet

fun interface Consumer<T> {
    fun accept(t: T)
}

class ListenerSet {
    fun interface IterationFinishedEvent<T> {
        fun invoke(listener: T, flags: FlagSet)
    }
}

class ParsableByteArray(val data: ByteArray)
