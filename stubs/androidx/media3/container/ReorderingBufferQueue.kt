// Stand-in for media3's ReorderingBufferQueue: the consumer DelegatingCallback implements.
package androidx.media3.container

import androidx.media3.common.util.ParsableByteArray

class ReorderingBufferQueue {
    fun interface OutputConsumer {
        fun consume(timeUs: Long, data: ParsableByteArray)
    }
}
