/*
 * Holds a metrics storage; as the store test shows, running it restarts the metrics window.
 */
package scheduling

import persistence.MetricsStorage

class MetricsUploader(val store: MetricsStorage)
