/*
 * Marker type for event storage; it declares no members.
 */
package persistence

interface EventStorage
