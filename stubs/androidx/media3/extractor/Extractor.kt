// Stand-in for media3's BinarySearchSeeker and FlacStreamMetadata: the members DelegatingCallback calls.
package androidx.media3.extractor

class BinarySearchSeeker {
    fun interface SeekTimestampConverter {
        fun timeUsToTargetTime(timeUs: Long): Long
    }
}

class FlacStreamMetadata(val sampleRate: Int, val totalSamples: Long) {
    fun getSampleNumber(timeUs: Long): Long = (timeUs * sampleRate / 1_000_000).coerceIn(0, totalSamples - 1)
}
