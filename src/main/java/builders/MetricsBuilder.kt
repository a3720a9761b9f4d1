/*
 * Gathers the fields of a ClientMetrics; build passes the current values, and the window stays
 * null until it is set.
 */
package builders

import reporting.ClientMetrics

class MetricsBuilder(val code: Int, val flag: Boolean) {
    var timeWindow: LongRange? = null
    var sourceMetrics: List<Pair<String, Map<Int, Long>>> = ArrayList()
    var globalMetrics: Any? = null
    var namespace = ""

    fun build() = ClientMetrics(timeWindow, sourceMetrics, globalMetrics, namespace)
}
