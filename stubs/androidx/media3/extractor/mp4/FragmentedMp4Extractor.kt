// Stand-in for media3's FragmentedMp4Extractor: keeps the SEI samples handed to it.
package androidx.media3.extractor.mp4

import androidx.media3.common.util.ParsableByteArray

class FragmentedMp4Extractor {
    val seiSamples = ArrayList<Pair<Long, ParsableByteArray>>()

    companion object {
        fun c(extractor: FragmentedMp4Extractor, timeUs: Long, data: ParsableByteArray) {
            extractor.seiSamples.add(timeUs to data)
        }
    }
}
