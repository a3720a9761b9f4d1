// Stand-in for the Flutter engine's ViewUtils: the members DelegatingCallback calls.
package io.flutter.util

import android.view.View

object ViewUtils {
    fun interface ViewVisitor {
        fun run(view: View): Boolean
    }

    fun a(types: Array<Class<*>>, view: View) = types.any { it.isInstance(view) }
}
