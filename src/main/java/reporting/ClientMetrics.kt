package reporting

/** [sourceMetrics] holds, per log source, the dropped-event count per [DropReason.number]. */
data class ClientMetrics(
    val timeWindow: LongRange?,
    val sourceMetrics: List<Pair<String, Map<Int, Long>>>,
    val globalMetrics: Any?,
    val namespace: String,
)
