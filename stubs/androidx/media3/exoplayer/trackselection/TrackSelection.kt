// Stand-in for media3's track selection classes: the members DelegatingCallback calls.
package androidx.media3.exoplayer.trackselection

import androidx.media3.common.TrackGroup

import java.util.Random

class DefaultTrackSelector {
    /**
     * Empty in this stub, unlike media3, whose Parameters carry the constraints that track
     * selection applies.
     */
    class Parameters

    class TrackInfo(val trackIndex: Int, val formatSupport: Int) {
        fun interface Factory<T> {
            fun create(rendererIndex: Int, trackGroup: TrackGroup, formatSupport: IntArray): List<T>
        }
    }

    companion object {
        fun b(parameters: Parameters, rendererIndex: Int, group: TrackGroup, formatSupport: IntArray): List<TrackInfo> =
            List(group.length) { TrackInfo(it, formatSupport[it]) }
    }
}

interface ExoTrackSelection {
    class Definition(val group: TrackGroup, vararg val tracks: Int)
}

class RandomTrackSelection(val group: TrackGroup, val tracks: IntArray, val selectedIndex: Int) : ExoTrackSelection {
    class Factory(val random: Random) {
        companion object {
            fun a(factory: Factory, definition: ExoTrackSelection.Definition): ExoTrackSelection =
                RandomTrackSelection(definition.group, definition.tracks, factory.random.nextInt(definition.tracks.size))
        }
    }
}

class TrackSelectionUtil {
    fun interface AdaptiveTrackSelectionFactory {
        fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection
    }
}
