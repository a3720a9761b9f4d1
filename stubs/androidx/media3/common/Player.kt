// Stand-in for media3's common player classes: the members DelegatingCallback calls.
package androidx.media3.common

/**
 * Holds no flags, unlike media3's FlagSet.
 */
class FlagSet

interface Player {
    fun interface Listener {
        fun onEvents(player: Player, events: FlagSet)
    }
}

open class SimpleBasePlayer : Player {
    companion object {
        fun y(player: SimpleBasePlayer, listener: Player.Listener, flags: FlagSet) = listener.onEvents(player, flags)
    }
}

class TrackGroup(val length: Int)
