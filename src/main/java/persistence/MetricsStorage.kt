/*
 * Marker type for metrics storage; it declares no members.
 */
package persistence

interface MetricsStorage
