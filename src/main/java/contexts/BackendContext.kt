/*
 * One transport context: its backend name, its priority and optional extras bytes.
 */
package contexts

class BackendContext(val backendName: String, val priority: Int, val extras: ByteArray?)
