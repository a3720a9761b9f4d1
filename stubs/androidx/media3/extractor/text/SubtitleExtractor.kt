// Stand-in for media3's SubtitleExtractor and CuesWithTiming: keeps the cues handed to it as samples.
package androidx.media3.extractor.text

class CuesWithTiming

class SubtitleExtractor {
    val samples = ArrayList<CuesWithTiming>()

    companion object {
        fun a(extractor: SubtitleExtractor, cues: CuesWithTiming) {
            extractor.samples.add(cues)
        }
    }
}
